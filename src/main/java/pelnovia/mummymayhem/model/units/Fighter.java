package pelnovia.mummymayhem.model.units;

import javafx.geometry.Point2D;

/**
 * Fighter unit is a type of unit with average damage and speed value.
 *
 * @see Unit
 */
public class Fighter extends Unit {
  private static final int BASE_HP = 50;
  private static final int ATTACK_VALUE = 7;
  private static final int SPEED_VALUE = 3;
  private static final int PRICE = 50;

  /**
   * Class constructor which calls the super - {@link Unit} class constructor.
   *
   * @param position Position of this unit.
   * @param imagePath Path to the image of the unit.
   */
  public Fighter(Point2D position, String imagePath) {
    // Same hp and speed as Runner's slower counterparts; it costs the same as Runner.
    super(position, imagePath, BASE_HP, SPEED_VALUE, ATTACK_VALUE, PRICE);
  }

  public Fighter(Unit unit) {
    super(unit);
  }

  @Override
  public String getName() {
    return "Fighter";
  }
}
