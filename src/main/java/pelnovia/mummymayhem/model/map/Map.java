package pelnovia.mummymayhem.model.map;

import pelnovia.mummymayhem.model.buildings.Building;
import pelnovia.mummymayhem.model.buildings.Tower;
import pelnovia.mummymayhem.model.utils.PathFinder;
import pelnovia.mummymayhem.model.utils.Sprite;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javafx.geometry.Point2D;

/**
 * The class for the map the game is played on.
 * 
 */
public class Map {

    public static final int MIN_ROW_NUMBER = 4;
    public static final int MIN_COLUMN_NUMBER = 8;
    public static final int MAX_ROW_NUMBER = 25;
    public static final int MAX_COLUMN_NUMBER = 50;

    private static final Random random = new Random();

    /**
     * Width (number of columns) of the map.
     */
    private int width;

    /**
     * Height (number of rows) of the map.
     */
    private int height;

    private Point2D playerACastlePosition;
    private Point2D playerBCastlePosition;

    private PathFinder pathFinder;

    private List<List<Field>> fields;

    private List<Point2D> coordinatesNearCastles;

    /**
     * Ininitialization of an empty map.
     */
    public Map() {
        this.width = 0;
        this.height = 0;
        this.playerACastlePosition = new Point2D(0,0);
        this.playerBCastlePosition = new Point2D(0,0);
        initEmptyMap();
        pathFinder = new PathFinder(width, height, playerACastlePosition, playerBCastlePosition, fields);
    }

    /**
     * Initialization of a map with defined width and height, randomly generated
     * open fields, trees and stones.
     * 
     * @param width  The width of the map to create.
     * @param height The height of the map to create.
     */
    public Map(int width, int height) {
        this.width = width;
        this.height = height;
        setPlayersCastleToDefault();
        initEmptyMap();
        generateFields();
        pathFinder = new PathFinder(width, height, playerACastlePosition, playerBCastlePosition, fields);
        // Regenerates the obstacles until a path between the castles exists; each retry redraws
        // the whole map.
        while (!pathFinder.isTraversable()) {
            generateFields();
            pathFinder.refresh(fields);
        }
    }

    /**
     * Initialization of a map with a list of fields and its corresponding
     * dimensions.
     *
     * @param fields (2d list) The fields of the new map.
     */
    public Map(List<List<Field>> fields) {
        this.fields = fields;
        this.width = fields.size();
        // The outer list is read as columns, so width is its size and height the length of the
        // first column; an empty list throws here.
        this.height = fields.get(0).size();
        setPlayersCastleToDefault();
        pathFinder = new PathFinder(width, height, playerACastlePosition, playerBCastlePosition, fields);
    }

    /**
     * Sets the width of the map.
     * 
     * @param width The width to set.
     */
    public void setWidth(int width) {
        // Widths below the minimum become 0, and the field grid is rebuilt empty, so earlier tiles
        // are lost.
        this.width = (width >= MIN_COLUMN_NUMBER) ? width : 0;
        initEmptyMap();
    }

    /**
     * Sets the height of the map.
     * 
     * @param height The height to set.
     */
    public void setHeight(int height) {
        // Heights below the minimum become 0, and the grid is rebuilt with all tiles OPEN.
        this.height = (height >= MIN_ROW_NUMBER) ? height : 0;
        initEmptyMap();
    }

    public void changePathFinder() {
        this.pathFinder = new PathFinder(width, height, playerACastlePosition, playerBCastlePosition, fields);
    }

    /**
     * This method returns a field on the map, defined by the given coordinates.
     *
     * @param row    row number (index) of the field
     * @param column column number (index) of the field
     */
    public Field getField(int row, int column) {
        // Fields are stored as fields[x][y], so this takes the column first even though row is the
        // first argument.
        return fields.get(column).get(row);
    }

    /**
     * Set a specific field on the map given by the coordinates x,y to the
     * specified type.
     *
     * @param x    The x coordinate of the map.
     * @param y    The y coordinate of the map.
     * @param type The type of field to set it to.
     */
    public void setField(int x, int y, FieldType type) {
        fields.get(x).set(y, new Field(new Point2D(x, y), type));
    }

    /**
     * Returns the width of the Map.
     *
     * @return width of the Map
     */
    public int getWidth() {
        return width;
    }

    /**
     * Returns the height of the Map.
     *
     * @return height of the Map
     */
    public int getHeight() {
        return height;
    }

    public PathFinder getPathFinder() {
        return pathFinder;
    }

    public Point2D getPlayerACastlePosition() {
        return playerACastlePosition;
    }

    public void setPlayersCastleToDefault() {
        // For height 10, castle A is at (0, 4) and castle B at (width - 1, 5); for height 9 they
        // are at (0, 3) and (width - 1, 5).
        playerACastlePosition = new Point2D(0, height / 2 - 1);
        if (height % 2 == 0)
            playerBCastlePosition = new Point2D(width - 1, height / 2d);
        else
            playerBCastlePosition = new Point2D(width - 1, height / 2 + 1);
        // Must run after both castle positions are set, since the near-castle list is built from
        // them.
        generateCoordinatesNearCastles();
    }

    public Point2D getPlayerBCastlePosition() {
        return playerBCastlePosition;
    }

    /**
     * Retrieves a list of every {@link Field} on the map.
     *
     * @return A 2d list of fields.
     */
    public List<List<Field>> getFields() {
        return fields;
    }

    public boolean blockPath(Sprite building) {
        // A building is refused if it is next to a castle or if the path finder reports that it
        // would block the path.
        return nearCastle(building.getPosition()) || pathFinder.blockPath(building.getPosition());
    }

    /**
     * Initialization of an empty map.
     */
    private void initEmptyMap() {
        fields = new ArrayList<>(width);
        for (int i = 0; i < width; i++)
            fields.add(new ArrayList<>(height));

        for (int i = 0; i < width; i++)
            for (int j = 0; j < height; j++)
                fields.get(i).add(new Field(new Point2D(i, j), FieldType.OPEN));
    }

    /**
     * Generation of open fields, trees and stones on the map.
     */
    private void generateFields() {
        for (int i = 0; i < width; i++)
            for (int j = 0; j < height; j++)
                setField(i, j, FieldType.OPEN);

        // obstacles cover approximately 20% of the map
        int numberOfObstacles = (int) (width * height * 0.2);

        for (int i = 0; i < numberOfObstacles; i++) {
            int x = random.nextInt(width);
            int y = random.nextInt(height);

            // obstacles are not generated on fields with castles on them or their neighbours
            while (nearCastle(x, y) || fields.get(x).get(y).getType() != FieldType.OPEN) {
                x = random.nextInt(width);
                y = random.nextInt(height);
            }

            // Takes an index from 1 to length - 1, which leaves out OPEN at index 0.
            int obstacle = random.nextInt(FieldType.values().length - 1) + 1;

            FieldType type = FieldType.values()[obstacle];

            setField(x, y, type);
        }
    }

    /**
     * Checks if a given position is near castles.
     *
     * @param x the x-coordinate of the position
     * @param y the y-coordinate of the position
     * @return true if the position is near castles, false otherwise
     */
    public boolean nearCastle(int x, int y) {
        Point2D position = new Point2D(x, y);
        return coordinatesNearCastles.contains(position);
    }

    /**
     * Checks if a given position is near castles.
     *
     * @param position the position to check
     * @return true if the position is near castles, false otherwise
     */
    public boolean nearCastle(Point2D position) {
        return coordinatesNearCastles.contains(position);
    }

    /**
     * Checks if a given position is the castle position.
     *
     * @param x the x-coordinate of the position
     * @param y the y-coordinate of the position
     * @return true if the position is the castle position, false otherwise
     */
    public boolean isCastlePosition(int x, int y) {
        Point2D position = new Point2D(x, y);
        return position.equals(playerACastlePosition) || position.equals(playerBCastlePosition);
    }

    private void generateCoordinatesNearCastles() {
        coordinatesNearCastles = new ArrayList<>();
        coordinatesNearCastles.add(playerACastlePosition);
        coordinatesNearCastles.add(playerBCastlePosition);

        // Castle A is on the left edge, so only the tiles above, below and to the right of it are
        // taken; castle B takes the mirrored set.
        List<Point2D> ACastleDirections = List.of(new Point2D(0, -1), new Point2D(0, 1), new Point2D(1, 0),
                new Point2D(1, -1), new Point2D(1, 1));
        List<Point2D> BCastleDirections = List.of(new Point2D(-1, -1), new Point2D(-1, 0), new Point2D(-1, 1),
                new Point2D(0, -1), new Point2D(0, 1));

        for (Point2D d : ACastleDirections) {
            Point2D neighbor = new Point2D(playerACastlePosition.getX() + d.getX(), playerACastlePosition.getY() + d.getY());
            coordinatesNearCastles.add(neighbor);
        }
        for (Point2D d : BCastleDirections) {
            Point2D neighbor = new Point2D(playerBCastlePosition.getX() + d.getX(), playerBCastlePosition.getY() + d.getY());
            coordinatesNearCastles.add(neighbor);
        }
    }

    /**
     * Add a new Tower to the specified field (defined by the coordinates x,y).
     *
     * @param x     x-coordinate of the field
     * @param y     y-coordinate of the field
     * @param tower new tower
     */
    public void addTower(int x, int y, Tower tower) {
        // getField takes the row first, so y comes first here to reach the field at column x.
        getField(y, x).addTower(tower);
        Point2D obstaclePosition = new Point2D(x, y);
        // The tile is taken out of the path graph so units route around the new tower.
        pathFinder.removeFromNodes(obstaclePosition);
    }

    /**
     * Add a new Building to the specified field (defined by the coordinates x,y).
     *
     * @param x        x-coordinate of the field
     * @param y        y-coordinate of the field
     * @param building new building
     */
    public void addBuilding(int x, int y, Building building) {
        getField(y, x).addBuilding(building);
        Point2D obstaclePosition = new Point2D(x, y);
        pathFinder.removeFromNodes(obstaclePosition);
    }

    /**
     * Retrieves the list of all possible field positions for player a.
     *
     * @return The list of all possible field positions for player a.
     */
    public List<Point2D> getPlayerAFieldsPositions() {
        List<Point2D> fieldPositions = new ArrayList<>();
        for (List<Field> column : fields) {
            for (Field f : column) {
                // For width 9 this gives columns 0 to 4, because x < 4.5.
                if (f.getPosition().getX() < width / 2d) {
                    fieldPositions.add(f.getPosition());
                }
            }
        }
        return fieldPositions;
    }

    /**
     * Retrieves the list of all possible field positions for player b.
     *
     * @return The list of all possible field positions for player b.
     */
    public List<Point2D> getPlayerBFieldsPositions() {
        List<Point2D> fieldPositions = new ArrayList<>();
        for (List<Field> column : fields) {
            for (Field f : column) {
                // With an even width the halves split evenly; with an odd width the middle column
                // belongs to A only. For width 9, B gets columns 5 to 8.
                if ((width % 2 == 0 && f.getPosition().getX() >= width / 2d) || (width % 2 != 0 && f.getPosition().getX() > width / 2d)) {
                    fieldPositions.add(f.getPosition());
                }
            }
        }
        return fieldPositions;
    }

    /**
     * This method gathers the possible positions for the barrack that Player A can place in the
     * game.
     * 
     * @return A list with all possible barrack positions
     */
    public List<Point2D> getPlayerAPossibleBarrackPositions() {
        List<Point2D> possibleBarrackPositions = new ArrayList<>();

        for (Point2D p : getPlayerAFieldsPositions()) {
            // For width 20 this gives columns 0 to 5, because x <= 5.
            if (p.getX() <= width / 4d) {
                possibleBarrackPositions.add(p);
            }
        }
        return possibleBarrackPositions;
    }

    /**
     * This method gathers the possible positions for the barrack that Player B can place in the
     * game.
     * 
     * @return A list with all possible barrack positions
     */
    public List<Point2D> getPlayerBPossibleBarrackPositions() {
        List<Point2D> possibleBarrackPositions = new ArrayList<>();

        for (Point2D p : getPlayerBFieldsPositions()) {
            // For width 20 this gives columns 14 to 19, because x >= 20 - 5 - 1 = 14.
            if (p.getX() >= width - width / 4d - 1) {
                possibleBarrackPositions.add(p);
            }
        }
        return possibleBarrackPositions;
    }

    /**
     * A string representation of the map with field types separated by space.
     *
     * @return a string representation of the map with field types separated by
     *         space.
     */
    @Override
    public String toString() {
        return getString(fields);
    }

    /**
     * This method generates a string representation of a list of fields.
     *
     * @param fields the list of fields to generate a string representation for
     * @return the string representation of the fields
     */
    public static String getString(List<List<Field>> fields) {
        StringBuilder line = new StringBuilder();

        // Each inner list is one column, so each line of the output is a column of the map, not a
        // row.
        for (List<Field> column : fields) {
            for (Field f : column) {
                line.append(f.getType());
                line.append(" ");
            }
            line.append("\n");
        }
        return line.toString();
    }
}
