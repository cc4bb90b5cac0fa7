package pelnovia.mummymayhem.model.units;

import javafx.geometry.Point2D;

/**
 * Tank differs from the archetype by having higher HP, lower attack, more cost.
 *
 * @see Unit
 */
public class Tank extends Unit {
  private static final int BASE_HP = 90;
  private static final int ATTACK_VALUE = 3;
  private static final int SPEED_VALUE = 3;
  private static final int PRICE = 70;

  /**
   * Class constructor which calls the super - {@link Unit} class constructor.
   *
   * @param position Position of this unit.
   * @param imagePath Path to the image of the unit.
   */
  public Tank(Point2D position, String imagePath) {
    // The highest HP and lowest attack of the units shown, priced at 70.
    super(position, imagePath, BASE_HP, SPEED_VALUE, ATTACK_VALUE, PRICE);
  }

  public Tank(Unit unit) {
    super(unit);
  }

  @Override
  public String getName() {
    return "Tank";
  }
}
