/*
 * Tracks one side's castle, gold, and owned units, towers and barracks, charging or refunding gold
 * whenever something is bought, sold, upgraded or removed. Each purchase method checks the balance
 * first and returns false without changes when gold falls short. The count of trained units feeds
 * the per-round income.
 */
package pelnovia.mummymayhem.model;

import pelnovia.mummymayhem.model.buildings.Barrack;
import pelnovia.mummymayhem.model.buildings.Castle;
import pelnovia.mummymayhem.model.buildings.Tower;
import pelnovia.mummymayhem.model.units.Unit;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Point2D;

public class Player {
    private static final int INITIAL_GOLD_AMOUNT = 1000;
    private static final int DEMOLISH_PRICE = 30;

    private final Castle castle;
    private final List<Unit> units;
    private final List<Tower> towers;
    private final List<Barrack> barracks;
    private int gold;
    /**
     * Rises with each bought unit and falls with each sold one; addNextRoundGold pays 10 gold per
     * count.
     */
    int trainedUnits = 0;

    public Player(PlayerType type, Point2D castlePosition) {
        castle = new Castle(castlePosition, type.getImagePath());
        gold = INITIAL_GOLD_AMOUNT;
        units = new ArrayList<>();
        towers = new ArrayList<>();
        barracks = new ArrayList<>();
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold){
        this.gold=gold;
    }

    public Castle getCastle() {
        return castle;
    }

    public List<Unit> getUnits() {
        return units;
    }

    public List<Tower> getTowers() {
        return towers;
    }

    public List<Barrack> getBarracks() {
        return barracks;
    }

    /**
     * Pays 30% of the unit's price, truncated, so a 100-gold unit yields 30.
     */
    public void addGold(Unit u) {
        gold = (int) (gold + u.getPrice() * 0.3);
    }
    /**
     * Pays a flat 500 plus 10 per trained unit; with 4 units that is 540.
     */
    public void addNextRoundGold() {
        gold+=500;
        gold+=trainedUnits*10;
    }

    public boolean buyUnit(Unit unit) {
        // A balance exactly equal to the price is enough.
        if (gold < unit.getPrice()) {
            return false;
        } else {
            gold -= unit.getPrice();
            units.add(unit);
            trainedUnits++;
            return true;
        }
    }

    /**
     * Removes the first unit of the same exact class at that position and refunds its full price.
     * Returning right after the removal keeps the loop from continuing over the modified list.
     */
    public boolean sellUnit(Unit unit, Point2D position) {
        for (Unit u : units) {
            if (u.getClass() == unit.getClass()
                    && u.getPosition().getX() == position.getX()
                    && u.getPosition().getY() == position.getY()) {
                units.remove(u);
                gold += u.getPrice();
                trainedUnits--;
                return true;
            }
        }

        return false;
    }

    public boolean buyTower(Tower tower) {
        if (gold < tower.getPrice()) {
            return false;
        } else {
            gold -= tower.getPrice();
            this.towers.add(tower);
            return true;
        }
    }

    /**
     * Requires at least half the tower price in gold; the charge is truncated to int.
     */
    public boolean upgradeTower(Tower tower) {
        if (gold < tower.getPrice() * 0.5) {
            return false;
        } else {
            tower.upgrade();
            gold = (int) (gold - tower.getPrice() * 0.5);
            return true;
        }
    }

    public boolean buyBarrack(Barrack barrack) {
        if (gold < Barrack.getPrice()) {
            return false;
        } else {
            gold -= Barrack.getPrice();
            this.barracks.add(barrack);
            return true;
        }
    }

    /**
     * An intact tower is removed for a half-price refund. A demolished one costs 30 gold to clear,
     * and it stays if the player has less.
     */
    public boolean removeTower(Tower tower) {
        if (!tower.isDemolished()) {
            towers.remove(tower);
            gold = (int) (gold + tower.getPrice() * 0.5);
            return true;
        } else if (gold >= DEMOLISH_PRICE) {
            towers.remove(tower);
            gold -= DEMOLISH_PRICE;
            return true;
        } else {
            return false;
        }
    }

    public boolean searchTower(Tower tower) {
        return towers.contains(tower);
    }

    public boolean hasBarrackOnPosition(int column, int row) {
        for (Barrack b : barracks) {
            if ((int) b.getPosition().getX() == column && (int) b.getPosition().getY() == row) return true;
        }

        return false;
    }

}
