import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Test helper: starts the suite's MIDlet on MicroEmulator's own headless device, in this JVM,
 * and presses its keys and soft keys the way the device does.
 */
public class Handset {
    private static boolean started;

    /** Starts the MIDlet once per JVM and waits for the language list. */
    public static Menu start() throws Exception {
        if (!started) {
            started = true;
            Headless.main(new String[] { "--appclassloader", "system", "Worms" });
        }
        waitFor("the language list", new Condition() {
            public boolean met() {
                return current() instanceof Menu;
            }
        }, 30000);
        return (Menu) current();
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(Worms.instance).getDisplayAccess();
    }

    public static Displayable current() {
        if (Worms.instance == null || MIDletBridge.getMIDletAccess(Worms.instance) == null
                || display() == null) {
            return null;
        }
        return display().getCurrent();
    }

    /**
     * Picks an entry of the current list, as the select key does on an IMPLICIT list, and waits
     * for the next screen.
     */
    public static Displayable choose(int index) throws Exception {
        final List list = (List) current();
        list.setSelectedIndex(index, true);
        display().commandAction(List.SELECT_COMMAND, list);
        return leave(list);
    }

    /** Waits until the display shows another screen than this one, and returns it. */
    public static Displayable leave(final Displayable screen) throws Exception {
        waitFor("a screen after " + screen, new Condition() {
            public boolean met() {
                return current() != screen;
            }
        }, 10000);
        return current();
    }

    /** Presses the soft key that carries the command of this type on the current screen. */
    public static void softKey(int commandType) throws Exception {
        Displayable d = current();
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getCommandType() == commandType) {
                display().commandAction(c, d);
                sync();
                return;
            }
        }
        throw new AssertionError("no command of type " + commandType + " on " + d);
    }

    public static void press(int keyCode) throws Exception {
        display().keyPressed(keyCode);
        sync();
    }

    public static void release(int keyCode) throws Exception {
        display().keyReleased(keyCode);
        sync();
    }

    /** Waits until the display's event queue has handled what was sent before. */
    public static void sync() throws Exception {
        final boolean[] done = { false };
        display().getDisplay().callSerially(new Runnable() {
            public void run() {
                done[0] = true;
            }
        });
        waitFor("the display's events", new Condition() {
            public boolean met() {
                return done[0];
            }
        }, 5000);
    }

    public static void tap(int keyCode) throws Exception {
        press(keyCode);
        release(keyCode);
    }

    public interface Condition {
        boolean met() throws Exception;
    }

    public static void waitFor(String what, Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** From the main menu: Start, then the given choice; waits for the match to run. */
    public static Game match(int choice) throws Exception {
        choose(0);
        final Displayable screen = choose(choice);
        waitFor("the match", new Condition() {
            public boolean met() throws Exception {
                return screen instanceof Game && Boolean.TRUE.equals(field(screen, "initialized"));
            }
        }, 10000);
        return (Game) screen;
    }

    public static Team activeTeam(Game game) throws Exception {
        return game.teams[((Integer) field(game, "activeTeam")).intValue()];
    }

    public static Worm active(Game game) throws Exception {
        return activeTeam(game).getActiveWorm();
    }

    public static Landscape land(Game game) throws Exception {
        return (Landscape) field(game, "landscape");
    }

    /** Makes the ground flat and solid up to level 32: worms stand with posY 108. */
    public static void flatten(Landscape landscape) {
        for (int x = 0; x < Landscape.width; x++) {
            landscape.collision_heightMap[x] = new int[] { -1, 0, 0, 0 };
        }
    }

    /** Waits until no weapon is out and a new turn has begun. */
    public static void waitForTurn(final Game game) throws Exception {
        waitFor("a new turn", new Condition() {
            public boolean met() throws Exception {
                return !game.endTurn && !Weapon.isActive() && !Weapon.isDynamiteActive()
                        && !active(game).firing;
            }
        }, 30000);
    }

    /** A private field of an object, or a private static one of a class. */
    public static Object field(Object owner, String name) throws Exception {
        Field f = (owner instanceof Class ? (Class) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
