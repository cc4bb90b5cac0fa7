/**
 * Declares the game's module. It needs JavaFX controls, FXML, media and graphics, plus ControlsFX
 * and FormsFX, and it exports the application and model packages.
 */
module pelnovia.mummymayhem {
    requires javafx.controls;
    requires javafx.fxml;
    requires javafx.media;
    requires org.controlsfx.controls;
    requires com.dlsc.formsfx;
    requires javafx.graphics;

    exports pelnovia.mummymayhem;
    exports pelnovia.mummymayhem.model;
    exports pelnovia.mummymayhem.model.buildings;
    exports pelnovia.mummymayhem.model.map;
    exports pelnovia.mummymayhem.model.persistence;
    exports pelnovia.mummymayhem.model.units;
    exports pelnovia.mummymayhem.model.utils;

    // Lets FXMLLoader reflectively reach the @FXML members of the controllers in this package.
    opens pelnovia.mummymayhem to javafx.fxml;
}
