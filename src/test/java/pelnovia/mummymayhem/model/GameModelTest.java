/*
 * Tests GameModel's rules for placing buildings, choosing unit targets and editing paths, and for
 * ending the game, on an open 12x6 map from TestMaps.openFields. The helpers add a building in two
 * steps: first the player pays for it, then it is placed on the map. Units come from
 * GameModel.units by index: 0 for the demolisher, 1 for the climber and 2 for the fighter, as the
 * variable names show.
 */
package pelnovia.mummymayhem.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import pelnovia.mummymayhem.model.buildings.Barrack;
import pelnovia.mummymayhem.model.buildings.Tower;
import pelnovia.mummymayhem.model.buildings.TowerType;
import pelnovia.mummymayhem.model.map.Field;
import pelnovia.mummymayhem.model.map.FieldType;
import pelnovia.mummymayhem.model.map.Map;
import pelnovia.mummymayhem.model.units.Unit;

import java.util.List;

import javafx.geometry.Point2D;
import org.junit.jupiter.api.Test;

/**
 * On an open 12x6 map: castle A at (0, 2), castle B at (11, 3); A owns columns 0-5 and may put
 * barracks in columns 0-3.
 */
class GameModelTest {

    /**
     * JUnit makes a new instance for each test method, so every test starts on a fresh map and
     * model.
     */
    private final Map map = new Map(TestMaps.openFields(12, 6));
    private final GameModel model = new GameModel(map);
    private final Point2D castleA = map.getPlayerACastlePosition();

    @Test
    void towersAndBarracksKeepToTheirSideAndApart() {
        // Player A owns columns 0 to 5, so a tower fits at column 5 but not at 6. Barracks go no
        // further than column 3.
        assertTrue(model.isValidTowerPosition(5, 0));
        assertFalse(model.isValidTowerPosition(6, 0));
        assertTrue(model.isValidBarrackPosition(3, 0));
        assertFalse(model.isValidBarrackPosition(4, 0));

        // A barrack at (3, 0) bars towers on the cells beside it, (4, 0) and (3, 1), but not on
        // (5, 0), which is two columns away.
        addBarrack(3, 0);
        assertFalse(model.isValidTowerPosition(4, 0));
        assertFalse(model.isValidTowerPosition(3, 1));
        assertTrue(model.isValidTowerPosition(5, 0));

        Tower tower = new Tower(new Point2D(2, 4), TowerType.GUARDIAN);
        model.getPlayerA().buyTower(tower);
        map.addTower(2, 4, tower);
        // The spacing also works the other way round: the tower at (2, 4) bars a barrack at (2,
        // 5), while (3, 5), diagonal to it, is allowed.
        assertFalse(model.isValidBarrackPosition(2, 5));
        assertTrue(model.isValidBarrackPosition(3, 5));

        // The limit is three barracks: it is not reached after the first one, but it is after the
        // third.
        assertFalse(model.playerReachedBarrackLimit());
        addBarrack(1, 0);
        addBarrack(3, 5);
        assertTrue(model.playerReachedBarrackLimit());
    }

    @Test
    void demolisherHeadsForTheNearestEnemyTowerItCanReach() {
        // Stone walls in the tower at (7, 1) on all four sides. It is nearer to castle A, yet the
        // demolisher goes for the reachable tower at (9, 4).
        addEnemyTower(7, 1);
        for (Point2D p : List.of(new Point2D(6, 1), new Point2D(8, 1), new Point2D(7, 0), new Point2D(7, 2))) {
            map.setField((int) p.getX(), (int) p.getY(), FieldType.STONE);
        }
        addEnemyTower(9, 4);

        Unit demolisher = model.playerBuyUnit(GameModel.units.get(0), castleA);
        assertEquals(new Point2D(9, 4), demolisher.getDestination().getPosition());

        // A fighter does not go for towers; its destination is castle B.
        Unit fighter = model.playerBuyUnit(GameModel.units.get(2), castleA);
        assertEquals(map.getPlayerBCastlePosition(), fighter.getDestination().getPosition());
    }

    @Test
    void checkpointsToggleForTheWholeGroupAndOnlyClimbersTakeDunes() {
        Unit fighterSample = GameModel.units.get(2);
        // Two fighters bought at castle A form one group, so a checkpoint set through the sample
        // unit applies to both of them.
        model.playerBuyUnit(fighterSample, castleA);
        model.playerBuyUnit(fighterSample, castleA);
        Point2D checkpoint = new Point2D(5, 0);

        model.modifyUnitPath(fighterSample, castleA, 5, 0);
        for (Unit fighter : model.getPlayerA().getUnits()) {
            assertEquals(List.of(checkpoint), fighter.getCheckPoints());
            assertTrue(fighter.getPath().stream().map(Field::getPosition).anyMatch(checkpoint::equals));
        }
        // Calling again with the same cell toggles the checkpoint off for the whole group.
        model.modifyUnitPath(fighterSample, castleA, 5, 0);
        model.getPlayerA().getUnits().forEach(fighter -> assertTrue(fighter.getCheckPoints().isEmpty()));

        // A dune is refused as a checkpoint for fighters but is accepted for a climber.
        map.getField(4, 4).setType(FieldType.DUNE);
        model.modifyUnitPath(fighterSample, castleA, 4, 4);
        assertTrue(model.getPlayerA().getUnits().get(0).getCheckPoints().isEmpty());

        Unit climberSample = GameModel.units.get(1);
        Unit climber = model.playerBuyUnit(climberSample, castleA);
        model.modifyUnitPath(climberSample, castleA, 4, 4);
        assertEquals(List.of(new Point2D(4, 4)), climber.getCheckPoints());
    }

    @Test
    void theStandingCastleWinsAndTwoFallenCastlesDraw() {
        assertFalse(model.gameEnded());
        // Castles start at 100 hp, so 100 damage brings one down. When only B falls, A wins; when
        // both fall, getWinner returns null for a draw.
        model.getPlayerB().getCastle().takeDamage(100);
        assertTrue(model.gameEnded());
        assertEquals(PlayerType.PLAYER_A, model.getWinner());
        model.getPlayerA().getCastle().takeDamage(100);
        assertNull(model.getWinner());
    }

    private void addBarrack(int x, int y) {
        Barrack barrack = new Barrack(new Point2D(x, y));
        model.getPlayerA().buyBarrack(barrack);
        map.addBuilding(x, y, barrack);
    }

    private void addEnemyTower(int x, int y) {
        // Player B's blockade towers are the enemy targets for player A's demolisher.
        Tower tower = new Tower(new Point2D(x, y), TowerType.BLOCKADE);
        model.getPlayerB().buyTower(tower);
        map.addTower(x, y, tower);
    }
}
