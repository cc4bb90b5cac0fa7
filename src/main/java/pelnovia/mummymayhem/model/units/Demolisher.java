package pelnovia.mummymayhem.model.units;

import pelnovia.mummymayhem.model.buildings.Building;

import javafx.geometry.Point2D;

/**
 * Demolisher differs from the archetype by having a high attack value, a fixed damage against
 * Buildings and a high price.
 * Demolisher would not be able to catch up with running units.
 *
 * @see Unit
 */
public class Demolisher extends Unit {
  private static final int BASE_HP = 50;
  private static final int ATTACK_VALUE = 25;
  /**
   * Fixed amount against buildings, used instead of ATTACK_VALUE by attack(Building).
   */
  private static final int BUILDING_ATTACK_VALUE = 2;
  private static final int SPEED_VALUE = 3;
  private static final int PRICE = 150;

  /**
   * Class constructor which calls the super - {@link Unit} class constructor.
   *
   * @param position Position of this unit.
   * @param imagePath Path to the image of the unit.
   */
  public Demolisher(Point2D position, String imagePath) {
    // Argument order is hp, speed, attack, price, which differs from the order the constants are
    // declared in.
    super(position, imagePath, BASE_HP, SPEED_VALUE, ATTACK_VALUE, PRICE);
  }

  /**
   * Copies stats and animation state from another unit, but starts with an empty path and no
   * checkpoints.
   */
  public Demolisher(Unit unit) {
    super(unit);
  }

  @Override
  public String getName() {
    return "Demolisher";
  }

  /**
   * Reduces the HP of the Building by BUILDING_ATTACK_VALUE.
   *
   * @param building the target to attack.
   */
  @Override
  public void attack(Building building) {
    // Ignores the attack field, so setAttack has no effect on damage to buildings; attack(Tower)
    // still uses the attack field.
    building.takeDamage(BUILDING_ATTACK_VALUE);

  }
}
