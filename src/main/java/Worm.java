/*
 * Models a worm's health, movement, aiming, charging and drawing on the Landscape grid, serving
 * both player keys and subclasses that set its state directly. spawn places it on the ground and
 * resets per-game values, while startTurn and endTurn bracket each turn. Each update call applies
 * gravity, health drain, the turn timer, auto-fire, aim turning and walking. Key handlers only
 * switch state and flags, leaving update to move the worm and paint to pick sprites from state,
 * angle and charge. Positions are landscape pixels, offset by Landscape.levelX and levelY only
 * when drawing.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * One worm on the 300-pixel-wide, 150-row landscape. State 0 and the stateX constants select both the
 * movement in update and the sprite drawn in paint.
 */
public class Worm
{
    public final int stateIdleRight;
    public final int stateWalkLeft;
    public final int stateWalkRight;
    public final int stateAngleUp;
    public final int stateAngleDown;
    public final int stateCharge;
    public final int stateFire;
    public final int stateDead;
    /**
     * 0 faces left and 1 faces right. It chooses the idle state and which aim key raises the
     * angle.
     */
    public int direction;
    public final int facing;
    public Landscape map;
    public Game game;
    /**
     * Health shown above the worm. spawn sets 100, and the worm dies when drain ticks bring it to
     * 0.
     */
    public int power;
    public int hitCount;
    /**
     * Damage still to drain, one point per settled tick. spawn's -1 also hides the power label on
     * a grounded worm.
     */
    public int healthCountDown;
    public int teamIndex;
    /**
     * Set by fire and cleared by startTurn. While it is set, aim keys, the weapon soft key and
     * charging are ignored.
     */
    public boolean firing;
    /**
     * Turns on the bobbing arrow and power label; the first accepted key press clears it.
     */
    public boolean showHud;
    public int state;
    public int posX;
    public int posY;
    public boolean falling;
    /**
     * False while falling, so the first grounded tick returns the worm to idle.
     */
    public boolean landed;
    /**
     * Degrees. With Game.sineTable in paint, 0 points along +x and 90 points straight up on screen.
     */
    public int angle;
    public int weapon;
    /**
     * Rounds left per weapon; -1 for the rocket, which never runs out.
     */
    public int[] ammo;
    public boolean showArrow;
    public boolean aiming;
    /**
     * Only the active worm takes keys, runs the turn timer, and aims or walks in update.
     */
    public boolean turnActive;
    public boolean mirrored;
    public Random random;
    public int jumpCount;
    public final int maxHealth = 100;
    /**
     * Time of the last drain tick. startTurn's -1 keeps isReady true until one happens.
     */
    public long lastTickTime;
    /**
     * update drains health only once this time is a second old.
     */
    public long lastMoveTime;
    /**
     * Set when the last walk step was undone by a steep rise or a wall.
     */
    public boolean blocked;
    /**
     * Static, so every worm shares one turn start, and spawn or endTurn on any worm resets it.
     */
    public static long turnStartTime;
    /**
     * These point at the shared statics below through copies made in the constructor, so the
     * statics must be loaded before any worm is built; a worm built earlier keeps null sprites.
     */
    public Imp labelSprite;
    public Imp walkSprite;
    public Imp aimSprite;
    public Imp gravestoneSprite;
    public Imp arrowSprite;
    public Imp crosshairSprite;
    /**
     * Worm art, loaded once by Splash and shared by every worm; Game and Landscape read it too.
     */
    public static Imp medic;
    public static Imp walk;
    public static Imp bazooka;
    public static Imp rip;
    public static Imp arrow;
    public static Imp crosshair;
    /**
     * When false, update keeps the aim on the side the worm faces.
     */
    public boolean freeAim;
    public boolean keyHeld;
    /**
     * -1 until charging begins this turn; getChargePercent measures from it.
     */
    public long chargeStart;
    public int bobDir;
    /**
     * Vertical bob of the turn arrow in pixels, moved by update while showHud is set. bobDir 0
     * moves it down the screen and 1 moves it up.
     */
    public int bobOffset;

    public Worm(final boolean mirrored, final int teamIndex, final boolean freeAim)
    {
        this.stateIdleRight = 1;
        this.stateWalkLeft = 2;
        this.stateWalkRight = 3;
        this.stateAngleUp = 4;
        this.stateAngleDown = 5;
        this.stateCharge = 6;
        this.stateFire = 7;
        this.stateDead = 8;
        this.facing = 1;
        this.showArrow = true;
        // spawn replaces this with 140 or 40.
        this.angle = 90;
        this.blocked = false;
        this.freeAim = freeAim;
        this.teamIndex = teamIndex;
        this.random = new Random();
        this.mirrored = mirrored;
        this.arrowSprite = arrow;
        this.crosshairSprite = crosshair;
        this.labelSprite = medic;
        this.walkSprite = walk;
        this.aimSprite = bazooka;
        this.gravestoneSprite = rip;
    }

    /**
     * x must be a column from 0 to 299 for the ground scan to find the landscape. A worm left of
     * centre column 150 faces right at 40 degrees; the rest face left at 140.
     */
    public void spawn(final Game game, final Landscape terrain, final int x)
    {
        this.game = game;
        this.map = terrain;
        this.healthCountDown = -1;
        this.power = 100;
        this.falling = false;
        this.weapon = 0;
        // Index 0 never runs out because chooseWeapon skips only counts of 0; the other four start
        // with 2 rounds.
        this.ammo = new int[] { -1, 2, 2, 2, 2 };
        this.turnActive = false;
        this.showHud = false;
        // Clears the turn start shared by all worms.
        this.turnStartTime = -1L;
        this.direction = 0;
        this.state = 0;
        this.angle = 140;
        if (x < 150)
        {
            this.direction = 1;
            this.state = this.stateIdleRight;
            this.angle = 40;
        }
        this.posY = 149;
        // Stand on the first solid pixel found scanning the column top-down. posY sits 11 above
        // the foot row, so ground at row 30 gives posY 19. If the whole column is air, posY stays
        // 149 and posX keeps its previous value.
        for (int row = 0; row < Landscape.height; ++row)
        {
            if (this.map.earthCollision(x, row, false, null))
            {
                this.posX = x;
                this.posY = row - 11;
                return;
            }
        }
    }

    public void startTurn()
    {
        // No drain tick has happened yet this turn, so isReady holds true.
        this.lastTickTime = -1L;
        this.turnStartTime = Worms.getTime();
        this.turnActive = true;
        this.keyHeld = false;
        this.showHud = true;
        this.firing = false;
        // Marks that no charge is in progress; AiWorm waits for this -1 to start its charge
        // search.
        this.chargeStart = -1L;
        this.map.center(this.posX, this.posY);
        // Step 0 keeps the current weapon unless its ammo is 0, in which case it advances to the
        // next stocked one; either way it refreshes Game's weapon display.
        this.chooseWeapon(0);
    }

    /**
     * Moves step weapons on, then past any with no rounds left, wrapping after dynamite, and
     * shows the result in Game's weapon icon and ammo count.
     */
    public void chooseWeapon(final int step)
    {
        // The loop ends only because some entry is nonzero, which spawn's -1 at index 0 ensures.
        // Example: weapon 3 with step 1 and ammo {-1, 2, 2, 2, 0} lands on 4, finds 0 and wraps to
        // 0.
        this.weapon = (this.weapon + step) % 5;
        while (this.ammo[this.weapon] == 0)
        {
            this.weapon = (this.weapon + 1) % 5;
        }
        Game.currentWormActiveWeapon = this.weapon;
        Game.currentWormAmmoCount = this.ammo[this.weapon];
    }

    /**
     * A dead worm stays dead. Facing left idles in state 0, facing right in stateIdleRight (1).
     */
    public void setIdle()
    {
        if (this.state == this.stateDead)
        {
            return;
        }
        if (this.direction == 0)
        {
            this.state = 0;
        }
        else
        {
            this.state = this.stateIdleRight;
        }
    }

    public int getWeapon()
    {
        return this.weapon;
    }

    public int getPower()
    {
        return this.power;
    }

    public void setWeapon(final int weapon)
    {
        this.weapon = weapon;
    }

    public void endTurn()
    {
        this.turnActive = false;
        this.showHud = false;
        this.turnStartTime = -1L;
    }

    public int getChargePercent()
    {
        // One percent per 10 ms, capped at 100 after a full second; 450 ms gives 45.
        long elapsed = (Worms.getTime() - this.chargeStart) / 10L;
        if (elapsed > 100L)
        {
            elapsed = 100L;
        }
        return (int)elapsed;
    }

    public void fire()
    {
        this.state = this.stateFire;
        this.firing = true;
        // The count can reach 0 here, and chooseWeapon at the next startTurn then moves past that
        // weapon.
        if (this.weapon != Weapon.WEAPON_ROCKET)
        {
            Game.currentWormAmmoCount = --this.ammo[this.weapon];
        }
        // Launch power is half the charge, so a full charge launches at 50.
        Weapon.fire(this.game, this.map, this, this.weapon, this.posX, this.posY, Game.windFactor, this.getChargePercent() / 2, this.angle, true);
    }

    /**
     * Input is ignored outside the turn, while falling, or while the health count-down runs.
     * Releasing fire during a charge fires and returns to idle for the current direction.
     */
    public void onKeyRelease(final int key)
    {
        if (!this.turnActive)
        {
            return;
        }
        if (this.falling)
        {
            return;
        }
        if (this.healthCountDown > 0)
        {
            return;
        }
        if (this.state == this.stateCharge && Worms.checkKey(key, Worms.KEY_ENTER))
        {
            this.fire();
            if (this.direction == 0)
            {
                this.state = 0;
            }
            else
            {
                this.state = this.stateIdleRight;
            }
        }
        // Releasing left or right idles the worm from any live state, a charge included, which
        // then ends without firing.
        if (Worms.checkKey(key, Worms.KEY_LEFT))
        {
            this.setIdle();
        }
        if (Worms.checkKey(key, Worms.KEY_RIGHT))
        {
            this.setIdle();
        }
        // Releasing up or down stops the angle changing but leaves the aim state, so enter can
        // still start a charge.
        if (Worms.checkKey(key, Worms.KEY_UP))
        {
            this.aiming = false;
        }
        if (Worms.checkKey(key, Worms.KEY_DOWN))
        {
            this.aiming = false;
        }
    }

    public void onKeyPress(final int key)
    {
        if (!this.turnActive)
        {
            return;
        }
        if (this.falling)
        {
            return;
        }
        if (this.healthCountDown > 0)
        {
            return;
        }
        // During a charge every press is ignored, so only releasing enter or reaching 100 percent
        // in update fires.
        if (this.state == this.stateCharge)
        {
            return;
        }
        this.keyHeld = true;
        this.showHud = false;
        // Up and down choose stateAngleUp (angle rises 4 per tick) or stateAngleDown (angle falls)
        // by direction. The same key therefore turns the angle the opposite numeric way for each
        // facing.
        if (!this.firing)
        {
            if (Worms.checkKey(key, Worms.KEY_DOWN))
            {
                if (this.direction == 0)
                {
                    this.state = this.stateAngleUp;
                }
                else
                {
                    this.state = this.stateAngleDown;
                }
                this.aiming = true;
            }
            if (Worms.checkKey(key, Worms.KEY_UP))
            {
                if (this.direction == 1)
                {
                    this.state = this.stateAngleUp;
                }
                else
                {
                    this.state = this.stateAngleDown;
                }
                this.aiming = true;
            }
            // The left soft key moves to the next weapon with ammo.
            if (Worms.checkKey(key, Worms.KEY_LEFT_SOFTKEY))
            {
                this.chooseWeapon(1);
            }
        }
        // Turning around resets the aim to 120 (left) or 60 (right), a pair mirrored about
        // straight up.
        if (Worms.checkKey(key, Worms.KEY_LEFT))
        {
            this.state = this.stateWalkLeft;
            if (this.direction == 1)
            {
                this.angle = 120;
            }
            this.direction = 0;
        }
        if (Worms.checkKey(key, Worms.KEY_RIGHT))
        {
            this.state = this.stateWalkRight;
            if (this.direction == 0)
            {
                this.angle = 60;
            }
            this.direction = 1;
        }
        // A charge starts only from an aim state, so up or down must come first with no walk key
        // pressed since.
        if (Worms.checkKey(key, Worms.KEY_ENTER) && !this.firing)
        {
            if (this.state == this.stateAngleUp || this.state == this.stateAngleDown)
            {
                this.state = this.stateCharge;
                this.chargeStart = Worms.getTime();
            }
        }
    }

    /**
     * Counts solid pixels upward from the foot row (posY + 11), which is the height the worm must
     * climb, and returns 0 off the map's sides. Example: with the foot row at 100, solid rows 100
     * and 99 and air at 98 give 2.
     */
    public int getHeightAbove()
    {
        if (this.posX < 0 || this.posX >= Landscape.width)
        {
            return 0;
        }
        int h = 0;
        while (true)
        {
            final int y = this.posY + 11 - h;
            if (y >= Landscape.height || y < 0)
            {
                break;
            }
            if (this.map.earthCollision(this.posX, y, false, null))
            {
                ++h;
            }
            else
            {
                break;
            }
        }
        return h;
    }

    /**
     * Counts air pixels downward from the foot row until ground or the bottom row, giving the drop
     * under the worm, and returns 0 off the map's sides.
     */
    public int getHeightBelow()
    {
        if (this.posX < 0 || this.posX >= Landscape.width)
        {
            return 0;
        }
        int h = 0;
        while (true)
        {
            final int y = this.posY + 11 + h;
            if (y >= Landscape.height || y < 0)
            {
                break;
            }
            if (!this.map.earthCollision(this.posX, y, false, null))
            {
                ++h;
            }
            else
            {
                break;
            }
        }
        return h;
    }

    /**
     * Tests one pixel offset columns away at body height (posY), passing this worm; walking treats
     * true as a wall.
     */
    public boolean canStep(final int offset)
    {
        return this.map.earthCollision(this.posX + offset, this.posY, false, this);
    }

    public boolean update()
    {
        this.random.nextInt();
        // A dead worm does nothing and reports false.
        if (this.state == this.stateDead)
        {
            return false;
        }
        this.falling = false;
        // With nothing solid under the foot, the worm falls 3 pixels per tick. Falling past row 150
        // kills it, and if it was its turn the game moves on.
        if (!this.map.earthCollision(this.posX, this.posY + 11, false, null))
        {
            this.posY += 3;
            this.map.center(this.posX, this.posY);
            this.landed = false;
            this.falling = true;
            if (this.posY > Landscape.height)
            {
                this.state = this.stateDead;
                this.healthCountDown = 0;
                this.power = 0;
                try
                {
                    if (Menu.vibratorEnabled())
                    {
                        Game.vibrationON();
                    }
                    if (Menu.soundEnabled())
                    {
                        Game.sound_BYEBYE.start();
                    }
                }
                catch (Exception e)
                {
                    // ignored
                }
                if (this.turnActive)
                {
                    this.game.endTurn(true);
                }
            }
            // Returning false while falling tells callers such as AiWorm to skip their turn logic
            // this tick.
            return false;
        }
        else
        {
            // The health count-down only drains after a full second without movement.
            int settled = 1;
            if (Worms.getTime() - this.lastMoveTime < 1000L)
            {
                settled = 0;
            }
            // Each drain tick removes one count and one power, so a count-down of 5 costs 5 power
            // over 5 ticks. lastTickTime then keeps isReady false for 1.5 s.
            if (this.healthCountDown > 0 && !this.falling && settled == 1)
            {
                --this.healthCountDown;
                --this.power;
                this.lastTickTime = Worms.getTime();
                if (this.power <= 0)
                {
                    try
                    {
                        if (Menu.vibratorEnabled())
                        {
                            Game.vibrationON();
                        }
                        if (Menu.soundEnabled())
                        {
                            Game.sound_BYEBYE.start();
                        }
                    }
                    catch (Exception e)
                    {
                        // ignored
                    }
                    this.state = this.stateDead;
                    // The gravestone is drawn into the land image, which is why paint draws nothing
                    // for a dead worm.
                    this.map.drawEntity(this.posX - this.gravestoneSprite.width / 2, this.posY + this.gravestoneSprite.height / 2 + 8, this.gravestoneSprite, 0, false);
                    this.healthCountDown = 0;
                    this.power = 0;
                }
            }
            // Runs on the first grounded update after a fall or spawn and cancels any walk or aim
            // state.
            if (!this.landed && !this.falling)
            {
                this.setIdle();
                this.landed = true;
            }
            // Worms outside their turn stop here, after gravity and damage.
            if (!this.turnActive)
            {
                return false;
            }
            // timeLeft is not recomputed while a weapon is active, so a shot in flight never ends
            // the turn. Otherwise it counts whole seconds from turnStartTime, so 12.5 s elapsed
            // leaves 18, and the turn ends at 30 s.
            if (!Weapon.isActive())
            {
                this.game.timeLeft = 30 - (int)(Worms.getTime() - this.turnStartTime) / 1000;
                if (this.game.timeLeft <= 0)
                {
                    this.turnActive = false;
                    this.turnStartTime = Worms.getTime();
                    this.game.timeLeft = 30;
                    this.endTurn();
                    this.game.endTurn(false);
                    return false;
                }
            }
            // Holding the charge for a full second fires automatically.
            if (this.state == this.stateCharge && this.getChargePercent() == 100)
            {
                this.fire();
            }
            if (this.showHud)
            {
                // The offset runs 0, 2, up to 12, flips, runs back to -2 and flips again, so the
                // arrow bobs over 14 pixels.
                if (this.bobDir == 0)
                {
                    this.bobOffset += 2;
                    if (this.bobOffset > 10)
                    {
                        bobDir ^= 1;
                    }
                }
                else
                {
                    this.bobOffset -= 2;
                    if (this.bobOffset < 0)
                    {
                        bobDir ^= 1;
                    }
                }
            }
            // The aim turns 4 degrees per tick and is wrapped into 0..359.
            if (this.state == this.stateAngleUp && this.aiming)
            {
                this.angle += 4;
            }
            if (this.state == this.stateAngleDown && this.aiming)
            {
                this.angle -= 4;
            }
            if (this.angle < 0)
            {
                this.angle += 360;
            }
            if (this.angle >= 360)
            {
                this.angle -= 360;
            }
            // Without freeAim, a left-facing aim is held at 91 to 269. A right-facing aim of 0 to
            // 95 is capped at 89, one from 96 to 270 jumps to 271, and 359 becomes 1.
            if (!this.freeAim)
            {
                if (this.direction == 0)
                {
                    if (this.angle <= 90)
                    {
                        this.angle = 91;
                    }
                    if (this.angle >= 270)
                    {
                        this.angle = 269;
                    }
                }
                else if (this.angle >= 0 && this.angle <= 95)
                {
                    if (this.angle < 0)
                    {
                        this.angle = 1;
                    }
                    if (this.angle >= 89)
                    {
                        this.angle = 89;
                    }
                }
                else
                {
                    if (this.angle < 271)
                    {
                        this.angle = 271;
                    }
                    if (this.angle >= 359)
                    {
                        this.angle = 1;
                    }
                }
            }
            // While aiming, an exactly vertical angle is nudged to the facing side: 90 becomes 91
            // facing left and 89 facing right, and 269 and 270 move likewise.
            if (this.state == this.stateAngleUp || this.state == this.stateAngleDown)
            {
                if (this.direction == 0)
                {
                    if (this.angle == 90)
                    {
                        this.angle = 91;
                    }
                    if (this.angle == 269)
                    {
                        this.angle = 268;
                    }
                }
                else
                {
                    if (this.angle == 90)
                    {
                        this.angle = 89;
                    }
                    if (this.angle == 270)
                    {
                        this.angle = 271;
                    }
                }
            }
            // Walking moves one pixel per tick. A rise under 7 pixels with no wall 5 pixels ahead
            // is climbed at once, so ground 3 rows higher lifts posY by 3; otherwise the step is
            // undone and blocked is set. A drop under 7 is followed in the same tick, while a
            // deeper one leaves the worm to fall 3 pixels per tick from the next update.
            if (this.state == this.stateWalkLeft)
            {
                this.blocked = false;
                --this.posX;
                this.map.center(this.posX, this.posY);
                final int climb = this.getHeightAbove();
                if (climb < 7 && !this.canStep(-5))
                {
                    this.posY -= climb;
                }
                else
                {
                    this.blocked = true;
                    ++this.posX;
                }
                final int drop = this.getHeightBelow();
                if (drop < 7)
                {
                    this.posY += drop;
                }
            }
            // Walking right follows the same climb and drop rules.
            if (this.state == this.stateWalkRight)
            {
                this.blocked = false;
                ++this.posX;
                final int climb = this.getHeightAbove();
                if (climb < 7 && !this.canStep(5))
                {
                    this.posY -= climb;
                }
                else
                {
                    this.blocked = true;
                    --this.posX;
                }
                final int drop = this.getHeightBelow();
                if (drop < 7)
                {
                    this.posY += drop;
                }
                this.map.center(this.posX, this.posY);
            }
        }
        return true;
    }

    public boolean isReady()
    {
        if (this.lastTickTime == -1L)
        {
            return true;
        }
        if (Worms.getTime() - this.lastTickTime > 1500L)
        {
            return true;
        }
        return false;
    }

    public boolean isDead()
    {
        if (this.state == this.stateDead)
        {
            return true;
        }
        return false;
    }

    public void paint(final Graphics graphics)
    {
        if (this.state == this.stateDead)
        {
            return;
        }
        // Walk states alternate frames 1 and 2, switching every second Game.curFrame step. Idle
        // uses frame 0.
        this.walkSprite.setFrame(0);
        if (this.state == this.stateWalkLeft || this.state == 0)
        {
            if (this.state == this.stateWalkLeft)
            {
                this.walkSprite.setFrame(1 + (Game.curFrame / 2 & 0x1));
            }
            else if (this.state == 0)
            {
                this.walkSprite.setFrame(0);
            }
        }
        if (this.state == this.stateWalkRight || this.state == this.stateIdleRight)
        {
            if (this.state == this.stateWalkRight)
            {
                this.walkSprite.setFrame(1 + (Game.curFrame / 2 & 0x1));
            }
            else if (this.state == 0)
            {
                this.walkSprite.setFrame(0);
            }
        }
        if (this.state == this.stateWalkLeft || this.state == 0)
        {
            this.walkSprite.setDrawState(0);
            this.walkSprite.setPosition(this.posX + Landscape.levelX - this.walkSprite.width / 2, this.posY + Landscape.levelY - this.walkSprite.height / 2);
            this.walkSprite.paint(graphics);
        }
        if (this.state == this.stateWalkRight || this.state == this.stateIdleRight)
        {
            // Draw state 1 mirrors the sprite for right-facing states.
            this.walkSprite.setDrawState(1);
            this.walkSprite.setPosition(this.posX + Landscape.levelX - this.walkSprite.width / 2, this.posY + Landscape.levelY - this.walkSprite.height / 2);
            this.walkSprite.paint(graphics);
        }
        // The aim sprite shows while aiming, charging and after firing. It is mirrored when the
        // angle points right, that is 90 or less or 270 and above.
        if (this.state == this.stateAngleUp || this.state == this.stateAngleDown || this.state == this.stateFire || this.state == this.stateCharge)
        {
            this.aimSprite.setDrawState(0);
            if (this.angle <= 90 || this.angle >= 270)
            {
                this.aimSprite.setDrawState(1);
            }
            this.aimSprite.setPosition(this.posX + Landscape.levelX - this.aimSprite.width / 2, this.posY + Landscape.levelY - this.aimSprite.height / 2);
            // Frames follow elevation, so mirrored angles share a frame. With 8 frames, 135 gives
            // (180 - 45) * 8 / 180 = 6 and 45 gives 4 + 45 * 8 / 180 = 6. Likewise 225 and 315
            // both give 2.
            if (this.angle >= 90 && this.angle <= 270)
            {
                this.aimSprite.setFrame((180 - (this.angle - 90)) * this.aimSprite.frameCount / 180);
            }
            else if (this.angle < 90)
            {
                this.aimSprite.setFrame(this.aimSprite.frameCount / 2 + this.angle * this.aimSprite.frameCount / 180);
            }
            else
            {
                this.aimSprite.setFrame(-this.aimSprite.frameCount / 2 + (this.angle - 180) * this.aimSprite.frameCount / 180);
            }
            this.aimSprite.paint(graphics);
            // One dot per 8 percent, so a full charge draws 12 dots. Each dot sits 3 pixels
            // further out than the last, starting at 11, and is 1 pixel wider. Green rises 25 per
            // dot, shading them from red toward yellow, and the clamp stops dot 11 at 255.
            if (this.state == this.stateCharge)
            {
                final int charge = this.getChargePercent();
                for (int i = 0; i < charge / 8; ++i)
                {
                    // dx and dy follow the aim direction scaled by the dot's distance, with the
                    // table values divided by 256 through >> 8.
                    final int dx = Game.sineTable[(this.angle + 90) % 360] * (i * 3 + 11) >> 8;
                    final int dy = Game.sineTable[(this.angle + 180) % 360] * (i * 3 + 11) >> 8;
                    int green = i * 25;
                    if (green < 0)
                    {
                        green = 0;
                    }
                    if (green > 255)
                    {
                        green = 255;
                    }
                    graphics.setColor(255, green, 0);
                    graphics.fillArc(this.posX + Landscape.levelX + dx - i / 2, this.posY + Landscape.levelY + dy - i / 2, i + 5, i + 5, 0, 360);
                }
            }
            if (this.state != this.stateFire)
            {
                // The crosshair sits 35 pixels out along the aim and is hidden after firing.
                final int cx = Game.sineTable[(this.angle + 90) % 360] * 35 >> 8;
                final int cy = Game.sineTable[(this.angle + 180) % 360] * 35 >> 8;
                // One crosshair frame per team, as for the arrow.
                if (this.mirrored)
                {
                    this.crosshairSprite.setFrame(0);
                }
                else
                {
                    this.crosshairSprite.setFrame(1);
                }
                this.crosshairSprite.setPosition(this.posX - this.crosshairSprite.width / 2 + cx + Landscape.levelX, this.posY - this.crosshairSprite.height / 2 + cy + Landscape.levelY);
                this.crosshairSprite.paint(graphics);
            }
        }
        if (this.showHud)
        {
            if (this.showArrow)
            {
                if (this.mirrored)
                {
                    this.arrowSprite.setFrame(0);
                }
                else
                {
                    this.arrowSprite.setFrame(1);
                }
                // The arrow floats 43 pixels plus its own height above the worm, shifted down by
                // bobOffset.
                this.arrowSprite.setPosition(this.posX - this.arrowSprite.width / 2 + Landscape.levelX, this.posY - this.arrowSprite.height - 43 + this.bobOffset + Landscape.levelY);
                this.arrowSprite.paint(graphics);
            }
        }
        // Power shows during the HUD, or on a grounded worm once healthCountDown is 0 or more; spawn
        // sets -1 to hide it. The text is centred near posX + 7, with the label 13 pixels to its
        // left.
        if (this.showHud || this.healthCountDown >= 0 && !this.falling)
        {
            final int tx = this.posX + 7 - FontRender.stringWidth(String.valueOf(this.power)) / 2 + Landscape.levelX;
            FontRender.writeString(graphics, String.valueOf(this.power), tx, this.posY + Landscape.levelY - 25);
            this.labelSprite.setPosition(tx - 13, this.posY + Landscape.levelY - 24);
            this.labelSprite.paint(graphics);
        }
    }
}
