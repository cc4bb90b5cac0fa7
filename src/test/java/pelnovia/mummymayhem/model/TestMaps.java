package pelnovia.mummymayhem.model;

import pelnovia.mummymayhem.model.map.Field;
import pelnovia.mummymayhem.model.map.FieldType;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Point2D;

/**
 * Fixed maps for the model tests, indexed fields[x][y] like the game's own.
 */
public class TestMaps {

    /**
     * Every field starts OPEN, and the outer list holds columns, so fields.get(x).get(y) is the
     * field at (x, y).
     */
    public static List<List<Field>> openFields(int width, int height) {
        List<List<Field>> fields = new ArrayList<>();
        for (int x = 0; x < width; x++) {
            List<Field> column = new ArrayList<>();
            for (int y = 0; y < height; y++) {
                column.add(new Field(new Point2D(x, y), FieldType.OPEN));
            }
            fields.add(column);
        }
        return fields;
    }

    /**
     * Turns column x into a wall of the given type, leaving a gap at gapRow (none for -1).
     */
    public static void wall(List<List<Field>> fields, int x, int gapRow, FieldType type) {
        for (Field field : fields.get(x)) {
            // Rows are never negative, so a gapRow of -1 walls the whole column.
            if (field.getPosition().getY() != gapRow) {
                field.setType(type);
            }
        }
    }
}
