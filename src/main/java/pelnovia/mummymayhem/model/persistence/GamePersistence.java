package pelnovia.mummymayhem.model.persistence;

/**
 * Interface for loading and saving of a game-persistence.
 */
public interface GamePersistence {

  /**
   * Fill this method in if you want to save your current game-progress.
   *
   * @param filename Name of the file.
   * @param save {@link CustomMapSave} holding important information of the current game.
   */
  void save(String filename, CustomMapSave save);

  /**
   * Fill this method in if you want to load a previous game-progress.
   *
   * @param filename Name of the file.
   * @return {@link CustomMapSave} holding important information of the current game.
   */
  CustomMapSave load(String filename);
}
