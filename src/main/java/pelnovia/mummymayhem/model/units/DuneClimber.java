/*
 * A unit that routes with ClimberPathFinder instead of the base PathFinder, so its default path,
 * its path through checkpoints and its checkpoint pruning all follow climber terrain rules. Each
 * method builds a fresh finder from the map's size and fields. getUpdatedPath and
 * updateCheckpoints read the last Field of path, so setPath or calculateDefaultPath must run
 * first.
 */
package pelnovia.mummymayhem.model.units;

import pelnovia.mummymayhem.model.map.Field;
import pelnovia.mummymayhem.model.map.Map;
import pelnovia.mummymayhem.model.utils.ClimberPathFinder;
import pelnovia.mummymayhem.model.utils.PathFinder;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Point2D;

/**
 * This unit can climb dunes, so it finds its paths with a {@link ClimberPathFinder}.
 */
public class DuneClimber extends Unit {
  private static final int BASE_HP = 50;
  private static final int ATTACK_VALUE = 7;
  private static final int SPEED_VALUE = 3;
  private static final int PRICE = 100;

  public DuneClimber(Point2D position, String imagePath) {
    super(position, imagePath, BASE_HP, SPEED_VALUE, ATTACK_VALUE, PRICE);
  }

  public DuneClimber(Unit unit) {
    super(unit);
  }

  @Override
  public String getName() {
    return "Climber";
  }

  @Override
  public void calculateDefaultPath(Map map, Point2D destination) {
    PathFinder pathFinder = new ClimberPathFinder(map.getWidth(), map.getHeight(),
        position, destination, map.getFields());
    List<Field> newPath = new ArrayList<>();
    for (Point2D p : pathFinder.getPath()) {
      // Path points are grid coordinates, cast to int to index the column-then-row field lists.
      newPath.add(map.getFields().get((int) p.getX()).get((int) p.getY()));
    }
    setPath(newPath);
  }

  @Override
  public List<Point2D> getUpdatedPath(Map map) {
    List<Point2D> newPath = new ArrayList<>();
    Point2D from = position;
    // Read from the path's last Field, so an empty path throws here.
    Point2D destination = path.get(path.size() - 1).getPosition();
    for (Point2D checkPoint : checkPoints) {
      PathFinder pathFinder = new ClimberPathFinder(map.getWidth(), map.getHeight(),
          from, checkPoint, map.getFields());
      newPath.addAll(pathFinder.getPath());
      // Drops the checkpoint because the next leg starts there; legs A..C and C..D join as
      // A..C..D.
      newPath.remove(newPath.size() - 1);
      from = checkPoint;
    }
    PathFinder pathFinder = new ClimberPathFinder(map.getWidth(), map.getHeight(),
        from, destination, map.getFields());
    newPath.addAll(pathFinder.getPath());
    return newPath;
  }

  @Override
  public void updateCheckpoints(Map map) {
    PathFinder pathFinder = new ClimberPathFinder(map.getWidth(), map.getHeight(),
        position, path.get(path.size() - 1).getPosition(), map.getFields());
    // Only checkpoints the climber finder can cross are kept.
    checkPoints.removeIf(checkpoint -> !pathFinder.isTraversable(checkpoint));
  }
}
