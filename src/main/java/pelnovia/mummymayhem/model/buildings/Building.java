package pelnovia.mummymayhem.model.buildings;

import pelnovia.mummymayhem.model.utils.Sprite;

import javafx.geometry.Point2D;

/**
 * A building with hit points, such as a castle or a barrack; the subclasses set hp.
 */
public class Building extends Sprite {
    /**
     * Stays 0 until a subclass sets it, so a plain Building starts dead.
     */
    protected int hp;

    public Building(Point2D position, String imagePath) {
        super(position, imagePath);
    }

    public int getHp() {
        return hp;
    }

    /**
     * Damage never takes hp below 0, as in Tower and Unit.
     */
    public void takeDamage(int damage) {
        // The floor at 0 keeps isAlive exact, however large the damage.
        hp = Math.max(hp - damage, 0);
    }

    public boolean isAlive() {
        return hp > 0;
    }
}
