/*
 * Plays two matches through the MIDlet's own menus and key handling, sharing one static Game
 * across tests that JUnit runs in name order, so each test starts from the state the one before it
 * left. The class setup starts the MIDlet and picks the first language; a_ starts Player vs
 * Player, b_ to g_ walk, aim, fire, pass turns, pause and surrender in it, and h_ to j_ start
 * Player vs Phone and end it by wiping out a team. Tests read and set the match through public
 * fields and Handset's reflection helper. To avoid waiting out a full turn, they move
 * Worm.turnStartTime back.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Matches started from the menu and played with the keys the MIDlet reads. The methods run in
 * name order on one MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {
    /**
     * Key codes are the characters of the keypad keys, passed as they are to the display's
     * keyPressed and keyReleased; WeaponTest reuses FIRE.
     */
    static final int LEFT = '4', RIGHT = '6', UP = '2', FIRE = '5', STAR = '*', HASH = '#';
    /**
     * The match the tests share: a_, h_ and j_ replace it, and the other tests play on in it.
     */
    static Game game;

    /**
     * Runs once before all tests: Handset.start returns with the language list shown, and choosing
     * entry 0 leaves the main menu current, which a_ reads as its starting List.
     */
    @BeforeClass
    public static void english() throws Exception {
        Handset.start();
        Handset.choose(0);
    }

    /**
     * Both the end of a match and a surrender show a Form; the first item of that Form is the
     * StringItem with the winner line.
     */
    private static String result() throws Exception {
        Handset.waitFor("the result screen", new Handset.Condition() {
            public boolean met() {
                return Handset.current() instanceof Form;
            }
        }, 10000);
        return ((StringItem) ((Form) Handset.current()).get(0)).getText();
    }

    @Test
    public void a_startPlayerVsPlayer() throws Exception {
        // Kept so Back on the Start screen can be checked to return this very List object.
        List main = (List) Handset.current();
        Displayable start = Handset.choose(0);
        Handset.softKey(Command.BACK);
        assertSame(main, Handset.leave(start));

        // Each new match moves to the next of four landscape themes and wraps around: from 3 the
        // next one is (3 + 1) % 4 = 0.
        int theme = Landscape.currentLandscapeIndex;
        game = Handset.match(0);
        assertEquals((theme + 1) % 4, Landscape.currentLandscapeIndex);
        // Player vs Player: both teams are human, and each has two worms of exactly class Worm,
        // not a subclass such as ComputerWorm, all alive.
        for (int t = 0; t < 2; t++) {
            assertTrue(game.teams[t].humanTeam);
            for (int w = 0; w < 2; w++) {
                assertEquals(Worm.class, game.teams[t].wormList[w].getClass());
                assertFalse(game.teams[t].wormList[w].isDead());
            }
        }
    }

    @Test
    public void b_humanTurnWalksClimbsAimsAndFires() throws Exception {
        Landscape land = Handset.land(game);
        Handset.flatten(land);
        land.add_boundingRectangle(110, 32, 10, 4); // a 4-pixel step
        land.add_boundingRectangle(130, 32, 4, 40); // a wall
        // The worm is placed by hand on the flattened ground, where posY 108 stands on level 32,
        // so the walk below is the same whatever ground was generated.
        final Worm worm = Handset.active(game);
        worm.posY = 108;
        worm.posX = 100;

        // The key stays down until released, so the worm keeps walking: first onto the step, where
        // posY rises by 4 from 108 to 104, then on to the wall.
        Handset.press(RIGHT);
        Handset.waitFor("the step", new Handset.Condition() {
            public boolean met() {
                return worm.posX >= 113;
            }
        }, 5000);
        assertEquals(104, worm.posY);
        Handset.waitFor("the wall", new Handset.Condition() {
            public boolean met() {
                return worm.blocked;
            }
        }, 5000);
        // Holding the key against the wall a while longer lets the asserts show the worm neither
        // climbs it nor moves past x 124, and is back down at 108.
        Thread.sleep(200);
        Handset.release(RIGHT);
        assertEquals(124, worm.posX);
        assertEquals(108, worm.posY);

        worm.freeAim = true; // as the phone's worms: no limits, but the aim wraps past 360
        worm.angle = 350;
        Handset.press(UP);
        Thread.sleep(150);
        Handset.release(UP);
        worm.freeAim = false;
        // Pressed while free aim was on, the angle must have wrapped from 350 past 360 to a value
        // from 0 to 89.
        assertTrue(worm.angle >= 0 && worm.angle < 90);

        // Normal aiming: holding UP for 150 ms must raise the angle from 60 and leave it below 90.
        worm.angle = 60;
        Handset.press(UP);
        Thread.sleep(150);
        Handset.release(UP);
        assertTrue(worm.angle > 60 && worm.angle < 90);

        // Holding FIRE charges the shot, to at least 25 percent after 300 ms; the release launches
        // it and leaves firing and Weapon.isActive set, which c_ waits out.
        Handset.press(FIRE);
        Thread.sleep(300);
        assertTrue(worm.getChargePercent() >= 25);
        Handset.release(FIRE);
        assertTrue(worm.firing);
        assertTrue(Weapon.isActive());
    }

    @Test
    public void c_leftSoftKeyChoosesTheWeapon() throws Exception {
        // Waits for b_'s shot to end and the next turn to begin; the highlighted weapon of the new
        // worm starts at index 0.
        Handset.waitForTurn(game);
        Worm worm = Handset.active(game);
        assertEquals(0, Game.currentWormActiveWeapon);
        // STAR moves the highlight to index 1, which shows 2 rounds; the weapon soft key, given
        // type BACK by the MIDlet, then sets worm.weapon, here to 2.
        Handset.tap(STAR);
        assertEquals(1, Game.currentWormActiveWeapon);
        assertEquals(2, Game.currentWormAmmoCount);
        Handset.softKey(Command.BACK); // the weapon command
        assertEquals(2, worm.weapon);
        // With the ammo of weapon 3 set to 0, HASH must show index 4, past the empty one; two STAR
        // taps then set worm.weapon to 0 and to 1.
        worm.ammo[3] = 0;
        Handset.tap(HASH);
        assertEquals(4, Game.currentWormActiveWeapon);
        Handset.tap(STAR);
        assertEquals(0, worm.weapon);
        Handset.tap(STAR);
        assertEquals(1, worm.weapon);

        // Firing weapon 1 uses one of its two rounds: both ammo[1] and the count on screen go from
        // 2 to 1.
        Handset.tap(UP);
        Handset.tap(FIRE);
        assertTrue(Weapon.isActive());
        // activeWeapon is a private static field, so Handset.field is given Weapon.class as its
        // owner.
        assertEquals(1, Handset.field(Weapon.class, "activeWeapon"));
        assertEquals(1, worm.ammo[1]);
        assertEquals(1, Game.currentWormAmmoCount);
        // no choosing once fired
        Handset.tap(STAR);
        assertEquals(1, worm.weapon);
    }

    @Test
    public void d_turnFlow() throws Exception {
        // Two turn changes are checked, and winds counts those that changed Game.windFactor; at
        // least one of the two must.
        int winds = 0;
        for (int pass = 0; pass < 2; pass++) {
            Handset.waitForTurn(game);
            Team team = Handset.activeTeam(game);
            Team other = game.teams[0] == team ? game.teams[1] : game.teams[0];
            // next is the worm of the other team that is not its active one.
            Worm next = other.wormList[0] == other.getActiveWorm() ? other.wormList[1] : other.wormList[0];
            int wind = Game.windFactor;
            // After 1.1 s of the new turn, timeLeft must have dropped below 30 but no lower than
            // 26.
            Thread.sleep(1100);
            assertTrue(game.timeLeft <= 29 && game.timeLeft > 25);

            // a worm still draining keeps the turn from passing
            other.getActiveWorm().lastTickTime = Worms.getTime();
            // On the second pass next is dead, so the turn must go to a living worm; the exact
            // worm is then left unchecked.
            if (pass == 1) {
                next.state = next.stateDead;
            }
            // Moving the turn's start 31 s into the past makes the turn time out now instead of
            // after a full wait.
            Worm.turnStartTime -= 31000;
            Thread.sleep(700);
            // 700 ms after the timeout the same team must still hold the turn, since the other
            // team's worm was just marked as ticking; only later may the turn pass.
            assertSame(team, Handset.activeTeam(game));
            Handset.waitFor("the other team's turn", new Handset.Condition() {
                public boolean met() throws Exception {
                    return Handset.activeTeam(game) != team;
                }
            }, 5000);
            Worm worm = Handset.active(game);
            assertFalse(worm.isDead());
            assertTrue(worm.turnActive);
            if (pass == 0) {
                assertSame(next, worm);
            }
            if (Game.windFactor != wind) {
                winds++;
            }
        }
        assertTrue(winds > 0);
    }

    @Test
    public void e_pauseMenuResumesAndKeepsTheClock() throws Exception {
        // timeLeft is read 300 ms into a turn; the soft key of type OK then opens the pause menu
        // and sets Game.paused.
        Handset.waitForTurn(game);
        Thread.sleep(300);
        int left = game.timeLeft;
        Handset.softKey(Command.OK); // the exit command
        assertTrue(Game.paused);
        // If the clock ran on through 2.1 s of pause, timeLeft would drop by 2 or more, so a drop
        // of at most 1 shows the clock was held.
        Thread.sleep(2100);
        Handset.tap(FIRE); // the resume entry is chosen
        assertFalse(Game.paused);
        Thread.sleep(300);
        assertTrue(game.timeLeft >= left - 1);
    }

    @Test
    public void f_hostPauseStopsTheMatch() throws Exception {
        // The worm is walking left on flat ground when the host pauses the MIDlet through
        // pauseApp, as the emulator does.
        final Worm worm = Handset.active(game);
        Handset.flatten(Handset.land(game));
        worm.posX = 100;
        worm.posY = 108;
        Handset.press(LEFT);
        MIDletBridge.getMIDletAccess(Worms.instance).pauseApp();
        assertTrue(Game.paused);
        // Even with LEFT still held, posX must not change during 300 ms of pause.
        int x = worm.posX;
        Thread.sleep(300);
        assertEquals(x, worm.posX);
        // After startApp the held key walks the worm on, from x 100 to below 95.
        MIDletBridge.getMIDletAccess(Worms.instance).startApp();
        assertFalse(Game.paused);
        Handset.waitFor("walking again", new Handset.Condition() {
            public boolean met() {
                return worm.posX < 95;
            }
        }, 3000);
        Handset.release(LEFT);
    }

    @Test
    public void g_surrenderGivesTheOtherTeamTheWin() throws Exception {
        // The losing side follows the active worm: if it is mirrored, the expected text is the
        // blue win and pauseLostTeam is 1; otherwise it is the red win and 0.
        boolean red = Handset.active(game).mirrored;
        // Pause menu, then LEFT and FIRE pick its surrender entry.
        Handset.softKey(Command.OK);
        Handset.tap(LEFT);
        Handset.tap(FIRE);
        assertEquals(red ? "Blue team won!" : "Red team won!", result());
        assertEquals(red ? 1 : 0, Game.pauseLostTeam);
        // Back from the result screen must land on a List, the menu h_ starts from.
        Handset.softKey(Command.BACK);
        assertTrue(Handset.current() instanceof List);
    }

    @Test
    public void h_playerVsPhone() throws Exception {
        // Player vs Phone is entry 1 of the Start list: team 0 belongs to the phone, with
        // ComputerWorm worms, and team 1 to the human, with plain Worm objects.
        int theme = Landscape.currentLandscapeIndex;
        game = Handset.match(1);
        assertEquals((theme + 1) % 4, Landscape.currentLandscapeIndex);
        assertFalse(game.teams[0].humanTeam);
        assertTrue(game.teams[1].humanTeam);
        for (int w = 0; w < 2; w++) {
            assertTrue(game.teams[0].wormList[w] instanceof ComputerWorm);
            assertEquals(Worm.class, game.teams[1].wormList[w].getClass());
        }
    }

    @Test
    public void i_phonePlayerFiresOnItsOwn() throws Exception {
        // If the human team holds the turn, its time is pushed out so the phone's turn comes
        // within 5 s.
        if (Handset.activeTeam(game).humanTeam) {
            Worm.turnStartTime -= 31000;
            Handset.waitFor("the phone's turn", new Handset.Condition() {
                public boolean met() throws Exception {
                    return !Handset.activeTeam(game).humanTeam;
                }
            }, 5000);
        }
        final Worm phone = Handset.active(game);
        // With no key pressed, the phone's worm must fire within 28 s; after that its shot is in
        // the air or the turn is already ending.
        Handset.waitFor("the phone to fire", new Handset.Condition() {
            public boolean met() {
                return phone.firing;
            }
        }, 28000);
        assertTrue(Weapon.isActive() || game.endTurn);
    }

    @Test
    public void j_wipedOutTeamEndsTheMatch() throws Exception {
        // Setting both of team 1's worms to state 8 must end the match with the red win.
        Handset.waitForTurn(game);
        for (int w = 0; w < 2; w++) {
            game.teams[1].wormList[w].state = 8;
        }
        assertEquals("Red team won!", result());
        Handset.softKey(Command.BACK);
        // Back to the menu and a new Player vs Player match, whose teams must all be alive again,
        // so nothing of the ended match carries over.
        game = Handset.match(0);
        assertFalse(game.teams[0].isDead() || game.teams[1].isDead());
    }
}
