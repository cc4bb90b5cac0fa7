/*
 * Checks that PhaseType's sequence after reset runs B build, attack, B build, A build, attack, A
 * build, so the building order flips every round, and that reset starts it over.
 */
package pelnovia.mummymayhem.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static pelnovia.mummymayhem.model.PhaseType.ATTACK;
import static pelnovia.mummymayhem.model.PhaseType.PLAYER_A_BUILD;
import static pelnovia.mummymayhem.model.PhaseType.PLAYER_B_BUILD;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PhaseTypeTest {

    @Test
    void buildOrderAlternatesEveryRound() {
        // reset comes first because the phase state lives in static methods and is shared by every
        // caller.
        PhaseType.reset();
        List<PhaseType> phases = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            phases.add(PhaseType.nextPhase());
        }
        assertEquals(List.of(PLAYER_B_BUILD, ATTACK, PLAYER_B_BUILD, PLAYER_A_BUILD, ATTACK, PLAYER_A_BUILD), phases);

        PhaseType.reset();
        assertEquals(PLAYER_B_BUILD, PhaseType.nextPhase());
    }
}
