/*
 * Drives the game each animation frame. It moves and animates both players' units along their
 * paths, and lets units that reach their destination strike it. It lets towers pick targets, fly
 * projectiles, deal damage and award gold. Each frame updates units first, then towers, then asks
 * the view controller to redraw, and it starts the next round once both players are out of units.
 * Timestamps stored on each unit and tower make movement scale with elapsed nanoseconds rather
 * than with frame count, while a shared priority threshold releases units gradually.
 */
package pelnovia.mummymayhem;

import pelnovia.mummymayhem.model.GameModel;
import pelnovia.mummymayhem.model.Player;
import pelnovia.mummymayhem.model.buildings.Tower;
import pelnovia.mummymayhem.model.units.Unit;
import pelnovia.mummymayhem.model.utils.SFXStorage;
import pelnovia.mummymayhem.model.utils.SFXType;

import java.util.Random;

import javafx.animation.AnimationTimer;

public class GameLoop extends AnimationTimer {
    /**
     * Both step intervals are derived from this rate: 1_000_000_000 / 144 gives 6,944,444 ns after
     * integer division.
     */
    private static final long TARGET_FRAMERATE = 144; //fps
    private static final long MOVEMENT_UPDATE_TIME = 1_000_000_000 / TARGET_FRAMERATE;
    /**
     * Base interval of 333,333,333 ns between animation phases, which updateUnits shortens by
     * dividing it by the unit's speed.
     */
    private static final long ANIMATION_UPDATE_TIME = 1_000_000_000 / 3;
    private static final long PRIORITY_THRESHOLD_UPDATE_TIME = 1_500_000_000;   //1.5 sec

    /**
     * Multiplied by unit speed and elapsed time in moveUnit, so a unit of speed 1 covers 0.3 map
     * units per second.
     */
    private static final double MOVEMENT_DISTANCE_PER_SECOND = 0.3;

    private static final long PROJECTILE_UPDATE_TIME = 1_000_000_000 / TARGET_FRAMERATE;
    private static final double PROJECTILE_SPEED = 10;

    GameModel model;
    GameViewController gameViewController;
    /**
     * Units move only while their priority is below this value; it rises by one every 1.5 s and is
     * reset to 0 when a round ends.
     */
    private int priorityThreshold = 0;
    private long lastPriorityThresholdUpdate = 0;


    public GameLoop(GameModel model, GameViewController gameViewController) {
        this.model = model;
        this.gameViewController = gameViewController;
    }

    @Override
    public void handle(long now) {
        updateUnits(model.getPlayerA(), now);
        updateUnits(model.getPlayerB(), now);

        updateTower(model.getPlayerA(), now);
        updateTower(model.getPlayerB(), now);

        gameViewController.drawGraphics();

        //end of round check
        if (model.getPlayerA().getUnits().size() == 0 && model.getPlayerB().getUnits().size() == 0) {
            gameViewController.nextButtonClicked();
            // Resetting here means the next round's units are again released from the lowest
            // priority upward.
            priorityThreshold=0;
        }
    }

    private void moveUnit(Unit unit, long now) {
        // The now passed here is the time elapsed since the unit last moved, not a timestamp.
        // Dividing it by the step interval counts the nominal steps it covers, so 13,888,888 ns
        // gives 2 and the unit moves twice one step's distance.
        double movementCorrection = (double)now / MOVEMENT_UPDATE_TIME;
        double movementUpdateTimeSeconds = (double)MOVEMENT_UPDATE_TIME / 1_000_000_000;
        double distance = MOVEMENT_DISTANCE_PER_SECOND * movementUpdateTimeSeconds * unit.getSpeed();


        switch (unit.getFacing()) {
            case UP -> unit.moveY(movementCorrection * (-distance));
            case DOWN -> unit.moveY(movementCorrection * distance);
            case RIGHT -> unit.moveX(movementCorrection * distance);
            case LEFT -> unit.moveX(movementCorrection * (-distance));
            default -> {}
        }
        // Runs once per movement step, so the one-in-10,000 voice chance grows with how often
        // units are stepped.
        playUnitVoiceSFX();

    }

    private void updateUnits(Player player, long now) {
        for (Unit unit : player.getUnits()) {
            // Checked inside the unit loop, so the threshold advances only while this player has
            // units.
            if (now - lastPriorityThresholdUpdate >= PRIORITY_THRESHOLD_UPDATE_TIME) {
                lastPriorityThresholdUpdate = now;
                priorityThreshold++;
            }

            // For example, a unit with priority 2 stays put until the threshold reaches 3.
            if (unit.getPriority() < priorityThreshold) {

                if (now - unit.getLastMovementUpdate() >= MOVEMENT_UPDATE_TIME) {

                    // Resetting the timestamp makes the elapsed time passed to moveUnit below
                    // count from this frame.
                    if(unit.getFacing() == null) {
                        unit.setLastMovementUpdate(now);
                    }

                    if (unit.getPath().size() >= 1) {
                        unit.checkNextField();
                    } else {
                        if (unit.isDestinationReached()) {

                            if (unit.getDestination().hasTower()) {
                                // Comparing the demolition state before and after the hit plays
                                // the destroy sound only on the hit that demolishes the tower.
                                boolean previousDemolitionState = unit.getDestination().getTower().isDemolished();
                                unit.attack(unit.getDestination().getTower());

                                if (!previousDemolitionState && unit.getDestination().getTower().isDemolished()) {
                                    SFXStorage.getSFX(SFXType.TOWER_DESTROY).play();
                                }
                            } else if (unit.getDestination().hasBuilding()) unit.attack(unit.getDestination().getBuilding());

                            SFXStorage.getSFX(SFXType.UNIT_ATTACK).play();

                            // The unit is used up by its strike. The loop stops right after
                            // removing it, so the list is not iterated further after it changed,
                            // and this player's remaining units wait until the next frame.
                            player.getUnits().remove(unit);
                            break;
                        }
                    }
                    moveUnit(unit, now - unit.getLastMovementUpdate());
                    unit.setLastMovementUpdate(now);
                }

                // Faster units change animation phase more often; speed 2 gives about 167 ms per
                // phase.
                if (now - unit.getLastAnimationUpdate() >= ANIMATION_UPDATE_TIME / unit.getSpeed()) {
                    unit.nextAnimationPhase();
                    unit.setLastAnimationUpdate(now);
                }
            }
        }
    }

    private void moveProjectile(Tower tower, Unit unit, long now){
        if(tower.isDemolished()){
            return;
        }
            // The angle points from the unit toward the projectile, so subtracting the move below
            // carries the projectile toward the unit.
            double deltaX = tower.getProjectilePosition().getX() - unit.getPosition().getX();
            double deltaY = tower.getProjectilePosition().getY() - unit.getPosition().getY();
            double angle = Math.atan2(deltaY, deltaX);

            // Uses the same elapsed-time scaling as moveUnit: at 10 units per second, 13,888,888
            // ns elapsed moves the projectile about 0.139 units.
            double movementCorrection = (double) now / PROJECTILE_UPDATE_TIME;
            double projectileUpdateTimeSeconds = (double) PROJECTILE_UPDATE_TIME / 1_000_000_000;
            double distance = PROJECTILE_SPEED * projectileUpdateTimeSeconds;

            double xMove = movementCorrection * distance * Math.cos(angle);
            double yMove = movementCorrection * distance * Math.sin(angle);

            tower.setProjectilePosition(tower.getProjectilePosition().subtract(xMove, yMove));

                // A hit counts once the projectile is at least as far from the tower as the unit
                // is.
                if (tower.getPosition().distance(unit.getPosition()) <= tower.getPosition().distance(tower.getProjectilePosition())) {
                    tower.attack(unit);
                }
            }

    private void updateTower(Player player, long now) {
        for (Tower tower : player.getTowers()) {
            // Computed once before any change, so the same value decides both the projectile move
            // and the timestamp update at the end of the loop.
            boolean projectileStepDue = now - tower.getLastProjectileUpdate() >= PROJECTILE_UPDATE_TIME;
            if (tower.getAttackCooldown() == 0 && !tower.isDemolished()) {
                Player targetPlayer;
                if (player == model.getPlayerA()) {
                    targetPlayer = model.getPlayerB();
                } else targetPlayer = model.getPlayerA();

                tower.targetUnit(targetPlayer.getUnits());

                if (tower.getTarget() != null) {
                    // A projectile still sitting at the tower marks a new shot, so the attack
                    // sound plays once per shot.
                    if (tower.getProjectilePosition().equals(tower.getPosition())){
                        SFXStorage.getSFX(SFXType.TOWER_ATTACK).play();
                    }
                        if (projectileStepDue) {
                            moveProjectile(tower, tower.getTarget(), now - tower.getLastProjectileUpdate());
                        }

                    // Kept at now while firing, so the cooldown countdown in the else branch
                    // measures time from the last firing frame.
                    tower.setLastCooldownUpdate(now);

                    if (tower.getTarget() != null && tower.getTarget().getHp() == 0) {
                        targetPlayer.getUnits().remove(tower.getTarget());

                        // Units with no distance left to their destination give no gold and play
                        // no death sound.
                        if(tower.getTarget().getDistanceFromDestination() > 0){
                            player.addGold(tower.getTarget());
                            gameViewController.updateGoldLabels();

                            if(rareDeathSFX()){
                                SFXStorage.getSFX(SFXType.UNIT_DEATH_RARE).play();
                            } else SFXStorage.getSFX(SFXType.UNIT_DEATH).play();
                        }
                    }
                }
            }
            else {
                tower.lowerAttackCooldown(now - tower.getLastCooldownUpdate());
                tower.setLastCooldownUpdate(now);
            }

            // Set once a projectile step is due, so frames closer together than that step add up
            // to it instead of being lost.
            if (projectileStepDue) {
                tower.setLastProjectileUpdate(now);
            }
        }
    }


    private boolean rareDeathSFX(){
        Random random = new Random();

        // True for 2 of the 100 possible values, about a 2% chance.
        return random.nextInt(100) < 2;
    }

    private void playUnitVoiceSFX(){
        Random random = new Random();

        if(random.nextInt(10000) == 0) {
            SFXStorage.getSFX(SFXType.UNIT_VOICE).play();
        }
    }
}
