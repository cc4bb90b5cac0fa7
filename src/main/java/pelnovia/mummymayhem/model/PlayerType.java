/*
 * Identifies the two sides, each with the image path that Player hands to its Castle.
 */
package pelnovia.mummymayhem.model;

public enum PlayerType {
    PLAYER_A("assets/pyramids/playerA_pyramid.png"),
    PLAYER_B("assets/pyramids/playerB_pyramid.png");

    private final String imagePath;

    PlayerType(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }
}
