/*
 * Drives the game screen through TestFX as a player would. Each test starts on the main menu,
 * clicks New Game, then clicks cells and buttons and checks the labels, the gold and the model
 * reached through GameViewController.getModel. The new map is random, so findCell scans for the
 * first cell that meets a predicate instead of using fixed coordinates. clickCell turns a cell
 * into the screen point at its centre on #gameCanvas. placeTower combines the two to build a tower
 * as the build dialog does.
 */
package pelnovia.mummymayhem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import pelnovia.mummymayhem.model.GameModel;
import pelnovia.mummymayhem.model.buildings.Barrack;
import pelnovia.mummymayhem.model.buildings.Tower;
import pelnovia.mummymayhem.model.buildings.TowerType;
import pelnovia.mummymayhem.model.map.Map;
import pelnovia.mummymayhem.model.units.Unit;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BiPredicate;

import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.Pane;
import javafx.stage.Popup;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.util.WaitForAsyncUtils;

/**
 * The game jobs, started from the main menu's New Game as a player would.
 */
class GameViewTest extends MainMenuTestBase {

    @BeforeEach
    void newGame(FxRobot robot) {
        robot.clickOn("New Game");
    }

    @Test
    void newGameShowsTheMapCastlesAndGold(FxRobot robot) {
        assertEquals("Building Phase: Player 1", text(robot, "#phaseLabel"));
        assertEquals("1000 g", text(robot, "#player1Gold"));
        assertEquals("1000 g", text(robot, "#player2Gold"));
        Map map = model().getMap();
        assertEquals(30, map.getWidth());
        assertEquals(15, map.getHeight());
        // getField takes the row first: buildings are expected at column 0, row 6 and at column
        // 29, row 8. Later tests click (29, 8) to open player 2's castle.
        assertTrue(map.getField(6, 0).hasBuilding());
        assertTrue(map.getField(8, 29).hasBuilding());
    }

    @Test
    void buildDialogDisablesWhatThePlayerCannotPayAndSelectsTheChoice(FxRobot robot) {
        // At 460 gold the guardian (450, as the drop from 1000 to 550 below shows) stays enabled.
        // The expected flags say that the second and third choices cost more than 460 and the
        // fourth does not.
        robot.interact(() -> model().getPlayerA().setGold(460));
        robot.clickOn("#buildButton");
        Pane list = robot.lookup("#buildingList").queryAs(Pane.class);
        List<Button> buttons = list.lookupAll(".action-button").stream().map(Button.class::cast).toList();

        assertEquals(List.of(false, true, true, false), buttons.stream().map(Button::isDisabled).toList());
        // The first button is the guardian; choosing it must close the dialog and leave a Tower of
        // that type selected.
        robot.clickOn(buttons.get(0));

        assertFalse(list.getScene().getWindow().isShowing());
        Tower selected = assertInstanceOf(Tower.class, model().getSelectedBuilding());
        assertEquals(TowerType.GUARDIAN, selected.getType());
    }

    @Test
    void towerGoesOnAFreeOwnFieldAndIsRefusedOnTheOtherHalf(FxRobot robot) {
        robot.interact(() -> model().selectBuilding(new Tower(TowerType.GUARDIAN)));
        // Columns 15 to 29 are player 2's half of the 30-column map, so a free cell there is
        // refused with the message below and no gold is taken.
        Point2D otherHalf = findCell((x, y) -> x >= 15 && !model().getMap().getField(y, x).isOccupied());
        clickCell(robot, otherHalf, MouseButton.PRIMARY);
        assertTrue(robot.lookup("The tower is not on your own half, the field is already occupied or there's a barrack nearby!")
                .tryQuery().isPresent());
        robot.clickOn("OK");
        assertEquals("1000 g", text(robot, "#player1Gold"));

        // The predicate accepts any cell; placeTower still narrows it to free cells where a tower
        // is valid.
        Point2D cell = placeTower(robot, TowerType.GUARDIAN, (x, y) -> true);

        // A guardian costs 450: 1000 - 450 = 550.
        assertEquals("550 g", text(robot, "#player1Gold"));
        assertTrue(model().getMap().getField((int) cell.getY(), (int) cell.getX()).hasTower());
    }

    @Test
    void barrackGoesInTheOuterQuarterAndSellsUnits(FxRobot robot) {
        robot.interact(() -> model().selectBuilding(new Barrack(new Point2D(0, 0))));
        // Columns 9 to 14 are on player 1's half but past the outer quarter where barracks may go,
        // so this placement is refused.
        Point2D inner = findCell((x, y) -> x > 8 && x < 15 && isFreeForBuilding(x, y));
        clickCell(robot, inner, MouseButton.PRIMARY);
        assertTrue(robot.lookup("The barrack is in invalid position or you've reached the barrack limit!").tryQuery().isPresent());
        robot.clickOn("OK");

        robot.interact(() -> model().selectBuilding(new Barrack(new Point2D(0, 0))));
        Point2D cell = findCell((x, y) -> isFreeForBuilding(x, y) && model().isValidBarrackPosition(x, y));
        clickCell(robot, cell, MouseButton.PRIMARY);
        // A barrack costs 100: 1000 - 100 = 900.
        assertEquals("900 g", text(robot, "#player1Gold"));

        // A second click on the barrack opens its unit shop. The Tank bought there is expected to
        // stand on the barrack's own cell.
        clickCell(robot, cell, MouseButton.PRIMARY);
        robot.clickOn("Tank");
        assertEquals(1, model().getPlayerA().getUnits().size());
        assertEquals(cell, model().getPlayerA().getUnits().get(0).getPosition());
    }

    @Test
    void towerPopupUpgradesAndDemolishes(FxRobot robot) {
        Point2D cell = placeTower(robot, TowerType.GUARDIAN, (x, y) -> true);
        clickCell(robot, cell, MouseButton.PRIMARY);
        assertTrue(robot.lookup("Type: GUARDIAN").tryQuery().isPresent());

        // Hovering Upgrade previews the gain, such as one more range on a level 1 guardian.
        robot.moveTo("Upgrade");
        assertTrue(robot.lookup("Range: 3 + 1").tryQuery().isPresent());
        robot.clickOn("Upgrade");
        assertTrue(robot.lookup("Level: 2").tryQuery().isPresent());
        // An upgrade costs half the guardian's price: 550 - 225 = 325.
        assertEquals("325 g", text(robot, "#player1Gold"));

        robot.clickOn("Demolish");
        // Demolishing gives back 225: 325 + 225 = 550.
        assertEquals("550 g", text(robot, "#player1Gold"));
        assertFalse(model().getMap().getField((int) cell.getY(), (int) cell.getX()).hasTower());
    }

    @Test
    void castlePopupBuysSellsAndShowsStats(FxRobot robot) {
        // Clicking castle A opens its shop. A fighter costs 50 (1000 - 50 = 950), and the popup
        // shows the number bought and the stats.
        clickCell(robot, castleA(), MouseButton.PRIMARY);
        robot.clickOn("Fighter");
        assertTrue(robot.lookup("Bought: 1").tryQuery().isPresent());
        assertEquals("950 g", text(robot, "#player1Gold"));
        assertTrue(robot.lookup("Attack: 7").tryQuery().isPresent());

        // A right click on the same button sells the fighter back for the full 50 gold.
        robot.clickOn("Fighter", MouseButton.SECONDARY);
        assertFalse(robot.lookup("Bought: 1").tryQuery().isPresent());
        assertEquals("1000 g", text(robot, "#player1Gold"));
    }

    @Test
    void middleClickEditsTheUnitPath(FxRobot robot) {
        clickCell(robot, castleA(), MouseButton.PRIMARY);
        robot.clickOn("Fighter");
        // A middle click on a bought unit type enters path editing; the build button stays
        // disabled while it lasts.
        robot.clickOn("Fighter", MouseButton.MIDDLE);
        assertTrue(robot.lookup("#buildButton").queryButton().isDisabled());

        // The checkpoint has to be a free, traversable cell in column 10 so that the fighter's
        // path can run through it.
        Point2D checkpoint = findCell((x, y) -> x == 10 && !model().getMap().getField(y, x).isOccupied()
                && model().getMap().getPathFinder().isTraversable(new Point2D(x, y)));
        // In path editing a primary click adds the cell as a checkpoint, and the unit's path is
        // recomputed through it.
        clickCell(robot, checkpoint, MouseButton.PRIMARY);
        Unit fighter = model().getPlayerA().getUnits().get(0);
        assertEquals(List.of(checkpoint), fighter.getCheckPoints());
        assertTrue(fighter.getPath().stream().anyMatch(field -> field.getPosition().equals(checkpoint)));

        // A second click on the same cell removes the checkpoint again.
        clickCell(robot, checkpoint, MouseButton.PRIMARY);
        assertTrue(model().getPlayerA().getUnits().get(0).getCheckPoints().isEmpty());

        // A secondary click leaves path editing and enables the build button again.
        clickCell(robot, checkpoint, MouseButton.SECONDARY);
        assertFalse(robot.lookup("#buildButton").queryButton().isDisabled());
    }

    @Test
    void attackPhaseFightsAndEndsTheRound(FxRobot robot) throws Exception {
        // A tower in reach of every way into castle A, strong enough to kill a runner in one shot.
        Point2D towerCell = placeTower(robot, TowerType.GUARDIAN, (x, y) -> x <= 3 && Math.abs(y - 6) <= 2);
        Tower tower = model().getMap().getField((int) towerCell.getY(), (int) towerCell.getX()).getTower();
        robot.interact(() -> tower.setAttack(100));
        clickCell(robot, castleA(), MouseButton.PRIMARY);
        robot.clickOn("Runner");

        // Next hands the turn to player 2, who buys a runner at castle B (29, 8); the second Next
        // starts the attack.
        robot.clickOn("#nextButton");
        assertEquals("Building Phase: Player 2", text(robot, "#phaseLabel"));
        clickCell(robot, new Point2D(29, 8), MouseButton.PRIMARY);
        robot.clickOn("Runner");
        robot.clickOn("#nextButton");
        assertEquals("Attack Phase", text(robot, "#phaseLabel"));

        // The attack may take long. The label returns to player 2 because the build order
        // alternates, so the player who built second now builds first.
        WaitForAsyncUtils.waitFor(120, TimeUnit.SECONDS,
                () -> "Building Phase: Player 2".equals(text(robot, "#phaseLabel")));
        // Castle B lost 5 hp to player 1's runner, while player 2's runner was stopped before
        // castle A.
        assertEquals(95, model().getPlayerB().getCastle().getHp());
        assertEquals(100, model().getPlayerA().getCastle().getHp());
        // 1000 - 450 tower - 50 runner + 15 for the kill + 500 + 10 round gold
        assertEquals("1025 g", text(robot, "#player1Gold"));
        // Player 2: 1000 - 50 runner + 500 + 10 = 1460, with no kill bonus.
        assertEquals("1460 g", text(robot, "#player2Gold"));
    }

    @Test
    void demolisherWhoseTowerWasDemolishedEndsTheRound(FxRobot robot) throws Exception {
        // The guardian stands in column 10 or beyond, so player 2's demolisher is given a tower to
        // target.
        Point2D cell = placeTower(robot, TowerType.GUARDIAN, (x, y) -> x >= 10);
        // Two Next clicks run an attack with no units in it. The round then ends and player 2
        // builds first in the next round.
        robot.clickOn("#nextButton");
        robot.clickOn("#nextButton");
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS,
                () -> "Building Phase: Player 2".equals(text(robot, "#phaseLabel")));
        // Player 2 buys a demolisher at castle B, and it heads for player 1's tower.
        clickCell(robot, new Point2D(29, 8), MouseButton.PRIMARY);
        robot.clickOn("Demolisher");
        robot.clickOn("#nextButton");

        // Player 1 demolishes that tower during its own building phase, before the attack starts.
        clickCell(robot, cell, MouseButton.PRIMARY);
        robot.clickOn("Demolish");
        robot.clickOn("#nextButton");

        // With its target gone, the demolisher must leave play, so the round ends and player 2 is
        // left with no units.
        WaitForAsyncUtils.waitFor(120, TimeUnit.SECONDS,
                () -> "Building Phase: Player 1".equals(text(robot, "#phaseLabel")));
        assertTrue(model().getPlayerB().getUnits().isEmpty());
    }

    @Test
    void fallenCastleEndsTheGameWithTheWinner(FxRobot robot) throws Exception {
        // takeDamage stops at 0, so 100 damage brings castle A down to 0 hp. The win message is
        // awaited once the attack phase starts.
        robot.interact(() -> model().getPlayerA().getCastle().takeDamage(100));
        robot.clickOn("#nextButton");
        robot.clickOn("#nextButton");

        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> robot.lookup("Player 2 won!").tryQuery().isPresent());
        assertTrue(robot.lookup("#nextButton").queryButton().isDisabled());
        robot.clickOn("BACK TO MAIN MENU");
        assertTrue(robot.lookup("Map Editor").tryQuery().isPresent());
    }

    @Test
    void quitAsksAndReturnsToTheMenu(FxRobot robot) {
        // Quit asks for confirmation. No keeps the game canvas on screen, while Yes returns to the
        // menu.
        robot.clickOn("#quitButton");
        robot.clickOn("No");
        assertTrue(robot.lookup("#gameCanvas").tryQuery().isPresent());

        robot.clickOn("#quitButton");
        robot.clickOn("Yes");
        assertTrue(robot.lookup("Map Editor").tryQuery().isPresent());
        assertFalse(robot.lookup("#gameCanvas").tryQuery().isPresent());
    }

    @Test
    void popupsFollowTheWindowAndHideOffScreen(FxRobot robot) {
        Point2D cell = placeTower(robot, TowerType.GUARDIAN, (x, y) -> true);
        clickCell(robot, cell, MouseButton.PRIMARY);
        Popup popup = shownPopup(robot);
        double anchorX = popup.getAnchorX();

        // Moving the stage 40 px to the right moves the popup's anchor by the same 40 px, within
        // half a pixel.
        robot.interact(() -> stage.setX(stage.getX() + 40));
        assertEquals(anchorX + 40, popup.getAnchorX(), 0.5);

        double x = stage.getX();
        // At x = -5000 the window is off screen and the popup hides. Moving the window back shows
        // the popup again.
        robot.interact(() -> stage.setX(-5000));
        assertFalse(popup.isShowing());
        robot.interact(() -> stage.setX(x));
        assertTrue(popup.isShowing());
    }

    private static GameModel model() {
        // getModel is static on GameViewController, so the static helpers can reach the running
        // game without a reference to the controller.
        return GameViewController.getModel();
    }

    private static Point2D castleA() {
        return model().getMap().getPlayerACastlePosition();
    }

    private static String text(FxRobot robot, String query) {
        return robot.lookup(query).queryAs(Label.class).getText();
    }

    private static boolean isFreeForBuilding(int x, int y) {
        // A cell must also be away from both castles, and a building placed on it must not cut the
        // path, as blockPath checks.
        Map map = model().getMap();
        // The map is random: a field walled in by obstacles would leave units bought there no path.
        return !map.getField(y, x).isOccupied() && !map.nearCastle(x, y)
                && map.getPathFinder().isTraversable(new Point2D(x, y))
                && !map.getPathFinder().blockPath(new Point2D(x, y));
    }

    /**
     * Scans column by column, top to bottom, and returns the first match. A map with no match
     * fails the test with an AssertionError.
     */
    private static Point2D findCell(BiPredicate<Integer, Integer> wanted) {
        Map map = model().getMap();
        for (int x = 0; x < map.getWidth(); x++) {
            for (int y = 0; y < map.getHeight(); y++) {
                if (wanted.test(x, y)) {
                    return new Point2D(x, y);
                }
            }
        }
        throw new AssertionError("no such cell on this map");
    }

    /**
     * Selects a tower as the build dialog does and clicks a valid cell of the current player.
     */
    private static Point2D placeTower(FxRobot robot, TowerType type, BiPredicate<Integer, Integer> where) {
        // The cell must satisfy the caller's predicate, be free for building and be a valid tower
        // spot for the current player.
        Point2D cell = findCell((x, y) -> where.test(x, y) && isFreeForBuilding(x, y)
                && model().isValidTowerPosition(x, y));
        robot.interact(() -> model().selectBuilding(new Tower(type)));
        clickCell(robot, cell, MouseButton.PRIMARY);
        // A tower on the field after the click shows that the placement went through and no error
        // dialog was shown instead.
        assertNotNull(model().getMap().getField((int) cell.getY(), (int) cell.getX()).getTower());
        return cell;
    }

    private static void clickCell(FxRobot robot, Point2D cell, MouseButton button) {
        Node canvas = robot.lookup("#gameCanvas").queryAs(Canvas.class);
        Bounds bounds = canvas.localToScreen(canvas.getBoundsInLocal());
        // A cell is the canvas's screen size divided by the map's columns and rows. The click goes
        // to the cell's centre: on a 900 px wide canvas a cell is 30 px, so column 2 is clicked at
        // minX + 2.5 * 30 = minX + 75.
        double cellWidth = bounds.getWidth() / model().getMap().getWidth();
        double cellHeight = bounds.getHeight() / model().getMap().getHeight();
        robot.clickOn(new Point2D(bounds.getMinX() + (cell.getX() + 0.5) * cellWidth,
                bounds.getMinY() + (cell.getY() + 0.5) * cellHeight), button);
    }
}
