/*
 * Tests tower upgrades, demolition and target choice, feeding targeting with units whose remaining
 * path length is set through a throwaway one-row map.
 */
package pelnovia.mummymayhem.model.buildings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import pelnovia.mummymayhem.model.TestMaps;
import pelnovia.mummymayhem.model.units.Fighter;
import pelnovia.mummymayhem.model.units.Unit;

import java.util.List;

import javafx.geometry.Point2D;
import org.junit.jupiter.api.Test;

class TowerTest {

    @Test
    void upgradeRaisesTheTypesStatUpToLevelThree() {
        Tower guardian = new Tower(new Point2D(0, 0), TowerType.GUARDIAN);
        Tower blockade = new Tower(new Point2D(0, 0), TowerType.BLOCKADE);
        Tower destroyer = new Tower(new Point2D(0, 0), TowerType.DESTROYER);
        for (int i = 0; i < 3; i++) {
            guardian.upgrade();
            blockade.upgrade();
            destroyer.upgrade();
        }
        assertEquals(3, guardian.getLevel());
        assertEquals(5, guardian.getRange());
        assertEquals(5, guardian.getAttack());
        assertEquals(120, blockade.getHp());
        assertEquals(11, destroyer.getAttack());

        Tower ruin = new Tower(new Point2D(0, 0), TowerType.GUARDIAN);
        // A fresh Guardian has 50 hp: 10 damage leaves 40 and 45 more stops at 0, demolishing it;
        // upgrading the ruin still moves it from level 0 to 1.
        ruin.takeDamage(10);
        assertEquals(40, ruin.getHp());
        ruin.takeDamage(45);
        assertEquals(0, ruin.getHp());
        assertTrue(ruin.isDemolished());
        assertEquals("assets/buildings/ruined-tower.png", ruin.getImagePath());
        ruin.upgrade();
        assertEquals(1, ruin.getLevel());
    }

    @Test
    void targetsTheUnitInItsSquareRangeThatIsClosestToItsDestination() {
        // Range is square: outOfRange is 4 columns off and skipped, while near and far are 3 off
        // on their widest axis, and near wins with 4 steps left against 9.
        Tower tower = new Tower(new Point2D(5, 5), TowerType.GUARDIAN);
        Unit far = unitAt(8, 8, 9);
        Unit near = unitAt(2, 5, 4);
        Unit outOfRange = unitAt(9, 5, 1);

        tower.targetUnit(List.of(far, near, outOfRange));
        assertSame(near, tower.getTarget());

        near.takeDamage(100);
        tower.targetUnit(List.of(far));
        assertSame(far, tower.getTarget());

        // At (10,8) far is 5 columns off, so with nothing in range the target clears to null.
        far.moveX(2);
        tower.targetUnit(List.of(far));
        assertNull(tower.getTarget());
    }

    /**
     * A path over stepsLeft + 1 fields means a smaller stepsLeft leaves fewer steps to go.
     */
    private static Unit unitAt(int x, int y, int stepsLeft) {
        Unit unit = new Fighter(new Point2D(x, y), "");
        unit.setPath(TestMaps.openFields(stepsLeft + 1, 1).stream().map(column -> column.get(0)).toList());
        return unit;
    }
}
