/*
 * Takes the MIDlet from its start to its exit on one instance, in test-name order: a_ checks every
 * loaded art strip, the sounds and the options stored on the first run, b_ builds the menus in
 * each of four languages, c_ turns both options off, and d_ exits. stored reads the MIDlet's
 * record store directly, where each key record is followed by its value record. storedAndReadBack
 * compares both option records with the expected bytes, then restarts the MIDlet to see the flags
 * read back from the store.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The MIDlet from its start to its exit: loading, languages, options. The methods run in name
 * order on one MIDlet, as a user would go through the menus.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * One row per language, in the order of the language list; b_ compares them with menu entries,
     * titles, soft key labels and the surrender text.
     */
    private static final String[][] LABELS = {
        // start, options, instructions, about, exit, weapon soft key, red won
        { "Start", "Options", "Instructions", "About", "Exit", "Weapon", "Red team won!" },
        { "Jouer", "Options", "Instructions", "\u00c0 propos", "Quitter", "Arme", "L'\u00e9quipe rouge a gagn\u00e9 !" },
        { "Jugar", "Opciones", "Instrucciones", "Acerca de", "Salir", "Arma", "\u00a1Ha ganado el equipo rojo!" },
        { "Start", "Optionen", "Anleitung", "Info", "Beenden", "Waffe", "Team Rot hat gewonnen!" },
    };
    /**
     * The start of the instructions text in each language, in the same order as LABELS.
     */
    private static final String[] INSTRUCTIONS = { "You command", "Tu es", "Est\u00e1s", "Du kommandierst" };

    /** The value record that follows the key record in the MIDlet's record store. */
    private static byte[] stored(String key) throws Exception {
        // Opened with createIfNecessary false, so a missing store throws instead of creating an
        // empty one.
        RecordStore rs = RecordStore.openRecordStore("Worms.7650", false);
        try {
            // Record ids start at 1 and are read in pairs: an odd id holds a key and the next id
            // its value. The loop stops below getNextRecordID, the id the next added record would
            // get, and a key not found gives null.
            for (int id = 1; id < rs.getNextRecordID(); id += 2) {
                if (key.equals(new String(rs.getRecord(id)))) {
                    return rs.getRecord(id + 1);
                }
            }
            return null;
        } finally {
            // Closed in finally, so every call leaves the store closed, whether it found the key,
            // missed it or threw.
            rs.closeRecordStore();
        }
    }

    /**
     * Both options are stored with this value and its check byte, and a start of the MIDlet
     * reads them back over whatever the menu holds.
     */
    private static void storedAndReadBack(boolean on) throws Exception {
        // Five bytes per record, the four value bytes and then a check byte; one row is for on and
        // one for off.
        byte[] value = on ? new byte[] { 0, 0, 0, 1, 125 } : new byte[] { 0, 0, 0, 0, 126 };
        assertArrayEquals(value, stored("worms.setup.sound"));
        assertArrayEquals(value, stored("worms.setup.vibration"));
        // The flags are first set to the opposite, so startApp must read the stored records to
        // make them match.
        Menu.optionFlags[0] = Menu.optionFlags[1] = !on;
        Worms.instance.startApp();
        assertEquals(on, Menu.soundEnabled());
        assertEquals(on, Menu.vibratorEnabled());
    }

    /** An art strip that loaded, cut into frames of a whole width. */
    private static void loaded(Imp imp) {
        // A strip holds frameCount frames side by side, so its image is exactly width times
        // frameCount wide: three 20-pixel frames need 60 pixels.
        assertNotNull(imp.image);
        assertTrue(imp.width > 0 && imp.height > 0);
        assertEquals(imp.image.getWidth(), imp.width * imp.frameCount);
    }

    private static String text(Form form) {
        return ((StringItem) form.get(0)).getText();
    }

    @Test
    public void a_startLoadsEverythingAndStoresTheOptions() throws Exception {
        // In a new JVM this launches the MIDlet and waits until the language list is shown.
        Handset.start();
        assertTrue(Splash.loadComplete);
        // every strip Splash loads, and the particles each match loads for its theme
        Class[] owners = { Worm.class, Game.class, Weapon.class, FontRender.class };
        // Every public static Imp field of these classes that is set must have loaded; null fields
        // are skipped.
        for (int c = 0; c < owners.length; c++) {
            java.lang.reflect.Field[] fields = owners[c].getFields();
            for (int f = 0; f < fields.length; f++) {
                if (fields[f].getType() == Imp.class
                        && java.lang.reflect.Modifier.isStatic(fields[f].getModifiers())
                        && fields[f].get(null) != null) {
                    loaded((Imp) fields[f].get(null));
                }
            }
        }
        // Each of the four themes has a texture and an entity strip; for every theme but DESERT, a
        // ParticleSystem built while Landscape.type holds that theme must load its particle strip.
        for (int theme = 0; theme < 4; theme++) {
            loaded(Landscape.texture[theme]);
            loaded(Landscape.entities[theme]);
            Landscape.type = theme;
            if (theme != Landscape.DESERT) {
                loaded((Imp) Handset.field(new ParticleSystem(new Landscape()), "particle"));
            }
        }
        assertEquals(9, FontRender.font.width);
        assertEquals(34, Weapon.explosion1.width);
        assertNotNull(Weapon.WeaponIcons);
        assertNotNull(Game.sound_EXPLOSION);
        assertNotNull(Game.sound_VICTORY);
        assertNotNull(Game.sound_BYEBYE);
        // On the first run sound is on, so the theme tune is playing.
        assertEquals(Player.STARTED, Game.sound_THEMETUNE.getState());
        // the first run stores both options on; a later start reads them back
        storedAndReadBack(true);
    }

    @Test
    public void b_eachLanguageBuildsItsScreens() throws Exception {
        // Handset.start does not launch again in this JVM; it waits for the language list and
        // returns it.
        Menu languages = Handset.start();
        for (int lang = 0; lang < 4; lang++) {
            String[] l = LABELS[lang];
            // Selecting a language as the select key would builds the main menu in it and makes
            // that menu current.
            languages.setSelectedIndex(lang, true);
            Handset.display().commandAction(List.SELECT_COMMAND, languages);
            List main = (List) Handset.leave(languages);
            assertEquals(l[0], main.getString(0));
            assertEquals(l[4], main.getString(4));
            assertEquals(l[5], Menu.softkeyLabelWeapon);
            assertEquals(l[4], Menu.softkeyLabelExit);
            // After each language choice, Game.player must be loaded with three frames.
            loaded(Game.player);
            assertEquals(3, Game.player.frameCount);

            // The Start list has two entries and takes its title from the Start label.
            List start = (List) Handset.choose(0);
            assertEquals(l[0], start.getTitle());
            assertEquals(2, start.size());
            Handset.softKey(Command.BACK);
            Handset.leave(start);
            // Options, Instructions and About, entries 1 to 3, are each opened and closed with
            // Back; each title must match its LABELS column.
            for (int entry = 1; entry <= 3; entry++) {
                Handset.choose(entry);
                Displayable screen = Handset.current();
                assertEquals(l[entry], screen.getTitle());
                if (entry == 2) {
                    assertTrue(text((Form) screen).startsWith(INSTRUCTIONS[lang]));
                }
                if (entry == 3) {
                    assertTrue(text((Form) screen).startsWith("\u00a9 2003"));
                }
                Handset.softKey(Command.BACK);
                assertSame(main, Handset.leave(screen));
            }
            // surrenderMenu is a private array of Forms held by the language list; its first Form
            // must carry the red win text of the language just chosen.
            Form[] results = (Form[]) Handset.field(languages, "surrenderMenu");
            assertEquals(l[6], text(results[0]));
            // Back on the main menu's language: the next pass picks another from the list
            Handset.display().setCurrent(languages);
            // Waits until main is gone, so the next select acts on the language list.
            Handset.leave(main);
        }
        // After the last pass the first language is chosen again, so c_ starts on the main menu in
        // that language.
        languages.setSelectedIndex(0, true);
        Handset.display().commandAction(List.SELECT_COMMAND, languages);
        Handset.leave(languages);
    }

    @Test
    public void c_optionsAreSavedAndReadBack() throws Exception {
        // Entry 1 is Options, a list of two flags; clearing both and leaving with Back must apply
        // them at once, so sound and vibration are off and the theme tune has stopped.
        List options = (List) Handset.choose(1);
        options.setSelectedFlags(new boolean[] { false, false });
        Handset.softKey(Command.BACK);
        Handset.leave(options);
        assertFalse(Menu.soundEnabled());
        assertFalse(Menu.vibratorEnabled());
        assertTrue(Game.sound_THEMETUNE.getState() != Player.STARTED);
        // Then the records must hold off, and a restart must read off back.
        storedAndReadBack(false);
    }

    @Test
    public void d_exitDestroysTheMidlet() throws Exception {
        // Entry 4 is Exit: destroying the MIDlet clears Worms.instance, and the emulator's current
        // MIDlet is no longer this one.
        Worms midlet = Worms.instance;
        Handset.choose(4);
        assertNull(Worms.instance);
        assertNotSame(midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
    }
}
