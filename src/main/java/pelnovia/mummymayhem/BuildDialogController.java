/*
 * Fills a build dialog with one entry per tower type, followed by a barrack entry, each showing an
 * image, stats, a price and a Build button. FXML calls initialize after injecting buildingList,
 * and initialize reads the acting player from the game model before any entry is built. A Build
 * button is disabled when its price exceeds that player's gold. Clicking Build hands a building to
 * the model's selection and closes the dialog's window.
 */
package pelnovia.mummymayhem;

import pelnovia.mummymayhem.model.Player;
import pelnovia.mummymayhem.model.buildings.Barrack;
import pelnovia.mummymayhem.model.buildings.Tower;
import pelnovia.mummymayhem.model.buildings.TowerType;
import pelnovia.mummymayhem.model.utils.ResourceLoader;

import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class BuildDialogController {

    @FXML
    private VBox buildingList;
    /**
     * Read once in initialize, so the buttons' enabled state reflects the player's gold at the
     * moment the dialog opened, not later changes.
     */
    private Player currentPlayer;

    @FXML
    public void initialize() {
        currentPlayer = GameViewController.getModel().getActualPlayer();
        buildingList.getStyleClass().add("building-dialog");
        // Tower entries are added first, so the barrack entry always ends up last in the list.
        createTowerInfoSections();
        createBarrackInfoSection();
    }

    private void createBarrackInfoSection() {
        // This one instance supplies the image path and is also the object handed to
        // selectBuilding when Build is clicked.
        Barrack barrack = new Barrack(new Point2D(0,0));

        HBox buildingItem = new HBox();

        VBox buildingInfo = new VBox();
        Label nameLabel = new Label("Barrack");
        Label priceLabel = new Label("Price: " + Barrack.getPrice() + " g");
        Button buildButton = new Button("Build");

        ImageView buildingImage = createImgView(barrack.getImagePath());

        buildingItem.getStyleClass().add("building-item");
        buildingInfo.getStyleClass().add("building-info");
        buildButton.getStyleClass().add("action-button");

        // Closing the button's own window means that choosing a building also dismisses the
        // dialog.
        buildButton.addEventHandler(MouseEvent.MOUSE_CLICKED, mouseEvent -> {
            GameViewController.getModel().selectBuilding(barrack);
            Node source = (Node)mouseEvent.getSource();
            Stage stage  = (Stage) source.getScene().getWindow();
            stage.close();
        });

        // Compares the static barrack price with the player's gold; for example, a price of 50
        // with 40 gold disables the button.
        buildButton.setDisable(Barrack.getPrice() > currentPlayer.getGold());

        buildingInfo.getChildren().addAll(nameLabel, priceLabel, buildButton);
        buildingItem.getChildren().addAll(buildingImage, buildingInfo);

        Separator separator = new Separator();

        buildingList.getChildren().addAll(buildingItem, separator);
    }

    private void createTowerInfoSections() {
        for (TowerType type : TowerType.values()) {
            HBox buildingItem = new HBox();

            VBox buildingInfo = new VBox();
            ImageView buildingImage = createImgView(type.getImagePath());

            Label rangeLabel = new Label("Range: " + type.getRange());
            Label damageLabel = new Label("Damage: " + type.getAttack());
            Label hpLabel = new Label("HP: " + type.getHp());
            Label priceLabel = new Label("Price: " + type.getPrice() + " g");
            Button buildButton = new Button("Build");

            buildButton.setDisable(type.getPrice() > currentPlayer.getGold());

            buildingItem.getStyleClass().add("building-item");
            buildingInfo.getStyleClass().add("building-info");
            buildButton.getStyleClass().add("action-button");

            buildButton.addEventHandler(MouseEvent.MOUSE_CLICKED, mouseEvent -> {
                // Creates a new Tower of this type on each click, unlike the barrack entry, which
                // reuses the instance made up front.
                GameViewController.getModel().selectBuilding(new Tower(type));
                Node source = (Node)mouseEvent.getSource();
                Stage stage  = (Stage) source.getScene().getWindow();
                stage.close();
            });

            buildingInfo.getChildren().addAll(rangeLabel, damageLabel, hpLabel, priceLabel, buildButton);
            buildingItem.getChildren().addAll(buildingImage, buildingInfo);

            Separator separator = new Separator();
            separator.setPadding(new Insets(10,20,10,20));
            separator.getStyleClass().add("separator-item");

            this.buildingList.getChildren().addAll(buildingItem, separator);
        }
    }

    /**
     * Scales the image to 100 pixels wide while keeping its aspect ratio, so a 200×300 image is
     * shown at 100×150.
     */
    public ImageView createImgView(String imagePath) {
        ImageView buildingImage = new ImageView();
        Image imgHolder = ResourceLoader.loadImage(imagePath);
        buildingImage.setImage(imgHolder);
        buildingImage.setFitWidth(100);
        buildingImage.setPreserveRatio(true);
        return buildingImage;
    }
}
