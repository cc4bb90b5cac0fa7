package pelnovia.mummymayhem.model.map;

/**
 * The enum describes different field types that populate the {@link Map} of
 * play.
 * Each field type is represented by a different tile image..
 * 
 */
public enum FieldType {
  /**
   * OPEN must stay first: Map.generateFields picks obstacles only from index 1 up, so every other
   * constant is treated as an obstacle.
   */
  OPEN("assets/fields/openField.png"),
  DUNE("assets/fields/duneField.png"),
  CACTUS("assets/fields/cactusField.png"),
  CACTUS_2("assets/fields/cactusField2.png"),
  STONE("assets/fields/stoneField.png"),
  STONE_2("assets/fields/stoneField2.png"),
  TREE("assets/fields/treeField.png"),
  TREE_2("assets/fields/treeField2.png");

  private final String imagePath;

  FieldType(String imagePath) {
    this.imagePath = imagePath;
  }

  /**
   * This is a getter method for the path to the graphic of a field.
   * 
   * @return The path to the image of the field type.
   */
  public String getImagePath() {
    return imagePath;
  }
}
