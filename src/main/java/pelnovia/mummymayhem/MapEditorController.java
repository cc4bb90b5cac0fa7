/*
 * Drives a JavaFX map editor: initialize starts looping music, builds a minimum-sized Map drawn by
 * a Renderer on the canvas, and wires the size fields and the save, load and quit controls. A
 * canvas click is turned into a grid cell and opens a Popup that cycles through the FieldType
 * values, and clicking the shown image applies that type unless the Map reports it would block the
 * path. The size fields keep columns at twice the rows within the Map's limits, and size, type and
 * load changes redraw through drawGraphics. The popup, selectedField and currentTypeIndex are
 * shared editing state that hideSelectingPopUp clears, and movePopupWithWindow has to be called
 * from outside to keep the popup over its field.
 */
package pelnovia.mummymayhem;

import pelnovia.mummymayhem.model.map.Field;
import pelnovia.mummymayhem.model.map.FieldType;
import pelnovia.mummymayhem.model.map.Map;
import pelnovia.mummymayhem.model.persistence.CustomMapPersistence;
import pelnovia.mummymayhem.model.persistence.CustomMapSave;
import pelnovia.mummymayhem.model.utils.DialogDisplayer;
import pelnovia.mummymayhem.model.utils.ImageStorage;
import pelnovia.mummymayhem.model.utils.Renderer;
import pelnovia.mummymayhem.model.utils.ResourceLoader;
import pelnovia.mummymayhem.model.utils.SFXStorage;
import pelnovia.mummymayhem.model.utils.SFXType;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.media.MediaPlayer;
import javafx.stage.Popup;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.util.Duration;

/**
 * This controller is for a map editor, used to create custom map for the game.
 */
public class MapEditorController {

    /**
     * Null whenever no field is being edited; the click and key handlers test it to choose between
     * opening and closing the popup, and the popup itself is built in code.
     */
    @FXML
    private Popup fieldTypeSelectingPopup;

    @FXML
    @SuppressWarnings("CanBeFinal")
    private VBox settings;

    @FXML
    Canvas mapEditorCanvas;

    @FXML
    TextField rowSizeInput;

    @FXML
    TextField columnSizeInput;

    @FXML
    Button saveButton;

    @FXML
    Button loadButton;

    @FXML
    ImageView quitButton;

    /**
     * Holds every FieldType in declaration order, and currentTypeIndex points into it.
     */
    private List<FieldType> fieldTypes;
    private Map customMap;
    private CustomMapPersistence persistence;
    /**
     * These mirror the map's height and width, except that the key handlers briefly store the raw
     * typed value here before clamping.
     */
    private int rowSize;
    private int columnSize;
    private GraphicsContext graphics;
    private Renderer renderer;
    private int currentTypeIndex;
    /**
     * The field the open popup edits; null when no popup is shown.
     */
    private Field selectedField;
    MediaPlayer music;

    @FXML
    public void initialize() {
        music = new MediaPlayer(ResourceLoader.loadMusic("sfx/music/mad_forest.mp3"));
        // Seeking back to zero at the end makes the music loop until the quit handler stops it.
        music.setOnEndOfMedia(() -> music.seek(Duration.ZERO));
        music.setVolume(0.4);
        music.play();

        // initalize the stuff
        persistence = new CustomMapPersistence();
        fieldTypes = List.of(FieldType.values());
        customMap = new Map();

        //Set the minimum size of the map as default and as an image of the map
        columnSize = Map.MIN_COLUMN_NUMBER;
        rowSize = Map.MIN_ROW_NUMBER;
        // Width counts columns and height counts rows throughout this class.
        customMap.setWidth(columnSize);
        customMap.setHeight(rowSize);

        settings.getStyleClass().add("settings");
        rowSizeInput.setText(String.valueOf(rowSize));
        columnSizeInput.setText(String.valueOf(columnSize));

        graphics = mapEditorCanvas.getGraphicsContext2D();
        // The renderer keeps this Map, so replacing customMap later also needs renderer.setMap.
        renderer = new Renderer(customMap, graphics);

        drawGraphics();

        registerTextFieldEventHandlers();
        registerPersistenceButtons();
        registerQuitButton();
    }

    /**
     * Invoked when the editor canvas is clicked.
     *
     * @param event the event
     */
    @FXML
    protected void editorCanvasClicked(MouseEvent event) {
        // Maps the click to a cell: on an 800 px high canvas with 10 rows, y = 245 gives 3.06,
        // which the casts below truncate to row 3.
        double row = (event.getY() / mapEditorCanvas.getHeight()) * rowSize;
        double column = (event.getX() / mapEditorCanvas.getWidth()) * columnSize;
        Node node = (Node) event.getSource();
        Stage thisStage = (Stage) node.getScene().getWindow();

        // With no popup open and a cell away from the castle, the popup opens; any click while it
        // is open only closes it; otherwise an error is shown. nearCastle takes column then row,
        // getField row then column.
        if (fieldTypeSelectingPopup == null && !customMap.nearCastle((int) column, (int) row)) {
            selectedField = customMap.getField((int) row, (int) column);
            createFieldTypeSelectingPopUp(thisStage);
        } else if (fieldTypeSelectingPopup != null) {
            hideSelectingPopUp();
        } else {
            DialogDisplayer.displayErrorDialog("Cannot place obstacles here!");
        }
    }

    private void registerQuitButton() {
        quitButton.addEventHandler(MouseEvent.MOUSE_CLICKED, mouseEvent -> {
            SFXStorage.getSFX(SFXType.BUTTON_CLICK).play();

            Optional<ButtonType> result = DialogDisplayer.displayConfirmationDialog();

            // The choice is recognised by the button's text, so only a button labelled "Yes"
            // leaves the editor.
            if (result.isPresent() && result.get().getText().equals("Yes")) {
                Node node = (Node) mouseEvent.getSource();
                Stage thisStage = (Stage) node.getScene().getWindow();

                FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("main-window.fxml"));
                Scene mainWindowScene = null;

                try {
                    mainWindowScene = new Scene(fxmlLoader.load());
                } catch (IOException e) {
                    DialogDisplayer.displayErrorDialog("The scene loading was unsuccessful!");
                }
                // If loading failed, mainWindowScene is still null and requireNonNull throws after
                // the error dialog.
                Objects.requireNonNull(mainWindowScene).getStylesheets().add(Objects.requireNonNull
                        (getClass().getResource("mmstyle.css")).toExternalForm());

                thisStage.setScene(mainWindowScene);

                // Cancelling the dialog skips this, so the music keeps playing while the editor
                // stays open.
                music.stop();
            }
        });
    }

    private void registerPersistenceButtons() {
        saveButton.setOnAction(actionEvent -> {
            SFXStorage.getSFX(SFXType.BUTTON_CLICK).play();
            // The snapshot uses the current sizes and the map's field list at the moment of the
            // click.
            CustomMapSave save = new CustomMapSave(columnSize, rowSize, customMap.getFields());

            Node node = (Node) actionEvent.getSource();
            Stage thisStage = (Stage) node.getScene().getWindow();

            File file = DialogDisplayer.displaySavingWindow(thisStage);
            // A null file means the dialog was dismissed, and nothing is written.
            if (file != null) {
                String path = file.getPath();

                persistence.save(path, save);
            }
        });

        loadButton.addEventHandler(MouseEvent.MOUSE_CLICKED, mouseEvent -> {
            SFXStorage.getSFX(SFXType.BUTTON_CLICK).play();

            Node node = (Node) mouseEvent.getSource();
            Stage thisStage = (Stage) node.getScene().getWindow();

            File file = DialogDisplayer.displayLoadingWindow(thisStage);
            if (file != null) {
                String path = file.getPath();

                CustomMapSave result = persistence.load(path);
                // A null or empty result leaves the editor untouched; otherwise the sizes come
                // from the rebuilt Map rather than from stored values.
                if (result != null && !result.getFields().isEmpty()) {
                    customMap = new Map(result.getFields());

                    rowSize = customMap.getHeight();
                    columnSize = customMap.getWidth();

                    rowSizeInput.setText(String.valueOf(rowSize));
                    columnSizeInput.setText(String.valueOf(columnSize));

                    // Without this the renderer would keep drawing the replaced map.
                    renderer.setMap(customMap);

                    drawGraphics();
                }
            }
        });
    }

    private void registerTextFieldEventHandlers() {
        rowSizeInput.setOnKeyTyped(keyEvent -> {
            try {
                // rowSize holds the raw typed number until modifyMapSize compares it with the
                // clamped one.
                rowSize = Integer.parseInt(rowSizeInput.getText());
            } catch (NumberFormatException e) {
                // Text that is not a number, such as an emptied field, resets to the minimum; the
                // finally block still runs after this return and resizes the map.
                rowSize = Map.MIN_ROW_NUMBER;
                rowSizeInput.setText(String.valueOf(rowSize));
                return;
            } finally {
                if (fieldTypeSelectingPopup != null) {
                    hideSelectingPopUp();
                }

                int newRowSize = Math.max(rowSize, Map.MIN_ROW_NUMBER);
                newRowSize = Math.min(newRowSize, Map.MAX_ROW_NUMBER);

                // Columns follow rows at twice the count: 7 rows give 14 columns unless
                // MAX_COLUMN_NUMBER is smaller.
                columnSize = Math.min(newRowSize * 2, Map.MAX_COLUMN_NUMBER);

                modifyMapSize(newRowSize, columnSize);
                drawGraphics();
            }

        });

        columnSizeInput.setOnKeyTyped(keyEvent -> {
            try {
                columnSize = Integer.parseInt(columnSizeInput.getText());
            } catch (NumberFormatException e) {
                columnSize = Map.MIN_COLUMN_NUMBER;
                columnSizeInput.setText(String.valueOf(columnSize));
                return;
            } finally {
                if (fieldTypeSelectingPopup != null) {
                    hideSelectingPopUp();
                }

                int newColumnSize = Math.max(columnSize, Map.MIN_COLUMN_NUMBER);
                newColumnSize = Math.min(newColumnSize, Map.MAX_COLUMN_NUMBER);

                // Rows follow as half the columns with integer division, so 15 columns give 7
                // rows, never fewer than the minimum.
                rowSize = Math.max(newColumnSize / 2, Map.MIN_ROW_NUMBER);
                modifyMapSize(rowSize, newColumnSize);
                drawGraphics();
            }
        });
    }

    private void registerPopUpLabelEventHandlers(Label prev, ImageView current, Label next) {
        // Called once per popup, before any of its handlers can change a field.
        customMap.changePathFinder();

        prev.addEventHandler(MouseEvent.MOUSE_CLICKED, mouseEvent -> {
            SFXStorage.getSFX(SFXType.BUTTON_CLICK).play();

            // Steps back with wrap-around, so from the first type it moves to the last.
            currentTypeIndex =
                    (currentTypeIndex == 0) ? fieldTypes.size() - 1 : currentTypeIndex - 1;
            updateCurrentTypeImageView(current);
        });

        next.addEventHandler(MouseEvent.MOUSE_CLICKED, mouseEvent -> {
            SFXStorage.getSFX(SFXType.BUTTON_CLICK).play();

            currentTypeIndex =
                    (currentTypeIndex == fieldTypes.size() - 1) ? 0 : currentTypeIndex + 1;
            updateCurrentTypeImageView(current);
        });

        current.addEventHandler(MouseEvent.MOUSE_CLICKED, mouseEvent -> {
            // The check runs before the type is set, so a rejected choice leaves the field as it
            // was and just closes the popup.
            if (!customMap.blockPath(selectedField)) {
                SFXStorage.getSFX(SFXType.BUTTON_CLICK).play();

                selectedField.setType(fieldTypes.get(currentTypeIndex));
                // update the path finder
                customMap.getPathFinder().refresh(customMap.getFields());
                // Hiding clears selectedField, which is fine here because the type was already
                // applied.
                hideSelectingPopUp();
                drawGraphics();
            } else {
                DialogDisplayer.displayErrorDialog("The obstacle would block the path!");
                hideSelectingPopUp();
            }
        });
    }

    /**
     * Parameters shadow the fields, so this. refers to the old or raw values until they are
     * overwritten.
     */
    private void modifyMapSize(int rowSize, int columnSize) {
        // The fields still hold the typed sizes here. One that the clamp raised keeps its text, so
        // that a first digit, such as the 1 of 10, is not replaced before the next one is typed.
        boolean rowTypedBelowMinimum = this.rowSize < rowSize;
        // From the row handler columnSize was already set to the derived value, so this is false
        // and the column field is rewritten; the column handler likewise rewrites the row field.
        boolean columnTypedBelowMinimum = this.columnSize < columnSize;
        this.rowSize = rowSize;
        this.columnSize = columnSize;
        // The map is resized before the texts change, and redrawing is left to the caller.
        customMap.setWidth(columnSize);
        customMap.setHeight(rowSize);

        if (!rowTypedBelowMinimum) {
            rowSizeInput.setText(String.valueOf(rowSize));
        }
        if (!columnTypedBelowMinimum) {
            columnSizeInput.setText(String.valueOf(columnSize));
        }
    }

    /**
     * Can be called with no popup open; selectedField is cleared either way.
     */
    private void hideSelectingPopUp() {
        if (fieldTypeSelectingPopup != null) {
            fieldTypeSelectingPopup.hide();
            fieldTypeSelectingPopup = null;
        }
        selectedField = null;
    }

    private void createFieldTypeSelectingPopUp(Stage stage) {
        // Each popup starts at the first FieldType, whatever type the field already has.
        currentTypeIndex = 0;
        fieldTypeSelectingPopup = new Popup();

        HBox selecting = new HBox();
        selecting.getStyleClass().add("towerinfo-item");
        selecting.setAlignment(Pos.CENTER);

        Label previousType = new Label("◀");
        Label nextType = new Label("▶");
        ImageView currentType = new ImageView();
        currentType.setFitWidth(100);
        currentType.setFitHeight(100);
        updateCurrentTypeImageView(currentType);

        previousType.getStyleClass().add("selecting-label");
        nextType.getStyleClass().add("selecting-label");
        currentType.getStyleClass().add("selecting-imageview");

        registerPopUpLabelEventHandlers(previousType, currentType, nextType);
        selecting.getChildren().addAll(previousType, currentType, nextType);

        fieldTypeSelectingPopup.getContent().add(selecting);
        // Anchors are set after show so that the popup's width and height, used to centre it, are
        // known.
        fieldTypeSelectingPopup.show(stage);
        setPopupAnchors(fieldTypeSelectingPopup, stage);
    }

    private void drawGraphics() {
        graphics.clearRect(0, 0, mapEditorCanvas.getWidth(), mapEditorCanvas.getHeight());

        // Pixels per cell: a 600 px high canvas with 10 rows gives 60 per row.
        renderer.setHeightRatio(mapEditorCanvas.getHeight() / customMap.getHeight());
        renderer.setWidthRatio(mapEditorCanvas.getWidth() / customMap.getWidth());

        // The player's castle is reset to its default on every redraw, before fields and castles
        // are drawn.
        customMap.setPlayersCastleToDefault();

        renderer.drawFields();
        renderer.drawCastles();
        renderer.drawGrid(mapEditorCanvas);
    }

    private void updateCurrentTypeImageView(ImageView currentType) {
        currentType.setImage(ImageStorage.getImage(fieldTypes.get(currentTypeIndex).getImagePath()));
    }

    /*
    Below methods keep the popup positioned above the selected field when the window moves.
     */
    private void setPopupAnchors(Popup popup, Stage stage) {
        if (popup != null) {
            // Position x is the column and y the row.
            int row = (int) selectedField.getPosition().getY();
            int column = (int) selectedField.getPosition().getX();

            // Screen coordinates of the canvas: stage origin plus scene offset plus the canvas's
            // place in its parent; the y part uses the parent's bounds.
            double canvasPosX = stage.getX()
                    + mapEditorCanvas.getScene().getX() + mapEditorCanvas.getBoundsInParent().getMinX();
            double canvasPosY = stage.getY()
                    + mapEditorCanvas.getScene().getY() + mapEditorCanvas.getParent().getBoundsInParent().getMinY();

            double widthRatio = mapEditorCanvas.getWidth() / columnSize;
            double heightRatio = mapEditorCanvas.getHeight() / rowSize;

            // Centres the popup over the cell: column 2 with 40 px cells and a 100 px popup gives
            // 80 - 50 + 20 = 50 px right of the canvas edge, and the popup's bottom meets the
            // cell's top.
            popup.setAnchorX(canvasPosX + column * widthRatio - popup.getWidth() / 2 + widthRatio / 2);
            popup.setAnchorY(canvasPosY + row * heightRatio - popup.getHeight());
        }
    }

    /**
     * Does nothing when no popup is open.
     */
    public void movePopupWithWindow(Stage stage) {
        if (fieldTypeSelectingPopup != null) {
            setPopupAnchors(fieldTypeSelectingPopup, stage);
            handlePopupVisibility(fieldTypeSelectingPopup, stage);
        }
    }

    private void handlePopupVisibility(Popup popup, Stage stage) {
        // Only the primary screen's visible area is checked.
        Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();

        // hide the popup if the anchor position is out of screen bounds
        if (popup.getAnchorX() + popup.getWidth() >= screenBounds.getMaxX() ||
                popup.getAnchorY() + popup.getHeight() >= screenBounds.getMaxY() ||
                popup.getAnchorX() <= screenBounds.getMinX() ||
                popup.getAnchorY() <= screenBounds.getMinY()) {
            // Hiding keeps the popup reference, so a later move back on screen shows it again.
            popup.hide();
        } else {
            popup.show(stage);
        }
    }
}
