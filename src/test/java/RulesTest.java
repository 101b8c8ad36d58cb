/*
 * Checks rules of the MIDlet outside a match by calling its classes directly: the settings store,
 * landscape collision and craters, the collision tracer, the phone's trajectory search, health
 * draining, mirrored sprite drawing and the language file reader. The class setup starts the
 * MIDlet for its display and resources, then builds one generated landscape with a human and a
 * phone team of two worms each, shared by several tests. flat gives a fresh landscape with known
 * ground for tests that need it. Tests that change a shared worm put its position or state back.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on: the settings store, the ground, the collision tracer, the phone's
 * trajectory search, a worm's health, sprites and language files. The MIDlet is started for its
 * device and resources.
 */
public class RulesTest {
    /**
     * Shared by all tests; the class sets no method order, so each test must leave these as it
     * found them.
     */
    static Landscape land;
    static Team[] teams;

    @BeforeClass
    public static void ground() throws Exception {
        Handset.start();
        land = new Landscape();
        // The landscape is generated with both teams, and each team is then reset onto it.
        teams = new Team[] { new Team(true, 0, 2), new Team(false, 1, 2) };
        land.generate(teams);
        teams[0].reset(null, land, true);
        teams[1].reset(null, land, true);
    }

    /** A new landscape, flattened: solid from row 119 down. */
    private static Landscape flat() {
        Landscape flat = new Landscape();
        // Only the collision height map is flattened; the generated land image stays as it was.
        flat.generate(teams);
        Handset.flatten(flat);
        return flat;
    }

    @Test
    public void settingsStoreChecksItsValues() {
        // Keys are matched without regard to case: stored as Test.Value, the value is read back as
        // test.value.
        RMS.put("Test.Value", 300);
        assertEquals(300, RMS.getAsInteger("test.value"));
        RMS.put("test.value", new byte[] { 0, 0, 1, 44, 0 }); // a wrong check byte
        // A value whose check byte does not match reads as 0, the same as a key that was never
        // stored.
        assertEquals(0, RMS.getAsInteger("test.value"));
        assertEquals(0, RMS.getAsInteger("test.missing"));

        // save writes the current values and load replaces them: the 8 set after the save is lost,
        // and 7 returns.
        RMS.put("test.saved", 7);
        RMS.save();
        RMS.put("test.saved", 8);
        assertTrue(RMS.load());
        assertEquals(7, RMS.getAsInteger("test.saved"));
    }

    @Test
    public void groundIsSolidUpToItsHeightAndWormsCountWhenAsked() {
        int x = 250; // right of every entity
        // With h the land height at x, row 152 - h must be solid and row 149 - h empty, so the
        // surface lies between them.
        int h = land.getLandHeight(x);
        assertTrue(land.earthCollision(x, 152 - h, false, null));
        assertFalse(land.earthCollision(x, 149 - h, false, null));
        // Columns off the land to the left and the right read as empty.
        assertFalse(land.earthCollision(-1, 149, false, null));
        assertFalse(land.earthCollision(300, 149, false, null));

        Worm worm = teams[0].wormList[0];
        // Five rows above the worm's posY, the land alone is empty; counting worms makes it solid,
        // except when this worm is passed as the one to ignore or when the worm is dead.
        int y = worm.posY - 5;
        assertFalse(land.earthCollision(worm.posX, y, false, null));
        assertTrue(land.earthCollision(worm.posX, y, true, null));
        assertFalse(land.earthCollision(worm.posX, y, true, worm));
        worm.state = worm.stateDead;
        assertFalse(land.earthCollision(worm.posX, y, true, null));
        // setIdle and state 0 bring the shared worm back to life for the other tests.
        worm.setIdle();
        worm.state = 0;
    }

    @Test
    public void explosionCarvesACraterOutOfTheGround() {
        Landscape land = flat();
        // The centre at y 125 lies 6 rows under the flat surface at 119, and the radius is 30.
        int x = 200, y = 125;
        // The explosion is painted and all four quartile calls are made before the asserts test
        // points beside and below the centre.
        land.paint_explosion(0, x, y, 30);
        land.mapCircle_quartile1(0, x, y, 30);
        land.mapCircle_quartile2(0, x, y, 30);
        land.mapCircle_quartile3(0, x, y, 30);
        land.mapCircle_quartile4(0, x, y, 30);
        assertFalse(land.earthCollision(x, y, false, null));
        assertFalse(land.earthCollision(x + 10, y, false, null));
        // Below the centre the crater reaches past 12 rows but not to 17, and 18 pixels to the
        // left, 2 down, the ground is still solid.
        assertFalse(land.earthCollision(x, y + 12, false, null));
        assertTrue(land.earthCollision(x, y + 17, false, null));
        assertTrue(land.earthCollision(x - 18, y + 2, false, null));
    }

    @Test
    public void tracerStopsAtTheFirstSolidPixelOrWorm() {
        Landscape flat = flat();
        // From y 0 straight down at x 250, the first solid pixel is the flat surface at row 119.
        assertTrue(CollisionIterator.checkCollision(250, 0, 250, 149, flat, null)); // steep
        assertEquals(250, CollisionIterator.collisionX);
        assertEquals(119, CollisionIterator.collisionY);
        // The line from (250,110) to (290,125) reaches row 119 at x 250 + 40 * 9 / 15 = 274,
        // inside the asserted 265 to 285.
        assertTrue(CollisionIterator.checkCollision(250, 110, 290, 125, flat, null)); // shallow
        assertEquals(119, CollisionIterator.collisionY);
        assertTrue(CollisionIterator.collisionX > 265 && CollisionIterator.collisionX < 285);
        // A line from y 50 to 60 stays above the surface and hits nothing.
        assertFalse(CollisionIterator.checkCollision(10, 50, 290, 60, flat, null));

        Worm worm = teams[1].wormList[1];
        int x = worm.posX, y = worm.posY;
        worm.posX = 150;
        worm.posY = 100;
        // A worm at (150,100) stops a level line at x 142, 8 pixels short of its posX; passed as
        // the worm to ignore, it lets the same line through.
        assertTrue(CollisionIterator.checkCollision(100, 100, 180, 100, flat, null));
        assertEquals(142, CollisionIterator.collisionX);
        assertFalse(CollisionIterator.checkCollision(100, 100, 180, 100, flat, worm));
        worm.posX = x;
        worm.posY = y;
    }

    @Test
    public void trajectorySearchMeasuresTheNearestLivingTarget() {
        // A new phone-side team is used, so the shared teams keep their worms where they are.
        Team target = new Team(false, 1, 2);
        target.reset(null, land, true);
        Worm near = target.wormList[0], far = target.wormList[1];
        near.posX = 50;
        near.posY = 60;
        far.posX = 150;
        far.posY = 60;
        // Shot from the near worm's own spot, the result is 0.
        assertEquals(0, WeaponIterator.iterate(50, 60, 0, 22, 45, target));
        near.state = near.stateDead; // the dead are not aimed at
        int slow = WeaponIterator.iterate(50, 60, 0, 22, 45, target);
        // With the near worm dead, the far worm 100 pixels to the right is the target: of the
        // fourth arguments 22, 30 and 40, 30 gives the smallest result.
        int right = WeaponIterator.iterate(50, 60, 0, 30, 45, target);
        int fast = WeaponIterator.iterate(50, 60, 0, 40, 45, target);
        assertTrue(right > 0);
        assertTrue(right < slow && right < fast);
        // a head wind moves the best shot to a faster one
        assertTrue(WeaponIterator.iterate(50, 60, -256, 40, 45, target)
                < WeaponIterator.iterate(50, 60, -256, 30, 45, target));
    }

    @Test
    public void woundsDrainAfterASecondAndKeepTheWormBusy() {
        Landscape flat = flat();
        Worm worm = new Worm(true, 0, false);
        worm.spawn(null, flat, 100);
        assertEquals(108, worm.posY);
        // One update on the flat ground leaves the new worm ready.
        worm.update();
        assertTrue(worm.isReady());

        worm.healthCountDown = 3;
        worm.lastMoveTime = Worms.getTime(); // just hit: no draining yet
        worm.update();
        assertEquals(100, worm.power);
        // Once lastMoveTime is a second old, the 3 queued points drain: five updates take power
        // from 100 to 97 and healthCountDown to 0.
        worm.lastMoveTime -= 1000;
        for (int tick = 0; tick < 5; tick++) {
            worm.update();
        }
        assertEquals(97, worm.power);
        assertEquals(0, worm.healthCountDown);
        // Right after draining the worm stays busy; moving lastTickTime 1600 ms back makes it
        // ready, so the busy spell ends less than 1.6 s after the last tick.
        assertFalse(worm.isReady());
        worm.lastTickTime -= 1600;
        assertTrue(worm.isReady());
        assertFalse(worm.isDead());
    }

    @Test(timeout = 5000)
    public void mirroredSpriteDrawsAFrameWiderThan127() {
        Imp wide = new Imp("/wwave_strip.png", 1); // one 300-pixel frame
        // The timeout turns a mirrored paint that never ends into a failure.
        wide.setDrawState(1);
        wide.paint(Image.createImage(300, 20).getGraphics());
    }

    @Test(timeout = 5000)
    public void truncatedLanguageFileThrowsSoTheLoaderFallsBack() throws Exception {
        // readTable is private and static, so it is called by reflection with a null receiver.
        Method read = Localization.class.getDeclaredMethod("readTable", InputStream.class);
        read.setAccessible(true);
        byte[] oneEntry = { -1, -2, 'O', 0, 'K', 0, '\t', 0, 0, 0, 0, 0 };
        try {
            read.invoke(null, new ByteArrayInputStream(oneEntry));
            fail("36 entries read from one");
        } catch (InvocationTargetException e) {
            // Running out of bytes must end in an exception from readTable, which reflection wraps
            // in InvocationTargetException; a normal return fails the test.
            assertTrue(e.getCause() instanceof Exception);
        }
    }
}
