package pelnovia.mummymayhem.model.utils;

import pelnovia.mummymayhem.model.GameModel;
import pelnovia.mummymayhem.model.PhaseType;
import pelnovia.mummymayhem.model.PlayerType;
import pelnovia.mummymayhem.model.buildings.Barrack;
import pelnovia.mummymayhem.model.buildings.Tower;
import pelnovia.mummymayhem.model.map.Field;
import pelnovia.mummymayhem.model.map.Map;
import pelnovia.mummymayhem.model.units.Unit;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;

/**
 * Class responsible for rendering the game.
 */
public class Renderer {
    /**
     * Replaceable through setMap, so every draw call uses whichever map was set last.
     */
    private Map map;
    private final GraphicsContext graphics;
    /**
     * Pixel size of one grid cell; grid coordinates are multiplied by these. Both stay zero until
     * set, so nothing visible is drawn before the setters run.
     */
    private double widthRatio;
    private double heightRatio;

    /**
     * Constructs the Renderer instance.
     *
     * @param map      model of map.
     * @param graphics canvas where the game will be rendered.
     */
    public Renderer(Map map, GraphicsContext graphics) {
        this.graphics = graphics;
        this.map = map;
    }

    /**
     * Sets the width ratio.
     */
    public void setWidthRatio(double widthRatio) {
        this.widthRatio = widthRatio;
    }

    /**
     * Sets the height ratio.
     */
    public void setHeightRatio(double heightRatio) {
        this.heightRatio = heightRatio;
    }

    /**
     * Sets the model of map.
     *
     * @param map model of map.
     */
    public void setMap(Map map) {
        this.map = map;
    }

    /**
     * Draws fields on the canvas.
     */
    public void drawFields() {
        // Each field is drawn as one cell-sized tile at its grid position scaled to pixels.
        for (List<Field> fieldColumn : map.getFields()) {
            for (Field field : fieldColumn) {
                graphics.drawImage(ImageStorage.getImage(field),
                        field.getPosition().getX() * widthRatio,
                        field.getPosition().getY() * heightRatio,
                        widthRatio, heightRatio);
            }
        }
    }

    /**
     * Draws castles on the canvas.
     */
    public void drawCastles() {
        double playerACastleX = map.getPlayerACastlePosition().getX();
        double playerACastleY = map.getPlayerACastlePosition().getY();
        double playerBCastleX = map.getPlayerBCastlePosition().getX();
        double playerBCastleY = map.getPlayerBCastlePosition().getY();

        // A castle covers exactly one cell, drawn over the field tile below it when called after
        // drawFields.
        graphics.drawImage(ImageStorage.getImage(PlayerType.PLAYER_A.getImagePath()),
                playerACastleX * widthRatio, playerACastleY * heightRatio,
                widthRatio, heightRatio);
        graphics.drawImage(ImageStorage.getImage(PlayerType.PLAYER_B.getImagePath()),
                playerBCastleX * widthRatio, playerBCastleY * heightRatio,
                widthRatio, heightRatio);
    }

    /**
     * Draws towers of both players on the canvas.
     *
     * @param model model of current game.
     */
    public void drawTowers(GameModel model) {
        // Player A towers are drawn first, so where positions overlap player B towers end up on
        // top.
        List<Tower> playerATowers = model.getPlayerA().getTowers();
        List<Tower> playerBTowers = model.getPlayerB().getTowers();
        List<Tower> towers = new ArrayList<>();

        towers.addAll(playerATowers);
        towers.addAll(playerBTowers);

        for (Tower t : towers) {
            double towerX = t.getPosition().getX();
            double towerY = t.getPosition().getY();

            graphics.drawImage(ImageStorage.getImage(t), towerX * widthRatio,
                    towerY * heightRatio, widthRatio, heightRatio);

            double projectileX = t.getProjectilePosition().getX();
            double projectileY = t.getProjectilePosition().getY();
            // A projectile sitting on its own tower's position counts as inactive and is not
            // drawn.
            if (!(projectileX == towerX) || !(projectileY == towerY)) {
                // The projectile is a tenth of a cell, offset by half a cell minus a tenth; with a
                // 50 px cell it is 5 px wide and starts 20 px into the cell.
                graphics.drawImage(ImageStorage.getImage(t.getProjectileFilePath()),
                        projectileX * widthRatio + (widthRatio / 2 - widthRatio / 10),
                        projectileY * heightRatio + (heightRatio / 2 - heightRatio / 10),
                        widthRatio / 10, heightRatio / 10);
            }
        }
    }

    /**
     * Draws barracks of both players on the canvas.
     *
     * @param model model of current game.
     */
    public void drawBarracks(GameModel model) {
        List<Barrack> playerABarracks = model.getPlayerA().getBarracks();
        List<Barrack> playerBBarracks = model.getPlayerB().getBarracks();
        List<Barrack> barracks = new ArrayList<>();

        barracks.addAll(playerABarracks);
        barracks.addAll(playerBBarracks);

        for (Barrack b : barracks) {
            double barrackX = b.getPosition().getX();
            double barrackY = b.getPosition().getY();

            graphics.drawImage(ImageStorage.getImage(b), barrackX * widthRatio,
                    barrackY * heightRatio, widthRatio, heightRatio);
        }
    }

    /**
     * Draws units of both players on the canvas.
     *
     * @param model model of current game.
     */
    public void drawUnits(GameModel model) {
        // Units exist on screen only during the attack phase; in any other phase nothing is drawn.
        if (!model.getPhase().equals(PhaseType.ATTACK)) {
            return;
        }

        List<Unit> playerAUnits = model.getPlayerA().getUnits();
        List<Unit> playerBUnits = model.getPlayerB().getUnits();
        List<Unit> units = new ArrayList<>();

        units.addAll(playerAUnits);
        units.addAll(playerBUnits);

        for (Unit u : units) {
            double unitX = u.getPosition().getX();
            double unitY = u.getPosition().getY();
            Image image = ImageStorage.getImage(u.getImagePath());

            graphics.drawImage(image, unitX * widthRatio,
                    unitY * heightRatio, widthRatio, heightRatio);
        }
    }

    /**
     * Draws a grid functioning as borders for cells on canvas.
     *
     * @param gameCanvas canvas where the game will be rendered.
     */
    public void drawGrid(Canvas gameCanvas) {
        graphics.setStroke(Color.DARKORANGE);

        // Lines are placed at every multiple of the cell size, including the far edge when it
        // divides evenly. A zero heightRatio or widthRatio would never advance the loop.
        for (double y = 0; y <= gameCanvas.getHeight(); y += heightRatio) {
            graphics.beginPath();
            graphics.moveTo(0, y);
            graphics.lineTo(gameCanvas.getWidth(), y);
            graphics.stroke();
        }

        for (double x = 0; x <= gameCanvas.getWidth(); x += widthRatio) {
            graphics.beginPath();
            graphics.moveTo(x, 0);
            graphics.lineTo(x, gameCanvas.getHeight());
            graphics.stroke();
        }
    }

    /**
     * Draws unit's path.
     *
     * @param model                current model.
     * @param selectedUnit         selected unit.
     * @param selectedUnitPosition position of selected unit.
     */
    public void drawUnitPath(GameModel model, Unit selectedUnit, Point2D selectedUnitPosition) {
        // A null selection draws nothing and leaves the stroke and fill settings unchanged.
        if (selectedUnit != null) {
            graphics.setStroke(Color.BURLYWOOD);
            graphics.setFill(Color.BURLYWOOD);

            // The selected unit is looked up again among the current player's units, by class name
            // and exact position. The first match wins, so two units of the same class on one spot
            // are indistinguishable.
            Optional<Unit> unit = model.getActualPlayer().getUnits().stream()
                    .filter(u -> u.getClass().getName().equals(selectedUnit.getClass().getName()))
                    .filter(u -> u.getPosition().equals(selectedUnitPosition))
                    .findFirst();

            if (unit.isPresent()) {
                graphics.beginPath();
                // The path starts at the centre of the unit's cell and joins the centres of each
                // path field.
                graphics.moveTo(unit.get().getPosition().getX() * widthRatio + widthRatio / 2,
                        unit.get().getPosition().getY() * heightRatio + heightRatio / 2);
                graphics.setLineWidth(3);
                graphics.setLineDashes(5);
                for (Field field : unit.get().getPath()) {
                    double x = field.getPosition().getX();
                    double y = field.getPosition().getY();

                    graphics.lineTo(x * widthRatio + widthRatio / 2, y * heightRatio + heightRatio / 2);
                    // Each segment is stroked as it is added, so earlier segments of the open path
                    // are stroked again.
                    graphics.stroke();
                }
                // Dashes are turned off so the checkpoint circles are solid. The line width stays
                // at 3 afterwards.
                graphics.setLineDashes(0);
                for (Point2D checkpoint : unit.get().getCheckPoints()) {
                    // Checkpoint markers are fixed 10 px circles centred on the cell centre,
                    // whatever the cell size.
                    graphics.strokeOval(checkpoint.getX() * widthRatio + widthRatio / 2 - 5,
                            checkpoint.getY() * heightRatio + heightRatio / 2 - 5,
                            10, 10);
                    graphics.fillOval(checkpoint.getX() * widthRatio + widthRatio / 2 - 5,
                            checkpoint.getY() * heightRatio + heightRatio / 2 - 5,
                            10, 10);
                }
            }
        }
    }


    /**
     * Draws hp bars on the current game.
     * @param model current model
     */
    public void drawHpBars(GameModel model) {
        drawCastlesHpBar(model);
        drawTowersHpBar(model);

        // Castle and tower bars are drawn in every phase, unit bars only during the attack phase,
        // matching drawUnits.
        if (model.getPhase().equals(PhaseType.ATTACK)) {
            drawUnitsHpBar(model);
        }
    }

    /**
     * Covers the entire scene with slightly opaque black rectangle to darken it.
     */
    public void darkenCanvas() {
        graphics.setFill(Color.BLACK);
        // Alpha is restored to 1.0 afterwards because global alpha applies to every later draw on
        // this context.
        graphics.setGlobalAlpha(0.8);
        graphics.fillRect(0, 0, map.getWidth() * widthRatio, map.getHeight() * heightRatio);
        graphics.setGlobalAlpha(1.0);
    }

    /**
     * Draws a hp bar of given size above specified coordinates with given path for image of full health.
     * With format dependant on percentage of hp remaining.
     * @param path path for image of full hp
     * @param posX position X of entity
     * @param posY position Y of entity
     * @param remainingHpProportion proportion of hp remaining
     * @param width width of hp bar
     * @param height height of hp bar
     * @param heightShift how much above entity should the hp bar be drawn
     */
    private void drawHpBar(String path, double posX, double posY, double remainingHpProportion,
                           double width, double height, double heightShift) {
        Image background = ImageStorage.getImage("assets/images/health-bar-bg.png");
        Image fullImage = ImageStorage.getImage(path);

        // The bar is centred horizontally in the cell: width 0.9 leaves 0.05 of a cell on each
        // side. It is lifted heightShift cells above the entity's top edge.
        graphics.drawImage(background, posX * widthRatio + widthRatio * (1 - width) / 2,
                posY * heightRatio - heightRatio * heightShift, widthRatio * width, heightRatio * height);

        // The viewport starts remainingHpProportion of the way across the image, and is attached
        // only to the ImageView. The full image is what gets drawn, squeezed to the remaining
        // width.
        Rectangle2D croppedPortion = new Rectangle2D(fullImage.getWidth() * remainingHpProportion, 0,
                fullImage.getWidth(), fullImage.getHeight());

        ImageView imageView = new ImageView(fullImage);
        imageView.setViewport(croppedPortion);
        imageView.setSmooth(true);

        // The filled part shrinks from the right. At half hp and width 0.9 on a 50 px cell it is
        // 22.5 px wide over a 45 px background.
        graphics.drawImage(imageView.getImage(), posX * widthRatio + widthRatio * (1 - width) / 2,
                posY * heightRatio - heightRatio * heightShift, widthRatio * width * remainingHpProportion,
                heightRatio * height);
    }

    /**
     * Draws hp bar on each of the castles.
     * @param model current model
     */
    private void drawCastlesHpBar(GameModel model) {
        // The double cast avoids integer division. An initial hp of zero would give an infinite or
        // NaN proportion.
        double remainingHpProportionA = (double) model.getPlayerA().getCastle().getHp()
                / model.getPlayerA().getCastle().getInitialHp();

        drawHpBar("assets/images/health-bar-playerA.png",
                model.getPlayerA().getCastle().getPosition().getX(),
                model.getPlayerA().getCastle().getPosition().getY(),
                remainingHpProportionA, 0.9, 0.1, 0.15);

        double remainingHpProportionB = (double) model.getPlayerB().getCastle().getHp()
                / model.getPlayerB().getCastle().getInitialHp();

        drawHpBar("assets/images/health-bar-playerB.png",
                model.getPlayerB().getCastle().getPosition().getX(),
                model.getPlayerB().getCastle().getPosition().getY(),
                remainingHpProportionB, 0.9, 0.1, 0.15);

    }

    /**
     * Draws hp bar on each of the towers.
     * @param model current model
     */
    private void drawTowersHpBar(GameModel model) {
        for (Tower tower : model.getPlayerA().getTowers()) {
            double remainingHpProportion = (double) tower.getHp() / tower.getInitialHp();

            drawHpBar("assets/images/health-bar-playerA.png",
                    tower.getPosition().getX(),
                    tower.getPosition().getY(),
                    remainingHpProportion, 0.8, 0.1, 0.15);
        }

        for (Tower tower : model.getPlayerB().getTowers()) {
            double remainingHpProportion = (double) tower.getHp() / tower.getInitialHp();

            drawHpBar("assets/images/health-bar-playerB.png",
                    tower.getPosition().getX(),
                    tower.getPosition().getY(),
                    remainingHpProportion, 0.8, 0.1, 0.15);
        }
    }

    /**
     * Draws hp bar on each of the units.
     * @param model current model
     */
    private void drawUnitsHpBar(GameModel model) {
        for (Unit unit : model.getPlayerA().getUnits()) {
            double remainingHpProportion = (double) unit.getHp() / unit.getInitialHp();

            // Units at full hp get no bar, so bars appear only after the first damage. Overhealed
            // units are also skipped.
            if (remainingHpProportion < 1) {
                drawHpBar("assets/images/health-bar-playerA.png",
                        unit.getPosition().getX(),
                        unit.getPosition().getY(),
                        remainingHpProportion, 0.4, 0.08, 0.05);
            }
        }

        for (Unit unit : model.getPlayerB().getUnits()) {
            double remainingHpProportion = (double) unit.getHp() / unit.getInitialHp();

            if (remainingHpProportion < 1) {
                drawHpBar("assets/images/health-bar-playerB.png",
                        unit.getPosition().getX(),
                        unit.getPosition().getY(),
                        remainingHpProportion, 0.4, 0.08, 0.05);
            }
        }
    }
}
