/*
 * Drives the front-end screens: the language list comes first, and once a language is picked the
 * main, start, options, instructions, about and two surrenderMenu screens are built from that
 * language's file. run() shows the language list on its first call and the surrenderMenu form for
 * Game.pauseLostTeam on later calls. It then blocks its caller, polling every 50 ms until a
 * start-menu choice sets stop. commandAction routes each event by the screen that raised it.
 * Option changes go into the static optionFlags, which soundEnabled and vibratorEnabled read, and
 * are saved through RMS.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;

/**
 * The List itself is the language picker; its indexes 0 to 3 (English, French, Spanish, German)
 * match the cases in init.
 */
public class Menu extends List implements CommandListener {

    // ---------------------------
	private MIDlet midlet;
    private List menu, startMenu;
    private Command startMenuBack;
    private List optionsMenu;
    private Form instructionsMenu, aboutMenu;
    /**
     * Index 0 or 1 is picked by Game.pauseLostTeam in run; each form shows one string from the
     * language file and a back command to the main menu.
     */
    private Form[] surrenderMenu = new Form[2];
    /**
     * Index 0 is sound and 1 is vibration, in the order of optionsMenu's two checkboxes;
     * getSelectedFlags writes straight into this array.
     */
    public static boolean[] optionFlags = { true, true };
    public boolean humanVsHuman;
    /**
     * Set by a start-menu choice in commandAction and polled by the loop in run.
     */
    private boolean stop = false;
    /**
     * True only until the first run(), so the language list is shown once.
     */
    private boolean languageSelect = true;
    private int languageCode;
    // ---------------------------
    public static String softkeyLabelWeapon;
    public static String softkeyLabelExit;
    // ---------------------------
    
    public static boolean soundEnabled(){
        return optionFlags[0];
    }
    
    public static boolean vibratorEnabled(){
        return optionFlags[1];
    }

    public void commandAction(Command command, Displayable screen) {
        
        // Choosing a language builds every other screen in init, so menu exists only after this
        // branch has run once.
        if (screen == this) { /* Language select screen ID.*/

            /* Selected language was..*/
            languageCode = getSelectedIndex();
            
            /* Load the data for this language..*/
            init();
            
            /* We are now in the main menu..*/
            Display.getDisplay(midlet).setCurrent(menu);
            
        } else if (screen == menu) {

            // Indexes follow the append order in init: start, options, instructions, about, exit.
            int select = menu.getSelectedIndex();

            if (select == 0) {
                Display.getDisplay(midlet).setCurrent(startMenu);
            }

            if (select == 1) {
                Display.getDisplay(midlet).setCurrent(optionsMenu);
            }

            if (select == 2) {
                Display.getDisplay(midlet).setCurrent(instructionsMenu);
            }

            if (select == 3) {
                Display.getDisplay(midlet).setCurrent(aboutMenu);
            }

            if (select == 4) {
                // Releases the display, then asks the MIDlet to destroy itself unconditionally.
                Display.getDisplay(midlet).setCurrent(null);
                Worms.instance.destroyApp(true);
            }

        } else if (screen == optionsMenu) {

            // Any command on the options list returns to the main menu and commits the checkbox
            // states, which are still read from the list after the switch.
            Display.getDisplay(midlet).setCurrent(menu);            
            optionsMenu.getSelectedFlags(optionFlags);
            
            {
                // A MediaException from starting or stopping the theme tune is dropped after the
                // sound key has already been put, so the setting and the vibration value are still
                // stored.
                try {

                    if (optionFlags[0]){
                        RMS.put("worms.setup.sound", 1);
                        Game.sound_THEMETUNE.start();
                    } else {
                        RMS.put("worms.setup.sound", 0);
                        Game.sound_THEMETUNE.stop();
                    }

                } catch (MediaException ignore) {
                }
            }
                    
            // Stored as an int, so RMS.put encodes it as four bytes plus a check byte.
            if (optionFlags[1])
                RMS.put("worms.setup.vibration", 1);                    
            else
                RMS.put("worms.setup.vibration", 0);
            
            // Writes the whole RMS table, not just these two keys.
            RMS.save();
            
        } else if (screen == instructionsMenu) {

            Display.getDisplay(midlet).setCurrent(menu);

        } else if (screen == aboutMenu) {

            Display.getDisplay(midlet).setCurrent(menu);

        } else if (screen == surrenderMenu[0]) {

            Display.getDisplay(midlet).setCurrent(menu);

        } else if (screen == surrenderMenu[1]) {

            Display.getDisplay(midlet).setCurrent(menu);

        } else if (screen == startMenu) {

            // Only a non-back command, the list's implicit select, starts a game; the display is
            // left as it is and run's wait ends.
            if (command != startMenuBack) {

                int select = startMenu.getSelectedIndex();

                // Index 0 sets human versus human and 1 clears it; any other index leaves
                // humanVsHuman unchanged.
                if (select == 0)
                    humanVsHuman = true;
                else if (select == 1)
                    humanVsHuman = false;

                // cycle to the next landscape
                if (Landscape.currentLandscapeIndex < 3)
                    Landscape.currentLandscapeIndex++;
                else
                    Landscape.currentLandscapeIndex = 0;

                // The landscape index above wraps from 3 to 0, so each start takes the next of
                // four landscapes, e.g. 2 becomes 3, then 0; setting stop releases the thread
                // waiting in run.
                stop = true;
            } else {
                Display.getDisplay(midlet).setCurrent(menu);
            }
        }
    }

    /**
     * Runs on the caller's thread and returns only after the start menu sets stop, while screen
     * events arrive through commandAction.
     */
    public void run() {
        /* Begin with language select..*/
        if (languageSelect)
            Display.getDisplay(Worms.instance).setCurrent(this);
        else
            Display.getDisplay(Worms.instance).setCurrent(surrenderMenu[Game.pauseLostTeam]);
        
        languageSelect = false;
        // Reset after showing the screen so a true left over from the previous start does not end
        // the wait at once.
        stop = false;
        while (!stop) {
            try {
                Thread.sleep(50);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Picks the resource file, player strip image and weapon label for languageCode, then reads
     * UTF strings in a fixed order, so the sequence of readUTF calls must match the file layout
     * exactly. Any exception, including a missing resource, is swallowed, and screens not built by
     * then stay as they were.
     */
    private void init() {
        try {
            String sourcefile;
            
            switch (languageCode) {
                case 1:
                    sourcefile = "fr_utf8.txt";
                    Game.player = new Imp("/player_strip_fr.png", 3);
                    softkeyLabelWeapon = "Arme";
                    break;
                case 2:
                    sourcefile = "es_utf8.txt";
                    Game.player = new Imp("/player_strip_es.png", 3);
                    softkeyLabelWeapon = "Arma";
                    break;
                case 3:
                    sourcefile = "de_utf8.txt";
                    Game.player = new Imp("/player_strip_de.png", 3);
                    softkeyLabelWeapon = "Waffe";
                    break;
                // Index 0 and any unmatched code fall back to English.
                default:
                    sourcefile = "en_utf8.txt";
                    Game.player = new Imp("/player_strip_en.png", 3);
                    softkeyLabelWeapon = "Weapon";
                    break;
            }


            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(sourcefile));

            /* Skip the first five entries.*/
            {
                dis.readUTF();

                dis.readUTF();
                dis.readUTF();
                dis.readUTF();
                dis.readUTF();
            }

            String _app_title;
            String _menu_back;
            String _menu_start;
            String _menu_options;
            String _menu_instructions;
            String _menu_about;
            
            // The title is fixed here and is not read from the file.
            _app_title = "Worms";
            
            _menu_back = dis.readUTF();
            _menu_start = dis.readUTF();
            _menu_options = dis.readUTF();
            _menu_instructions = dis.readUTF();
            _menu_about = dis.readUTF();
            // The exit label is both the main menu's last entry and a public static label.
            softkeyLabelExit = dis.readUTF();

            menu = new List(_app_title, Choice.IMPLICIT);
            menu.append(_menu_start, null);
            menu.append(_menu_options, null);
            menu.append(_menu_instructions, null);
            menu.append(_menu_about, null);
            menu.append(softkeyLabelExit, null);
            menu.setCommandListener(this);

            startMenu = new List(_menu_start, Choice.IMPLICIT);
            // The next two strings become start-menu indexes 0 and 1, which commandAction maps to
            // humanVsHuman.
            startMenu.append(dis.readUTF(), null);
            startMenu.append(dis.readUTF(), null);
            startMenu.setCommandListener(this);
            startMenuBack = new Command(_menu_back, Command.BACK, 1);
            startMenu.addCommand(startMenuBack);

            optionsMenu = new List(_menu_options, Choice.MULTIPLE);
            optionsMenu.append(dis.readUTF(), null);
            optionsMenu.append(dis.readUTF(), null);
            // Pre-ticks the boxes from optionFlags, which default to both on.
            optionsMenu.setSelectedFlags(optionFlags); /* 2 checkboxes.*/
            optionsMenu.setCommandListener(this);
            optionsMenu.addCommand(new Command(_menu_back, Command.BACK, 1));

            instructionsMenu = new Form(_menu_instructions);
            instructionsMenu.addCommand(new Command(_menu_back, Command.BACK, 1));
            instructionsMenu.setCommandListener(this);

            aboutMenu = new Form(_menu_about);
            aboutMenu.addCommand(new Command(_menu_back, Command.BACK, 1));
            aboutMenu.setCommandListener(this);

            surrenderMenu[0] = new Form(_app_title);
            surrenderMenu[0].append(dis.readUTF());
            surrenderMenu[0].setCommandListener(this);
            surrenderMenu[0].addCommand(new Command(_menu_back, Command.BACK, 1));
            
            surrenderMenu[1] = new Form(_app_title);
            surrenderMenu[1].append(dis.readUTF());
            surrenderMenu[1].setCommandListener(this);
            surrenderMenu[1].addCommand(new Command(_menu_back, Command.BACK, 1));

            // The instructions and about texts are the last two strings, read after the two
            // surrenderMenu texts.
            instructionsMenu.append(dis.readUTF());
            aboutMenu.append(dis.readUTF());
            dis.close();
        } catch (Exception e) {
        }
    }

    public Menu() {
        // Language names are fixed literals because no language file is loaded yet.
        super("Language", Choice.IMPLICIT);
        
        // Worms.instance must already be set when Menu is constructed.
        midlet = Worms.instance;
        
        append("English", null);
        append("Fran\u00e7ais", null);
        append("Espa\u00f1ol", null);
        append("Deutsch", null);
        setCommandListener(this);
    }
}
