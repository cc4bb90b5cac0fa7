/*
 * Checks that GameLoop still lets a tower damage a unit when frames arrive every 5 ms. handle is
 * fed its own nanosecond timestamps, and the controller is a stub whose drawGraphics does nothing,
 * so no window is drawn.
 */
package pelnovia.mummymayhem;

import static org.junit.jupiter.api.Assertions.assertTrue;

import pelnovia.mummymayhem.model.GameModel;
import pelnovia.mummymayhem.model.TestMaps;
import pelnovia.mummymayhem.model.buildings.Tower;
import pelnovia.mummymayhem.model.buildings.TowerType;
import pelnovia.mummymayhem.model.map.Map;
import pelnovia.mummymayhem.model.units.Unit;

import javafx.geometry.Point2D;
import org.junit.jupiter.api.Test;

/**
 * The loop driven with its own timestamps, on an open 12x6 map with castle B at (11, 3).
 */
class GameLoopTest {

    @Test
    void towersHitWhenFramesComeFasterThan144PerSecond() {
        Map map = new Map(TestMaps.openFields(12, 6));
        GameModel model = new GameModel(map);
        Tower tower = new Tower(new Point2D(9, 3), TowerType.GUARDIAN);
        model.getPlayerA().buyTower(tower);
        map.addTower(9, 3, tower);
        model.nextPhase();
        // The unit starts on castle B at (11, 3), two cells from the guardian at (9, 3).
        Unit unit = model.playerBuyUnit(GameModel.units.get(4), map.getPlayerBCastlePosition());
        int hp = unit.getHp();

        GameLoop loop = new GameLoop(model, new GameViewController() {
            @Override
            public void drawGraphics() {
            }
        });
        // 200 frames a second for one second.
        for (long now = 0; now < 1_000_000_000; now += 5_000_000) {
            loop.handle(now);
        }
        assertTrue(unit.getHp() < hp);
    }
}
