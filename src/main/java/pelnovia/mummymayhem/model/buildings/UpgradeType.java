package pelnovia.mummymayhem.model.buildings;

/***
 * Describes the three different types towers can be upgraded in.
 * 
 */
public enum UpgradeType {
  /**
   * Tower.upgrade uses these three values in its switch; a new constant would fall into its empty
   * default and upgrade nothing.
   */
  RANGE, HP, ATTACK
}
