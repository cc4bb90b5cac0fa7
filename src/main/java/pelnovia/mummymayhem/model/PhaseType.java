/*
 * Lists the three phases of a round and cycles through them with static state shared by the whole
 * program, so reset must be called when a game starts.
 */
package pelnovia.mummymayhem.model;

public enum PhaseType {
    PLAYER_A_BUILD, PLAYER_B_BUILD, ATTACK;

    private static int playerPriority;
    private static int roundState;

    static {
        playerPriority = 0;
        roundState = 0;
    }

    /**
     * Moves roundState through 0, 1, 2, 0 and flips priority on entering ATTACK, so the second
     * builder goes first next round. From reset, calls yield B_BUILD, ATTACK, B_BUILD, A_BUILD,
     * ATTACK, A_BUILD.
     */
    public static PhaseType nextPhase() {
        roundState = (roundState + 1) % PhaseType.values().length;

        if (roundState == 2) {
            changePlayerPriority();
        }

        int nextIndex;

        switch (roundState) {
            case 0:
                nextIndex = playerPriority;
                break;
            case 1:
                nextIndex = (playerPriority == 0) ? 1 : 0;
                break;
            default:
                nextIndex = roundState;
                break;
        }

        return PhaseType.values()[nextIndex];
    }

    public static void reset() {
        playerPriority = 0;
        roundState = 0;
    }

    private static void changePlayerPriority() {
        playerPriority = (playerPriority == 0) ? 1 : 0;
    }
}
