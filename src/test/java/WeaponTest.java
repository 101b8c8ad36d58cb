/*
 * Fires each of the five weapons in one Player vs Player match and checks damage, craters and fuse
 * times, then kills two worms, one by its wounds and one in the water. fire sets up every shot the
 * same way: it waits for a turn, flattens the ground, puts the shooter at x 100, one worm of the
 * other side at 115 and the rest far off, sets weapon and angle by hand and taps FIRE. hurts and
 * waitsForItsFuse then watch the victim's healthCountDown and Weapon's private explosionStartTime
 * array. In that array, any value other than -1 means an explosion is under way.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The five weapons, fired by the active worm in a Player vs. Player match on flattened ground,
 * and the two deaths. The methods run in name order on one MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WeaponTest {
    /**
     * Shared by the tests, which run in name order, so each shot follows the turns the one before
     * it left.
     */
    static Game game;
    static Landscape land;

    @BeforeClass
    public static void match() throws Exception {
        Handset.start();
        Handset.choose(0);
        game = Handset.match(0);
        land = Handset.land(game);
    }

    private static boolean exploding() throws Exception {
        // Any slot counts, so an explosion anywhere, not only near the victim, makes this true.
        long[] starts = (long[]) Handset.field(Weapon.class, "explosionStartTime");
        for (int i = 0; i < starts.length; i++) {
            if (starts[i] != -1) {
                return true;
            }
        }
        return false;
    }

    /** Fires the weapon from x 100 at the given angle; a worm of the other team stands at 115. */
    private static Worm fire(int weapon, int angle) throws Exception {
        Handset.waitForTurn(game);
        Handset.flatten(land);
        Worm shooter = Handset.active(game);
        Worm victim = null;
        // Worms that are neither shooter nor victim are placed from x 250 on, 20 apart, so only
        // the victim stands near the shooter.
        int far = 250;
        for (int t = 0; t < 2; t++) {
            for (int w = 0; w < 2; w++) {
                Worm worm = game.teams[t].wormList[w];
                // Full power and a healthCountDown of -1 for every worm, so a later positive
                // countdown shows a hit from this shot.
                worm.power = 100;
                worm.healthCountDown = -1;
                worm.posY = 108;
                if (worm == shooter) {
                    worm.posX = 100;
                } else if (victim == null && worm.mirrored != shooter.mirrored) {
                    victim = worm;
                    worm.posX = 115;
                } else {
                    worm.posX = far;
                    far += 20;
                }
            }
        }
        // No wind, so each shot flies the same way on every run.
        Game.windFactor = 0;
        shooter.weapon = weapon;
        shooter.direction = 1;
        shooter.angle = angle;
        // The aim is set directly rather than with keys; one FIRE tap must then leave the shooter
        // firing with this weapon active.
        shooter.state = shooter.stateAngleUp;
        Handset.tap(MatchTest.FIRE);
        assertTrue(shooter.firing);
        assertEquals(weapon, Handset.field(Weapon.class, "activeWeapon"));
        return victim;
    }

    private static void hurts(final Worm victim) throws Exception {
        // The victim counts as hit once damage is queued in healthCountDown; the turn must then
        // end before power is read, with no explosion slot still in use.
        Handset.waitFor("the explosion", new Handset.Condition() {
            public boolean met() {
                return victim.healthCountDown > 0;
            }
        }, 10000);
        Handset.waitForTurn(game);
        assertTrue(victim.power < 100);
        assertFalse(exploding());
    }

    /** Nothing has exploded until shortly before the fuse runs out; then it explodes. */
    private static void waitsForItsFuse(Worm victim, long fuse) throws Exception {
        // The sleep ends 700 ms before the fuse runs out, and the blast must follow within 3 s:
        // for the grenade, 1500 ms remain, so the sleep is 800 ms.
        Thread.sleep(fuse - 700);
        assertFalse(exploding());
        assertEquals(-1, victim.healthCountDown);
        Handset.waitFor("the explosion", new Handset.Condition() {
            public boolean met() throws Exception {
                return exploding();
            }
        }, 3000);
    }

    @Test
    public void rocketHitsTheGroundAndCarvesIt() throws Exception {
        // At angle 271 the rocket strikes near the shooter's x 100, where the crater must open row
        // 125 and leave row 140 solid.
        Worm victim = fire(Weapon.WEAPON_ROCKET, 271);
        hurts(victim);
        assertFalse(land.earthCollision(100, 125, false, null));
        assertTrue(land.earthCollision(100, 140, false, null));
    }

    @Test
    public void mortarMakesTheBiggerCrater() throws Exception {
        // The same shot with the mortar must open row 140 at x 100 as well.
        Worm victim = fire(Weapon.WEAPON_MORTAR, 271);
        hurts(victim);
        assertFalse(land.earthCollision(100, 140, false, null));
    }

    @Test
    public void grenadeBouncesAndWaitsForItsFuse() throws Exception {
        // Of the 3 s fuse, 1.5 s are already spent here, so waitsForItsFuse is given the remaining
        // 1500 ms.
        Worm victim = fire(Weapon.WEAPON_GRENADE, 89);
        Thread.sleep(1500);
        assertTrue(Weapon.isActive()); // it came down on the worm and bounced
        waitsForItsFuse(victim, 3000 - 1500);
        Handset.waitForTurn(game);
    }

    @Test
    public void clusterWaitsThenSplits() throws Exception {
        Worm victim = fire(Weapon.WEAPON_CLUSTER, 89);
        waitsForItsFuse(victim, 3000);
        // The split must show as activeWeapon 5 within a second of the blast.
        Handset.waitFor("the split", new Handset.Condition() {
            public boolean met() throws Exception {
                return Integer.valueOf(5).equals(Handset.field(Weapon.class, "activeWeapon"));
            }
        }, 1000);
        // the burst and three clustlets take all four explosion slots
        Handset.waitFor("the third clustlet's blast", new Handset.Condition() {
            public boolean met() throws Exception {
                // Slot 3 is the last of the four, so once it is set every slot has been used.
                return ((long[]) Handset.field(Weapon.class, "explosionStartTime"))[3] != -1;
            }
        }, 3000);
        Handset.waitForTurn(game);
    }

    @Test
    public void dynamiteWaitsWhereItIsLaid() throws Exception {
        // Dynamite is laid: isDynamiteActive is set at once, and after its 6 s fuse the blast must
        // hurt the victim 15 pixels away and open row 125 at x 100.
        Worm victim = fire(Weapon.WEAPON_DYNAMITE, 45);
        assertTrue(Weapon.isDynamiteActive());
        waitsForItsFuse(victim, 6000);
        hurts(victim);
        assertFalse(land.earthCollision(100, 125, false, null));
    }

    @Test
    public void wormsDieOfTheirWoundsOrInTheWater() throws Exception {
        Handset.waitForTurn(game);
        Handset.flatten(land);
        // No shot here: the first worm of team 0 dies of its wounds, and the first worm of team 1
        // dies by falling.
        final Worm wounded = game.teams[0].wormList[0];
        final Worm faller = game.teams[1].wormList[0];
        wounded.posX = 60;
        wounded.posY = 108;
        // 3 power against 10 queued points, with lastMoveTime 0 so draining starts at once: power
        // must end at 0, not below it.
        wounded.power = 3;
        wounded.healthCountDown = 10;
        wounded.lastMoveTime = 0;
        Handset.waitFor("the wounded worm's death", new Handset.Condition() {
            public boolean met() {
                return wounded.isDead();
            }
        }, 5000);
        assertEquals(0, wounded.power);
        // the gravestone is drawn into the land image under where the worm stood
        int[] rgb = new int[1];
        // The pixel 5 rows under posY 108 at x 60 must be grey 0x969696 once alpha is masked off.
        land.landImage.getRGB(rgb, 0, 1, 60, 108 + 5, 1, 1);
        assertEquals(0x969696, rgb[0] & 0xFFFFFF);

        faller.posX = 200;
        faller.posY = 108;
        // Emptying the height map from x 190 to 209 leaves no ground under x 200, so the worm
        // falls, dies and ends below y 150.
        for (int x = 190; x < 210; x++) {
            land.collision_heightMap[x] = new int[4];
        }
        Handset.waitFor("the fall into the water", new Handset.Condition() {
            public boolean met() {
                return faller.isDead();
            }
        }, 5000);
        assertEquals(0, faller.power);
        assertTrue(faller.posY > 150);
    }
}
