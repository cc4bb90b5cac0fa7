package pelnovia.mummymayhem;

import pelnovia.mummymayhem.model.GameModel;
import pelnovia.mummymayhem.model.PhaseType;
import pelnovia.mummymayhem.model.Player;
import pelnovia.mummymayhem.model.PlayerType;
import pelnovia.mummymayhem.model.buildings.Barrack;
import pelnovia.mummymayhem.model.buildings.Building;
import pelnovia.mummymayhem.model.buildings.Tower;
import pelnovia.mummymayhem.model.map.Map;
import pelnovia.mummymayhem.model.persistence.CustomMapPersistence;
import pelnovia.mummymayhem.model.persistence.CustomMapSave;
import pelnovia.mummymayhem.model.units.Unit;
import pelnovia.mummymayhem.model.utils.DialogDisplayer;
import pelnovia.mummymayhem.model.utils.Renderer;
import pelnovia.mummymayhem.model.utils.ResourceLoader;
import pelnovia.mummymayhem.model.utils.SFXStorage;
import pelnovia.mummymayhem.model.utils.SFXType;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.Optional;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.media.MediaPlayer;
import javafx.stage.Modality;
import javafx.stage.Popup;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.util.Duration;

/**
 * Controller of the game view;
 * contains user event handlers and draws map onto a JavaFX canvas
 */
public class GameViewController {

    @FXML
    private ImageView quitButton;

    @FXML
    private Button loadButton;

    /**
     * Reference to tower info popup
     */
    @FXML
    private Popup towerPopUp;

    /**
     * Reference to buy unit popup
     */
    @FXML
    private Popup buyUnitPopUp;

    /**
     * Reference to unit stats popup
     */
    @FXML
    private Popup unitStatsPopUp;

    /**
     * Reference to game end popup
     */
    @FXML
    private Popup gameEndPopUp;

    /**
     * Reference to game field canvas
     */
    @FXML
    private Canvas gameCanvas;

    /**
     * Reference to a label displaying current game phase
     */
    @FXML
    private Label phaseLabel;

    /**
     * Reference to a label displaying Player A gold amount
     */
    @FXML
    private Label player1Gold;


    /**
     * Reference to a label displaying Player B gold amount
     */
    @FXML
    private Label player2Gold;

    /**
     * Reference to build button component, which
     * gets disabled while in the attack phase
     */
    @FXML
    private Button buildButton;

    /**
     * Reference to next button component, which
     * gets disabled while in the attack phase
     */
    @FXML
    private Button nextButton;

    /**
     * Reference to the game loop. It is stopped if the attack phase ends
     * and started if the next attack phase starts
     */
    private GameLoop gameLoop;

    /**
     * Background music
     */
    private MediaPlayer music;

    /**
     * Persistence instance, used to load custom maps from file
     */
    private CustomMapPersistence persistence;

    /**
     * The game model instance
     */
    private static GameModel model;

    /**
     * The game map renderer instance
     */
    private Renderer renderer;

    /**
     * Canvas graphics context
     */
    private GraphicsContext graphics;

    /**
     * Ratio between canvas width and map width
     */
    private double widthRatio;

    /**
     * Ratio between canvas height and map height
     */
    private double heightRatio;

    /**
     * Used when a tower in field clicked
     */
    private Tower selectedTower;

    /**
     * Used in other cases (e.g. when a barrack is clicked)
     */
    private Building selectedBuilding;

    /**
     * Unit type whose path is being modified; null when not in path modification mode
     */
    private Unit selectedUnit;

    /**
     * Position of the building the selected units belong to.
     * Required for updating existing units' paths with new points
     */
    private Point2D selectedUnitPosition;

    /**
     * Labels and buttons of the tower popup
     */
    Label towerTypeLabel;
    Label towerDamageLabel;
    Label towerRangeLabel;
    Label towerLevelLabel;
    Label towerHpLabel;
    Button upgradeButton;
    Button demolishButton;

    /**
     * <h3>Java FX Application Initializer</h3>
     *  <p>
     *  It starts the background music, creates a new {@code GameModel} and game loop and
     *  initializes the JavaFX {@code GraphicsContext} attribute,
     *  that will be used for drawing onto canvas.
     *  <p>
     *  It also registers the quit and load button handlers.
     */
    @FXML
    public void initialize() {
        music = new MediaPlayer(ResourceLoader.loadMusic("sfx/music/gerudo_valley.mp3"));
        music.setOnEndOfMedia(() -> music.seek(Duration.ZERO));
        music.setVolume(0.4);
        music.play();

        persistence = new CustomMapPersistence();
        graphics = gameCanvas.getGraphicsContext2D();
        model = new GameModel();
        gameLoop = new GameLoop(model,this);

        updatePhaseLabel();
        updateGoldLabels();

        double mapWidth = model.getMap().getWidth();
        double mapHeight = model.getMap().getHeight();

        widthRatio = gameCanvas.getWidth() / mapWidth;
        heightRatio = gameCanvas.getHeight() / mapHeight;

        renderer = new Renderer(model.getMap(), graphics);
        renderer.setHeightRatio(heightRatio);
        renderer.setWidthRatio(widthRatio);
        drawGraphics();

        Image exitImg = ResourceLoader.loadImage("assets/images/exit.png");
        quitButton.setImage(exitImg);

        registerQuitButton();
        registerLoadButton();

        updatePhaseLabel();
        updateGoldLabels();
    }

    /**
     * Called upon clicking the canvas. Handles
     * building placement, building popups and unit path modification
     *
     * @param event The mouse click event itself
     *              used for retrieving coordinates in canvas and stage
     *              owning the component that was clicked on
     */
    @FXML
    protected void canvasClicked(MouseEvent event) {
        // Converts canvas pixels into fractional map cells; for example, y = 300 on a 600-pixel
        // canvas over a 20-row map gives row 10.0. Callers truncate with (int), so any point
        // inside a cell maps to that cell.
        double row = event.getY()/(gameCanvas.getHeight()) * model.getMap().getHeight();
        double column = event.getX()/(gameCanvas.getWidth()) * model.getMap().getWidth();

        // A non-null selectedUnit means path modification mode, in which clicks edit a unit path
        // instead of selecting or placing buildings.
        if (selectedUnit == null) {
            handleNormalMode(event, column, row);
        } else {
            handlePathModificationMode(event, (int) column, (int) row);
        }
    }

    private void handleNormalMode(MouseEvent event, double column, double row) {
        hideBuyUnitPopUp();

        // Castles and barracks open the buy menu only when nothing is being placed and outside the
        // attack phase.
        if (model.getSelectedBuilding() == null &&
                model.getPhase() != PhaseType.ATTACK &&
                (model.getMap().isCastlePosition((int)column, (int)row) || model.isBarrackPosition((int)column, (int)row))) {
            onCastleOrBarrackClicked(event, column, row);
        }

        // A non-null towerPopUp means a tower popup is currently shown. A click while it is open
        // first closes it; a pending building placement still goes ahead in the same click.
        if (towerPopUp == null && model.getSelectedBuilding() != null) {
            onBuildRequest(column, row);
        } else if (towerPopUp != null && model.getSelectedBuilding() == null && model.getPhase()!= PhaseType.ATTACK && model.getMap().getField((int)row,(int)column).hasTower()) {
            hideTowerPopUp();
            onTowerClicked(event, column, row);
        } else if (towerPopUp != null) {
            hideTowerPopUp();
            if (model.getSelectedBuilding()!=null) {
                onBuildRequest(column, row);
            }
        } else if (model.getSelectedBuilding()==null && model.getMap().getField((int)row,(int)column).hasTower()) {
            onTowerClicked(event, column, row);
        }
    }

    private void handlePathModificationMode(MouseEvent event, int column, int row) {
        // Right click leaves path modification mode and restores the buy popup and the buttons
        // that were disabled on entry.
        if (event.getButton() == MouseButton.SECONDARY) {
            selectedUnit = null;
            selectedUnitPosition = null;
            drawGraphics();
            Stage thisStage = getStage(event);
            buyUnitPopUp.show(thisStage);
            updateBuildButton();
            loadButton.setDisable(false);
        } else if (event.getButton() == MouseButton.PRIMARY) {
            // Left click adds the clicked cell to the path of every unit of the selected type
            // belonging to the building at selectedUnitPosition.
            model.modifyUnitPath(selectedUnit, selectedUnitPosition, column, row);
            drawGraphics();
        }
    }

    private void onCastleOrBarrackClicked(MouseEvent event, double column, double row) {
        Stage thisStage = getStage(event);
        // Only the player whose build phase it is may open the buy menu, and only on their own
        // castle or barrack. The sprite file name picks the facing direction for each side.
        if ((model.getMap().getPlayerACastlePosition().equals(new Point2D((int) column, (int) row))
                || model.getPlayerA().hasBarrackOnPosition((int)column, (int)row)) && model.getPhase()== PhaseType.PLAYER_A_BUILD) {
            createBuyUnitPopUp(thisStage, "right_1.png", (int)column, (int)row, model.getPlayerA());
            selectedBuilding = model.getMap().getField((int)row, (int)column).getBuilding();
        } else if ((model.getMap().getPlayerBCastlePosition().equals(new Point2D((int) column, (int) row))
                || model.getPlayerB().hasBarrackOnPosition((int)column, (int)row)) && model.getPhase()== PhaseType.PLAYER_B_BUILD) {
            createBuyUnitPopUp(thisStage, "left_1.png", (int)column, (int)row, model.getPlayerB());
            selectedBuilding = model.getMap().getField((int)row, (int)column).getBuilding();
        }
    }

    private void placeTower(double row, double column) {
        // The occupancy and side checks run before the position is assigned, so the tower is not
        // yet on the map when blockPath is tested.
        if (!model.getMap().getField((int)row, (int)column).isOccupied() &&
                model.isValidTowerPosition((int) column, (int) row)) {
            Tower newTower = (Tower) model.getSelectedBuilding();
            newTower.setPosition(new Point2D((int) column, (int) row));
            if (!model.getMap().blockPath(newTower)) {
                // The selection is cleared before the purchase attempt, so a failed purchase from
                // lack of gold also drops the pending building silently. Only a successful
                // purchase adds it to the map and reroutes the units.
                model.selectBuilding(null);
                if (model.getActualPlayer().buyTower(newTower)) {
                    model.getMap().addTower((int)column, (int)row,newTower);
                    // Existing unit paths are recomputed because the new tower occupies a cell
                    // they may have routed through.
                    model.refreshUnitsPath((int)column, (int)row);
                    drawGraphics();
                    updateGoldLabels();
                    SFXStorage.getSFX(SFXType.TOWER_PLACEMENT).play();
                }
            } else {
                DialogDisplayer.displayErrorDialog("The tower is near the castle or would block the path!");
            }
        } else {
            model.selectBuilding(null);
            DialogDisplayer.displayErrorDialog("The tower is not on your own half, the field is already occupied or there's a barrack nearby!");
        }
    }

    private void placeBarrack(double row, double column) {
        // The barrack limit is checked here as well as the position; any failure clears the
        // pending selection.
        if (!model.getMap().getField((int)row, (int)column).isOccupied() &&
                model.isValidBarrackPosition((int) column, (int) row)
                && !model.playerReachedBarrackLimit()) {
            Barrack newBarrack = (Barrack) model.getSelectedBuilding();
            newBarrack.setPosition(new Point2D((int) column, (int) row));
            if (!model.getMap().blockPath(newBarrack)) {
                model.selectBuilding(null);
                if (model.getActualPlayer().buyBarrack(newBarrack)) {
                    model.getMap().addBuilding((int)column, (int)row,newBarrack);
                    model.refreshUnitsPath((int)column, (int)row);
                    drawGraphics();
                    updateGoldLabels();
                    SFXStorage.getSFX(SFXType.TOWER_PLACEMENT).play();
                }
            } else {
                DialogDisplayer.displayErrorDialog("The barrack is near the castle or would block the path!");
            }
        } else {
            model.selectBuilding(null);
            DialogDisplayer.displayErrorDialog("The barrack is in invalid position or you've reached the barrack limit!");
        }
    }

    private void onBuildRequest(double column, double row) {
        if (model.getSelectedBuilding() instanceof Tower) {
            placeTower(row, column);
        } else if (model.getSelectedBuilding() instanceof Barrack) {
            placeBarrack(row, column);
        }
    }

    private void onTowerClicked(MouseEvent event, double column, double row) {
        selectedTower = model.getMap().getField((int)row, (int)column).getTower();
        Stage thisStage = getStage(event);
        createTowerPopUp((int)row,(int)column, thisStage);
    }

    private void createBuyUnitPopUp(Stage stage, String fileName, int column, int row, Player player){
        buyUnitPopUp = new Popup();
        HBox unitsListItem = new HBox();
        unitsListItem.setSpacing(10);
        unitsListItem.setPrefHeight(100);
        unitsListItem.getStyleClass().add("units-list-item");
        for (Unit unit : GameModel.units) {
            VBox unitItem = new VBox();
            unitItem.setAlignment(Pos.CENTER);
            // The unit-item style class is added to the row container on every iteration instead
            // of to unitItem.
            unitsListItem.getStyleClass().add("unit-item");

            ImageView buildingImage = new ImageView();
            Image unitImage = ResourceLoader.loadImage(unit.getImageFolderPath() + fileName);
            buildingImage.setImage(unitImage);
            buildingImage.setFitWidth(50);
            buildingImage.setPreserveRatio(true);

            Label nameLabel = new Label(unit.getName());
            Label costLabel = new Label(unit.getPrice() + " g");
            // Shows how many units of this type the player already holds at this building, so the
            // count is per building.
            int boughtCounter = model.getUnitBoughtNumber(unit, column, row);
            Label boughtLabel = new Label("Bought: " + boughtCounter);

            BorderPane borderPane = new BorderPane();
            // Handlers must be registered with this building's own column and row, because buy,
            // sell and select all work on units tied to that position.
            registerUnitBorderPane(stage, borderPane, boughtLabel, column, row, unit, player);

            unitItem.getChildren().addAll(buildingImage, nameLabel, costLabel, boughtLabel);
            borderPane.setCenter(unitItem);
            unitsListItem.getChildren().add(borderPane);
        }
        buyUnitPopUp.getContent().add(unitsListItem);
        buyUnitPopUp.show(stage);
        // Anchoring happens after show(), because the popup's width and height are only known once
        // it is shown.
        setPopupAnchors(buyUnitPopUp, column, row, stage);
    }

    private void createTowerPopUp(int row,int column, Stage stage){
        towerPopUp = new Popup();
        VBox towerInfoItem = new VBox();
        towerTypeLabel = new Label("Type: " + selectedTower.getType());
        towerHpLabel = new Label("Hp: " + selectedTower.getHp());
        towerDamageLabel = new Label("Damage: " + selectedTower.getAttack());
        towerRangeLabel = new Label("Range: " + selectedTower.getRange());
        towerLevelLabel = new Label("Level: "+ selectedTower.getLevel());

        towerInfoItem.setPrefHeight(100);
        towerInfoItem.getStyleClass().add("towerinfo-item");
        towerInfoItem.getChildren().addAll(towerTypeLabel, towerDamageLabel, towerRangeLabel, towerLevelLabel, towerHpLabel);
        // Upgrade and demolish buttons appear only for the owner's own tower and outside the
        // attack phase. Other towers show stats only.
        if(model.getActualPlayer().searchTower(selectedTower) && model.getPhase() != PhaseType.ATTACK) {
            HBox towerButtons = new HBox();
            upgradeButton = new Button("Upgrade");
            demolishButton = new Button("Demolish");

            towerButtons.setSpacing(15);
            upgradeButton.getStyleClass().add("action-button");
            demolishButton.getStyleClass().add("action-button");

            checkUpgradeButton();
            registerUpgradeHandlers();
            registerDemolishHandler();

            towerButtons.getChildren().addAll(upgradeButton, demolishButton);
            towerInfoItem.getChildren().add(towerButtons);
        }
        towerPopUp.getContent().add(towerInfoItem);
        towerPopUp.show(stage);
        setPopupAnchors(towerPopUp, column, row, stage);
    }
    private void createUnitStatsPopUp(Stage stage, int index) {
        unitStatsPopUp = new Popup();
        VBox unitStatItem = new VBox();
        Label hp = new Label("Hp: " + GameModel.units.get(index).getHp());
        Label attack = new Label("Attack: " + GameModel.units.get(index).getAttack());
        Label speed = new Label("Speed: " + GameModel.units.get(index).getSpeed());
        unitStatItem.setPrefHeight(60);
        unitStatItem.getStyleClass().add("unitstat-item");
        unitStatItem.getChildren().addAll(hp, attack, speed);
        unitStatsPopUp.getContent().add(unitStatItem);
        unitStatsPopUp.show(stage);

        // Each unit tile is assumed to be one fifth of the buy popup's width, so the stats popup
        // sits above the tile at that index. This matches a list of five units.
        unitStatsPopUp.setAnchorX(buyUnitPopUp.getAnchorX() + buyUnitPopUp.getWidth()/5 * index);
        // Places the stats popup above the buy popup with a gap of one tenth of its own height.
        unitStatsPopUp.setAnchorY(buyUnitPopUp.getAnchorY() - unitStatsPopUp.getHeight() - unitStatsPopUp.getHeight()/10);
    }

    private void createGameEndPopUp() {
        gameEndPopUp = new Popup();
        VBox content = new VBox();
        content.setPrefHeight(300);
        content.setPrefWidth(300);
        content.setSpacing(10);
        content.getStyleClass().add("endgame-item");

        Label winner = new Label();
        String text;
        // A null winner is treated as a draw.
        if (model.getWinner() != null) {
            winner = new Label(model.getWinner().name() + " won!");
            if (model.getWinner().equals(PlayerType.PLAYER_A)) {
                text = "Player 1 won!";
            } else {
                text = "Player 2 won!";
            }
        } else {
            text = "DRAW";
        }
        winner.setText(text);
        winner.getStyleClass().add("winner-label");
        Button menuButton = new Button("BACK TO MAIN MENU");
        menuButton.getStyleClass().add("end-game-button");
        registerGameEndMenuButton(menuButton);
        Button exitButton = new Button("EXIT GAME");
        exitButton.getStyleClass().add("end-game-button");
        registerGameEndExitButton(exitButton);
        content.getChildren().addAll(winner, menuButton, exitButton);
        gameEndPopUp.getContent().add(content);

        Stage stage = (Stage) gameCanvas.getScene().getWindow();
        gameEndPopUp.show(stage);
        setPopupAnchors(gameEndPopUp, 0, 0,stage);
    }

    private void registerDemolishHandler(){
        demolishButton.addEventHandler(MouseEvent.MOUSE_CLICKED, mouseEvent -> {
            // The position is read before removal, so the map field can still be cleared
            // afterwards.
            Point2D position = selectedTower.getPosition();
            // The map field is cleared only if the player actually removed the tower. The popup
            // closes either way.
            if(model.getActualPlayer().removeTower(selectedTower)) {
                model.getMap().getField((int)position.getY(),(int)position.getX()).removeTower();
                SFXStorage.getSFX(SFXType.TOWER_DEMOLISH).play();
            }
            drawGraphics();
            hideTowerPopUp();
            updateGoldLabels();
        });
    }


    protected void registerUpgradeHandlers() {
        upgradeButton.addEventHandler(MouseEvent.MOUSE_CLICKED, mouseEvent -> {
            // The upgrade result is not checked, so the sound plays even if the upgrade did not
            // happen. checkUpgradeButton then disables the button once the next upgrade is not
            // allowed.
            model.getActualPlayer().upgradeTower(selectedTower);
            updateGoldLabels();
            setPopUpToDefault();
            checkUpgradeButton();
            SFXStorage.getSFX(SFXType.TOWER_UPGRADE).play();
        });
        upgradeButton.addEventHandler(MouseEvent.MOUSE_ENTERED, mouseEvent -> {
            updatePopUp();
        });
        upgradeButton.addEventHandler(MouseEvent.MOUSE_EXITED, mouseEvent -> {
            setPopUpToDefault();
        });
    }

    private void registerLoadButton() {
        loadButton.addEventHandler(MouseEvent.MOUSE_CLICKED, mouseEvent -> {
            SFXStorage.getSFX(SFXType.BUTTON_CLICK).play();
            hideTowerPopUp();
            hideBuyUnitPopUp();
            Stage thisStage = getStage(mouseEvent);
            File file = DialogDisplayer.displayLoadingWindow(thisStage);
            if (file != null) {
                String path = file.getPath();
                CustomMapSave result = persistence.load(path);
                // A load that yields no fields leaves the current game untouched.
                if (!result.getFields().isEmpty()) {
                    Map customMap = new Map(result.getFields());
                    // The model is replaced, so the loop and renderer must be rebuilt around it in
                    // refreshController.
                    model = new GameModel(customMap);
                    refreshController();
                }
            }
        });
    }

    private void registerQuitButton() {
        quitButton.addEventHandler(MouseEvent.MOUSE_CLICKED, mouseEvent -> {
            SFXStorage.getSFX(SFXType.BUTTON_CLICK).play();
            Optional<ButtonType> result = DialogDisplayer.displayConfirmationDialog();
            // The dialog result is matched by its button text "Yes".
            if (result.isPresent() && result.get().getText().equals("Yes")) {
                resetPopUps();
                Stage thisStage = getStage(mouseEvent);
                fxmlLoader(thisStage, "main-window.fxml");
                music.stop();
                gameLoop.stop();
            }
        });
    }

    private void registerUnitBorderPane(Stage stage, BorderPane borderPane, Label boughtLabel,
                                        int column, int row, Unit unit, Player player) {

        //borderPane ClickHandler: Handles player events related to buying, selling and selecting an existing unit
        borderPane.addEventHandler(MouseEvent.MOUSE_CLICKED, mouseEvent -> {
            Point2D position = new Point2D(column, row);

            if (mouseEvent.getButton() == MouseButton.PRIMARY) {
                Unit boughtUnit = model.playerBuyUnit(unit, position);
                if (boughtUnit != null) {
                    boughtUnit.initAnimationStages();
                    SFXStorage.getSFX(SFXType.UNIT_BUY).play();
                }
            } else if (mouseEvent.getButton() == MouseButton.SECONDARY) {
                if (player.sellUnit(unit, position)) {
                    SFXStorage.getSFX(SFXType.UNIT_SELL).play();
                }
            } else if (mouseEvent.getButton() == MouseButton.MIDDLE) {
                // A unit type can be selected for path editing only if the current player owns at
                // least one unit of that class at this building.
                boolean selectUnit = model.getActualPlayer().getUnits().stream()
                        .filter(u -> u.getClass().equals(unit.getClass()))
                        .anyMatch(u -> u.getPosition().equals(new Point2D(column ,row)));
                if (selectUnit) {
                    selectedUnit = unit;
                    selectedUnitPosition = new Point2D(column ,row);
                    buyUnitPopUp.hide();
                    drawGraphics();
                    updateBuildButton();
                    // The load button is disabled while editing a path; the secondary-click exit
                    // in handlePathModificationMode and nextButtonClicked enable it again.
                    loadButton.setDisable(true);
                }
            }

            // Refreshed after any button, since buying or selling changes the count and the gold.
            int boughtCounter = model.getUnitBoughtNumber(unit, column, row);
            boughtLabel.setText("Bought: " + boughtCounter);
            updateGoldLabels();
        });

        //borderPane MouseEntered Handler: Invoked when player hovers over a unit icon in 'buy unit' pop-up.
        //Shows the stats pop-up of the hovered unit
        borderPane.addEventHandler(MouseEvent.MOUSE_ENTERED, mouseEvent -> {
            hideUnitStatsPopUp();

            Node node = (Node) mouseEvent.getSource();
            // The hovered tile's index among its siblings selects the unit stats to show. This
            // relies on tiles being added in GameModel.units order.
            int index = node.getParent().getChildrenUnmodifiable().indexOf(node);

            createUnitStatsPopUp(stage, index);
        });

        //borderPane MouseExited Handler: Upon player moving the mouse off the
        //unit icon, unit stats pop up is closed
        borderPane.addEventHandler(MouseEvent.MOUSE_EXITED, mouseEvent -> hideUnitStatsPopUp());
    }

    private void registerGameEndMenuButton(Button menuButton) {
        menuButton.addEventHandler(MouseEvent.MOUSE_CLICKED, mouseEvent -> {
            gameEndPopUp.hide();
            gameEndPopUp = null;
            Stage thisStage = (Stage) gameCanvas.getScene().getWindow();
            fxmlLoader(thisStage, "main-window.fxml");
        });
    }

    private void registerGameEndExitButton(Button exitButton) {
        exitButton.addEventHandler(MouseEvent.MOUSE_CLICKED, mouseEvent -> {
            Platform.exit();
        });
    }

    /**
     * Hides every popup that is open.
     */
    private void resetPopUps() {
        hideTowerPopUp();
        hideBuyUnitPopUp();
        hideUnitStatsPopUp();
        hideGameEndPopUp();
    }

    private void refreshController() {
        double mapWidth = model.getMap().getWidth();
        double mapHeight = model.getMap().getHeight();

        widthRatio = gameCanvas.getWidth() / mapWidth;
        heightRatio = gameCanvas.getHeight() / mapHeight;

        renderer.setMap(model.getMap());
        renderer.setHeightRatio(heightRatio);
        renderer.setWidthRatio(widthRatio);
        // A new loop is bound to the new model. The old loop object is not stopped here.
        gameLoop = new GameLoop(model, this);

        drawGraphics();
        updateGoldLabels();
        updatePhaseLabel();
    }

    /**
     * Handles opening the game's build menu window
     */
    @FXML
    protected void buildButtonClicked() {
        SFXStorage.getSFX(SFXType.BUTTON_CLICK).play();
        hideTowerPopUp();
        hideBuyUnitPopUp();

        Stage st = new Stage();
        // The build dialog is modal, so showAndWait blocks until it closes and the player cannot
        // click the map meanwhile.
        st.initModality(Modality.APPLICATION_MODAL);
        st.setTitle("Building Dialog");
        st.getIcons().add(new Image(new File("assets/images/building-dialog-icon.png").toURI().toString()));
        fxmlLoader(st, "build-dialog.fxml");
        st.showAndWait();
    }

    /**
     * Handles the functionality for moving to the next game phase and
     * computing a match/game's end
     */
    @FXML
    protected void nextButtonClicked() {
        hideTowerPopUp();
        hideBuyUnitPopUp();
        if (selectedUnit != null) {
            selectedUnit = null;
            selectedUnitPosition = null;
            drawGraphics();
            loadButton.setDisable(false);
        }

        // Captured before nextPhase so the build-transition sound check can compare the old and
        // new phases.
        PhaseType previousPhase = model.getPhase();
        if (model.getPhase().equals(PhaseType.ATTACK)) {
            // The loop is stopped before checking whether the game ended, so units no longer move
            // while the result is shown.
            gameLoop.stop();

            if (!model.gameEnded()) {
                SFXStorage.getSFX(SFXType.BATTLE_PHASE_END).play();
            }
            if (model.gameEnded()) {
                buildButton.setDisable(true);
                nextButton.setDisable(true);
                loadButton.setDisable(true);
                drawGameEnd();
                playGameEndSFX();
                // Returns before nextPhase, so a finished game stays in the attack phase with its
                // controls disabled.
                return;
            }

            // Both players are paid only after a completed attack phase that did not end the game.
            model.getPlayerA().addNextRoundGold();
            model.getPlayerB().addNextRoundGold();
            updateGoldLabels();

            nextButton.setDisable(false);
            loadButton.setDisable(false);
            resetProjectilePositions();
            drawGraphics();
        }
        model.nextPhase();
        updatePhaseLabel();
        if (model.getPhase().equals(PhaseType.ATTACK)) {
            // The battle-start sound plays only if at least one side has units.
            if (model.getPlayerB().getUnits().size() != 0 || model.getPlayerA().getUnits().size() != 0) {
                SFXStorage.getSFX(SFXType.BATTLE_PHASE_START).play();
            }
            nextButton.setDisable(true);
            loadButton.setDisable(true);
            drawGraphics();

            // Unit priorities must be set before the loop starts ticking.
            model.initializeUnitPriorities();
            gameLoop.start();
        } else if (model.getPhase().equals(PhaseType.PLAYER_A_BUILD) ||
                model.getPhase().equals(PhaseType.PLAYER_B_BUILD) &&
                        previousPhase.equals(PhaseType.PLAYER_A_BUILD) ||
                previousPhase.equals(PhaseType.PLAYER_B_BUILD)) {
            SFXStorage.getSFX(SFXType.BUTTON_CLICK).play();
        }
    }

    /**
     * Disables the upgrade button of the tower popup if the tower can't be upgraded
     */
    private void checkUpgradeButton() {
        // An upgrade costs half the tower price, for example 25 gold for a 50-gold tower. MAX_LEVEL
        // is the cap, and demolished or zero-hp towers cannot be upgraded. The button is only
        // ever disabled here, never re-enabled.
        if (model.getActualPlayer().getGold() < selectedTower.getPrice()*0.5 ||
                selectedTower.isDemolished() || selectedTower.getHp() == 0 || selectedTower.getLevel() == Tower.MAX_LEVEL) {
            upgradeButton.setDisable(true);
        }
    }

    /**
     * One of the many popup label info setters.
     * It returns the labels to default (not showing upgrades, also for labels in tower popup)
     */
    private void setPopUpToDefault() {
        towerHpLabel.setText("Hp: " + selectedTower.getHp());
        towerHpLabel.setStyle("-fx-text-fill:black;");
        towerDamageLabel.setText("Damage: " + selectedTower.getAttack());
        towerDamageLabel.setStyle("-fx-text-fill:black;");
        towerRangeLabel.setText("Range: " + selectedTower.getRange());
        towerRangeLabel.setStyle("-fx-text-fill:black;");
        towerLevelLabel.setText("Level: " + selectedTower.getLevel());
    }

    /**
     * One of the many popup label info updaters.
     * It shows the upgrades of the tower (also for labels in tower popup)
     */
    private void updatePopUp() {
        // The preview shows the same increments that Tower.upgrade applies.
        switch (selectedTower.getUpgradeType()) {
            case HP -> {
                towerHpLabel.setText("Hp: " + selectedTower.getHp() + " + " + Tower.HP_INCREASE_PER_UPGRADE);
                towerHpLabel.setStyle("-fx-text-fill:green;");
            }
            case ATTACK -> {
                towerDamageLabel.setText("Damage: " + selectedTower.getAttack() + " + " + Tower.ATTACK_INCREASE_PER_UPGRADE);
                towerDamageLabel.setStyle("-fx-text-fill:green;");
            }
            case RANGE -> {
                towerRangeLabel.setText("Range: " + selectedTower.getRange() + " + " + Tower.RANGE_INCREASE_PER_UPGRADE);
                towerRangeLabel.setStyle("-fx-text-fill:green;");
            }
        }
    }

    /**
     * One of the many updaters. It updates the current phase label
     */
    protected void updatePhaseLabel() {
        StringBuilder stringBuilder = new StringBuilder();
        if (model.getPhase() == PhaseType.PLAYER_A_BUILD) {
            stringBuilder.append("Building Phase: Player 1");
        } else if (model.getPhase() == PhaseType.PLAYER_B_BUILD) {
            stringBuilder.append("Building Phase: Player 2");
        } else {
            stringBuilder.append("Attack Phase");
        }
        phaseLabel.setText(stringBuilder.toString());
        updateBuildButton();
    }

    /**
     * One of the many updaters. It updates the gold labels (for player A and player B)
     */
    protected void updateGoldLabels() {
        player1Gold.setText(model.getPlayerA().getGold() + " g");
        player2Gold.setText(model.getPlayerB().getGold() + " g");
    }

    private void updateBuildButton() {
        // Building is blocked both during the attack phase and while a unit path is being edited.
        buildButton.setDisable(model.getPhase() == PhaseType.ATTACK || selectedUnit != null);
    }

    /**
     * Static so other views, such as the build dialog, can reach the current model. It is replaced
     * whenever a custom map is loaded.
     */
    public static GameModel getModel() {
        return model;
    }

    private Stage getStage(MouseEvent event) {
        Node node = (Node) event.getSource();
        return (Stage) node.getScene().getWindow();
    }

    private void hideBuyUnitPopUp() {
        if (buyUnitPopUp != null) {
            buyUnitPopUp.hide();
            buyUnitPopUp = null;
            // selectedBuilding is only meaningful while the buy popup is open, since
            // movePopupsWithWindow reads its position.
            selectedBuilding = null;
        }
    }

    private void hideUnitStatsPopUp() {
        if (unitStatsPopUp != null) {
            unitStatsPopUp.hide();
            unitStatsPopUp = null;
        }
    }

    private void hideTowerPopUp() {
        if (towerPopUp != null) {
            towerPopUp.hide();
            towerPopUp = null;
            // selectedTower is cleared together with its popup, because the tower popup handlers
            // and movePopupsWithWindow read it.
            selectedTower = null;
        }
    }

    private void hideGameEndPopUp() {
        if (gameEndPopUp != null) {
            gameEndPopUp.hide();
            gameEndPopUp = null;
        }
    }

    //-------------------------- POP UP HANDLING ---------------------------


    /**
     * Sets the popups to their correct anchor position
     * so they don't always appear in the top-left corner of screen
     * Called upon opening a popup or moving the frame
     *
     * @param stage The current application's stage (unique)
     */
    private void setPopupAnchors(Popup popup, int column, int row, Stage stage) {
        // Converts the canvas origin to screen coordinates: the window position, plus the scene
        // offset inside the window, plus the canvas offset inside its parent.
        double canvasPosX = stage.getX() + gameCanvas.getScene().getX() + gameCanvas.getBoundsInParent().getMinX();
        double canvasPosY = stage.getY() + gameCanvas.getScene().getY() + gameCanvas.getBoundsInParent().getMinY();

        if (popup == gameEndPopUp) {
            // The game-end popup ignores the cell arguments and is centred on the canvas.
            gameEndPopUp.setAnchorX(canvasPosX + gameCanvas.getWidth()/2 - gameEndPopUp.getWidth()/2);
            gameEndPopUp.setAnchorY(canvasPosY + gameCanvas.getHeight()/2 - gameEndPopUp.getHeight()/2);
        } else {
            // The popup is centred horizontally on the clicked cell and raised above it: for a
            // 40-unit cell at index 3, the anchor is canvas left + 120 + 20 minus half the popup
            // width.
            popup.setAnchorX(canvasPosX + column * widthRatio - popup.getWidth()/2 + widthRatio/2);
            popup.setAnchorY(canvasPosY + row * heightRatio - popup.getHeight() - heightRatio/2);
        }
    }

    /**
     * Displays the popup normally if it fits on the screen
     * If it does happen to go beyond the screen, it hides the popup
     *
     * @param stage The current application's stage (unique)
     */
    private void handlePopupVisibility(Popup popup, Stage stage) {
        Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();

        if (popup == gameEndPopUp) {
            double canvasPosX = stage.getX() + gameCanvas.getScene().getX() + gameCanvas.getBoundsInParent().getMinX();
            double canvasPosY = stage.getY() + gameCanvas.getScene().getY() + gameCanvas.getBoundsInParent().getMinY();

            if (canvasPosX + gameCanvas.getWidth()/2 + gameEndPopUp.getWidth()/2 >= screenBounds.getMaxX() ||
                    canvasPosY + gameCanvas.getHeight()/2 + gameEndPopUp.getHeight()/2 >= screenBounds.getMaxY() ||
                    canvasPosX + gameCanvas.getWidth()/2 - gameEndPopUp.getWidth()/2 <= screenBounds.getMinX() ||
                    canvasPosY + gameCanvas.getHeight()/2 - gameEndPopUp.getHeight()/2 <= screenBounds.getMinY()) {
                popup.hide();
            } else {
                popup.show(stage);
            }
        } else {
            // A popup reaching or crossing any screen edge is hidden rather than clipped, and
            // shown again once it fits.
            if (popup.getAnchorX() + popup.getWidth() >= screenBounds.getMaxX() ||
                    popup.getAnchorY() + popup.getHeight() >= screenBounds.getMaxY() ||
                    popup.getAnchorX() <= screenBounds.getMinX() ||
                    popup.getAnchorY() <= screenBounds.getMinY()) {
                popup.hide();
            } else {
                popup.show(stage);
            }
        }
    }

    /**
     * Re-anchors every open popup after the window moves. Tower and building positions store the
     * column in X and the row in Y.
     */
    public void movePopupsWithWindow(Stage stage) {
        if (towerPopUp != null) {
            int column = (int)selectedTower.getPosition().getX();
            int row = (int)selectedTower.getPosition().getY();
            setPopupAnchors(towerPopUp, column, row, stage);
            handlePopupVisibility(towerPopUp, stage);
        }
        if (buyUnitPopUp != null) {
            int column = (int)selectedBuilding.getPosition().getX();
            int row = (int)selectedBuilding.getPosition().getY();
            setPopupAnchors(buyUnitPopUp, column, row, stage);
            // While a unit path is edited the buy popup stays hidden, until the right click that
            // ends the editing shows it again.
            if (selectedUnit == null) {
                handlePopupVisibility(buyUnitPopUp, stage);
            }
        }
        if (unitStatsPopUp != null) {
            handlePopupVisibility(unitStatsPopUp, stage);
        }
        if (gameEndPopUp != null) {
            setPopupAnchors(gameEndPopUp, 0, 0, stage);
            handlePopupVisibility(gameEndPopUp,stage);
        }
    }


    //----------------MAP RENDERING----------------------------------------
    private void resetProjectilePositions() {
        for (Tower t : model.getPlayerA().getTowers()) {
            t.resetProjectilePosition();
        }
        for (Tower t : model.getPlayerB().getTowers()) {
            t.resetProjectilePosition();
        }
    }

    /**
     * This method updates all images to the current model state
     * invoked after each model change
     */
    public void drawGraphics() {
        // Layers are drawn in order, so units and hp bars end up on top of fields, paths and
        // buildings.
        graphics.clearRect(0, 0, gameCanvas.getWidth(), gameCanvas.getHeight());
        renderer.drawFields();
        renderer.drawUnitPath(model, selectedUnit, selectedUnitPosition);
        renderer.drawCastles();
        renderer.drawTowers(model);
        renderer.drawBarracks(model);
        renderer.drawHpBars(model);
        renderer.drawUnits(model);
    }

    public void drawGameEnd() {
        renderer.darkenCanvas();
        createGameEndPopUp();
        music.stop();
    }

    private void playGameEndSFX() {
        // The game is a draw only when both castles are destroyed.
        if (!model.getPlayerA().getCastle().isAlive() && !model.getPlayerB().getCastle().isAlive()) {
            SFXStorage.getSFX(SFXType.GAME_END_DRAW).play();
        } else {
            SFXStorage.getSFX(SFXType.GAME_END_VICTORY).play();
        }
    }

    /**
     * Loads the relevant window by the file path
     * and sets it as the scene for the given {@code Stage}
     *
     * @param thisStage The given {@code Stage}
     * @param file      The file path for relevant FXML file
     */
    private void fxmlLoader(Stage thisStage, String file) {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource(file));
        Scene scene = null;
        try {
            scene = new Scene(fxmlLoader.<Parent>load());
        } catch (IOException e) {
            DialogDisplayer.displayErrorDialog("The scene loading was unsuccessful!");
        }
        // If loading fails, the error dialog is shown and requireNonNull then throws, so the stage
        // keeps its current scene.
        Objects.requireNonNull(scene).getStylesheets()
                .add(Objects.requireNonNull(getClass().getResource("mmstyle.css")).toExternalForm());
        thisStage.setScene(scene);

    }
}
