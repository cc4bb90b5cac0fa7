/*
 * Tests PathFinder on a 5 by 3 open map from (0,1) to (4,1), split by a wall down column 2.
 */
package pelnovia.mummymayhem.model.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import pelnovia.mummymayhem.model.TestMaps;
import pelnovia.mummymayhem.model.map.Field;
import pelnovia.mummymayhem.model.map.FieldType;

import java.util.List;

import javafx.geometry.Point2D;
import org.junit.jupiter.api.Test;

class PathFinderTest {

    private final Point2D start = new Point2D(0, 1);
    private final Point2D destination = new Point2D(4, 1);

    @Test
    void blockPathTellsWhetherAFieldCutsThePathAndLeavesItAsItWas() {
        List<List<Field>> fields = TestMaps.openFields(5, 3);
        // With a gap only at row 0, the shortest four-way route, counting both ends, has 7 points.
        TestMaps.wall(fields, 2, 0, FieldType.STONE);
        PathFinder pathFinder = new PathFinder(5, 3, start, destination, fields);
        List<Point2D> path = pathFinder.getPath();
        assertEquals(7, path.size());

        // Blocking the gap cuts the path; (1,1) can be bypassed through row 0, and (2,1) is
        // already stone. The unchanged traversability and path show each trial block is undone.
        assertTrue(pathFinder.blockPath(new Point2D(2, 0)));
        assertFalse(pathFinder.blockPath(new Point2D(1, 1)));
        assertFalse(pathFinder.blockPath(new Point2D(2, 1)));
        assertTrue(pathFinder.isTraversable());
        assertEquals(path, pathFinder.getPath());
    }

    @Test
    void onlyClimbersCrossDunes() {
        List<List<Field>> fields = TestMaps.openFields(5, 3);
        // No gap here; the climber's 5 points are the straight row from (0,1) to (4,1).
        TestMaps.wall(fields, 2, -1, FieldType.DUNE);

        assertFalse(new PathFinder(5, 3, start, destination, fields).isTraversable());
        PathFinder climber = new ClimberPathFinder(5, 3, start, destination, fields);
        assertTrue(climber.isTraversable());
        assertEquals(5, climber.getPath().size());
    }
}
