/*
 * Drives the map editor through TestFX. Each test opens it from the main menu, then types into the
 * size fields or clicks cells on the canvas. Results are read back as the colour at a cell's
 * centre in a snapshot of the canvas. clickCell always works on the starting 4-row, 8-column grid,
 * while colorAt takes the grid size it should use, because resizing changes that grid.
 */
package pelnovia.mummymayhem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.TextField;
import javafx.scene.paint.Color;
import javafx.stage.Popup;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.util.WaitForAsyncUtils;

/**
 * The map editor jobs, opened from the main menu. The map is read off the canvas: castle B is red,
 * a cactus green.
 */
class MapEditorTest extends MainMenuTestBase {

    private static final Color CASTLE_B = Color.web("#d01010");
    private static final Color CACTUS = Color.web("#2e8b57");

    @BeforeEach
    void openEditor(FxRobot robot) {
        robot.clickOn("Map Editor");
    }

    @Test
    void opensOnFourByEightAndResizesFromEitherField(FxRobot robot) throws Exception {
        // The editor starts with 4 rows and 8 columns, with castle B in the last column at row 2.
        assertEquals("4", field(robot, "#rowSizeInput").getText());
        assertEquals("8", field(robot, "#columnSizeInput").getText());
        assertEquals(CASTLE_B, colorAt(robot, 7, 2, 8, 4));

        // Columns follow the rows at twice their number: 6 rows give 12 columns, and castle B
        // moves to (11, 3).
        robot.doubleClickOn("#rowSizeInput").write("6");
        assertEquals("12", field(robot, "#columnSizeInput").getText());
        assertEquals(CASTLE_B, colorAt(robot, 11, 3, 12, 6));

        // The double click selects the old text, so write replaces it: 10 rows give 20 columns.
        robot.doubleClickOn("#rowSizeInput").write("10");
        assertEquals("10", field(robot, "#rowSizeInput").getText());
        assertEquals("20", field(robot, "#columnSizeInput").getText());

        // Typing 9 columns gives 4 rows, since 9 / 2 rounds down, and castle B sits at column 8,
        // row 2.
        robot.doubleClickOn("#columnSizeInput").write("9");
        assertEquals("4", field(robot, "#rowSizeInput").getText());
        assertEquals(CASTLE_B, colorAt(robot, 8, 2, 9, 4));
    }

    @Test
    void pickerSetsTheTypeAndRefusesCastleNeighboursAndCuts(FxRobot robot) throws Exception {
        // Cacti fit in column 4 at rows 0 to 2. A fourth cactus at row 3 would fill the whole
        // column and cut the path, so it is refused and the cell keeps another colour.
        for (int row = 0; row < 3; row++) {
            chooseCactus(robot, 4, row);
            assertEquals(CACTUS, colorAt(robot, 4, row, 8, 4));
        }
        chooseCactus(robot, 4, 3);
        assertTrue(robot.lookup("The obstacle would block the path!").tryQuery().isPresent());
        robot.clickOn("OK");
        assertFalse(CACTUS.equals(colorAt(robot, 4, 3, 8, 4)));

        // Cell (1, 1) is next to a castle, where the picker refuses any obstacle.
        clickCell(robot, 1, 1);
        assertTrue(robot.lookup("Cannot place obstacles here!").tryQuery().isPresent());
        robot.clickOn("OK");
    }

    @Test
    void exitImageReturnsToTheMenu(FxRobot robot) {
        // The quit image asks for confirmation, and Yes returns to the main menu.
        robot.clickOn("#quitButton");
        robot.clickOn("Yes");
        assertTrue(robot.lookup("New Game").tryQuery().isPresent());
    }

    @Test
    void pickerFollowsTheWindow(FxRobot robot) {
        // Clicking a cell opens the type picker popup, which has to move 30 px down along with the
        // stage.
        clickCell(robot, 4, 2);
        Popup popup = shownPopup(robot);
        double anchorY = popup.getAnchorY();
        robot.interact(() -> stage.setY(stage.getY() + 30));
        assertEquals(anchorY + 30, popup.getAnchorY(), 0.5);
    }

    private static void chooseCactus(FxRobot robot, int column, int row) {
        clickCell(robot, column, row);
        // Two ▶ steps bring the picker to the cactus image, which is then clicked to apply it.
        robot.clickOn("▶").clickOn("▶").clickOn(".selecting-imageview");
    }

    private static TextField field(FxRobot robot, String query) {
        return robot.lookup(query).queryAs(TextField.class);
    }

    private static void clickCell(FxRobot robot, int column, int row) {
        Canvas canvas = robot.lookup("#mapEditorCanvas").queryAs(Canvas.class);
        Bounds bounds = canvas.localToScreen(canvas.getBoundsInLocal());
        // For example, column 4 is clicked at 4.5 / 8 of the canvas width and row 2 at 2.5 / 4 of
        // its height.
        robot.clickOn(new Point2D(bounds.getMinX() + (column + 0.5) * bounds.getWidth() / 8,
                bounds.getMinY() + (row + 0.5) * bounds.getHeight() / 4));
    }

    private static Color colorAt(FxRobot robot, int column, int row, int columns, int rows) throws Exception {
        Canvas canvas = robot.lookup("#mapEditorCanvas").queryAs(Canvas.class);
        // The snapshot is taken on the FX thread and waited for. The pixel read sits at the cell's
        // centre: on a 400 px wide canvas with 8 columns, column 7 is read at x = 7.5 * 50 = 375.
        return WaitForAsyncUtils.asyncFx(() -> canvas.snapshot(null, null)).get().getPixelReader()
                .getColor((int) ((column + 0.5) * canvas.getWidth() / columns),
                        (int) ((row + 0.5) * canvas.getHeight() / rows));
    }
}
