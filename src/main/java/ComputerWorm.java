/**
 * The worm class used to control computer worms.
 */
public class ComputerWorm extends Worm {
    /**
     * The worm aims from a standing position.
     */
    private final int COMPUTER_STATE_STAND_ATTACK = 0;

    /**
     * The worm walks towards the enemy before aiming.
     */
    private final int COMPUTER_STATE_WALK_ATTACK = 1;

    /**
     * The worm walks away from the enemy before aiming.
     */
    private final int COMPUTER_STATE_FLEE_ATTACK = 3;

    /**
     * State for selecting an angle; not entered by this class.
     */
    private final int COMPUTER_STATE_SELECT_ANGLE = 4;

    /**
     * Adjusting the crosshair to an angle needed to blow up the target.
     */
    private final int COMPUTER_STATE_AIM = 5;

    /**
     * The worm charges the shot and fires once the target velocity is reached.
     */
    private final int COMPUTER_STATE_FIRE = 6;

    /**
     * The machine state visualizes the current state the computer is in. It
     * dictates what higher level commands the computer issues to press buttons
     * and move the worm.
     */
    private int computerState;

    /**
     * If the worm is in an aiming state (5) then this represents the target
     * angle for the crosshair.
     */
    private int computerTargetAngle;

    /**
     * If the worm is in a firing state (6) and the crosshair angle is selected
     * (5) then this represents the target velocity of the shot
     */
    private int computerTargetVelocity;

    /**
     * The time at which the worm was activated; the worm waits a while after
     * this before acting.
     */
    private long computerPauseTime;

    /**
     * The nearest enemy worm's direction (0 = left, 1 = right)
     */
    private int nearestEnemyDirection;

    /**
     * The horizontal distance in pixels between this worm and the nearest
     * enemy.
     */
    private int nearestEnemy;

    /**
     * The number of steps the computer still walks before deciding to aim.
     */
    private int walkLength;

    /**
     * Previous walk direction of computer worm
     */
    private int prevWalkDir;

    /**
     * Constructor
     * 
     * @param mirrored
     * @param teamIndex
     */
    public ComputerWorm(boolean mirrored, int teamIndex, final boolean freeAim) {
        super(mirrored, teamIndex, freeAim);
        computerState = -1;
        showArrow = false;
    }

    /**
     * Recalculates the target angle of the computer.
     */
    private void calcComputerAngle() {
        calcNearestEnemy();

        // pick a random angle within 20 degrees of 120 or 60, depending on
        // which side the nearest enemy is on
        if (nearestEnemyDirection == 0) {
            computerTargetAngle = 120 + Math.abs(random.nextInt()) % 40 - 20;
        } else {
            computerTargetAngle = 60 + Math.abs(random.nextInt()) % 40 - 20;
        }
    }

    /**
     * Ends turn.
     */
    public void endTurn() {
        super.endTurn();
        computerState = -1;
        setIdle();
    }

    /**
     * Iterates the trajectory of the weapon for a range of velocities and
     * keeps the one with the lowest result against the enemy team.
     */
    private void calcComputerVelocity() {
        int velocityScale = 128;
        int bestResult = 0x7fffffff;
        for (int velocity = 22; velocity < 100; velocity++) {
            int result = WeaponIterator.iterate(posX, posY,
                    Game.windFactor, velocity * velocityScale >> 8,
                    computerTargetAngle, game.teams[teamIndex ^ 1]);
            if (result < bestResult) {
                bestResult = result;
                computerTargetVelocity = velocity;
            }
        }
    }

    /**
     * Calculates the nearest enemy worm
     */
    public void calcNearestEnemy() {
        nearestEnemy = 200000;
        for (int i = 0; i < game.teams[teamIndex ^ 1].wormList.length; i++) {
            int deltaX = game.teams[teamIndex ^ 1].wormList[i].posX
                    - posX;
            if (Math.abs(deltaX) < nearestEnemy) {
                if (deltaX < 0) {
                    nearestEnemyDirection = 0;
                } else {
                    nearestEnemyDirection = 1;
                }
                nearestEnemy = Math.abs(deltaX);
            }
        }
    }

    /**
     * Determines if friendly worm too close
     * 
     * @return <code>true</code> if both worms of this team are alive and less
     *         than 25 pixels apart
     */
    private boolean friendlyWormTooClose() {
        if ((game.teams[teamIndex].wormList[0].isDead())
                || (game.teams[teamIndex].wormList[1].isDead())) {
            return false;
        }
        return Math.abs(game.teams[teamIndex].wormList[0].posX
                - game.teams[teamIndex].wormList[1].posX) < 25;
    }

    /**
     * Initializes worm.
     * 
     * @param game
     *            The Game object.
     * @param landscape
     *            The Landscape object.
     * @param weaponList
     *            The list of weapons the worm has (not used)
     */
    public void reset(Game game, Landscape landscape, int x, int[] weaponList) {
        super.spawn(game, landscape, x);
        computerState = -1;
    }

    /**
     * Activate the worm
     */
    public void startTurn() {
        super.startTurn();
        aiming = false;
        computerPauseTime = Worms.getTime();
        int i = Math.abs(random.nextInt()) % 3;
        calcNearestEnemy();
        walkLength = Math.abs(random.nextInt()) % 30 + 10;
        if (power > 30) {
            if (Math.abs(random.nextInt()) % 100 < 85) {
                computerState = COMPUTER_STATE_STAND_ATTACK;
                calcComputerAngle();
            } else {
                computerState = COMPUTER_STATE_WALK_ATTACK;
            }
        } else {
            computerState = COMPUTER_STATE_FLEE_ATTACK;
        }
        if (Math.abs(random.nextInt()) % 8 == 0) {
            computerState = COMPUTER_STATE_FLEE_ATTACK;
        } else if (Math.abs(random.nextInt()) % 8 == 0) {
            computerState = COMPUTER_STATE_WALK_ATTACK;
        }
        if (friendlyWormTooClose()) {
            if (Math.abs(random.nextInt()) % 4 == 0) {
                computerState = COMPUTER_STATE_WALK_ATTACK;
            } else {
                computerState = COMPUTER_STATE_FLEE_ATTACK;
            }
        }
    }

    private void aim() {
        computerState = COMPUTER_STATE_AIM;
        calcComputerAngle();
    }

    /**
     * Run frame and update component state
     * 
     * @return always <code>true</code>
     */
    public boolean update() {

        if (super.update()) {
            // if the worm is falling then the action
            // must be postponed
            if (falling) {
                return true;
            }
            // the computer waits a fixed 2 seconds after activation
            // before pressing any button
            if (Worms.getTime() - computerPauseTime > 2000L) {
                keyHeld = true;
                showHud = false;
                if (computerState == COMPUTER_STATE_STAND_ATTACK) {
                    aim();
                } else if (computerState == COMPUTER_STATE_WALK_ATTACK) {
                    int stepsLeft = --walkLength;
                    int lookAhead = 0;
                    if (state == stateWalkRight) {
                        lookAhead = 15;
                    } else {
                        lookAhead = -15;
                    }
                    if (stepsLeft <= 0 || blocked
                            || map.getLandHeight(posX + lookAhead) < 5) {
                        if (!friendlyWormTooClose()) {
                            aim();
                        } else {
                            computerState = COMPUTER_STATE_FLEE_ATTACK;
                        }
                    }
                    if (nearestEnemyDirection == 0) {
                        state = stateWalkLeft;
                    } else {
                        state = stateWalkRight;
                    }
                    prevWalkDir = state;
                } else if (computerState == COMPUTER_STATE_FLEE_ATTACK) {
                    int stepsLeft = --walkLength;
                    int lookAhead = 0;
                    if (state == stateWalkRight) {
                        lookAhead = 15;
                    } else {
                        lookAhead = -15;
                    }
                    if (stepsLeft <= 0 || blocked
                            || map.getLandHeight(posX + lookAhead) < 5) {
                        walkLength = 0;
                        aim();
                    }
                    if (nearestEnemyDirection == 0) {
                        state = stateWalkRight;
                    } else {
                        state = stateWalkLeft;
                    }
                    prevWalkDir = state;
                } else if (computerState == COMPUTER_STATE_AIM) {
                    if (Math.abs(angle - computerTargetAngle) < 4) {
                        aiming = false;
                        computerState = COMPUTER_STATE_FIRE;
                    } else if (angle < computerTargetAngle) {
                        aiming = true;
                        state = stateAngleUp;
                    } else {
                        aiming = true;
                        state = stateAngleDown;
                    }
                } else if (computerState == COMPUTER_STATE_FIRE) {
                    if (chargeStart == -1L) {
                        calcComputerVelocity();
                        chargeStart = Worms.getTime();
                        state = stateCharge;
                    }
                    if (state == stateCharge
                            && getChargePercent() >= computerTargetVelocity) {
                        fire();
                        if (weapon != Weapon.WEAPON_DYNAMITE) {
                            if (direction == 0) {
                                state = 0;
                            } else {
                                state = stateIdleRight;
                            }
                        } else {
                            walkLength = 60;
                            computerState = COMPUTER_STATE_FLEE_ATTACK;
                        }
                    }
                }

            }
        }

        return true;
    }

    public void onKeyPress(int keyValue) {
    }

    public void onKeyRelease(final int i) {
    }
}
