package pelnovia.mummymayhem;

import java.util.List;

import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Starts each test on the main menu in a new window, as the program starts. The windows of
 * earlier tests are closed; being never moved again, their popups stay closed.
 */
@ExtendWith(ApplicationExtension.class)
abstract class MainMenuTestBase {

    protected Stage stage;

    @BeforeEach
    void startOnMainMenu(FxRobot robot) throws Exception {
        // A new stage for every test, so no state carries over in the window.
        stage = FxToolkit.registerStage(Stage::new);
        // start must run on the FX thread. get() waits until the menu is shown and rethrows a
        // failure there.
        WaitForAsyncUtils.asyncFx(() -> {
            new MainWindow().start(stage);
            return null;
        }).get();
        // Copied first, because hiding a window removes it from the live window list.
        robot.interact(() -> List.copyOf(Window.getWindows()).stream().filter(w -> w != stage).forEach(Window::hide));
    }

    protected static Popup shownPopup(FxRobot robot) {
        // Throws NoSuchElementException when no popup is showing.
        return robot.listWindows().stream().filter(Popup.class::isInstance).map(Popup.class::cast)
                .filter(Popup::isShowing).findFirst().orElseThrow();
    }
}
