/*
 * Checks that the program opens on the main menu with its three buttons, and that answering No to
 * Exit keeps the window open.
 */
package pelnovia.mummymayhem;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;

class MainWindowTest extends MainMenuTestBase {

    @Test
    void showsTheMainMenu(FxRobot robot) {
        assertTrue(robot.lookup("New Game").tryQuery().isPresent());
        assertTrue(robot.lookup("Map Editor").tryQuery().isPresent());
        assertTrue(robot.lookup("Exit").tryQuery().isPresent());
    }

    @Test
    void exitAsksAndNoKeepsTheWindow(FxRobot robot) {
        robot.clickOn("Exit");
        // A Yes button showing means Exit opened its confirmation dialog.
        assertTrue(robot.lookup("Yes").tryQuery().isPresent());
        robot.clickOn("No");
        assertTrue(stage.isShowing());
    }
}
