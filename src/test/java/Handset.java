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
    public static void softKey(int commandType) {
        Displayable d = current();
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getCommandType() == commandType) {
                display().commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command of type " + commandType + " on " + d);
    }

    public static String softKeyLabel(int commandType) {
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getCommandType() == commandType) {
                return c.getLabel();
            }
        }
        return null;
    }

    public static void press(int keyCode) {
        display().keyPressed(keyCode);
    }

    public static void release(int keyCode) {
        display().keyReleased(keyCode);
    }

    public static void tap(int keyCode) {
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

    public static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
