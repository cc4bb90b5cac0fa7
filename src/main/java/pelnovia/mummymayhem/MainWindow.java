/*
 * Starts the JavaFX program: main calls launch, which calls start. start builds the main menu
 * scene from main-window.fxml, adds mmstyle.css and shows it in the stage titled "Mummy Mayhem".
 */
package pelnovia.mummymayhem;

import java.io.IOException;
import java.util.Objects;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * The JavaFX application: shows the main menu.
 */
public class MainWindow extends Application {

    @Override
    public void start(Stage stage) throws IOException {
        FXMLLoader fxmlLoader = new FXMLLoader(MainWindow.class.getResource("main-window.fxml"));
        Scene scene = new Scene(fxmlLoader.load());
        // requireNonNull makes a missing stylesheet fail here with a NullPointerException rather
        // than when toExternalForm is called on null.
        scene.getStylesheets().add(Objects.requireNonNull(MainWindow.class.getResource("mmstyle.css")).toExternalForm());
        stage.setTitle("Mummy Mayhem");
        stage.setScene(scene);
        stage.show();
    }

    public static void main(String[] args) {
        launch(args);
    }
}
