package pelnovia.mummymayhem.model.map;

import pelnovia.mummymayhem.model.buildings.Building;
import pelnovia.mummymayhem.model.buildings.Tower;
import pelnovia.mummymayhem.model.utils.Sprite;

import javafx.geometry.Point2D;

/**
 * This is a singular field of play in the game. Each field is represented as a
 * square of the following {@link Map}.
 * 
 */
public class Field extends Sprite {

  /**
   * The type of the field.
   */
  FieldType type;

  /**
   * The tower placed in the field.
   */
  Tower tower;

  /**
   * The building placed in the field.
   */
  Building building;

  /**
   * Constructor for the Field class.
   * 
   * @param position A {@link Point2D} object containing a position within the
   *                 field of play.
   * @param type     This parameter defines the field as one of the available
   *                 {@link FieldType}.
   */
  public Field(Point2D position, FieldType type) {
    // The tile image comes from the field type; setType replaces it so the picture and the type
    // stay in step.
    super(position, type.getImagePath());
    this.type = type;
    this.tower = null;
    this.building = null;
  }

  /**
   * Retrieves the type of a field.
   * 
   * @return The type of the field.
   */
  public FieldType getType() {
    return type;
  }

  /**
   * Sets the type of a field.
   * 
   * @param type The type of field.
   */
  public void setType(FieldType type) {
    // A new type also replaces the image path, so the tile redraws as the new terrain.
    this.type = type;
    this.imagePath = type.getImagePath();
  }

  /**
   * Retrieves the tower located on a field.
   * 
   * @return The tower located on the field.
   */
  public Tower getTower() {
    return tower;
  }

  /**
   * Retrieves the building located on a field.
   * 
   * @return The building located on the field.
   */
  public Building getBuilding() {
    return building;
  }

  /**
   * Adds a tower to a field.
   * 
   * @param tower The tower to add.
   */
  public void addTower(Tower tower) {
    // Replaces any tower already here without checking; the caller must check isOccupied first.
    this.tower = tower;
  }

  /**
   * Removes a tower from a field by setting it to null.
   */
  public void removeTower() {
    this.tower = null;
  }

  /**
   * Adds a building to a field.
   * 
   * @param building The building to add.
   */
  public void addBuilding(Building building) {
    this.building = building;
  }

  /**
   * Checks whether the field is not open or a tower or a building has been
   * placed on it.
   * 
   * @return True if the field is not open or occupied by a tower or building,
   *         false if not.
   */
  public boolean isOccupied() {
    // Any non-OPEN terrain counts as occupied, so obstacles block placing in the same way as
    // towers and buildings.
    return this.type != FieldType.OPEN || tower != null || building != null;
  }

  /**
   * Checks whether a tower has been placed on the field.
   * 
   * @return True if the field is occupied by a tower , false if not.
   */
  public boolean hasTower() {
    return tower != null;
  }

  /**
   * Checks whether a building has been placed on the field.
   * 
   * @return True if the field is occupied by a building , false if not.
   */
  public boolean hasBuilding() {
    return building != null;
  }
}
