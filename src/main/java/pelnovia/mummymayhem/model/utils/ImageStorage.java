/*
 * Loads each listed image asset once, when the class is first initialized, and serves them from a
 * fixed map keyed by their resource path. The static map is filled by calling
 * ResourceLoader.loadImage for each path, so all callers share the same Image objects rather than
 * loading files again. Callers look images up either by a path string or through a Sprite's image
 * path. Both lookups read the same map, and no method changes it. A path that is not listed yields
 * null from either lookup.
 */
package pelnovia.mummymayhem.model.utils;

import java.util.Map;

import javafx.scene.image.Image;

/**
 * Exposes only static members and keeps no per-instance state, so every lookup goes through the
 * class itself and sees the same preloaded images.
 */
public class ImageStorage {

  /**
   * Built with Map.ofEntries, so the map cannot change after class initialization. Building it
   * throws if two entries share a key or if any key or loaded image is null; that failure aborts
   * class initialization with ExceptionInInitializerError, and later uses of ImageStorage then
   * fail with NoClassDefFoundError. Each entry repeats its path as both key and loadImage
   * argument, and the two must match for a lookup by path to return that file. There are 79
   * entries: six building images, eight field tiles, two pyramids, three health bar images, and
   * twelve frames for each of five unit folders (four directions times frames 1 to 3). A new asset
   * needs its own entry here, or getImage returns null for it.
   */
  private static final Map<String, Image> storage = Map.ofEntries(
    Map.entry("assets/buildings/tower1.png", ResourceLoader.loadImage("assets/buildings/tower1.png")),
    Map.entry("assets/buildings/tower2.png", ResourceLoader.loadImage("assets/buildings/tower2.png")),
    Map.entry("assets/buildings/tower3.png", ResourceLoader.loadImage("assets/buildings/tower3.png")),
    Map.entry("assets/buildings/tower-projectile.png", ResourceLoader.loadImage("assets/buildings/tower-projectile.png")),
    Map.entry("assets/buildings/ruined-tower.png", ResourceLoader.loadImage("assets/buildings/ruined-tower.png")),
    Map.entry("assets/buildings/barrack.png", ResourceLoader.loadImage("assets/buildings/barrack.png")),
    Map.entry("assets/fields/openField.png", ResourceLoader.loadImage("assets/fields/openField.png")),
    Map.entry("assets/fields/duneField.png", ResourceLoader.loadImage("assets/fields/duneField.png")),
    Map.entry("assets/fields/cactusField.png", ResourceLoader.loadImage("assets/fields/cactusField.png")),
    Map.entry("assets/fields/cactusField2.png", ResourceLoader.loadImage("assets/fields/cactusField2.png")),
    Map.entry("assets/fields/stoneField.png", ResourceLoader.loadImage("assets/fields/stoneField.png")),
    Map.entry("assets/fields/stoneField2.png", ResourceLoader.loadImage("assets/fields/stoneField2.png")),
    Map.entry("assets/fields/treeField.png", ResourceLoader.loadImage("assets/fields/treeField.png")),
    Map.entry("assets/fields/treeField2.png", ResourceLoader.loadImage("assets/fields/treeField2.png")),
    Map.entry("assets/pyramids/playerA_pyramid.png", ResourceLoader.loadImage("assets/pyramids/playerA_pyramid.png")),
    Map.entry("assets/pyramids/playerB_pyramid.png", ResourceLoader.loadImage("assets/pyramids/playerB_pyramid.png")),
    Map.entry("assets/units/demolisher/down_1.png", ResourceLoader.loadImage("assets/units/demolisher/down_1.png")),
    Map.entry("assets/units/demolisher/down_2.png", ResourceLoader.loadImage("assets/units/demolisher/down_2.png")),
    Map.entry("assets/units/demolisher/down_3.png", ResourceLoader.loadImage("assets/units/demolisher/down_3.png")),
    Map.entry("assets/units/demolisher/left_1.png", ResourceLoader.loadImage("assets/units/demolisher/left_1.png")),
    Map.entry("assets/units/demolisher/left_2.png", ResourceLoader.loadImage("assets/units/demolisher/left_2.png")),
    Map.entry("assets/units/demolisher/left_3.png", ResourceLoader.loadImage("assets/units/demolisher/left_3.png")),
    Map.entry("assets/units/demolisher/right_1.png", ResourceLoader.loadImage("assets/units/demolisher/right_1.png")),
    Map.entry("assets/units/demolisher/right_2.png", ResourceLoader.loadImage("assets/units/demolisher/right_2.png")),
    Map.entry("assets/units/demolisher/right_3.png", ResourceLoader.loadImage("assets/units/demolisher/right_3.png")),
    Map.entry("assets/units/demolisher/up_1.png", ResourceLoader.loadImage("assets/units/demolisher/up_1.png")),
    Map.entry("assets/units/demolisher/up_2.png", ResourceLoader.loadImage("assets/units/demolisher/up_2.png")),
    Map.entry("assets/units/demolisher/up_3.png", ResourceLoader.loadImage("assets/units/demolisher/up_3.png")),
    Map.entry("assets/units/duneClimber/down_1.png", ResourceLoader.loadImage("assets/units/duneClimber/down_1.png")),
    Map.entry("assets/units/duneClimber/down_2.png", ResourceLoader.loadImage("assets/units/duneClimber/down_2.png")),
    Map.entry("assets/units/duneClimber/down_3.png", ResourceLoader.loadImage("assets/units/duneClimber/down_3.png")),
    Map.entry("assets/units/duneClimber/left_1.png", ResourceLoader.loadImage("assets/units/duneClimber/left_1.png")),
    Map.entry("assets/units/duneClimber/left_2.png", ResourceLoader.loadImage("assets/units/duneClimber/left_2.png")),
    Map.entry("assets/units/duneClimber/left_3.png", ResourceLoader.loadImage("assets/units/duneClimber/left_3.png")),
    Map.entry("assets/units/duneClimber/right_1.png", ResourceLoader.loadImage("assets/units/duneClimber/right_1.png")),
    Map.entry("assets/units/duneClimber/right_2.png", ResourceLoader.loadImage("assets/units/duneClimber/right_2.png")),
    Map.entry("assets/units/duneClimber/right_3.png", ResourceLoader.loadImage("assets/units/duneClimber/right_3.png")),
    Map.entry("assets/units/duneClimber/up_1.png", ResourceLoader.loadImage("assets/units/duneClimber/up_1.png")),
    Map.entry("assets/units/duneClimber/up_2.png", ResourceLoader.loadImage("assets/units/duneClimber/up_2.png")),
    Map.entry("assets/units/duneClimber/up_3.png", ResourceLoader.loadImage("assets/units/duneClimber/up_3.png")),
    Map.entry("assets/units/fighter/down_1.png", ResourceLoader.loadImage("assets/units/fighter/down_1.png")),
    Map.entry("assets/units/fighter/down_2.png", ResourceLoader.loadImage("assets/units/fighter/down_2.png")),
    Map.entry("assets/units/fighter/down_3.png", ResourceLoader.loadImage("assets/units/fighter/down_3.png")),
    Map.entry("assets/units/fighter/left_1.png", ResourceLoader.loadImage("assets/units/fighter/left_1.png")),
    Map.entry("assets/units/fighter/left_2.png", ResourceLoader.loadImage("assets/units/fighter/left_2.png")),
    Map.entry("assets/units/fighter/left_3.png", ResourceLoader.loadImage("assets/units/fighter/left_3.png")),
    Map.entry("assets/units/fighter/right_1.png", ResourceLoader.loadImage("assets/units/fighter/right_1.png")),
    Map.entry("assets/units/fighter/right_2.png", ResourceLoader.loadImage("assets/units/fighter/right_2.png")),
    Map.entry("assets/units/fighter/right_3.png", ResourceLoader.loadImage("assets/units/fighter/right_3.png")),
    Map.entry("assets/units/fighter/up_1.png", ResourceLoader.loadImage("assets/units/fighter/up_1.png")),
    Map.entry("assets/units/fighter/up_2.png", ResourceLoader.loadImage("assets/units/fighter/up_2.png")),
    Map.entry("assets/units/fighter/up_3.png", ResourceLoader.loadImage("assets/units/fighter/up_3.png")),
    Map.entry("assets/units/runner/down_1.png", ResourceLoader.loadImage("assets/units/runner/down_1.png")),
    Map.entry("assets/units/runner/down_2.png", ResourceLoader.loadImage("assets/units/runner/down_2.png")),
    Map.entry("assets/units/runner/down_3.png", ResourceLoader.loadImage("assets/units/runner/down_3.png")),
    Map.entry("assets/units/runner/left_1.png", ResourceLoader.loadImage("assets/units/runner/left_1.png")),
    Map.entry("assets/units/runner/left_2.png", ResourceLoader.loadImage("assets/units/runner/left_2.png")),
    Map.entry("assets/units/runner/left_3.png", ResourceLoader.loadImage("assets/units/runner/left_3.png")),
    Map.entry("assets/units/runner/right_1.png", ResourceLoader.loadImage("assets/units/runner/right_1.png")),
    Map.entry("assets/units/runner/right_2.png", ResourceLoader.loadImage("assets/units/runner/right_2.png")),
    Map.entry("assets/units/runner/right_3.png", ResourceLoader.loadImage("assets/units/runner/right_3.png")),
    Map.entry("assets/units/runner/up_1.png", ResourceLoader.loadImage("assets/units/runner/up_1.png")),
    Map.entry("assets/units/runner/up_2.png", ResourceLoader.loadImage("assets/units/runner/up_2.png")),
    Map.entry("assets/units/runner/up_3.png", ResourceLoader.loadImage("assets/units/runner/up_3.png")),
    Map.entry("assets/units/tank/down_1.png", ResourceLoader.loadImage("assets/units/tank/down_1.png")),
    Map.entry("assets/units/tank/down_2.png", ResourceLoader.loadImage("assets/units/tank/down_2.png")),
    Map.entry("assets/units/tank/down_3.png", ResourceLoader.loadImage("assets/units/tank/down_3.png")),
    Map.entry("assets/units/tank/left_1.png", ResourceLoader.loadImage("assets/units/tank/left_1.png")),
    Map.entry("assets/units/tank/left_2.png", ResourceLoader.loadImage("assets/units/tank/left_2.png")),
    Map.entry("assets/units/tank/left_3.png", ResourceLoader.loadImage("assets/units/tank/left_3.png")),
    Map.entry("assets/units/tank/right_1.png", ResourceLoader.loadImage("assets/units/tank/right_1.png")),
    Map.entry("assets/units/tank/right_2.png", ResourceLoader.loadImage("assets/units/tank/right_2.png")),
    Map.entry("assets/units/tank/right_3.png", ResourceLoader.loadImage("assets/units/tank/right_3.png")),
    Map.entry("assets/units/tank/up_1.png", ResourceLoader.loadImage("assets/units/tank/up_1.png")),
    Map.entry("assets/units/tank/up_2.png", ResourceLoader.loadImage("assets/units/tank/up_2.png")),
    Map.entry("assets/units/tank/up_3.png", ResourceLoader.loadImage("assets/units/tank/up_3.png")),
    Map.entry("assets/images/health-bar-bg.png", ResourceLoader.loadImage("assets/images/health-bar-bg.png")),
    Map.entry("assets/images/health-bar-playerA.png", ResourceLoader.loadImage("assets/images/health-bar-playerA.png")),
    Map.entry("assets/images/health-bar-playerB.png", ResourceLoader.loadImage("assets/images/health-bar-playerB.png"))
  );

  /**
   * Looks up the image for a sprite by the string its getImagePath returns, so that string must
   * equal one of the keys exactly, character for character. For example, a path of
   * "assets/units/tank/up_2.png" returns the image loaded for that file, while
   * "assets/units/tank/up_4.png" or the same path written with backslashes returns null, and the
   * caller receives that null unchanged.
   */
  public static Image getImage(Sprite sprite) {
    // A null sprite throws NullPointerException here before the map is read.
    return storage.get(sprite.getImagePath());
  }

  /**
   * Same lookup as the Sprite overload, but with the path given directly, e.g.
   * "assets/images/health-bar-bg.png". The string must be one of the keys above, relative and with
   * forward slashes as written there, or the result is null.
   */
  public static Image getImage(String path) {
    // Reads the shared map without copying, so repeated calls with the same path return the same
    // Image object.
    return storage.get(path);
  }
}
