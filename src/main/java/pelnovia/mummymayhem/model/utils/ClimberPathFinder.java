package pelnovia.mummymayhem.model.utils;

import pelnovia.mummymayhem.model.map.Field;
import pelnovia.mummymayhem.model.map.FieldType;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Point2D;

/**
 * Pathfinder for units that can cross dunes. Only the set of free nodes changes; the breadth-first
 * search and path rebuilding come from PathFinder unchanged.
 */
public class ClimberPathFinder extends PathFinder {

    public ClimberPathFinder(int width, int height, Point2D start, Point2D destination, List<List<Field>> fields) {
        super(width, height, start, destination, fields);
    }

    /**
     * Creates a list of the free nodes. It only differs from PathFinder.setFreeNodes in that
     * DUNE fields are allowed to be traversed due to climbers.
     * 
     * @param fields The current arrangement of the field.
     */
    @Override
    protected void setFreeNodes(List<List<Field>> fields) {
        allNodes = new ArrayList<>();
        for (int i = 0; i < WIDTH; i++) {
            for (int j = 0; j < HEIGHT; j++) {
                // A DUNE field counts as free even when it is occupied. Otherwise the same rules
                // apply as in the base class: the destination is always kept, and any unoccupied
                // field is free.
                if (fields.get(i).get(j).getType() == FieldType.DUNE
                        || fields.get(i).get(j).getPosition().equals(DESTINATION)
                        || !fields.get(i).get(j).isOccupied()) {
                    allNodes.add(new Point2D(i, j));
                }
            }
        }
    }

}
