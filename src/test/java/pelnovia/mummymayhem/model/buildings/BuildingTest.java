/*
 * Checks that building damage lowers hp, stops at zero rather than going negative, and ends the
 * building's life there.
 */
package pelnovia.mummymayhem.model.buildings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.geometry.Point2D;
import org.junit.jupiter.api.Test;

class BuildingTest {

    @Test
    void damageStopsAtZeroAndEndsLife() {
        Castle castle = new Castle(new Point2D(0, 0), "castle.png");
        // A castle starts at 100 hp, since 30 damage leaves 70.
        castle.takeDamage(30);
        assertEquals(70, castle.getHp());
        assertTrue(castle.isAlive());
        castle.takeDamage(500);
        assertEquals(0, castle.getHp());
        assertFalse(castle.isAlive());
    }
}
