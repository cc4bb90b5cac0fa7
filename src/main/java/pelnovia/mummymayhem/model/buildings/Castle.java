package pelnovia.mummymayhem.model.buildings;

import javafx.geometry.Point2D;

/**
 * The Castle class represents a player's castle within the game. It extends the
 * Building class and inherits its properties and behavior.
 * 
 */
public class Castle extends Building {

    /**
     * The initial HP of the castle
     */
    private final int initialHp;

    /**
     * Constructs a Castle object with the specified position and image path.
     *
     * @param position  the position of the castle.
     * @param imagePath the image path of the castle's graphic.
     */
    public Castle(Point2D position, String imagePath) {
        super(position, imagePath);
        this.hp = 100;
        // Copied after hp is set to 100, so it keeps that starting value while hp itself drops
        // with damage.
        this.initialHp = hp;
    }

    /**
     * Lets callers compare current hp against the starting 100, for example to show how damaged
     * the castle is.
     */
    public int getInitialHp() {
        return initialHp;
    }
}
