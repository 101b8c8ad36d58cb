/**
 * Drives a computer-controlled worm by overriding Worm's turn hooks and update, and by ignoring
 * key input. startTurn picks a mode from obstacle probes and random draws. Once two seconds have
 * passed, each update steps a small state machine: walk toward or away from the enemy nearest by
 * column, turn the aim to a random angle on that enemy's side, search charges with WeaponIterator,
 * and fire when the charge timer reaches the best one. The AI only writes the inherited state
 * field, and Worm.update acts on it during the next tick. endTurn resets the mode so nothing
 * happens between turns.
 */
public class AiWorm extends Worm
{
    public int reserved;
    /**
     * 0 when the nearest enemy is to the left; 1 when it is to the right or in the same column.
     */
    public int targetDir;
    /**
     * Horizontal distance to that enemy; it stays 200000 if the enemy team has no worms.
     */
    public int targetDistance;
    /**
     * -1 idle between turns, 0 aim at once, 1 walk toward the target, 3 walk away from it, 5 turn
     * the aim, 6 charge and fire; update acts on no other value.
     */
    public int aiMode;
    public long lastDecisionTime;
    public final int stateIdleRight = 1;
    public final int stateWalkRight = 3;
    public final int stateAngleUp = 4;
    public final int stateAngleDown = 5;
    public final int stateCharge = 6;
    public int lastState;
    /**
     * Walk ticks left in mode 1 or 3; running out switches to aiming.
     */
    public int moveSteps;
    public int moveRange;
    /**
     * Angle in degrees that mode 5 turns toward, set by pickAimAngle.
     */
    public int aimTarget;
    public int bestCharge;

    public AiWorm(final boolean mirrored, final int teamIndex, final boolean freeAim)
    {
        super(mirrored, teamIndex, freeAim);
        // Nothing happens in update until startTurn sets a mode.
        this.aiMode = -1;
        // Distance in pixels that startTurn probes on each side for obstacles.
        this.moveRange = 25;
        // The bobbing turn arrow is never drawn for this worm.
        super.showArrow = false;
    }

    private void pickAimAngle()
    {
        // Refreshes targetDir so the aim lands on the enemy's side even after walking.
        this.findNearestEnemy();
        if (this.targetDir == 0)
        {
            // Up and to the left: 135 less the draw modulo 30 gives 106 to 135 degrees, or 143 for
            // a draw of Integer.MIN_VALUE, which stays negative under Math.abs.
            this.aimTarget = 135 - Math.abs(this.random.nextInt()) % 30;
        }
        else
        {
            // Up and to the right: 46 to 75 degrees, the same 30-degree spread on the other side
            // of vertical.
            this.aimTarget = 75 - Math.abs(this.random.nextInt()) % 30;
        }
    }

    public void endTurn()
    {
        super.endTurn();
        // -1 stops update's state machine until the next startTurn, and setIdle clears any walk or
        // aim state left over.
        this.aiMode = -1;
        super.setIdle();
    }

    /**
     * bestCharge ends up holding a charge percent. Each candidate from 22 to 99 is halved (charge *
     * 128 >> 8) to the power fire would launch with, so 60 tries power 30. The smallest estimated
     * miss wins, and ties keep the lowest.
     */
    private void findBestCharge()
    {
        final int scale = 128;
        // If every estimate is Integer.MAX_VALUE, bestCharge keeps its earlier value (0 before the
        // first search), and mode 6 then fires at once.
        int bestMiss = Integer.MAX_VALUE;
        for (int charge = 22; charge < 100; ++charge)
        {
            final int power = charge * scale >> 8;
            // The estimate uses aimTarget rather than the current angle, and mode 5 only brings
            // the angle to within 3 degrees of it. teamIndex ^ 1 makes teams 0 and 1 each other's
            // enemy.
            final int miss = WeaponIterator.iterate(super.posX, super.posY, Game.windFactor, power, this.aimTarget, super.game.teams[super.teamIndex ^ 0x1]);
            if (miss < bestMiss)
            {
                bestMiss = miss;
                this.bestCharge = charge;
            }
        }
    }

    public void findNearestEnemy()
    {
        // Starts far beyond the 300-pixel map width so the first worm always wins. Only a strictly
        // smaller distance replaces it, so ties keep the earlier worm. Example: at x 120 with
        // enemies at 40 and 260, the offsets are -80 and 140, giving targetDir 0 and distance 80.
        this.targetDistance = 200000;
        for (int i = 0; i < super.game.teams[super.teamIndex ^ 0x1].wormList.length; ++i)
        {
            final int dist = super.game.teams[super.teamIndex ^ 0x1].wormList[i].posX - super.posX;
            final boolean closer = Math.abs(dist) < this.targetDistance;
            if (closer)
            {
                if (dist < 0)
                {
                    this.targetDir = 0;
                }
                else
                {
                    this.targetDir = 1;
                }
                this.targetDistance = Math.abs(dist);
            }
        }
    }

    private boolean isTeamClumped()
    {
        boolean clumped = false;
        // Reads own-team worms 0 and 1, so the team needs at least two. The result is true when
        // both are alive and less than 50 pixels apart.
        if (!super.game.teams[super.teamIndex].wormList[0].isDead() && !super.game.teams[super.teamIndex].wormList[1].isDead())
        {
            final int dist = Math.abs(super.game.teams[super.teamIndex].wormList[0].posX - super.game.teams[super.teamIndex].wormList[1].posX);
            if (dist < 50)
            {
                clumped = true;
            }
        }
        return clumped;
    }

    public void initAi(final Game game, final Landscape terrain, final int x, final int[] values)
    {
        super.spawn(game, terrain, x);
        this.aiMode = -1;
    }

    public void startTurn()
    {
        // Worm.startTurn resets chargeStart to -1, and mode 6 relies on that to run its charge
        // search once per turn.
        super.startTurn();
        super.aiming = false;
        // update waits 2 seconds from this time before acting.
        this.lastDecisionTime = Worms.getTime();
        Math.abs(this.random.nextInt());
        this.findNearestEnemy();
        // Walk budget in ticks: 15 to 29, or 7 for a draw of Integer.MIN_VALUE.
        this.moveSteps = Math.abs(this.random.nextInt()) % 15 + 15;
        // The default is to aim without walking.
        this.aiMode = 0;
        // An obstacle reported within moveRange to the left selects walking away from the target.
        // Failing that, one reported to the right selects walking toward it.
        if (CollisionIterator.checkCollision(super.posX - this.moveRange, super.posY, super.posX, super.posY, this.map, this))
        {
            this.aiMode = 3;
        }
        else if (CollisionIterator.checkCollision(super.posX + this.moveRange, super.posY, super.posX, super.posY, this.map, this))
        {
            this.aiMode = 1;
        }
        // Two independent one-in-ten draws can force walking toward or away. The second runs last,
        // so it wins when both hit.
        if (Math.abs(this.random.nextInt()) % 10 == 0)
        {
            this.aiMode = 1;
        }
        if (Math.abs(this.random.nextInt()) % 10 == 1)
        {
            this.aiMode = 3;
        }
    }

    private void startAiming()
    {
        this.aiMode = 5;
        this.pickAimAngle();
    }

    public boolean update()
    {
        if (super.update())
        {
            if (super.falling)
            {
                return true;
            }
            // Acts only once 2 seconds have passed since startTurn, and from then on at every
            // call. super.update returns false when dead, falling, outside the turn or out of
            // time, so the machine pauses in those cases.
            if (Worms.getTime() - this.lastDecisionTime > 2000L)
            {
                // Set as a key press would set them, which hides the HUD during AI play.
                super.keyHeld = true;
                super.showHud = false;
                if (this.aiMode == 0)
                {
                    this.startAiming();
                }
                else if (this.aiMode == 1)
                {
                    --this.moveSteps;
                    int dir;
                    // Looks 15 pixels ahead in the direction of the current walk state. On the
                    // first tick the state is still idle, so it looks left.
                    if (super.state == 3)
                    {
                        dir = 15;
                    }
                    else
                    {
                        dir = -15;
                    }
                    // Walking stops when the budget runs out, after a blocked step, where
                    // map.getLandHeight 15 pixels ahead is under 15, or when the collision probe
                    // there reports true.
                    if (this.moveSteps <= 0 || super.blocked || this.map.getLandHeight(super.posX + dir) < 15 || CollisionIterator.checkCollision(super.posX + dir, super.posY, super.posX, super.posY, this.map, this))
                    {
                        this.startAiming();
                        this.moveSteps = 0;
                    }
                    // The walk state is written even on the tick that switched to aiming, so
                    // Worm.update walks once more before mode 5 replaces it. Mode 1 walks left
                    // toward a target with targetDir 0.
                    if (this.targetDir == 0)
                    {
                        super.state = 2;
                    }
                    else
                    {
                        super.state = 3;
                    }
                    this.lastState = super.state;
                }
                else if (this.aiMode == 3)
                {
                    --this.moveSteps;
                    int dir;
                    if (super.state == 3)
                    {
                        dir = 15;
                    }
                    else
                    {
                        dir = -15;
                    }
                    if (this.moveSteps <= 0 || super.blocked || this.map.getLandHeight(super.posX + dir) < 15 || CollisionIterator.checkCollision(super.posX + dir, super.posY, super.posX, super.posY, this.map, this))
                    {
                        this.moveSteps = 0;
                        this.startAiming();
                    }
                    // Mirrors mode 1, but walks away from the target.
                    if (this.targetDir == 0)
                    {
                        super.state = 3;
                    }
                    else
                    {
                        super.state = 2;
                    }
                    this.lastState = super.state;
                }
                else if (this.aiMode == 5)
                {
                    // Worm.update turns the angle 4 degrees per tick until it is within 3 degrees
                    // of aimTarget. Example: going from 40 toward 107, 16 ticks reach 104, a gap
                    // of 3, and charging begins.
                    if (Math.abs(super.angle - this.aimTarget) < 4)
                    {
                        super.aiming = false;
                        this.aiMode = 6;
                    }
                    else if (super.angle < this.aimTarget)
                    {
                        super.aiming = true;
                        super.state = 4;
                    }
                    else
                    {
                        super.aiming = true;
                        super.state = 5;
                    }
                }
                else if (this.aiMode == 6)
                {
                    // chargeStart is -1 only on the first mode 6 tick of a turn, so the search
                    // runs once and the charge timer starts then.
                    if (super.chargeStart == -1L)
                    {
                        this.findBestCharge();
                        super.chargeStart = Worms.getTime();
                        super.state = 6;
                    }
                    if (super.state == 6)
                    {
                        final int p = this.getChargePercent();
                        // The percent grows by one per 10 ms, so a bestCharge of 60 fires on the
                        // first tick at least 0.6 s after charging starts.
                        if (p >= this.bestCharge)
                        {
                            this.fire();
                            // After weapon 4 the worm walks away from the target for up to 60
                            // ticks; otherwise it idles facing its direction.
                            if (super.weapon != 4)
                            {
                                if (super.direction == 0)
                                {
                                    super.state = 0;
                                }
                                else
                                {
                                    super.state = 1;
                                }
                            }
                            else
                            {
                                this.moveSteps = 60;
                                this.aiMode = 3;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * These empty overrides stop player keys from reaching Worm's handlers for this worm.
     */
    public void onKeyPress(final int key)
    {
    }

    public void onKeyRelease(final int key)
    {
    }
}
