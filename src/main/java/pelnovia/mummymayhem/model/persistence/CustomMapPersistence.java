package pelnovia.mummymayhem.model.persistence;

import pelnovia.mummymayhem.model.map.Field;
import pelnovia.mummymayhem.model.map.FieldType;
import pelnovia.mummymayhem.model.utils.DialogDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

import javafx.geometry.Point2D;

/**
 * An implementation of the {@link GamePersistence} interface that manages the loading of and saving to disk of
 * custom {@link pelnovia.mummymayhem.model.map.Map}s.
 */
public class CustomMapPersistence implements GamePersistence {

  /**
   * Saves a map to a text file (.txt).
   *
   * @param path Path of the file to save to.
   * @param save {@link CustomMapSave} holding important information of the {@link pelnovia.mummymayhem.model.map.Map}.
   */
  @Override
  public void save(String path, CustomMapSave save) {
    try {
      File file = new File(path);
      FileWriter writer = new FileWriter(file, false);
      // The header is the width then the height, each followed by a space, and ends with its own
      // newline before any field rows.
      writer.write(save.getWidth() + " ");
      writer.write(save.getHeight() + " ");
      writer.write("\n");
      // One text line per column index i, holding height entries; load reads them back in the same
      // i-then-j order, so the two loops must stay in step.
      for (int i = 0; i < save.getWidth(); i++) {
        StringBuilder line = new StringBuilder();
        for (int j = 0; j < save.getHeight(); j++) {
          line.append(save.getFields().get(i).get(j).getType());
          line.append(" ");
        }
        writer.write(line + "\n");
      }
      // The writer is closed only on the success path; if a write throws, control jumps to the
      // dialog.
      writer.close();
    } catch (IOException e) {
      DialogDisplayer.displayErrorDialog("An I/O error occurs during saving.");
    }
  }

  /**
   * Loads a map from a text file (.txt).
   *
   * @param path Path of the file to load.
   * @return {@link CustomMapSave} holding important information of the {@link pelnovia.mummymayhem.model.map.Map}.
   */
  @Override
  public CustomMapSave load(String path) {
    CustomMapSave save = new CustomMapSave();
    // Scanner splits on any whitespace, so line breaks and the trailing spaces written by save
    // do not matter on load. It is closed on every way out of the try.
    try (Scanner sc = new Scanner(new File(path))) {

      List<List<Field>> fields = new ArrayList<>();
      int width = sc.nextInt();
      int height = sc.nextInt();
      FieldType type;
      Field field;
      for (int i = 0; i < width; i++) {
        List<Field> line = new ArrayList<>();
        for (int j = 0; j < height; j++) {
          // The token must match a FieldType constant name exactly; any other token throws
          // IllegalArgumentException, and running out of tokens throws NoSuchElementException.
          type = FieldType.valueOf(sc.next());
          field = new Field(new Point2D(i, j), type);
          line.add(field);
        }
        fields.add(line);
      }
      save = new CustomMapSave(width, height, fields);

    } catch (FileNotFoundException e) {
      DialogDisplayer.displayErrorDialog("File not found!");
      // On failure the returned save has width 0, height 0 and an empty field list rather than
      // null.
      save.setFieldsEmpty();
    } catch (NoSuchElementException | IllegalArgumentException e) {
      DialogDisplayer.displayErrorDialog("Bad file format!");
      save.setFieldsEmpty();
    }
    //load path in file-format WxH FieldType1 FieldType2... and return it
    return save;
  }
}
