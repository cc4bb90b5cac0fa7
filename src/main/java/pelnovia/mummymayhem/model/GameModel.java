/*
 * Holds one match between two players on a tile map and applies its rules for placing buildings,
 * buying units and steering their paths. Both constructors build the players around the map's
 * castle positions, put the castles on their fields and reset PhaseType's shared counters, so a
 * new model starts in Player A's build phase. Most queries act on the actual player, which is
 * derived from the phase. Units compute paths as point lists, which are turned back into map
 * fields here. Units of one class standing on one spot share a path and checkpoints.
 */
package pelnovia.mummymayhem.model;

import pelnovia.mummymayhem.model.buildings.Barrack;
import pelnovia.mummymayhem.model.buildings.Building;
import pelnovia.mummymayhem.model.buildings.Tower;
import pelnovia.mummymayhem.model.map.Field;
import pelnovia.mummymayhem.model.map.FieldType;
import pelnovia.mummymayhem.model.map.Map;
import pelnovia.mummymayhem.model.units.Demolisher;
import pelnovia.mummymayhem.model.units.DuneClimber;
import pelnovia.mummymayhem.model.units.Fighter;
import pelnovia.mummymayhem.model.units.Runner;
import pelnovia.mummymayhem.model.units.Tank;
import pelnovia.mummymayhem.model.units.Unit;
import pelnovia.mummymayhem.model.utils.ClimberPathFinder;
import pelnovia.mummymayhem.model.utils.PathFinder;
import pelnovia.mummymayhem.model.utils.Sprite;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javafx.geometry.Point2D;

public class GameModel {
    /**
     * One instance of each of the five unit classes, each at (0,0) with its asset folder.
     * playerBuyUnit copies the unit it is given, and the lookups here compare only its class, so
     * one of these works as the sample for its kind.
     */
    public static final List<Unit> units = List.of(
            new Demolisher(new Point2D(0, 0), "assets/units/demolisher/"),
            new DuneClimber(new Point2D(0, 0), "assets/units/duneClimber/"),
            new Fighter(new Point2D(0, 0), "assets/units/fighter/"),
            new Runner(new Point2D(0, 0), "assets/units/runner/"),
            new Tank(new Point2D(0, 0), "assets/units/tank/"));


    /**
     * Grid size of the map the no-argument constructor creates: 30 wide by 15 high.
     */
    private static final int DEFAULT_WIDTH = 30;
    private static final int DEFAULT_HEIGHT = 15;

    /**
     * playerReachedBarrackLimit reports true once the actual player owns this many barracks or
     * more.
     */
    private static final int BARRACK_LIMIT = 3;

    private final Map map;
    private final Player playerA;
    private final Player playerB;
    private PhaseType phase;
    private Sprite selectedBuilding;
    /**
     * Cells each player may build on, read once from the map at construction. The placement checks
     * test membership with Point2D equality, so coordinates must match exactly.
     */
    private final List<Point2D> playerAFieldsPositions;
    private final List<Point2D> playerBFieldsPositions;

    public GameModel() {
        this.map = new Map(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        this.playerA = new Player(PlayerType.PLAYER_A, map.getPlayerACastlePosition());
        this.playerB = new Player(PlayerType.PLAYER_B, map.getPlayerBCastlePosition());
        // Must run after both players exist, since it reads their castle positions.
        addCastlesToFields();
        phase = PhaseType.PLAYER_A_BUILD;
        // Phase progression lives in static fields of PhaseType that every model shares. It is
        // reset here to agree with the PLAYER_A_BUILD phase set above; without this, a new game
        // would continue the previous game's rotation.
        PhaseType.reset();
        selectedBuilding = null;
        playerAFieldsPositions = this.map.getPlayerAFieldsPositions();
        playerBFieldsPositions = this.map.getPlayerBFieldsPositions();
    }

    /**
     * Same setup as the no-argument constructor, but on a supplied map whose castle and field
     * positions are used as they are.
     */
    public GameModel(Map map) {
        this.map = map;
        this.playerA = new Player(PlayerType.PLAYER_A, map.getPlayerACastlePosition());
        this.playerB = new Player(PlayerType.PLAYER_B, map.getPlayerBCastlePosition());
        addCastlesToFields();
        phase = PhaseType.PLAYER_A_BUILD;
        PhaseType.reset();
        selectedBuilding = null;
        playerAFieldsPositions = this.map.getPlayerAFieldsPositions();
        playerBFieldsPositions = this.map.getPlayerBFieldsPositions();
    }

    /**
     * Follows PhaseType's shared rotation. After the initial PLAYER_A_BUILD, the next call yields
     * PLAYER_B_BUILD and then ATTACK.
     */
    public void nextPhase() {
        phase = PhaseType.nextPhase();
    }

    public Map getMap() {
        return map;
    }

    public Player getPlayerA() {
        return playerA;
    }

    public Player getPlayerB() {
        return playerB;
    }

    /**
     * Player A only in PLAYER_A_BUILD. Both PLAYER_B_BUILD and ATTACK resolve to player B, so
     * actual-player methods called during the attack act for B.
     */
    public Player getActualPlayer() {
        if (phase == PhaseType.PLAYER_A_BUILD) return playerA;
        else return playerB;
    }

    public PhaseType getPhase() {
        return phase;
    }

    public Sprite getSelectedBuilding() {
        return selectedBuilding;
    }

    public void selectBuilding(Sprite building) {
        selectedBuilding = building;
    }

    /**
     * Returns null when both castles have fallen. It returns PLAYER_A whenever A's castle stands,
     * including while both are alive, so the result only means something once gameEnded is true.
     */
    public PlayerType getWinner() {
        if (!getPlayerA().getCastle().isAlive() && !getPlayerB().getCastle().isAlive())
            return null;
        else if (!getPlayerA().getCastle().isAlive())
            return PlayerType.PLAYER_B;
        else
            return PlayerType.PLAYER_A;
    }

    public boolean gameEnded() {
        return !getPlayerA().getCastle().isAlive() || !getPlayerB().getCastle().isAlive();
    }

    public boolean playerReachedBarrackLimit() {
        return getActualPlayer().getBarracks().size() >= BARRACK_LIMIT;
    }

    /**
     * Checks the barracks of both players, not just the actual one. Positions are truncated to int
     * before comparing, so a barrack at (2.0, 4.0) matches column 2, row 4.
     */
    public boolean isBarrackPosition(int column, int row) {
        List<Barrack> barracks = new ArrayList<>();
        barracks.addAll(playerA.getBarracks());
        barracks.addAll(playerB.getBarracks());

        for (Barrack b : barracks) {
            if ((int) b.getPosition().getX() == column && (int) b.getPosition().getY() == row) return true;
        }

        return false;
    }

    /**
     * Same lookup, over both players' towers.
     */
    public boolean isTowerPosition(int column, int row) {
        List<Tower> towers = new ArrayList<>();
        towers.addAll(playerA.getTowers());
        towers.addAll(playerB.getTowers());

        for (Tower tower : towers) {
            if ((int) tower.getPosition().getX() == column && (int) tower.getPosition().getY() == row) return true;
        }

        return false;
    }

    /**
     * A tower may go only on a cell of the actual player's own area, and not orthogonally next to
     * any barrack of either side. For example, with a barrack at (6,3), cell (5,3) is refused
     * while the diagonal (7,4) can pass.
     */
    public boolean isValidTowerPosition(int column, int row) {
        Point2D position = new Point2D(column, row);
        List<Point2D> directions = List.of(new Point2D(1, 0), new Point2D(0, 1),
                new Point2D(-1, 0), new Point2D(0, -1));
        // Neighbors missing from this list, beyond the map edge, are skipped.
        List<Point2D> existingPositions = map.getFields().stream()
                .flatMap(List::stream)
                .map(Sprite::getPosition)
                .toList();

        // && binds tighter than ||, so this reads as (actual is A and the cell is in A's area) or
        // (actual is B and the cell is in B's area).
        if (getActualPlayer().equals(playerA) && playerAFieldsPositions.contains(position)
                || getActualPlayer().equals(playerB) && playerBFieldsPositions.contains(position)) {
            for (Point2D direction : directions) {
                Point2D neighbor = new Point2D(column + direction.getX(), row + direction.getY());
                if (existingPositions.contains(neighbor) && isBarrackPosition((int) neighbor.getX(), (int) neighbor.getY())) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Works like isValidTowerPosition with the roles swapped. The cell must also appear in the
     * map's possible barrack positions for the actual player, and no orthogonal neighbor may hold
     * a tower of either side. Together the two checks keep towers and barracks from touching edge
     * to edge.
     */
    public boolean isValidBarrackPosition(int column, int row) {
        Point2D position = new Point2D(column, row);
        List<Point2D> directions = List.of(new Point2D(1, 0), new Point2D(0, 1),
                new Point2D(-1, 0), new Point2D(0, -1));
        List<Point2D> existingPositions = map.getFields().stream()
                .flatMap(List::stream)
                .map(Sprite::getPosition)
                .toList();

        if (getActualPlayer().equals(playerA) && playerAFieldsPositions.contains(position)
                || getActualPlayer().equals(playerB) && playerBFieldsPositions.contains(position)) {
            List<Point2D> possibleBarrackPositions;
            if (getActualPlayer().equals(playerA)) possibleBarrackPositions = getMap().getPlayerAPossibleBarrackPositions();
            else possibleBarrackPositions = getMap().getPlayerBPossibleBarrackPositions();

            if (!possibleBarrackPositions.contains(position)) return false;
            for (Point2D direction : directions) {
                Point2D neighbor = new Point2D(column + direction.getX(), row + direction.getY());
                if (existingPositions.contains(neighbor) && isTowerPosition((int) neighbor.getX(), (int) neighbor.getY())) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Counts the actual player's units of the sample's exact class standing at (column, row).
     */
    public int getUnitBoughtNumber(Unit unit, int column, int row) {
        return getUnitsWithSameType(unit, new Point2D(column, row)).size();
    }

    /**
     * Copies the sample into a new unit of the same class and points it at the enemy castle. A
     * Demolisher instead heads to the nearest reachable intact enemy tower. Any class other than
     * the four checked becomes a Tank. The path is set before paying, so a unit refused for lack
     * of gold still gets one, but it is returned as null and never joins the player's list.
     */
    public Unit playerBuyUnit(Unit unit, Point2D position) {
        Point2D destination;
        if (getActualPlayer().equals(playerA)) destination = playerB.getCastle().getPosition();
        else destination = playerA.getCastle().getPosition();

        Unit newUnit;
        if (unit instanceof Fighter) newUnit = new Fighter(unit);
        else if (unit instanceof Demolisher) {
            newUnit = new Demolisher(unit);
            destination = getClosestDemolisherDestination(position);
        } else if (unit instanceof DuneClimber) newUnit = new DuneClimber(unit);
        else if (unit instanceof Runner) newUnit = new Runner(unit);
        else newUnit = new Tank(unit);

        setDefaultPath(newUnit, position, destination);

        if (getActualPlayer().buyUnit(newUnit)) {
            return newUnit;
        } else return null;
    }

    /**
     * Toggles (column, row) as a checkpoint for the group of the actual player's units of the
     * sample's class at unitPosition. It recomputes one path from the first of them and copies
     * that path and its checkpoints to every member. Nothing happens if the group is empty or the
     * cell is not a valid checkpoint for that unit kind.
     */
    public void modifyUnitPath(Unit unitSample, Point2D unitPosition, int column, int row) {
        Point2D position = new Point2D(column, row);
        boolean addCheckpoint = true;

        Field selectedField = map.getField((int) position.getY(), (int) position.getX());
        List<Unit> unitsWithSameType = getUnitsWithSameType(unitSample, unitPosition);
        if (unitsWithSameType.size() == 0) return;
        Unit unit = unitsWithSameType.get(0);

        if (unit instanceof Demolisher) {
            if (!isValidDemolisherCheckpoint(unit, selectedField)) return;
            // Choosing a valid enemy tower retargets a Demolisher. Its default path is
            // recalculated toward that tower, and the cell is not toggled as a checkpoint.
            if (selectedField.hasTower()) {
                unit.calculateDefaultPath(map, position);
                addCheckpoint = false;
            }
        }

        if (unit instanceof DuneClimber) {
            if (!isValidClimberCheckpoint(unit, selectedField)) return;
        }

        // All other kinds accept only free cells that the map's path finder marks traversable.
        if (!(unit instanceof Demolisher) && !(unit instanceof DuneClimber)) {
            if (!isValidRegularUnitCheckpoint(selectedField)) return;
        }

        // Selecting an existing checkpoint again removes it, so repeated selections switch it on
        // and off.
        if (addCheckpoint) {
            if (!unit.getCheckPoints().contains(position)) unit.addCheckPoint(position);
            else unit.deleteCheckPoint(position);
        }

        List<Point2D> newPositions = unit.getUpdatedPath(map);
        List<Field> newPath = getFieldsFromPoints(newPositions);
        for (Unit u : unitsWithSameType) {
            u.setPath(newPath);
            u.setCheckPoints(unit.getCheckPoints());
        }
    }

    /**
     * Recomputes the path of any unit, of either player, whose current path passes through
     * (column, row).
     */
    public void refreshUnitsPath(int column, int row) {
        refreshPlayerUnitsPath(column, row, playerA);
        refreshPlayerUnitsPath(column, row, playerB);
    }

    public void initializeUnitPriorities() {
        initializePlayerUnitPriority(playerA);
        initializePlayerUnitPriority(playerB);
    }

    /**
     * Numbers units by spawn point. For the castle and each barrack, units standing exactly on it
     * get 0, 1, 2, ... in list order, and the counter restarts at each building. Two units on the
     * castle and three on a barrack get 0,1 and 0,1,2; units elsewhere keep their priority.
     */
    private void initializePlayerUnitPriority(Player player) {
        ArrayList<Building> buildings = new ArrayList<>();
        buildings.add(player.getCastle());
        buildings.addAll(player.getBarracks());
        for (Building b : buildings) {
            int nextPriority = 0;
            for (Unit u : player.getUnits()) {
                if (u.getPosition().equals(b.getPosition())) {
                    u.setPriority(nextPriority);
                    nextPriority++;
                }
            }
        }
    }


    private void refreshPlayerUnitsPath(int column, int row, Player player) {
        Point2D position = new Point2D(column, row);
        for (Unit unit : player.getUnits()) {
            List<Point2D> path = unit.getPath().stream()
                    .map(Sprite::getPosition)
                    .toList();
            // Only units routed through the cell are touched; the rest keep their paths.
            if (path.contains(position)) {
                unit.updateCheckpoints(map);
                List<Point2D> newPositions = unit.getUpdatedPath(map);
                List<Field> newPath = getFieldsFromPoints(newPositions);
                unit.setPath(newPath);
            }
        }
    }

    private void addCastlesToFields() {
        double castleAX = playerA.getCastle().getPosition().getX();
        double castleAY = playerA.getCastle().getPosition().getY();

        double castleBX = playerB.getCastle().getPosition().getX();
        double castleBY = playerB.getCastle().getPosition().getY();

        // Fields are indexed [x][y], with the column list first; getFieldsFromPoints relies on the
        // same layout.
        map.getFields().get((int) castleAX).get((int) castleAY).addBuilding(playerA.getCastle());
        map.getFields().get((int) castleBX).get((int) castleBY).addBuilding(playerB.getCastle());
    }

    /**
     * Turns a point path into the matching map fields, in the same order. Each point must lie on
     * the grid, otherwise List.get throws IndexOutOfBoundsException; fractional coordinates are
     * truncated.
     */
    private List<Field> getFieldsFromPoints(List<Point2D> positions) {
        List<Field> newPath = new ArrayList<>();
        for (Point2D p : positions) {
            newPath.add(map.getFields().get((int) p.getX()).get((int) p.getY()));
        }

        return newPath;
    }

    /**
     * Matches the exact runtime class, so subclasses do not count, and requires exact position
     * equality. It draws only from the actual player's units, and the stream's toList result is
     * unmodifiable.
     */
    private List<Unit> getUnitsWithSameType(Unit unitSample, Point2D unitPosition) {
        return getActualPlayer().getUnits()
                .stream()
                .filter(u -> u.getClass().equals(unitSample.getClass()))
                .filter(u -> u.getPosition().equals(unitPosition)).toList();
    }

    /**
     * A tower cell qualifies only if the tower belongs to the enemy, is not demolished, and a
     * fresh PathFinder finds a route from the unit to it. A cell without a tower must be free and
     * traversable for the map's shared path finder. Own towers, demolished towers and other
     * occupied cells are rejected.
     */
    private boolean isValidDemolisherCheckpoint(Unit unit, Field selectedField) {
        Point2D position = selectedField.getPosition();
        if (selectedField.hasTower()) {
            List<Point2D> ownTowers = getActualPlayer().getTowers()
                    .stream()
                    .map(Sprite::getPosition)
                    .toList();

            if (!ownTowers.contains(position) && !selectedField.getTower().isDemolished()) {
                PathFinder pathFinder = new PathFinder(map.getWidth(),
                        map.getHeight(), unit.getPosition(), position, map.getFields());
                return pathFinder.isTraversable();
            }
        } else if (!selectedField.isOccupied()) {
            return map.getPathFinder().isTraversable(position);
        }
        return false;
    }

    /**
     * Climbers may pick any free cell, and an occupied cell only when its type is DUNE. Either
     * way, a ClimberPathFinder from the unit's position must find a route.
     */
    private boolean isValidClimberCheckpoint(Unit unit, Field selectedField) {
        Point2D position = selectedField.getPosition();
        if (selectedField.isOccupied()) {
            if (selectedField.getType() == FieldType.DUNE) {
                PathFinder pathFinder = new ClimberPathFinder(map.getWidth(),
                        map.getHeight(), unit.getPosition(), position, map.getFields());
                return pathFinder.isTraversable();
            }
        } else {
            PathFinder pathFinder = new ClimberPathFinder(map.getWidth(),
                    map.getHeight(), unit.getPosition(), position, map.getFields());
            return pathFinder.isTraversable();
        }
        return false;
    }

    private boolean isValidRegularUnitCheckpoint(Field selectedField) {
        Point2D position = selectedField.getPosition();
        if (!selectedField.isOccupied()) {
            return map.getPathFinder().isTraversable(position);
        }
        return false;
    }

    /**
     * Sorts a copy of the enemy's towers by straight-line distance from the spawn point, so the
     * player's own list keeps its order, and returns the first intact tower with a route. For
     * example, with a blocked tower 2 away and a reachable one 5 away, the one 5 away is chosen.
     * With none left, the target is the enemy castle.
     */
    private Point2D getClosestDemolisherDestination(Point2D position) {
        Player otherPlayer;
        if (getActualPlayer().equals(playerA)) otherPlayer = playerB;
        else otherPlayer = playerA;
        List<Tower> enemyTowers = new ArrayList<>(otherPlayer.getTowers());
        enemyTowers.sort(Comparator.comparing(t1 -> t1.getPosition().distance(position)));
        for (Tower t : enemyTowers) {
            PathFinder pathFinder = new PathFinder(map.getWidth(),
                    map.getHeight(), position, t.getPosition(), map.getFields());
            if (pathFinder.isTraversable() && !t.isDemolished()) {
                return t.getPosition();
            }
        }

        return otherPlayer.getCastle().getPosition();
    }

    /**
     * Places the new unit at its spawn point, then reuses the path and checkpoints of an existing
     * unit of the same class on that spot, so the group moves together. Only the first unit of a
     * kind there gets a freshly calculated path to destination; otherwise destination is ignored.
     * The new unit is not yet in the player's list, so it cannot match itself.
     */
    private void setDefaultPath(Unit newUnit, Point2D position, Point2D destination) {
        newUnit.setPosition(position);
        Unit similarUnit = null;
        List<Unit> unitsWithSameType = getUnitsWithSameType(newUnit, position);
        if (unitsWithSameType.size() > 0) {
            similarUnit = unitsWithSameType.get(0);
        }

        if (similarUnit != null) {
            newUnit.setPath(similarUnit.getPath());
            newUnit.setCheckPoints(similarUnit.getCheckPoints());
        } else {
            newUnit.calculateDefaultPath(map, destination);
        }
    }
}
