package pelnovia.mummymayhem.model.utils;

/**
 * Enumeration of types of SFXs.
 * Used for retrieving the {@code AudioClip} from the {@code SFXStorage} with advantage
 * of type-safety.
 */
public enum SFXType {
    /**
     * Every constant needs a matching entry in SFXStorage, or getSFX returns null for it.
     */
    BUTTON_CLICK,
    GAME_END_VICTORY,
    GAME_END_DRAW,
    BATTLE_PHASE_START,
    BATTLE_PHASE_END,
    TOWER_ATTACK,
    TOWER_PLACEMENT,
    TOWER_UPGRADE,
    TOWER_DEMOLISH,
    TOWER_DESTROY,
    UNIT_ATTACK,
    UNIT_DEATH,
    UNIT_DEATH_RARE,
    UNIT_BUY,
    UNIT_SELL,
    UNIT_VOICE
}
