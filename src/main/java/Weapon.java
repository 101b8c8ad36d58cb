/*
 * Runs one shot at a time for the whole game, with all of its state in static fields. fire loads
 * the launch state. runFrame then moves the shot once per frame in 16.16 fixed point, tests it for
 * ground or collisions, and calls explode, which damages worms by squared distance and takes one
 * of four explosion slots. paint draws the projectile, its smoke trail and each explosion; the
 * explosion animation also carves the terrain in stages and frees its slot when done. weaponDone
 * ends the turn once no slot is busy and the smoke has faded, so init must run once after
 * explosion1 is set, then fire, then runFrame and paint every frame.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

public class Weapon {
    /**
     * Set by explode when any worm is inside the blast radius; it gates the vibration in
     * paintPhattExplosions and is cleared when an explosion's animation finishes.
     */
    public static boolean wormHit = false;
    public static final int WEAPON_NONE = -1;
    public static final int WEAPON_ROCKET = 0;
    public static final int WEAPON_MORTAR = 1;
    public static final int WEAPON_CLUSTER = 2;
    public static final int WEAPON_GRENADE = 3;
    public static final int WEAPON_DYNAMITE = 4;
    /**
     * Never passed to fire by the shown code; runFrame switches a cluster bomb to this value when
     * its fuse runs out.
     */
    private static final int WEAPON_CLUSTLETS = 5;
    /**
     * Scaled by deltaTime into gravityAdd; because positionY subtracts the accumulated term, a
     * negative value pulls the shot toward larger Y, which is down the screen (runFrame treats Y
     * above Landscape.height as off the bottom).
     */
    private static final int gravity = -2501;
    /**
     * runFrame returns at once in this state, so a shot only moves after fire has set one of the
     * other two states.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_IN_AIR = 1;
    /**
     * Used only for dynamite, which stays at its start point while the fuse counts down.
     */
    private static final int STATE_ON_GROUND = 2;
    private static int state;
    private static int collisionX;
    private static int collisionY;
    private static int positionX;
    private static int positionY;
    private static int oldPositionX;
    private static int oldPositionY;
    public static Imp rocket;
    public static Imp grenade;
    public static Imp mortar;
    public static Imp cluster;
    public static Imp clustlet;
    public static Imp dynamite;
    /**
     * Each new puff starts at this size and shrinks by one per frame; paint only draws puffs of
     * size 8 or less, so a puff shows from its third frame.
     */
    private static final int SMOKE_SIZE = 10;
    private static Landscape landscape;
    private static int initialX;
    private static int initialY;
    private static int time;
    private static int deltaTime;
    /**
     * Index 0 holds the main projectile's stepping terms; after a cluster splits, indexes 0 to 3
     * hold one clustlet each.
     */
    private static int[] sinAng = new int[4];
    private static int[] cosAng = new int[4];
    private static int[] sinAngleI = new int[4];
    private static int[] cosAngleI = new int[4];
    private static int[] gravityI = new int[4];
    private static int[] gravityAdd = new int[4];
    /**
     * Fuse start time; a bounce calls fire with needsTimerReset false, so the fuse keeps counting
     * from the first throw.
     */
    private static long launchTime;
    private static int blowUpTime;
    private static int activeWeapon;
    private static Game game;
    private static Random random = new Random();
    private static int[] clustletX = new int[4];
    private static int[] clustletY = new int[4];
    private static int[] clustletStartFrame = new int[4];
    private static boolean[] clustletExploded = new boolean[4];
    /**
     * Next explosion slot, wrapping over the four slots; a start time of -1 marks a slot as free.
     */
    private static int curExplosion;
    private static int[] explosionX = new int[4];
    private static int[] explosionY = new int[4];
    private static long[] explosionStartTime = new long[4];
    public static Imp explosion1;
    public static Imp curExplosionSpr;
    private static int velocity;
    private static int angle;
    private static int vectorX;
    private static int vectorY;
    private static int ox;
    private static int oy;
    private static int vx;
    private static int vy;
    private static int desiredRotFrame;
    /**
     * Grows by windFactor every flight step and is added to X after >>8, so the wind drift speeds
     * up the longer the shot flies.
     */
    private static int curWind;
    private static int windFactor;
    /**
     * Ring buffer of puff positions; -1 marks an unused entry, and curTrail wraps modulo length -
     * 1.
     */
    private static int[] smokeTrailX = new int[15];
    private static int[] smokeTrailY = new int[15];
    private static int[] smokeTrailSize = new int[15];
    private static int curTrail;
    /**
     * Counts flight steps since the last fire; for the first 8 steps the collision test is passed
     * the firing worm.
     */
    private static int weaponIterationCount;
    private static Worm parentWorm;
    public static Image WeaponIcons;
    /**
     * Milliseconds per explosion frame if Worms.getTime counts milliseconds, as the /1000 fuse
     * arithmetic implies; 70 frames then last about 2.1 s.
     */
    private static int deviceTimerDivide = 30;
    /**
     * Per slot: true until the first animation frame has carved the crater and played the sound,
     * and set back to true when the slot is freed.
     */
    private static boolean[] explodeTerrain = {true, true, true, true};
    private static int[] explosionFrame = {0, 0, 0, 0};
    private static int ppe_x;
    private static int ppe_y;
    private static int ppe_w;
    private static int ppe_h;
    private static final int explosionFrameCount = 70;
    /**
     * Shared by all four slots and overwritten by each explode call, so it sets the crater and
     * drawing size of every running explosion.
     */
    private static int explosionHeight;
    /**
     * Per-slot flags that make each quartile of the crater carve only once per explosion.
     */
    private static boolean[] doneQuartile1 = {false, false, false, false};
    private static boolean[] doneQuartile2 = {false, false, false, false};
    private static boolean[] doneQuartile3 = {false, false, false, false};
    private static boolean[] doneQuartile4 = {false, false, false, false};

    /**
     * Marks every explosion slot free; explosion1 must already be loaded, since it becomes the
     * explosion sprite.
     */
    public static void init() {
        curExplosionSpr = explosion1;
        for (int explosionIndex = 0; explosionIndex < explosionStartTime.length; explosionIndex++) {
            explosionStartTime[explosionIndex] = -1L;
        }
    }

    /**
     * Starts a shot from (x0, y0) at speed velocity and angle theta in degrees; a ground bounce
     * also calls this, with needsTimerReset false. Any weapon value other than the five public
     * ones leaves state unchanged.
     */
    public static void fire(
            Game game,
            Landscape landscape,
            Worm parentWorm,
            int weapon,
            int x0,
            int y0,
            int wind,
            int velocity,
            int theta,
            boolean needsTimerReset
    ) {
        Weapon.parentWorm = parentWorm;
        windFactor = wind;
        Weapon.game = game;
        activeWeapon = weapon;
        // Speeds below 22 are raised to 22, so a bounce at three quarters speed never drops below
        // this.
        int VELOCITY_MIN = 22;
        if (velocity < VELOCITY_MIN)
            velocity = VELOCITY_MIN;
        if (weapon == WEAPON_ROCKET || weapon == WEAPON_MORTAR
                || weapon == WEAPON_GRENADE || weapon == WEAPON_CLUSTER) {
            state = STATE_IN_AIR;
        }
        if (weapon == WEAPON_DYNAMITE) {
            state = STATE_ON_GROUND;
        }
        Weapon.landscape = landscape;
        weaponIterationCount = 0;
        initialX = x0;
        vectorX = x0;
        oldPositionX = x0;
        positionX = x0;
        initialY = y0;
        vectorY = y0;
        oldPositionY = y0;
        positionY = y0;
        curWind = 0;
        Weapon.velocity = velocity;
        angle = theta;
        // Maps the angle to one of 18 frames of 20 degrees; angle 90 gives (360 % 360) / 20 = 0
        // and angle 0 gives 270 / 20 = 13.
        rocket.setFrame((angle + 270) % 360 / 20);
        mortar.setFrame(rocket.getFrame());
        if (needsTimerReset) {
            launchTime = Worms.getTime();
        }
        // A new shot, or a bounce, clears every explosion slot and starts again at slot 0.
        curExplosion = 0;
        for (int explosionIndex = 0; explosionIndex < explosionStartTime.length; explosionIndex++) {
            explosionStartTime[explosionIndex] = -1L;
        }
        for (int clustletIndex = 0; clustletIndex < clustletExploded.length; clustletIndex++) {
            clustletExploded[clustletIndex] = false;
        }
        for (int clustletStartIndex = 0; clustletStartIndex < clustletStartFrame.length; clustletStartIndex++) {
            // A random starting frame offset from 0 to 2 per clustlet, so the four clustlets do
            // not spin in step.
            clustletStartFrame[clustletStartIndex] = Math.abs(random.nextInt()) % 3;
        }
        deltaTime = 30;
        // Per-step velocity components in 16.16 fixed point
        sinAng[0] = Game.sineTable[angle % 360] * velocity;
        // Cosine comes from the sine table shifted by 90 degrees.
        cosAng[0] = Game.sineTable[(angle + 90) % 360] * velocity;
        // Starts at 60 and grows by deltaTime each step; the gravity term is multiplied by it, so
        // the fall grows faster with time.
        time = 60;
        sinAng[0] *= deltaTime;
        cosAng[0] *= deltaTime;
        sinAngleI[0] = 0;
        cosAngleI[0] = 0;
        gravityAdd[0] = gravity * deltaTime;
        gravityI[0] = 0;
        explosion1.setVisible(false);
        for (int trailIndex = 0; trailIndex < smokeTrailX.length; trailIndex++) {
            smokeTrailX[trailIndex] = -1;
            smokeTrailY[trailIndex] = -1;
        }
        curTrail = 0;
    }

    /**
     * Uses the slot at curExplosion; if that slot still holds a running explosion, the call
     * returns with no damage and no animation.
     */
    private static void explode(int x, int y, int explosionSize) {
        curExplosion %= explosionStartTime.length;
        if (explosionStartTime[curExplosion] != -1L) {
            return;
        }
        curExplosionSpr = explosion1;
        explosionX[curExplosion] = x;
        explosionY[curExplosion] = y;
        explosionStartTime[curExplosion] = Worms.getTime();
        curExplosionSpr.setVisible(true);
        // the damage scale is 16.16 fixed point
        int radiusSquared = 1;
        int damageScale = 1;
        if (explosionSize == 0) {
            explosionHeight = 15;
            radiusSquared = 225;
            damageScale = 3276;
        }
        if (explosionSize == 1) {
            explosionHeight = 35;
            radiusSquared = 625;
            damageScale = 3276;
        }
        if (explosionSize == 2) {
            explosionHeight = 50;
            radiusSquared = 2500;
            damageScale = 983;
        }
        // Tests every worm of every team against the blast centre.
        for (int teamIndex = 0; teamIndex < game.teams.length; teamIndex++) {
            for (int wormIndex = 0; wormIndex < game.teams[teamIndex].wormList.length; wormIndex++) {
                Worm worm = game.teams[teamIndex].wormList[wormIndex];
                int dx = worm.posX - explosionX[curExplosion];
                int dy = worm.posY - explosionY[curExplosion];
                int distanceSquared = (dx * dx) + (dy * dy);
                if (distanceSquared < radiusSquared) {
                    // Damage falls linearly with squared distance; a worm 10 px from a size 1
                    // blast takes (625-100)*3276>>16 = 26.
                    int damage = (radiusSquared - distanceSquared) * damageScale >> 16;
                    worm.lastMoveTime = Worms.getTime();
                    // Damage is added to healthCountDown rather than to health directly, and
                    // lastMoveTime is refreshed.
                    worm.healthCountDown += damage;
                    wormHit = true;
                }
            }
        }
        // Moves on to the next slot, so up to four explosions, such as the four clustlets, can
        // overlap.
        curExplosion++;
        curExplosion %= explosionStartTime.length;
    }

    /**
     * Polled every frame after a shot has finished or left the map; the turn ends only when paint
     * has freed all four slots and every smoke puff has shrunk to zero, and until then the call
     * does nothing.
     */
    private static void weaponDone() {
        int done = 1;
        for (int e = 0; e < explosionStartTime.length; e++) {
            if (explosionStartTime[e] != -1) {
                done = 0;
            }
        }
        for (int trailIndex = 0; trailIndex < smokeTrailSize.length; trailIndex++) {
            if (smokeTrailSize[trailIndex] != 0) {
                done = 0;
            }
        }
        if (done == 1) {
            state = STATE_IDLE;
            game.endTurn(true);
        }
    }

    public static void runFrame() {
        if (state == STATE_IDLE) {
            return;
        }
        // Fades every puff by one per frame, flooring at zero, which weaponDone needs in order to
        // finish.
        for (int s = 0; s < smokeTrailSize.length; s++) {
            smokeTrailSize[s] = smokeTrailSize[s] - 1;
            if (smokeTrailSize[s] < 0) {
                smokeTrailSize[s] = 0;
            }
        }
        // WEAPON_NONE means the shot has exploded; each frame now waits for the explosion and
        // smoke to finish.
        if (activeWeapon == WEAPON_NONE) {
            weaponDone();
        }
        if (state == STATE_ON_GROUND && activeWeapon != WEAPON_NONE) {
            // Six-second fuse counted in whole seconds; 6.2 s after launch gives 6 - 6 = 0, which
            // sets off a size 2 blast at the drop point.
            blowUpTime = 6 - ((int) (Worms.getTime() - launchTime)) / 1000;
            positionX = initialX;
            positionY = initialY;
            if (activeWeapon == WEAPON_DYNAMITE) {
                if (blowUpTime == 0) {
                    explode(positionX, positionY, 2);
                    activeWeapon = WEAPON_NONE;
                }
                // Advances the dynamite animation one frame every 4 game frames.
                dynamite.setFrame((Game.curFrame / 4) % dynamite.frameCount);
            }
        }
        if (state == STATE_IN_AIR && activeWeapon != WEAPON_NONE) {
            if (activeWeapon != WEAPON_CLUSTLETS) {
                // Three-second fuse; paint shows it only for grenades and clusters, and only those
                // two explode when it reaches 0.
                blowUpTime = 3 - ((int) (Worms.getTime() - launchTime)) / 1000;
                weaponIterationCount++;
                oldPositionX = positionX;
                oldPositionY = positionY;
                // Position comes in closed form from the accumulated terms, each shifted out of
                // 16.16 fixed point; the gravity term is gravityI>>9 times time.
                positionX = initialX + (cosAngleI[0] >> 16) + (curWind >> 8);
                positionY = initialY - ((sinAngleI[0] + ((gravityI[0] >> 9) * time)) >> 16);
                // ox and oy hold the pre-step values so that vx and vy below can hold the change
                // across this step.
                ox = cosAngleI[0] + (curWind >> 8);
                oy = sinAngleI[0] + ((gravityI[0] * time) >> 9);
                time += deltaTime;
                curWind = curWind + windFactor;
                sinAngleI[0] += sinAng[0];
                cosAngleI[0] += cosAng[0];
                gravityI[0] += gravityAdd[0];
                vx = cosAngleI[0] - ox;
                vy = sinAngleI[0] + ((gravityI[0] * time) >> 9) - oy;
                // Shifting by 15 brings the step into a small range, which each branch below folds
                // to non-negative values and clamps to 19 to index the 20 by 20 vectorTable as row
                // vy, column vx.
                vx >>= 15;
                vy >>= 15;
                // Pick the rotation frame from the flight direction quadrant
                if (vy > 0 && vx >= 0) {
                    if (vx > 19) {
                        vx = 19;
                    }
                    if (vy > 19) {
                        vy = 19;
                    }
                    desiredRotFrame = 17 - Game.vectorTable[(vy * 20) + vx] / 5120;
                } else if (vy <= 0 && vx >= 0) {
                    vy = -vy;
                    if (vx > 19) {
                        vx = 19;
                    }
                    if (vy > 19) {
                        vy = 19;
                    }
                    desiredRotFrame = 9 + Game.vectorTable[(vy * 20) + vx] / 5120;
                } else if (vy > 0 && vx < 0) {
                    vx = -vx;
                    if (vx > 19) {
                        vx = 19;
                    }
                    if (vy > 19) {
                        vy = 19;
                    }
                    desiredRotFrame = Game.vectorTable[(vy * 20) + vx] / 5120;
                } else if (vy <= 0 && vx < 0) {
                    vy = -vy;
                    vx = -vx;
                    if (vx > 19) {
                        vx = 19;
                    }
                    if (vy > 19) {
                        vy = 19;
                    }
                    desiredRotFrame = 9 - Game.vectorTable[(vy * 20) + vx] / 5120;
                }
                // Turns the sprite by at most one frame per step toward the flight direction, so
                // sharp changes show as a smooth turn; the mortar copies the rocket's frame.
                if (rocket.getFrame() < desiredRotFrame) {
                    rocket.setFrame(rocket.getFrame() + 1);
                } else if (rocket.getFrame() > desiredRotFrame) {
                    rocket.setFrame(rocket.getFrame() - 1);
                }
                mortar.setFrame(rocket.getFrame());
                vectorX = positionX;
                vectorY = positionY;
                // Records this step's position in the trail ring buffer.
                curTrail = curTrail + 1;
                curTrail %= smokeTrailX.length - 1;
                smokeTrailX[curTrail] = positionX;
                smokeTrailY[curTrail] = positionY;
                // Leaving the map at the left, right or bottom ends the shot with no explosion;
                // the return comes before a new puff is placed, so the older puffs fade and a
                // later weaponDone ends the turn. The top edge is not tested, so a shot may rise
                // off screen and fall back.
                if (positionX < 0) {
                    weaponDone();
                    return;
                }
                if (positionX > Landscape.width) {
                    weaponDone();
                    return;
                }
                if (positionY > Landscape.height) {
                    weaponDone();
                    return;
                }
                smokeTrailSize[curTrail] = SMOKE_SIZE;
                // Keeps the view centred on the projectile.
                landscape.center(positionX, positionY);
                if (activeWeapon == WEAPON_GRENADE || activeWeapon == WEAPON_CLUSTER) {
                    landscape.circle_init[0] = false;
                    landscape.circle_init[1] = false;
                    landscape.circle_init[2] = false;
                    landscape.circle_init[3] = false;
                    landscape.circle_init[4] = false;
                    // The fuse wins over the ground: at 0 the bomb explodes where it is, even in
                    // mid-air.
                    if (blowUpTime == 0) {
                        explode(positionX, positionY, 1);
                        if (activeWeapon == WEAPON_GRENADE) {
                            activeWeapon = WEAPON_NONE;
                        }
                        if (activeWeapon == WEAPON_CLUSTER) {
                            // The cluster bomb splits into clustlets launched at random angles
                            activeWeapon = WEAPON_CLUSTLETS;
                            initialX = positionX;
                            initialY = positionY;
                            time = 0;
                            // The loop bound of 4 matches the clustlet arrays; the first two
                            // clustlets get angles from 0 to 89 and the last two from 270 to 359,
                            // all at speed 15.
                            for (int clustletIndex = 0; clustletIndex < explosionStartTime.length; clustletIndex++) {
                                if (clustletIndex < 2) {
                                    angle = Math.abs(random.nextInt()) % 90;
                                } else {
                                    angle = Math.abs(random.nextInt()) % 90 + 270;
                                }
                                sinAng[clustletIndex] = Game.sineTable[angle % 360] * 15;
                                cosAng[clustletIndex] = Game.sineTable[(angle + 90) % 360] * 15;
                                // All clustlets share one time counter, reset to 60 here.
                                time = 60;
                                sinAng[clustletIndex] *= deltaTime;
                                cosAng[clustletIndex] *= deltaTime;
                                sinAngleI[clustletIndex] = 0;
                                cosAngleI[clustletIndex] = 0;
                                gravityAdd[clustletIndex] = gravity * deltaTime;
                                gravityI[clustletIndex] = 0;
                                // Every clustlet starts at the cluster's burst point.
                                clustletX[clustletIndex] = positionX;
                                clustletY[clustletIndex] = positionY;
                            }
                        }
                    } else {
                        // Bounce off the ground with reduced velocity
                        if (time > 500 && (landscape.earthCollision(positionX - 4, positionY, true, null) || landscape.earthCollision(positionX + 4, positionY, true, null) || landscape.earthCollision(positionX - 4, positionY + 4, true, null) || landscape.earthCollision(positionX + 4, positionY + 4, true, null))) {
                            // Relaunches from 4 px higher at the original angle with three
                            // quarters speed (40 gives 20 + 10 = 30), keeping the fuse. The time >
                            // 500 test skips the first 15 steps (60 + 15*30 = 510) so a fresh
                            // throw is not caught by the ground it starts on.
                            fire(game, landscape, parentWorm, activeWeapon, positionX, positionY - 4, windFactor, (velocity / 2) + (velocity / 4), angle, false);
                        }
                        if (activeWeapon == WEAPON_GRENADE) {
                            // Grenade and cluster spin one frame per game frame while flying.
                            grenade.setFrame(Game.curFrame % grenade.frameCount);
                        }
                        if (activeWeapon == WEAPON_CLUSTER) {
                            cluster.setFrame(Game.curFrame % cluster.frameCount);
                        }
                    }
                }
                if (activeWeapon == WEAPON_ROCKET || activeWeapon == WEAPON_MORTAR) {
                    landscape.circle_init[0] = false;
                    landscape.circle_init[1] = false;
                    landscape.circle_init[2] = false;
                    landscape.circle_init[3] = false;
                    landscape.circle_init[4] = false;
                    boolean collision = false;
                    // The first 8 steps pass the firing worm to CollisionIterator and later steps
                    // pass null; the test covers the whole segment from the old position to the
                    // new one, so a fast shell cannot skip over thin ground.
                    if (weaponIterationCount < 8) {
                        collision = CollisionIterator.checkCollision(oldPositionX, oldPositionY, positionX, positionY, landscape, parentWorm);
                    } else {
                        collision = CollisionIterator.checkCollision(oldPositionX, oldPositionY, positionX, positionY, landscape, null);
                    }
                    if (collision) {
                        // The shell explodes at the contact point CollisionIterator found, not at
                        // the end of the step.
                        positionX = CollisionIterator.collisionX;
                        positionY = CollisionIterator.collisionY;
                        if (activeWeapon == WEAPON_ROCKET) {
                            explode(positionX, positionY, 1);
                            activeWeapon = WEAPON_NONE;
                        }
                        if (activeWeapon == WEAPON_MORTAR) {
                            explode(positionX, positionY, 2);
                            activeWeapon = WEAPON_NONE;
                        }
                    }
                }
            }
            // Also runs in the same frame as the split, because activeWeapon has just changed.
            if (activeWeapon == WEAPON_CLUSTLETS) {
                // Centres the view on the mean of the four clustlet positions (sum >> 2).
                landscape.center((((clustletX[0] + clustletX[1]) + clustletX[2]) + clustletX[3]) >> 2, (((clustletY[0] + clustletY[1]) + clustletY[2]) + clustletY[3]) >> 2);
                for (int clustletIndex = 0; clustletIndex < clustletY.length; clustletIndex++) {
                    if (!clustletExploded[clustletIndex]) {
                        // Ground is tested at the current position before moving; a hit sets off a
                        // small size 0 blast and retires that clustlet.
                        if (!landscape.earthCollision(clustletX[clustletIndex], clustletY[clustletIndex], true, null)) {
                            // Same stepping as the main shot but without wind.
                            clustletX[clustletIndex] = initialX + (cosAngleI[clustletIndex] >> 16);
                            clustletY[clustletIndex] = initialY - ((sinAngleI[clustletIndex] + ((gravityI[clustletIndex] >> 9) * time)) >> 16);
                            // A clustlet that falls below the map is retired with no explosion.
                            if (clustletY[clustletIndex] > Landscape.height) {
                                clustletExploded[clustletIndex] = true;
                            }
                            // The shared time advances once per moving clustlet and once more
                            // after the loop, so clustlets later in the order are stepped with a
                            // larger time.
                            time += deltaTime;
                            sinAngleI[clustletIndex] = sinAngleI[clustletIndex] + sinAng[clustletIndex];
                            cosAngleI[clustletIndex] = cosAngleI[clustletIndex] + cosAng[clustletIndex];
                            gravityI[clustletIndex] = gravityI[clustletIndex] + gravityAdd[clustletIndex];
                        } else {
                            explode(clustletX[clustletIndex], clustletY[clustletIndex], 0);
                            clustletExploded[clustletIndex] = true;
                        }
                    }
                }
                time += deltaTime;
            }
        }
        // Runs in any state; the turn can only end once all four clustlets are retired, either by
        // exploding or by falling off the map.
        if (activeWeapon == WEAPON_CLUSTLETS) {
            landscape.circle_init[0] = false;
            landscape.circle_init[1] = false;
            landscape.circle_init[2] = false;
            landscape.circle_init[3] = false;
            landscape.circle_init[4] = false;
            int expDone = 1;
            for (int clustletIndex = 0; clustletIndex < clustletExploded.length; clustletIndex++) {
                if (clustletExploded[clustletIndex] == false) {
                    expDone = 0;
                }
            }
            if (expDone == 1) {
                weaponDone();
            }
            return;
        }
    }

    public static boolean isActive() {
        return state == STATE_IN_AIR;
    }

    public static boolean isDynamiteActive() {
        return state == STATE_ON_GROUND;
    }

    /**
     * Every projectile sprite is placed at the shot position each frame, but only the active
     * weapon's sprite is painted below.
     */
    public static void paint(Graphics g) {
        rocket.setPosition((positionX - (rocket.width / 2)) + Landscape.levelX, (positionY - (rocket.height / 2)) + Landscape.levelY);
        mortar.setPosition((positionX - (mortar.width / 2)) + Landscape.levelX, (positionY - (mortar.height / 2)) + Landscape.levelY);
        grenade.setPosition((positionX - (grenade.width / 2)) + Landscape.levelX, (positionY - (grenade.height / 2)) + Landscape.levelY);
        cluster.setPosition((positionX - (cluster.width / 2)) + Landscape.levelX, (positionY - (cluster.height / 2)) + Landscape.levelY);
        dynamite.setPosition((positionX - (dynamite.width / 2)) + Landscape.levelX, (positionY - (dynamite.height / 2)) + Landscape.levelY);
        // Draws the trail from the highest index down to index 1, skipping unused entries (-1).
        for (int j = smokeTrailX.length - 1; j > 0; j--) {
            if (smokeTrailX[j] != -1 && smokeTrailSize[j] <= 8) {
                // Smaller, older puffs are drawn darker: size 8 gives grey 235 and size 1 gives
                // grey 165.
                g.setColor(255 - ((10 - smokeTrailSize[j]) * 10), 255 - ((10 - smokeTrailSize[j]) * 10), 255 - ((10 - smokeTrailSize[j]) * 10));
                g.fillArc((smokeTrailX[j] + Landscape.levelX) - (smokeTrailSize[j] / 2), (smokeTrailY[j] + Landscape.levelY) - (smokeTrailSize[j] / 2), smokeTrailSize[j], smokeTrailSize[j], 0, 360);
            }
        }
        if (state == STATE_IN_AIR) {
            if (activeWeapon == WEAPON_ROCKET) {
                rocket.paint(g);
            }
            if (activeWeapon == WEAPON_MORTAR) {
                mortar.paint(g);
            }
            if (activeWeapon == WEAPON_GRENADE) {
                grenade.paint(g);
            }
            if (activeWeapon == WEAPON_CLUSTER) {
                cluster.paint(g);
            }
            if (activeWeapon == WEAPON_CLUSTLETS) {
                for (int c = 0; c < clustletX.length; c++) {
                    if (!clustletExploded[c]) {
                        clustlet.setPosition(clustletX[c] + Landscape.levelX - clustlet.width / 2, clustletY[c] + Landscape.levelY - clustlet.height / 2);
                        clustlet.setFrame((Game.curFrame + clustletStartFrame[c]) % clustlet.frameCount);
                        clustlet.paint(g);
                    }
                }
            }
            if (blowUpTime > 0 && activeWeapon == WEAPON_GRENADE) {
                // The cluster's countdown below also uses the grenade's position, which matches,
                // since all sprites were placed at the same point above.
                FontRender.writeString(g, "" + blowUpTime, grenade.positionX - 6, grenade.positionY - 6);
            }
            if (blowUpTime > 0 && activeWeapon == WEAPON_CLUSTER) {
                FontRender.writeString(g, "" + blowUpTime, grenade.positionX - 6, grenade.positionY - 6);
            }
        }
        if (state == STATE_ON_GROUND) {
            if (activeWeapon == WEAPON_DYNAMITE) {
                dynamite.paint(g);
            }
            // The countdown is drawn in every frame spent on the ground, including after the
            // dynamite has exploded.
            FontRender.writeString(g, "" + blowUpTime, dynamite.positionX + 2, dynamite.positionY - 10);
        }
        for (int e = 0; e < explosionStartTime.length; e++) {
            if (explosionStartTime[e] != -1) {
                // The animation frame comes from wall-clock time, so a slow device skips frames
                // rather than slowing the explosion down.
                explosionFrame[e] = ((int) (Worms.getTime() - explosionStartTime[e])) / deviceTimerDivide;
                if (explosionFrame[e] <= explosionFrameCount) {
                    curExplosionSpr.setPosition((explosionX[e] + Landscape.levelX) - 17, (explosionY[e] + Landscape.levelY) - 17);
                    paintPhattExplosions(
                            g,
                            explosionFrame[e],
                            (explosionX[e] + Landscape.levelX) - (explosionHeight / 2),
                            (explosionY[e] + Landscape.levelY) - (explosionHeight / 2),
                            explosionHeight,
                            explosionHeight,
                            e
                    );
                } else if (explosionFrame[e] > explosionFrameCount) {
                    if (Menu.vibratorEnabled()) {
                        Game.vibrationOFF();
                    }
                    wormHit = false;
                    if (landscape != null && !doneQuartile4[e]) {
                        landscape.mapCircle_quartile4(e, explosionX[e], explosionY[e], explosionHeight);
                    }
                    doneQuartile1[e] = false;
                    doneQuartile2[e] = false;
                    doneQuartile3[e] = false;
                    doneQuartile4[e] = false;
                    explosionStartTime[e] = -1;
                    explodeTerrain[e] = true;
                }
            }
        }
    }

    /**
     * Stops the shot and clears the trail positions; puff sizes and explosion slots are left as
     * they are.
     */
    public static void reset() {
        state = STATE_IDLE;
        for (int trailIndex = 0; trailIndex < smokeTrailX.length; trailIndex++) {
            smokeTrailX[trailIndex] = -1;
            smokeTrailY[trailIndex] = -1;
        }
        curTrail = 0;
    }

    /**
     * Draws the explosion in stages by frame: below 30 a bright flash, and on that slot's first
     * frame the initial crater, the sound and the vibration. Frames 30–39, 40–49, 50–59 and 60–70
     * each carve one quartile of the crater once and draw a dimmer, shrinking fill.
     */
    public static void paintPhattExplosions(Graphics g, int explodeFrame, int x, int y, int w, int h, int index) {
        try {
            if (explodeFrame > explosionFrameCount) {
                return;
            }
            int scale;
            int m;
            if (explodeFrame < 30) {
                scale = 1;
                m = 0;
                g.setColor(255, 255, 230);
                if (explodeTerrain[index]) {
                    landscape.paint_explosion(index, explosionX[index], explosionY[index], explosionHeight);
                    explodeTerrain[index] = false;
                    if (Menu.soundEnabled()) {
                        try {
                            // A failure to play the sound is ignored, so the explosion continues
                            // silently.
                            Game.sound_EXPLOSION.start();
                        } catch (MediaException mediaException) {
                        }
                    }
                    if (Menu.vibratorEnabled() && wormHit) {
                        Worms.vibratorStartTime = Worms.getTime();
                        Game.vibrationON();
                    }
                }
            } else if (explodeFrame < 40) {
                scale = 2;
                // The inset m grows with scale; at screen x 50 and scale 2, m = 20, so the filled
                // circle shrinks by 20 and moves in by 10.
                m = (x / 5) * scale;
                g.setColor(225, 225, 225);
                curExplosionSpr.setFrame(1);
                curExplosionSpr.paint(g);
                if (!doneQuartile1[index]) {
                    landscape.mapCircle_quartile1(index, explosionX[index], explosionY[index], explosionHeight);
                    doneQuartile1[index] = true;
                    Game.vibrationOFF();
                }
            } else if (explodeFrame < 50) {
                scale = 3;
                m = (x / 5) * scale;
                g.setColor(200, 200, 200);
                if (!doneQuartile2[index]) {
                    landscape.mapCircle_quartile2(index, explosionX[index], explosionY[index], explosionHeight);
                    doneQuartile2[index] = true;
                    Game.vibrationOFF();
                }
            } else if (explodeFrame < 60) {
                scale = 4;
                m = (x / 5) * scale;
                g.setColor(175, 175, 175);
                if (!doneQuartile3[index]) {
                    landscape.mapCircle_quartile3(index, explosionX[index], explosionY[index], explosionHeight);
                    doneQuartile3[index] = true;
                    Game.vibrationOFF();
                }
            } else {
                scale = 5;
                m = (x / 5) * scale;
                g.setColor(150, 150, 150);
                if (!doneQuartile4[index]) {
                    landscape.mapCircle_quartile4(index, explosionX[index], explosionY[index], explosionHeight);
                    doneQuartile4[index] = true;
                    Game.vibrationOFF();
                }
            }
            g.fillArc(x + (m / 2), y + (m / 2), w - m, h - m, 0, 360);
            if (scale < 3) {
                curExplosionSpr.setFrame(2);
                curExplosionSpr.paint(g);
            } else if (scale == 3) {
                // Ring spacing grows with the frame: frames 40–49 give 8 or 9 px between the three
                // concentric rings.
                int ringStep = explodeFrame / 5;
                g.setColor(150, 150, 0);
                g.drawArc(x, y, w, h, 0, 360);
                g.setColor(200, 200, 0);
                g.drawArc(x - ringStep, y - ringStep, w + 2 * ringStep, h + 2 * ringStep, 0, 360);
                g.setColor(255, 255, 100);
                g.drawArc(x - 2 * ringStep, y - 2 * ringStep, w + 4 * ringStep, h + 4 * ringStep, 0, 360);
            } else if (scale == 4) {
                int ringStep = explodeFrame / 5;
                g.setColor(100, 100, 0);
                g.drawArc(x, y, w, h, 0, 360);
                g.setColor(150, 50, 50);
                g.drawArc(x - ringStep, y - ringStep, w + 2 * ringStep, h + 2 * ringStep, 0, 360);
                g.setColor(200, 200, 200);
                g.drawArc(x - 2 * ringStep, y - 2 * ringStep, w + 4 * ringStep, h + 4 * ringStep, 0, 360);
            } else if (scale == 5) {
                int ringStep = explodeFrame / 5;
                g.setColor(150, 150, 150);
                g.drawArc(x - ringStep, y - ringStep, w + 2 * ringStep, h + 2 * ringStep, 0, 360);
            }
        } catch (Exception ex) {
            // Any failure while painting or carving is printed and swallowed, so one bad explosion
            // does not stop the rest of the frame.
            ex.printStackTrace();
        }
    }
}
