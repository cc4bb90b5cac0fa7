package pelnovia.mummymayhem.model.utils;

import java.io.File;
import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * Shows the dialogs and file choosers of the game and the map editor.
 */
public class DialogDisplayer {

    /**
     * The callers compare the answer's text with "Yes", so the buttons read "Yes" and "No".
     */
    public static Optional<ButtonType> displayConfirmationDialog() {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Are you sure?",
                new ButtonType("Yes", ButtonBar.ButtonData.YES), new ButtonType("No", ButtonBar.ButtonData.NO));
        // A null header leaves only the message in the dialog.
        alert.setHeaderText(null);
        // Blocks until the dialog closes. Callers must handle an empty Optional as well as a
        // button.
        return alert.showAndWait();
    }

    public static void displayErrorDialog(String message) {
        Alert alert = new Alert(Alert.AlertType.ERROR, message);
        alert.setHeaderText(null);
        alert.showAndWait();
    }

    /**
     * @return the chosen map file, or null when cancelled
     */
    public static File displayLoadingWindow(Stage stage) {
        // Blocks until the chooser closes.
        return createMapFileChooser("Load map").showOpenDialog(stage);
    }

    /**
     * @return the chosen map file, or null when cancelled
     */
    public static File displaySavingWindow(Stage stage) {
        return createMapFileChooser("Save map").showSaveDialog(stage);
    }

    /**
     * Load and save share this builder so both list the same *.txt filter.
     */
    private static FileChooser createMapFileChooser(String title) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(title);
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Map files (*.txt)", "*.txt"));
        return fileChooser;
    }
}
