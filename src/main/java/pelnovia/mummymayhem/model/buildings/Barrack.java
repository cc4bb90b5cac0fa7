package pelnovia.mummymayhem.model.buildings;

import javafx.geometry.Point2D;

/**
 * This class defines a Barrack that units can spawn in.
 * 
 */
public class Barrack extends Building {
  /**
   * The file path to the graphic of the barrack.
   */
  private static final String imagePath = "assets/buildings/barrack.png";

  /**
   * The price of the barrack.
   */
  private static final int PRICE = 100;

  /**
   * Constructor for the barrack class.
   * 
   * @param position A {@link Point2D} object containing a position within the
   *                 field of play.
   */
  public Barrack(Point2D position) {
    super(position, imagePath);
    // Set after the super call, so it replaces whatever hp the Building constructor gave; a new
    // barrack starts with 50 hp.
    this.hp = 50;
  }

  /**
   * Static, so the cost can be read before any barrack exists, for example to check a player's
   * gold before placing one.
   */
  public static int getPrice() {
    return PRICE;
  }
}
