package pelnovia.mummymayhem.model.utils;

import pelnovia.mummymayhem.MainWindow;

import javafx.scene.image.Image;
import javafx.scene.media.AudioClip;
import javafx.scene.media.Media;

/**
 * All paths are resolved against the classpath relative to MainWindow's class. A missing resource
 * makes getResource return null, and the toString call then throws.
 */
public class ResourceLoader {
    /**
     * Loads an image from the specified file path.
     *
     * @param filePath The path to the image file.
     * @return A new {@code Image} object representing the loaded image.
     */
    public static Image loadImage(String filePath) {
        // A relative path is looked up next to MainWindow's package, and a leading slash looks it
        // up from the classpath root.
        return new Image(MainWindow.class.getResource(filePath).toString());
    }

    /**
     * Loads an audio file from the specified file path.
     *
     * @param filePath The path to the audio file.
     * @return A new {@code Media} object representing the loaded audio file.
     */
    public static Media loadMusic(String filePath) {
        return new Media(MainWindow.class.getResource(filePath).toString());
    }

    /**
     * Loads a sound effect from the specified file path.
     *
     * @param filePath The path to the sound effect file.
     * @return A new {@code AudioClip} object representing the loaded sound effect.
     */
    public static AudioClip loadSFX(String filePath) {
        return new AudioClip(MainWindow.class.getResource(filePath).toString());
    }
}
