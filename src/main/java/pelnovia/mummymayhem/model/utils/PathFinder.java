package pelnovia.mummymayhem.model.utils;

import pelnovia.mummymayhem.model.map.Field;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javafx.geometry.Point2D;

/**
 * Breadth-first search over a grid of positions. allNodes holds the free cells, and cameFrom
 * records, for every cell reachable from START, the cell it was first reached from. Every change
 * to allNodes must be followed by generateReachedNodesFromStart, so that cameFrom matches it.
 */
public class PathFinder {
    protected final int WIDTH;
    protected final int HEIGHT;
    protected final Point2D START;
    protected final Point2D DESTINATION;
    protected List<Point2D> allNodes = new ArrayList<>();
    // maps where you can came from with a position on the field
    // contains all reachable nodes from start
    protected Map<Point2D, Point2D> cameFrom = new HashMap<>();

    /**
     * Initializes the PathFinder for a map.
     * 
     * @param width       The width of the field.
     * @param height      The height of the field.
     * @param start       The start position of the pathFinder.
     * @param destination The destination to be reached.
     * @param fields      The current arrangement of the field.
     */
    public PathFinder(int width, int height, Point2D start, Point2D destination, List<List<Field>> fields) {
        WIDTH = width;
        HEIGHT = height;
        START = start;
        DESTINATION = destination;
        refresh(fields);
    }

    /**
     * Creates a list of the free nodes. It contains all positions which
     * are not occupied except for the destination position.
     * 
     * @param fields The current arrangement of the field.
     */
    protected void setFreeNodes(List<List<Field>> fields) {
        // fields is indexed as fields.get(x).get(y), so the outer list must have WIDTH entries and
        // each inner list must have HEIGHT entries.
        allNodes = new ArrayList<>();
        for (int i = 0; i < WIDTH; i++) {
            for (int j = 0; j < HEIGHT; j++) {
                // The destination is kept even when it is occupied, for example by the target
                // building; without this it could never be reached.
                if (fields.get(i).get(j).getPosition().equals(DESTINATION) || !fields.get(i).get(j).isOccupied())
                    allNodes.add(new Point2D(i, j));
            }
        }
    }

    /**
     * Sets the reached nodes. e.g.
     * { (0,0) => null,
     * (1,0) => (0,0), (-1,0) => (0,0), (0,1) => (0,0), (0,-1) => (0,0) }
     * { (0,0) => null, (-1,0) => (0,0), (0,1) => (0,0), (0,-1) => (0,0) }
     */
    protected void generateReachedNodesFromStart() {
        Queue<Point2D> frontier = new LinkedList<>();
        // The search starts from a fresh map, so cells that were reachable under an earlier grid
        // are forgotten.
        cameFrom = new HashMap<>();
        frontier.add(START);
        // START maps to null. getPath stops at START, so it never reads this null.
        cameFrom.put(START, null);

        while (frontier.size() != 0) {
            Point2D current = frontier.poll();
            for (Point2D next : neighbors(current)) {
                // Each cell is enqueued only once. The first visit wins, which gives a shortest
                // path in steps.
                if (!cameFrom.containsKey(next)) {
                    frontier.add(next);
                    cameFrom.put(next, current);
                }
            }
        }
    }

    /**
     * Checks whether a destination is traversable.
     * 
     * @param destination The position to be reached.
     * @return True if destination is traversable.
     */
    public boolean isTraversable(Point2D destination) {
        return cameFrom.containsKey(destination);
    }

    /**
     * Checks whether the destination is traversable from the start position.
     * 
     * @return True if destination is traversable.
     */
    public boolean isTraversable() {
        return cameFrom.containsKey(DESTINATION);
    }

    /**
     * Gets the neighbors of the given position in the field.
     * 
     * @param node the position of the field
     * @return List of the neighbors.
     */
    protected List<Point2D> neighbors(Point2D node) {
        List<Point2D> result = new ArrayList<>();
        // Only the four straight neighbours count; there are no diagonal moves. For example, from
        // (2,3) the neighbours are (3,3), (2,4), (1,3) and (2,2), where each of them is free.
        List<Point2D> directions = List.of(new Point2D(1, 0), new Point2D(0, 1), new Point2D(-1, 0), new Point2D(0, -1));

        for (Point2D direction : directions) {
            Point2D neighbor = new Point2D(node.getX() + direction.getX(), node.getY() + direction.getY());
            // allNodes is a list, so this check is linear. A neighbour that lies off the grid is
            // never in allNodes, so no separate bounds check is needed.
            if (allNodes.contains(neighbor))
                result.add(neighbor);
        }
        return result;
    }

    /**
     * Simulates that a position in the map will be obstructed.
     * 
     * @param obstaclePosition The position to be obstructed.
     * @return boolean if destination would be blocked. False if reachable.
     */
    public boolean blockPath(Point2D obstaclePosition) {
        // removeFromNodes already runs the search again, so isTraversable reflects the grid
        // without the obstacle.
        boolean wasFree = allNodes.contains(obstaclePosition);
        removeFromNodes(obstaclePosition);
        boolean result = isTraversable();
        // A free cell is added back to allNodes and the search runs again, so the pathfinder is
        // left as it was before the call.
        if (wasFree) {
            allNodes.add(obstaclePosition);
        }
        generateReachedNodesFromStart();
        // Returns true when the obstacle would cut the destination off from START.
        return !result;
    }

    /**
     * Refreshes all free nodes in the map.
     * 
     * @param fields The current arrangement of the field.
     */
    public void refresh(List<List<Field>> fields) {
        setFreeNodes(fields);
        generateReachedNodesFromStart();
    }

    /**
     * Removes a position from the free cells and runs the search again. A position that is not in
     * the list leaves the list unchanged.
     */
    public void removeFromNodes(Point2D obstaclePosition) {
        allNodes.remove(obstaclePosition);
        generateReachedNodesFromStart();
    }

    /**
     * Call this only when isTraversable() is true, because the walk back follows cameFrom entries
     * from DESTINATION to START. The result runs from START to DESTINATION inclusive. When START
     * equals DESTINATION, it is a list holding START alone.
     */
    public List<Point2D> getPath() {
        List<Point2D> path = new ArrayList<>();
        Point2D position = DESTINATION;
        while (!position.equals(START)) {
            path.add(position);
            position = cameFrom.get(position);
        }
        path.add(START);
        Collections.reverse(path);
        return path;
    }
}
