package pelnovia.mummymayhem.model.units;

import pelnovia.mummymayhem.model.buildings.Building;
import pelnovia.mummymayhem.model.buildings.Tower;
import pelnovia.mummymayhem.model.map.Field;
import pelnovia.mummymayhem.model.map.Map;
import pelnovia.mummymayhem.model.utils.Direction;
import pelnovia.mummymayhem.model.utils.PathFinder;
import pelnovia.mummymayhem.model.utils.Sprite;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javafx.geometry.Point2D;

/**
 * Unit is the superclass for different types of units.
 * They have HP, speed, and attack which can be initialized in their respective child classes.
 */
public abstract class Unit extends Sprite {
  /**
   * Set once at construction; the copy constructor takes the other unit's current hp, not its
   * initial hp.
   */
  final protected int initialHp;
  protected int hp;
  protected int speed;
  protected int attack;
  protected int price;
  protected List<Field> path;
  protected List<Point2D> checkPoints;
  protected String imageFolderPath;
  protected double distanceFromDestination;
  protected Field destination;
  protected Direction facing; //Direction the Sprite is facing
  // 0 - left 1 - middle 2 - right, left -> mid -> right -> mid -> left -..
  protected int currentAnimationPhase;
  protected int nextAnimationPhase;
  /**
   * Outer index 0 up, 1 right, 2 down, 3 left; the inner list holds phases 0 to 2.
   */
  protected List<List<String>> animationStages; //first list holds the directions, seconds the stages
  protected long lastMovementUpdate = 0;
  protected long lastAnimationUpdate = 0;
  protected int priority;

  /**
   * Class constructor. Initializes the class dedicated variables, but also sets the unit image
   * forward.
   *
   * @param position Position of this unit.
   * @param imageFolderPath Path of the folder holding this unit's images.
   * @param hp Health points of this unit.
   * @param speed Speed value of this unit.
   * @param attack Attack value of this unit.
   * @param price Price of this unit.
   */
  protected Unit(Point2D position, String imageFolderPath, int hp, int speed, int attack,
                 int price) {
    // The image path starts empty and is filled by nextAnimationImage once a facing is set.
    super(position, "");
    this.hp = hp;
    this.speed = speed;
    this.attack = attack;
    this.price = price;
    this.path = new ArrayList<>();
    this.checkPoints = new ArrayList<>();
    this.imageFolderPath = imageFolderPath;
    initialHp = this.hp;
    animationStages = new ArrayList<>(4);
    // Four empty direction lists so initAnimationStages can fill them by index.
    for (int i = 0; i < 4; i++) {
      animationStages.add(new ArrayList<>(3));
    }
  }

  protected Unit(Unit other) {
    super(other.position, other.imagePath);
    this.hp = other.hp;
    this.speed = other.speed;
    this.attack = other.attack;
    this.price = other.price;
    this.imageFolderPath = other.imageFolderPath;
    this.destination = other.destination;
    this.distanceFromDestination = other.distanceFromDestination;
    this.facing = other.facing;
    this.currentAnimationPhase = other.currentAnimationPhase;
    this.nextAnimationPhase = other.nextAnimationPhase;
    // The animation list is shared with the other unit, not copied.
    this.animationStages = other.animationStages;
    this.lastMovementUpdate = other.lastMovementUpdate;
    this.lastAnimationUpdate = other.lastAnimationUpdate;
    this.priority = other.priority;
    initialHp = hp;
    path = new ArrayList<>();
    checkPoints = new ArrayList<>();
  }

  /**
   * Decrements this unit's HP with a damage.
   * Decrementing HP below zero is denied.
   *
   * @param damage Amount to decrement with.
   */
  public void takeDamage(int damage) {
    // Clamps at zero, so hp never goes negative from damage; for example, 5 hp taking 7 gives 0.
    if (hp <= damage) {
      hp = 0;
    } else {
      hp -= damage;
    }
  }

  /**
   * Returns textual representation of the Unit.
   *
   * @return Textual representation of the Unit.
   */
  public abstract String getName();

  /**
   * Reduces the HP of the Building by the attack value of the Unit.
   *
   * @param building the target to attack.
   */
  public void attack(Building building) {
    building.takeDamage(attack);
  }

  /**
   * A unit can attack a tower and decrease its hp with the attack value of the unit.
   *
   * @param tower the tower to attack.
   */
  public void attack(Tower tower) {
    tower.takeDamage(attack);
  }

  /**
   * Moves the unit right or left.
   *
   * @param direction >0 moves right, <0 moves left.
   */
  public void moveX(double direction) {
    this.position = position.add(direction, 0);
    // The remaining distance falls by the step size either way; for example, -0.5 lowers it by
    // 0.5.
    distanceFromDestination -= Math.abs(direction);
  }

  /**
   * Moves the unit up or down.
   *
   * @param direction >0 moves downs, <0 moves up.
   */
  public void moveY(double direction) {
    this.position = position.add(0, direction);
    distanceFromDestination -= Math.abs(direction);
  }

  /**
   * Adds a Field to the end of the current path.
   *
   * @param field Field to add.
   */
  public void addFieldToPath(Field field) {
    path.add(field);
  }

  /**
   * Must run once before setFacing; calling it again appends more entries after the first three,
   * which the phase indices never reach.
   */
  public void initAnimationStages() {
    for (int i = 0; i < 4; i++) {
      for (int j = 1; j <= 3; j++) {
        StringBuilder direction = new StringBuilder();
        switch (i) {
          case 0:
            direction.append("up");
            break;
          case 1:
            direction.append("right");
            break;
          case 2:
            direction.append("down");
            break;
          case 3:
            direction.append("left");
            break;
          default:
            break;
        }
        String directionString = direction.toString();
        // For example, folder "img/" with i=1 and j=2 gives "img/right_2.png"; j runs from 1 to 3
        // while phases are 0 to 2.
        animationStages.get(i).add(imageFolderPath + directionString + "_" + j + ".png");
      }
    }
  }

  public void calculateDefaultPath(Map map, Point2D destination) {
    PathFinder pathFinder = new PathFinder(map.getWidth(), map.getHeight(), position,
        destination, map.getFields());
    List<Field> newPath = new ArrayList<>();
    for (Point2D p : pathFinder.getPath()) {
      newPath.add(map.getFields().get((int) p.getX()).get((int) p.getY()));
    }
    setPath(newPath);
  }

  public List<Point2D> getUpdatedPath(Map map) {
    List<Point2D> newPath = new ArrayList<>();
    Point2D from = position;
    // Uses the stored destination, so setPath must have run first or this throws on null.
    Point2D destination = this.destination.getPosition();
    for (Point2D checkPoint : checkPoints) {
      PathFinder pathFinder = new PathFinder(map.getWidth(), map.getHeight(),
          from, checkPoint, map.getFields());
      newPath.addAll(pathFinder.getPath());
      // Removes each checkpoint once so the following segment's start is not listed twice.
      newPath.remove(newPath.size() - 1);
      from = checkPoint;
    }
    PathFinder pathFinder = new PathFinder(map.getWidth(), map.getHeight(),
        from, destination, map.getFields());
    newPath.addAll(pathFinder.getPath());
    return newPath;
  }

  public void updateCheckpoints(Map map) {
    // Uses the map's shared path finder rather than one built for this unit.
    checkPoints.removeIf(checkpoint -> !map.getPathFinder().isTraversable(checkpoint));
  }

  //Getter methods
  public int getHp() {
    return hp;
  }

  public void setHp(int hp) {
    this.hp = hp;
  }

  public int getInitialHp() {
    return initialHp;
  }

  public int getSpeed() {
    return speed;
  }

  public int getAttack() {
    return attack;
  }

  public void setAttack(int attack) {
    this.attack = attack;
  }

  public int getPrice() {
    return price;
  }

  public void setPrice(int price) {
    this.price = price;
  }

  public List<Field> getPath() {
    return path;
  }

  public void setPath(List<Field> newPath) {
    // Copies the list, then the distance is the step count; for example, 4 fields give 3. An empty
    // list throws.
    path = new ArrayList<>(newPath);
    distanceFromDestination = path.size() - 1;
    destination = path.get(path.size() - 1);
  }

  public String getImageFolderPath() {
    return this.imageFolderPath;
  }

  public int getCurrentAnimationPhase() {
    return this.currentAnimationPhase;
  }

  public int getNextAnimationPhase() {
    return this.nextAnimationPhase;
  }

  public Field getDestination() {
    return this.destination;
  }

  public double getDistanceFromDestination() {
    return distanceFromDestination;
  }

  public List<String> getUpwardsFacingImages() {
    return this.animationStages.get(0);
  }

  public List<String> getRightFacingImages() {
    return this.animationStages.get(1);
  }

  public List<String> getDownwardsFacingImages() {
    return this.animationStages.get(2);
  }

  public List<String> getLeftFacingImages() {
    return this.animationStages.get(3);
  }

  public long getLastMovementUpdate() {
    return lastMovementUpdate;
  }

  public void setLastMovementUpdate(long lastMovementUpdate) {
    this.lastMovementUpdate = lastMovementUpdate;
  }

  public long getLastAnimationUpdate() {
    return lastAnimationUpdate;
  }

  public void setLastAnimationUpdate(long lastAnimationUpdate) {
    this.lastAnimationUpdate = lastAnimationUpdate;
  }

  public int getPriority() {
    return priority;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  // Advanced getter methods
  public Direction getFacing() {
    return facing;
  }

  public void setFacing(Direction facing) {
    // The phase only resets on a real change of direction, so repeated calls with the same facing
    // keep the animation running.
    if (this.facing == null || !this.facing.equals(facing)) {
      this.facing = facing;
      this.currentAnimationPhase = 0;
      this.nextAnimationPhase = 1;
      nextAnimationImage();
    }
  }

  public void nextAnimationImage() {
    switch (facing) {
      case UP:
        imagePath = getUpwardsFacingImages().get(currentAnimationPhase);
        break;
      case RIGHT:
        imagePath = getRightFacingImages().get(currentAnimationPhase);
        break;
      case DOWN:
        imagePath = getDownwardsFacingImages().get(currentAnimationPhase);
        break;
      case LEFT:
        imagePath = getLeftFacingImages().get(currentAnimationPhase);
        break;
      default:
        break;
    }
  }

  public void nextAnimationPhase() {
    int oldAnimationPhase = currentAnimationPhase;
    // The order matters: the new next phase is chosen from the phase being left, so from 1 it goes
    // back to where it came from.
    currentAnimationPhase = nextAnimationPhase;
    switch (oldAnimationPhase) {
      case 0:
        nextAnimationPhase = 2;
        break;
      case 1:
        nextAnimationPhase = 1;
        break;
      case 2:
        nextAnimationPhase = 0;
        break;
      default:
        break;
    }
    nextAnimationImage();
  }

  public Direction nextFieldDirection() {
    // Snaps the position to the grid so the equality tests below work despite fractional steps.
    position = new Point2D(Math.round(position.getX()), Math.round(position.getY()));
    distanceFromDestination = Math.round(distanceFromDestination);

    Point2D nextFieldPos = path.get(0).getPosition();
    if (position.getX() == nextFieldPos.getX()
        && position.getY() > nextFieldPos.getY()) {
      return Direction.UP;
    } else if (position.getX() == nextFieldPos.getX()
        && position.getY() < nextFieldPos.getY()) {
      return Direction.DOWN;
    } else if (position.getX() > nextFieldPos.getX()
        && position.getY() == nextFieldPos.getY()) {
      return Direction.LEFT;
    } else {
      // Also the fallback when the next field is diagonal or the same as the position.
      return Direction.RIGHT;
    }
  }

  public void checkNextField() {
    if (facing == null) {
      setFacing(nextFieldDirection());
    } else {
      Point2D nextFieldPos = path.get(0).getPosition();
      // The next field counts as reached once the unit has moved to or past it along the facing
      // axis.
      if ((facing.equals(Direction.UP) && position.getY() <= nextFieldPos.getY())
          || (facing.equals(Direction.DOWN) && position.getY() >= nextFieldPos.getY())
          || (facing.equals(Direction.RIGHT) && position.getX() >= nextFieldPos.getX())
          || (facing.equals(Direction.LEFT) && position.getX() <= nextFieldPos.getX())) {
        removeNextField();
        // Only sets a new facing while fields remain, since nextFieldDirection reads path[0].
        if (path.size() >= 1) {
          setFacing(nextFieldDirection());
        }
      }
    }
  }

  public boolean isDestinationReached() {
    // Facing must be set, otherwise this throws; && binds tighter than ||, so each facing is
    // paired with its own test.
    return (facing.equals(Direction.UP)
        && position.getY() <= destination.getPosition().getY())
        || facing.equals(Direction.DOWN)
        && position.getY() >= destination.getPosition().getY()
        || facing.equals(Direction.RIGHT)
        && position.getX() >= destination.getPosition().getX()
        || facing.equals(Direction.LEFT)
        && position.getX() <= destination.getPosition().getX();

  }

  public void removeNextField() {
    path.remove(0);
  }

  public void addCheckPoint(Point2D position) {
    checkPoints.add(position);
    Point2D start = this.position;
    // Keeps checkpoints ordered by straight-line distance from the current position, nearest
    // first, because getUpdatedPath visits them in list order.
    checkPoints.sort(Comparator.comparing(p -> p.distance(start)));
  }

  public void deleteCheckPoint(Point2D position) {
    checkPoints.remove(position);
  }

  public List<Point2D> getCheckPoints() {
    return checkPoints;
  }

  public void setCheckPoints(List<Point2D> positions) {
    this.checkPoints = new ArrayList<>(positions);
  }
}
