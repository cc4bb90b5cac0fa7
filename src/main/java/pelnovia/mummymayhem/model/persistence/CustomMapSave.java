package pelnovia.mummymayhem.model.persistence;

import pelnovia.mummymayhem.model.map.Field;
import pelnovia.mummymayhem.model.map.Map;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves information about a {@link pelnovia.mummymayhem.model.map.Map}.
 *
 * @see pelnovia.mummymayhem.model.map.Map
 */
public class CustomMapSave {
  private int width;
  private int height;
  private List<List<Field>> fields;

  /**
   * Leaves fields null until setFieldsEmpty or the other constructor fills them.
   */
  public CustomMapSave() {
  }

  /**
   * Constructor initializes instance variables.
   *
   * @param width Width of the map.
   * @param height Height of the map.
   * @param fields {@link Field}s of the map.
   */
  public CustomMapSave(int width, int height, List<List<Field>> fields) {
    this.width = width;
    this.height = height;
    // The list is stored as given, so later changes by the caller show up here.
    this.fields = fields;
  }

  // Getter methods
  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public List<List<Field>> getFields() {
    return fields;
  }

  /**
   * Resets all fields.
   */
  public void setFieldsEmpty() {
    // Width and height are zeroed too, so loops over getWidth and getHeight run zero times on an
    // empty save.
    this.fields = new ArrayList<>();
    this.height = 0;
    this.width = 0;
  }

  /**
   * Returns a string representation of the {@link #fields} variable.
   *
   * @return A string representation of the {@link #fields} variable.
   */
  @Override
  public String toString() {
    return Map.getString(fields);
  }
}
