package pelnovia.mummymayhem;

import pelnovia.mummymayhem.model.utils.DialogDisplayer;
import pelnovia.mummymayhem.model.utils.SFXStorage;
import pelnovia.mummymayhem.model.utils.SFXType;

import java.io.IOException;
import java.util.Objects;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ButtonType;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

/**
 * Handles the main menu buttons; each navigation swaps the scene inside the same stage instead of
 * opening a new window.
 */
public class MainWindowController {

    /**
     * Loads the game view into the current window on button press.
     * @param event type MouseEvent
     * @throws IOException File Exceptions could occur
     */
    @FXML
    protected void onNewGameButtonClicked(MouseEvent event) throws IOException {
        SFXStorage.getSFX(SFXType.BUTTON_CLICK).play();

        //load new scene at position of old screen
        Node node = (Node) event.getSource();
        Stage thisStage = (Stage)node.getScene().getWindow();

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("game-view.fxml"));
        Scene gameScene = new Scene(fxmlLoader.<Parent>load());
        // requireNonNull makes a missing stylesheet fail immediately with an exception rather than
        // later.
        gameScene.getStylesheets().add(Objects.requireNonNull(getClass().getResource("mmstyle.css")).toExternalForm());
        GameViewController gameViewController = fxmlLoader.getController();

        // Listeners on both x and y keep the game view's popups aligned whenever the main window
        // is dragged.
        followWindowMoves(thisStage, gameScene, () -> gameViewController.movePopupsWithWindow(thisStage));

        thisStage.setScene(gameScene);
    }

    /**
     * Loads the mapeditor-view into the current window on button press.
     * @param event type MouseEvent
     * @throws IOException File Exceptions could occur
     */
    @FXML
    protected void onMapEditorButtonClicked(MouseEvent event) throws IOException {
        // Unlike the other buttons this one plays no click sound.
        Node node = (Node) event.getSource();
        Stage thisStage = (Stage)node.getScene().getWindow();

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("mapeditor-view.fxml"));
        Scene mapEditorScene = new Scene(fxmlLoader.<Parent>load());
        mapEditorScene.getStylesheets().add(Objects.requireNonNull(getClass().getResource("mmstyle.css")).toExternalForm());
        MapEditorController mapEditorController = fxmlLoader.getController();

        followWindowMoves(thisStage, mapEditorScene, () -> mapEditorController.movePopupWithWindow(thisStage));

        thisStage.setScene(mapEditorScene);
    }

    /**
     * Runs movePopups whenever the window moves while the scene is shown in it. The listeners are
     * removed once the scene leaves the window, so a view that was left is neither kept nor called.
     */
    private void followWindowMoves(Stage stage, Scene scene, Runnable movePopups) {
        ChangeListener<Number> listener = (obs, oldVal, newVal) -> movePopups.run();
        stage.xProperty().addListener(listener);
        stage.yProperty().addListener(listener);
        scene.windowProperty().addListener((obs, oldWindow, newWindow) -> {
            if (newWindow == null) {
                stage.xProperty().removeListener(listener);
                stage.yProperty().removeListener(listener);
            }
        });
    }

    /**
     * Opens the confirmationDialog on button press and closes the application, respectively if the answer is yes.
     */
    @FXML
    protected void onExitButtonClicked(){
        SFXStorage.getSFX(SFXType.BUTTON_CLICK).play();
        Optional<ButtonType> result = DialogDisplayer.displayConfirmationDialog();
        // The answer is matched by its button text, so renaming the dialog's "Yes" button would
        // stop the exit from happening.
        if (result.isPresent() && result.get().getText().equals("Yes")) {
            Platform.exit();
        }
    }
}
