/*
 * Leads the player through the menus, built from standard MIDP screens. The list itself picks a
 * language, after which createScreens builds the localized main, start, options, instructions,
 * about and result screens, and commandAction sends each screen's commands to the next screen.
 * showAndWait blocks its caller, polling every 50 ms until a choice in the start menu sets
 * selectionDone and playerVsPlayer. Sound and vibration are held in the static optionFlags, read
 * through isSoundOn and isVibrationOn, and written to RMS when the options screen is left.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class MenuScreen extends List implements CommandListener
{
	public MIDlet midlet;

	public List mainMenu;
	public List startMenu;
	public Command backCommand;
	public List optionsMenu;
	public Form instructionsForm;
	public Form aboutForm;
	public Form[] resultForms = new Form[2];

	/**
	 * Index 0 of the start menu gives true and index 1 false; it is meant to be read after
	 * showAndWait returns.
	 */
	public boolean playerVsPlayer;
	/**
	 * Set by commandAction when a mode is chosen and polled by showAndWait; it is reset at the
	 * start of each wait.
	 */
	public boolean selectionDone = false;
	/**
	 * The first showAndWait shows the language list; later calls show a result form.
	 */
	public boolean firstShow = true;

	/**
	 * Index 0 is sound and index 1 is vibration, both on by default. The array goes straight into
	 * the options list's get and set flag calls, so its length must match that list's two entries.
	 */
	public static boolean[] optionFlags = new boolean[] { true, true };

	public static boolean isSoundOn()
	{
		return optionFlags[0];
	}

	public static boolean isVibrationOn()
	{
		return optionFlags[1];
	}

	/**
	 * The branch is picked by which screen sent the command, and each branch returns, so at most
	 * one runs per command. On the implicit lists, selecting an item also arrives here.
	 */
	public void commandAction(Command c, Displayable d)
	{
		if (d == this)
		{
			// set the language
			int langNum = getSelectedIndex();
			Localization.setLanguage(langNum);

			Localization.load();

			createScreens();

			Display.getDisplay(midlet).setCurrent(mainMenu);
			return;
		}

		// main menu commands
		if (d == mainMenu)
		{
			// Indices follow the append order in createScreens: Start, Options, Instructions,
			// About, Exit.
			int selected = mainMenu.getSelectedIndex();

			if (selected == 0)
			{
				// start selected
				Display.getDisplay(midlet).setCurrent(startMenu);
			}

			if (selected == 1)
			{
				// options selected
				Display.getDisplay(midlet).setCurrent(optionsMenu);
			}

			if (selected == 2)
			{
				// instructions selected
				Display.getDisplay(midlet).setCurrent(instructionsForm);
			}

			if (selected == 3)
			{
				// about selected
				Display.getDisplay(midlet).setCurrent(aboutForm);
			}

			if (selected == 4)
			{
				// exit selected
				Display.getDisplay(midlet).setCurrent(null);
				Worms.instance.destroyApp(true);
			}

			return;
		}

		// Options screen commands
		if (d == optionsMenu)
		{
			// The options list has only a Back command. On leaving it, the checkbox states are
			// copied into optionFlags and each one is stored as 1 or 0 under its key, then
			// RMS.save writes them.
			Display.getDisplay(midlet).setCurrent(mainMenu);

			optionsMenu.getSelectedFlags(optionFlags);

			getSelectedIndex();

			if (optionFlags[0])
			{
				RMS.put("worms.setup.sound", 1);
			}
			else
			{
				RMS.put("worms.setup.sound", 0);
			}

			if (optionFlags[1])
			{
				RMS.put("worms.setup.vibration", 1);
			}
			else
			{
				RMS.put("worms.setup.vibration", 0);
			}

			RMS.save();
			return;
		}

		// instructions menu commands
		if (d == instructionsForm)
		{
			Display.getDisplay(midlet).setCurrent(mainMenu);
			return;
		}

		// about menu commands
		if (d == aboutForm)
		{
			Display.getDisplay(midlet).setCurrent(mainMenu);
			return;
		}

		// red won screen commands
		if (d == resultForms[0])
		{
			Display.getDisplay(midlet).setCurrent(mainMenu);
			return;
		}

		// blue won screen commands
		if (d == resultForms[1])
		{
			Display.getDisplay(midlet).setCurrent(mainMenu);
			return;
		}

		if (d == startMenu)
		{
			// Any command other than Back, including an implicit selection, records the mode and
			// ends showAndWait's wait; this branch does not change the current display.
			if (c != backCommand)
			{
				int selected = startMenu.getSelectedIndex();

				if (selected == 0)
				{
					playerVsPlayer = true;
				}
				else if (selected == 1)
				{
					playerVsPlayer = false;
				}
				selectionDone = true;
			}
			else
			{
				Display.getDisplay(midlet).setCurrent(mainMenu);
			}
			return;
		}
	}

	/**
	 * Blocks the calling thread until a mode is chosen in the start menu. Back commands only
	 * return to the main menu, so the wait goes on through them.
	 */
	public void showAndWait()
	{
		if (firstShow)
		{
			Display.getDisplay(Worms.instance).setCurrent(this);
		}
		else
		{
			// From the second call onward, the result form is chosen by Game.pauseLostTeam, so
			// it must be 0 or 1 here. Game.run sets it to one of these before returning.
			Display.getDisplay(Worms.instance).setCurrent(resultForms[Game.pauseLostTeam]);
		}
		firstShow = false;
		selectionDone = false;
		while (!selectionDone)
		{
			try
			{
				Thread.sleep(50);
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Takes its MIDlet from Worms.instance, so that must be set before construction. The language
	 * list starts as its own command listener, and the other screens exist only after a language
	 * is chosen.
	 */
	public MenuScreen()
	{
		super("Language", List.IMPLICIT);
		midlet = Worms.instance;

		append("English", null);
		append("Français", null);
		append("Español", null);
		append("Deutsch", null);

		setCommandListener(this);
	}

	/**
	 * Rebuilds every screen each time it is called, with labels in the current language. Each
	 * form's Back command comes back through commandAction to the main menu.
	 */
	private void createScreens()
	{
		mainMenu = new List("Worms", List.IMPLICIT);
		mainMenu.append(Localization.get("Start"), null);
		mainMenu.append(Localization.get("Options"), null);
		mainMenu.append(Localization.get("Instructions"), null);
		mainMenu.append(Localization.get("About"), null);
		mainMenu.append(Localization.get("Exit"), null);
		mainMenu.setCommandListener(this);

		startMenu = new List(Localization.get("Start"), List.IMPLICIT);
		startMenu.append(Localization.get("Player vs. Player"), null);
		startMenu.append(Localization.get("Player vs. Phone"), null);
		startMenu.setCommandListener(this);

		backCommand = new Command(Localization.get("Back"), Command.BACK, 1);
		startMenu.addCommand(backCommand);

		optionsMenu = new List(Localization.get("Options"), List.MULTIPLE);
		optionsMenu.append(Localization.get("Sound"), null);
		optionsMenu.append(Localization.get("Vibration"), null);

		optionsMenu.setSelectedFlags(optionFlags);

		optionsMenu.setCommandListener(this);
		optionsMenu.addCommand(new Command(Localization.get("Back"), Command.BACK, 1));

		instructionsForm = new Form(Localization.get("Instructions"));
		instructionsForm.addCommand(new Command(Localization.get("Back"), Command.BACK, 1));
		instructionsForm.setCommandListener(this);

		aboutForm = new Form(Localization.get("About"));
		aboutForm.addCommand(new Command(Localization.get("Back"), Command.BACK, 1));
		aboutForm.setCommandListener(this);

		// The long texts are picked by language code; a code other than en, fr, es or de leaves
		// both forms empty.
		if (Localization.getLanguageCode().equals("en"))
		{
			instructionsForm
					.append("You command a platoon of Worms who inhabit a randomly generated terrain. It's time to do or die, put up or shut up.");
			instructionsForm
					.append("Navigate the menus by using the navigation keys. Press the left soft key for selections.");
			instructionsForm
					.append("While playing you can control the worms with the navigation keys. Use the left soft key for launching your weapon.  Use the right soft key to surrender and quit.");

			aboutForm
					.append("© 2003 Acme Mobile Publishing Corp. Worms ©1995 Example Studio Games. Worms and Example Studio are registered or trademarks of Example Studio Games Corp. Original concept Alex Sample.");
			aboutForm
					.append("Developed by Foobar Games. Foobar Games is a trademark or a registered trademark of Foobar Games. All rights Reserved. Published by Acme Mobile Publishing Corp. Acme, Acme Mobile, Acme Mobile Publishing and their respective logos are trademarks and/or registered trademarks of Acme Corp. All rights reserved. All other trademarks, logos and copyrights are property of their respective owners.");
		}
		else if (Localization.getLanguageCode().equals("fr"))
		{
			instructionsForm
					.append("Tu es à la tête d'un bataillon de vers, évoluant dans un environnement conçu au hasard. Il faut choisir : agir ou mourir, se soulever ou capituler.");
			instructionsForm
					.append("Navigue dans les menus à l'aide des touches de défilement. Appuie sur la touche de sélection gauche pour valider tes choix. "
							+ "Lors d'une partie, dirige les vers à l'aide des touches de défilement gauche et droite. Tire avec la touche de sélection gauche. "
							+ "Pour quitter la partie, appuie sur la touche de sélection droite.");

			aboutForm
					.append("© 2003 Acme Mobile Publishing Corp. Worms ©1995 Example Studio Games. Worms et Example Studio sont des marques commerciales ou des marques déposées de Example Studio Games Corp. "
							+ "Concept original Alex Sample. Développé par Foobar Games. Foobar Games est une marque commerciale ou une marque déposée de Foobar Games. Tous droits réservés. "
							+ "Publié par Acme Mobile Publishing Corp. Acme, Acme Mobile, Acme Mobile Publishing et leurs logos respectifs sont des marques commerciales et/ou des marques déposées de Acme Corp. Tous droits réservés. "
							+ "Tous les autres logos, marques, et droits d'auteur sont la propriété de leurs propriétaires respectifs.");
		}
		else if (Localization.getLanguageCode().equals("es"))
		{
			instructionsForm
					.append("Estás al mando de un pelotón de gusanos que habitan un terreno generado al azar. Es la hora de vencer o morir. Destruye o huye. "
							+ "Para recorrer los menús, usa las teclas de desplazamiento. Pulsa la  tecla de selección izquierda para seleccionar." + " Durante el juego, "
							+ "controla a los gusanos con las teclas de desplazamiento. Usa la  tecla de selección izquierda para disparar el arma. Usa la  tecla de selección derecha para rendirte y salir.");

			aboutForm
					.append("© 2003 Acme Mobile Publishing Corp. Worms ©1995 Example Studio Games. Worms y Example Studio son marcas registradas o marcas comerciales de Example Studio Games Corp. "
							+ "Concepto original Alex Sample. Desarrollado por Foobar Games. Foobar Games es una marca comercial o marca registrada de Foobar Games. "
							+ "Todos los derechos reservados. Distribuido por Acme Mobile Publishing Corp. Acme, Acme Mobile, Acme Mobile Publishing y sus respectivos logotipos son marcas comerciales y/o marcas registradas de Acme Corp. Todos los derechos reservados. "
							+ "Todas las demás marcas comerciales, logotipos y derechos de autor son propiedad de sus respectivos dueños.");
		}
		else if (Localization.getLanguageCode().equals("de"))
		{

			instructionsForm
					.append("Du kommandierst eine Kolonne Worms, die ein zufällig entstandenes Gebiet bewohnen. Jetzt aber drauf haun oder abhaun, handeln oder hängen! Navigiere mit den Pfeiltasten durchs Menü. Drücke die linke Taste für Auswahlmöglichkeiten. Während des Spiels steuerst du die Worms mit den Auswahltasten. Mit der linken Taste feuerst du deine Waffe ab. Rechte Taste: Aufgeben und Spiel beenden.");

			aboutForm
					.append("© 2003 Acme Mobile Publishing Corp. Worms ©1995 Example Studio Games. Worms und Example Studio sind eingetragene Marken oder Marken von Example Studio Games Corp. "
							+ "Original-Konzept Alex Sample. Entwickelt von Foobar Games. Foobar Games ist eine Marke oder eingetragene Marke von Foobar Games. Alle Rechte vorbehalten. "
							+ "Herausgegeben von Acme Mobile Publishing Corp. Acme, Acme Mobile, Acme Mobile Publishing und ihre jeweiligen Logos sind Marken und/oder eingetragene Marken von Acme Corp. Alle Rechte vorbehalten. "
							+ "Alle anderen Marken, Logos und Copyrights sind Eigentum ihrer jeweiligen Inhaber.");

		}

		// The index matches Game.pauseLostTeam: 0 is the red team and 1 is the blue team.
		resultForms[0] = new Form("Worms");
		resultForms[0].append(Localization.get("Red team won!"));
		resultForms[0].setCommandListener(this);
		resultForms[0].addCommand(new Command(Localization.get("Back"), Command.BACK, 1));

		resultForms[1] = new Form("Worms");
		resultForms[1].append(Localization.get("Blue team won!"));
		resultForms[1].setCommandListener(this);
		resultForms[1].addCommand(new Command(Localization.get("Back"), Command.BACK, 1));
	}

}
