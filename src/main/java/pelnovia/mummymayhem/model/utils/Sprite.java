package pelnovia.mummymayhem.model.utils;

import javafx.geometry.Point2D;

/**
 * Anything drawn on the map: a position in map cells and the path of its image.
 */
public class Sprite {
    /**
     * In map cells. Point2D is immutable, so a move replaces the point through setPosition.
     */
    protected Point2D position;
    protected String imagePath;

    public Sprite(Point2D position, String imagePath) {
        this.position = position;
        this.imagePath = imagePath;
    }

    public Point2D getPosition() {
        return position;
    }

    public void setPosition(Point2D position) {
        this.position = position;
    }

    public String getImagePath() {
        return imagePath;
    }
}
