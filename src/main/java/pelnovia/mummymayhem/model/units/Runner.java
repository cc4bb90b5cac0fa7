package pelnovia.mummymayhem.model.units;

import javafx.geometry.Point2D;

/**
 * Runner differs from the archetype by having higher speed and less HP.
 * This makes the runner able to catch up with its archetype Fighter.
 *
 * @see Unit
 */
public class Runner extends Unit {
  private static final int BASE_HP = 30;
  private static final int ATTACK_VALUE = 5;
  /**
   * A speed of 5 against 3 for Fighter, traded for 30 HP instead of 50.
   */
  private static final int SPEED_VALUE = 5;
  private static final int PRICE = 50;

  /**
   * Class constructor which calls the super - {@link Unit} class constructor.
   *
   * @param position Position of this unit.
   * @param imagePath Path to the image of the unit.
   */
  public Runner(Point2D position, String imagePath) {
    super(position, imagePath, BASE_HP, SPEED_VALUE, ATTACK_VALUE, PRICE);
  }

  public Runner(Unit unit) {
    super(unit);
  }

  @Override
  public String getName() {
    return "Runner";
  }
}
