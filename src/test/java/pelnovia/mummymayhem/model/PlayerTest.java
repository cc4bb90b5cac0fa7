/*
 * Checks Player's gold bookkeeping for buying, selling, upgrading and removing units and towers.
 */
package pelnovia.mummymayhem.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import pelnovia.mummymayhem.model.buildings.Tower;
import pelnovia.mummymayhem.model.buildings.TowerType;
import pelnovia.mummymayhem.model.units.Fighter;
import pelnovia.mummymayhem.model.units.Tank;

import javafx.geometry.Point2D;
import org.junit.jupiter.api.Test;

class PlayerTest {

    /**
     * The player starts with 1000 gold, as the arithmetic below shows.
     */
    private final Player player = new Player(PlayerType.PLAYER_A, new Point2D(0, 0));
    private final Point2D spawn = new Point2D(1, 1);

    @Test
    void unitsAreBoughtSoldAndPaidForEachRound() {
        // A fighter costs 50, so two cost 100: 1000 - 100 = 900.
        assertTrue(player.buyUnit(new Fighter(spawn, "")));
        assertTrue(player.buyUnit(new Fighter(spawn, "")));
        assertEquals(900, player.getGold());

        // A sale needs the same unit type and spawn point as a bought unit, so a Tank, or a
        // fighter from another point, is refused.
        assertFalse(player.sellUnit(new Tank(spawn, ""), spawn));
        assertFalse(player.sellUnit(new Fighter(spawn, ""), new Point2D(2, 2)));
        assertTrue(player.sellUnit(new Fighter(spawn, ""), spawn));
        assertEquals(950, player.getGold());
        assertEquals(1, player.getUnits().size());

        // With one unit left the round gold comes to 500 + 10.
        player.addNextRoundGold();
        assertEquals(950 + 500 + 10, player.getGold());

        // At 40 gold a 50-gold fighter is refused and no unit is added.
        player.setGold(40);
        assertFalse(player.buyUnit(new Fighter(spawn, "")));
        assertEquals(1, player.getUnits().size());
    }

    @Test
    void towerUpgradeCostsHalfItsPriceAndRemovalRefundsOrCharges() {
        Tower tower = new Tower(spawn, TowerType.GUARDIAN);
        assertTrue(player.buyTower(tower));
        assertEquals(550, player.getGold());
        // An upgrade costs half of the 450 price: 550 - 225 = 325. At 224 gold the upgrade is
        // refused and the level stays at 2.
        assertTrue(player.upgradeTower(tower));
        assertEquals(325, player.getGold());
        assertEquals(2, tower.getLevel());
        player.setGold(224);
        assertFalse(player.upgradeTower(tower));
        assertEquals(2, tower.getLevel());

        // Removing a standing tower gives back 225: 224 + 225.
        assertTrue(player.removeTower(tower));
        assertEquals(224 + 225, player.getGold());

        Tower ruin = new Tower(spawn, TowerType.BLOCKADE);
        player.setGold(480);
        player.buyTower(ruin);
        // A destroyed blockade costs 30 to remove. At 29 gold the removal is refused and the tower
        // stays; at 30 it goes through, the gold falls to 0 and the tower is dropped from the
        // player.
        ruin.takeDamage(1000);
        player.setGold(29);
        assertFalse(player.removeTower(ruin));
        assertTrue(player.searchTower(ruin));
        player.setGold(30);
        assertTrue(player.removeTower(ruin));
        assertEquals(0, player.getGold());
        assertFalse(player.searchTower(ruin));
    }
}
