package pelnovia.mummymayhem;

import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.stage.Stage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;

@ExtendWith(ApplicationExtension.class)
class MainWindowTest {

    private Stage stage;

    @Start
    void start(Stage stage) throws Exception {
        this.stage = stage;
        new MainWindow().start(stage);
    }

    @Test
    void showsTheMainMenu(FxRobot robot) {
        assertTrue(robot.lookup("New Game").tryQuery().isPresent());
        assertTrue(robot.lookup("Map Editor").tryQuery().isPresent());
        assertTrue(robot.lookup("Exit").tryQuery().isPresent());
    }

    @Test
    void exitAsksAndNoKeepsTheWindow(FxRobot robot) {
        robot.clickOn("Exit");
        assertTrue(robot.lookup("Yes").tryQuery().isPresent());
        robot.clickOn("No");
        assertTrue(stage.isShowing());
    }
}
