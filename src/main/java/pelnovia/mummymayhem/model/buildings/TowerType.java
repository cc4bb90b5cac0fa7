package pelnovia.mummymayhem.model.buildings;

/**
 * This enum describes different tower types. <br>
 * Each tower type has a name, an image and a value symbolising the price
 * to buy the tower.
 * 
 */
public enum TowerType {
  /**
   * Arguments are in the order attack, hp, range, price, image path and upgrade type, matching the
   * constructor below.
   */
  GUARDIAN(5, 50, 3, 450, "assets/buildings/tower3.png", UpgradeType.RANGE),
  BLOCKADE(5, 100, 1, 480, "assets/buildings/tower1.png", UpgradeType.HP),
  DESTROYER(7, 70, 2, 500, "assets/buildings/tower2.png", UpgradeType.ATTACK);

  private final String imagePath;
  private final int attack;
  private final int hp;
  private final int range;
  private final int price;
  private final UpgradeType upgradeType;

  /**
   * The values stay fixed; each Tower copies them at creation, so changing a tower later does not
   * change its type.
   */
  TowerType(int attack, int hp, int range, int price, String imagePath, UpgradeType upgradeType) {
    this.attack = attack;
    this.hp = hp;
    this.range = range;
    this.price = price;
    this.imagePath = imagePath;
    this.upgradeType = upgradeType;
  }

  /**
   * Returns image path for the graphic of a tower.
   *
   * @return a string containing the image path for the tower's graphic.
   */
  public String getImagePath() {
    return imagePath;
  }

  /**
   * Retrieves the attack of a tower of a certain {@link TowerType}.
   * 
   * @return The attack value of the corresponding tower.
   */
  public int getAttack() {
    return attack;
  }

  /**
   * Retrieves the hp of a tower of a certain {@link TowerType}.
   * 
   * @return The hitpoints of the corresponding tower.
   */
  public int getHp() {
    return hp;
  }

  /**
   * Retrieves the range of a tower of a certain {@link TowerType}.
   * 
   * @return The range of the corresponding tower.
   */
  public int getRange() {
    return range;
  }

  /**
   * Retrieves the price of a tower of a certain {@link TowerType}.
   * 
   * @return The price of the corresponding tower.
   */
  public int getPrice() {
    return price;
  }

  /**
   * Retrieves the UpgradeType of a tower of a certain {@link TowerType}.
   * 
   * @return The UpgradeType of the corresponding tower.
   */
  public UpgradeType getUpgradeType() {
    return upgradeType;
  }
}
