package pelnovia.mummymayhem.model.utils;

import java.util.Map;

import javafx.scene.media.AudioClip;

public class SFXStorage {
    /**
     * A map that stores a set of SFX, that can be accessed using their {@code SFXType}.
     */
    private static final Map<SFXType, AudioClip> sfxStorage = Map.ofEntries(
            Map.entry(SFXType.BUTTON_CLICK, ResourceLoader.loadSFX("sfx/button_click.wav")),
            Map.entry(SFXType.GAME_END_VICTORY, ResourceLoader.loadSFX("sfx/game/victory.wav")),
            Map.entry(SFXType.GAME_END_DRAW, ResourceLoader.loadSFX("sfx/game/draw.wav")),
            Map.entry(SFXType.BATTLE_PHASE_START, ResourceLoader.loadSFX("sfx/game/battle_start.wav")),
            Map.entry(SFXType.BATTLE_PHASE_END, ResourceLoader.loadSFX("sfx/game/battle_end.wav")),
            Map.entry(SFXType.TOWER_ATTACK, ResourceLoader.loadSFX("sfx/tower/attack.wav")),
            Map.entry(SFXType.TOWER_PLACEMENT, ResourceLoader.loadSFX("sfx/tower/placement.wav")),
            Map.entry(SFXType.TOWER_UPGRADE, ResourceLoader.loadSFX("sfx/tower/upgrade.wav")),
            Map.entry(SFXType.TOWER_DEMOLISH, ResourceLoader.loadSFX("sfx/tower/demolish.wav")),
            Map.entry(SFXType.TOWER_DESTROY, ResourceLoader.loadSFX("sfx/tower/destroy.wav")),
            Map.entry(SFXType.UNIT_BUY, ResourceLoader.loadSFX("sfx/unit/buy.wav")),
            Map.entry(SFXType.UNIT_SELL, ResourceLoader.loadSFX("sfx/unit/sell.wav")),
            Map.entry(SFXType.UNIT_DEATH, ResourceLoader.loadSFX("sfx/unit/death.wav")),
            Map.entry(SFXType.UNIT_DEATH_RARE, ResourceLoader.loadSFX("sfx/unit/wilhelm.wav")),
            Map.entry(SFXType.UNIT_ATTACK, ResourceLoader.loadSFX("sfx/unit/attack.wav")),
            Map.entry(SFXType.UNIT_VOICE, ResourceLoader.loadSFX("sfx/unit/bruh.wav"))
    );

    /**
     * Retrieves an Sound Effect based on their {@code SFXType}.
     *
     * @param type {@code SFXType} of effect to retrieve.
     * @return An {@code AudioClip} containing the requested audio effect.
     */
    public static AudioClip getSFX(SFXType type) {
        // This returns null for any type that has no entry in the map.
        return sfxStorage.get(type);
    }
}
