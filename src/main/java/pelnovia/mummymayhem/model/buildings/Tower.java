package pelnovia.mummymayhem.model.buildings;

import pelnovia.mummymayhem.model.units.Unit;
import pelnovia.mummymayhem.model.utils.Sprite;

import java.util.List;

import javafx.geometry.Point2D;

/**
 * This class defines a tower which can be bought in the game by the player.
 * 
 */
public class Tower extends Sprite {
  /**
   * The default cooldown time until the next projectile can be fired.
   */
  public static final long ATTACK_COOLDOWN_TIME = 5000000 * 100;

  /**
   * The file path for the graphic of projectiles fired by the tower.
   */
  private static final String PROJECTILE_FILE_PATH = "assets/buildings/tower-projectile.png";

  /**
   * The file path for the graphic of the demolished tower.
   */
  private static final String RUINED_TOWER_FILE_PATH = "assets/buildings/ruined-tower.png";

  /**
   * The health points increase per upgrade of a tower.
   */
  public static final int HP_INCREASE_PER_UPGRADE = 10;

  /**
   * The attack increase per upgrade of a tower.
   */
  public static final int ATTACK_INCREASE_PER_UPGRADE = 2;

  /**
   * The range increase per upgrade of a tower.
   */
  public static final int RANGE_INCREASE_PER_UPGRADE = 1;

  /**
   * The maximum level a tower can reach.
   */
  public static final int MAX_LEVEL = 3;

  /**
   * The initial health points of the tower.
   */
  private final int initialHp;

  /**
   * The current attack value of the tower.
   */
  private int attack;

  /**
   * The current health points of the tower.
   */
  private int hp;

  /**
   * The current range value of the tower.
   */
  private int range;

  /**
   * The current level of the tower.
   */
  private int level;

  /**
   * Flag indicating whether the tower is demolished.
   */
  private boolean isDemolished;

  /**
   * The price of the tower.
   */
  private final int price;

  /**
   * The type of the tower.
   */
  private final TowerType type;

  /**
   * The upgrade type of the tower.
   */
  private final UpgradeType upgradeType;

  /**
   * The current target unit of the tower.
   */
  private Unit target;

  /**
   * The current cooldown time of the attack.
   */
  private long attackCooldown = 0;

  /**
   * The last update time of the attack cooldown.
   */
  private long lastCooldownUpdate = 0;

  /**
   * The last update time of the projectile position.
   */
  private long lastProjectileUpdate = 0;

  /**
   * The position of the projectile fired by the tower.
   */
  private Point2D projectilePosition;

  /**
   * Constructs a Tower object at the specified position of a given tower type.
   *
   * @param position the position of the tower.
   * @param type     a TowerType object containing the tower type's graphic path.
   */
  public Tower(Point2D position, TowerType type) {
    super(position, type.getImagePath());
    this.attack = type.getAttack();
    this.hp = type.getHp();
    this.range = type.getRange();
    this.price = type.getPrice();
    this.level = 1;
    this.isDemolished = false;
    this.type = type;
    this.upgradeType = type.getUpgradeType();
    this.initialHp = hp;
    this.projectilePosition = new Point2D(position.getX(), position.getY());
    this.target = null;
  }

  /**
   * Constructs a Tower object at the origin position of a given tower type.
   *
   * @param type a TowerType object containing the tower type's graphic path.
   */
  public Tower(TowerType type) {
    // Unlike the other constructor this leaves projectilePosition null, so setPosition must be
    // called before targetUnit or resetProjectilePosition is used.
    super(new Point2D(0, 0), type.getImagePath());
    this.attack = type.getAttack();
    this.hp = type.getHp();
    this.range = type.getRange();
    this.price = type.getPrice();
    this.level = 1;
    this.isDemolished = false;
    this.type = type;
    this.upgradeType = type.getUpgradeType();
    this.initialHp = hp;
    this.target = null;
  }

  /**
   * Sets the tower's position to the specified position.
   *
   * @param position the new position of the tower.
   */
  @Override
  public void setPosition(Point2D position) {
    // Moving the tower also moves its projectile back onto it, because targetUnit only picks a new
    // target while the projectile sits on the tower.
    this.position = position;
    resetProjectilePosition();
  }

  public int getAttack() {
    return attack;
  }

  public void setAttack(int attack) {
    this.attack = attack;
  }

  public void setHp(int hp) {
    this.hp = hp;
  }

  public void setRange(int range) {
    this.range = range;
  }

  public int getHp() {
    return hp;
  }

  public int getRange() {
    return range;
  }

  public int getPrice() {
    return price;
  }

  public int getLevel() {
    return level;
  }

  public TowerType getType() {
    return type;
  }

  public UpgradeType getUpgradeType() {
    return upgradeType;
  }

  public boolean isDemolished() {
    return isDemolished;
  }

  /**
   * Sets the tower's demolished state, updates the image path accordingly, and if
   * demolished resets the projectile position and target.
   *
   * @param isDemolished the demolished state of the tower.
   */
  public void setDemolished(boolean isDemolished) {
    this.isDemolished = isDemolished;
    // Only the demolished state is acted on; setting false changes the flag but leaves the ruined
    // image and cleared target in place.
    if (isDemolished) {
      this.imagePath = RUINED_TOWER_FILE_PATH;
      resetProjectilePosition();
      this.target = null;
    }
  }

  public long getAttackCooldown() {
    return attackCooldown;
  }

  public Unit getTarget() {
    return target;
  }

  public long getLastCooldownUpdate() {
    return lastCooldownUpdate;
  }

  public void setLastCooldownUpdate(long lastCooldownUpdate) {
    this.lastCooldownUpdate = lastCooldownUpdate;
  }

  public long getLastProjectileUpdate() {
    return lastProjectileUpdate;
  }

  public void setLastProjectileUpdate(long lastProjectileUpdate) {
    this.lastProjectileUpdate = lastProjectileUpdate;
  }

  public Point2D getProjectilePosition() {
    return projectilePosition;
  }

  public void setProjectilePosition(Point2D projectilePosition) {
    this.projectilePosition = projectilePosition;
  }

  public String getProjectileFilePath() {
    return PROJECTILE_FILE_PATH;
  }

  public int getInitialHp() {
    return this.initialHp;
  }

  /**
   * This method resets the position of the projectile.
   */
  public void resetProjectilePosition() {
    // A new point equal to the tower position, which is what targetUnit checks to see that no
    // projectile is in flight.
    projectilePosition = new Point2D(position.getX(), position.getY());
  }

  /**
   * This method lowers the attack cooldown of the tower.
   *
   * @param amount the amount by which to lower the tower's attack cooldown
   */
  public void lowerAttackCooldown(long amount) {
    // Clamps at 0 so the cooldown never goes negative; for example 300 minus 500 gives 0, not
    // -200.
    if (attackCooldown - amount <= 0) {
      attackCooldown = 0;
    } else {
      attackCooldown -= amount;
    }
  }

  /**
   * This method is called to attack a unit.
   * 
   * @param unit The unit that the tower is attacking.
   */
  public void attack(Unit unit) {
    unit.takeDamage(attack);
    // Every hit restarts the full cooldown of 5000000 * 100 = 500,000,000, which is 0.5 s if the
    // amounts given to lowerAttackCooldown are nanoseconds.
    this.attackCooldown = ATTACK_COOLDOWN_TIME;
    resetProjectilePosition();
  }

  /**
   * This method is used to substract a given amount of hp from the tower.
   * 
   * @param damage The amount of damage to take.
   */
  public void takeDamage(int damage) {
    // Damage equal to or above the remaining hp sets hp to exactly 0 and demolishes the tower, so
    // hp never goes negative.
    if (hp <= damage) {
      hp = 0;
      setDemolished(true);
    } else {
      this.hp -= damage;
    }
  }

  /**
   * This method is used to update the tower's stats, consistent with the
   * assigned upgrade type.
   */
  public void upgrade() {
    // A tower goes from level 1 to MAX_LEVEL 3, so it can be upgraded at most twice; calls after
    // that, or on a ruin, do nothing.
    if (level >= MAX_LEVEL || isDemolished) { // cannot upgrade tower if it is demolished or already at
      // the maximum
      // level
      return;
    }

    level += 1;

    // Only the stat named by the type's upgrade type grows; for example a BLOCKADE at level 3 has
    // 100 + 2 * 10 = 120 hp.
    switch (upgradeType) {
      case HP -> hp += HP_INCREASE_PER_UPGRADE;
      case ATTACK -> attack += ATTACK_INCREASE_PER_UPGRADE;
      case RANGE -> range += RANGE_INCREASE_PER_UPGRADE;
      default -> {

      }
    }
  }

  /**
   * This method choses a target for the tower's attack from a list of units.
   * 
   * @param units The list of units to chose from.
   */
  public void targetUnit(List<Unit> units) {

    // A target is only chosen while the projectile is back on the tower, so the current shot keeps
    // its target until it lands.
    if (!projectilePosition.equals(position)) {
      return;
    }

    double towerX = position.getX();
    double towerY = position.getY();

    // if target is out of range, has arrived or is dead - get new target
    if (target != null
        && (Math.abs(towerX - target.getPosition().getX()) > range
            || Math.abs(towerY - target.getPosition().getY()) > range
            || target.getDistanceFromDestination() <= 0
            || target.getHp() == 0)) {
      // Range is checked on each axis separately, so the reach is a square of side 2 * range
      // around the tower, not a circle.
      target = null;
    }

    // Picks the in-range unit closest to its destination; on a tie the later unit in the list wins
    // because of the >= comparison.
    for (Unit u : units) {
      double minDistance;
      if (target == null) {
        // With no target yet, minDistance is the unit's own distance, so the first in-range unit
        // always passes the check.
        minDistance = u.getDistanceFromDestination();
      } else {
        minDistance = target.getDistanceFromDestination();
      }
      double unitX = u.getPosition().getX();
      double unitY = u.getPosition().getY();
      if ((Math.abs(towerX - unitX) <= range && Math.abs(towerY - unitY) <= range)
          && minDistance >= u.getDistanceFromDestination()) {
        if (target == null || !target.equals(u)) {
          target = u;
        }
      }
    }
  }
}
