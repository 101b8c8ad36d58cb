/*
 * Loads the game's images, sounds and landscape choice one step per tick on a background thread,
 * while this canvas shows staged splash logos and a progress bar. run makes the canvas current,
 * then calls loadNextBatchOfData every 25 ms until the static loadComplete flag is set. Each call
 * runs the step indexed by loadProgress, repaints and advances the counter. paint chooses its
 * image from the same counter, so each logo is loaded before its stage is drawn. While paused is
 * set, no loading steps run and paint draws nothing.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public class Splash extends Canvas implements Runnable {

	/**
	 * Set only by the final loading step; static so other code can poll it.
	 */
	public static boolean loadComplete = false;
	public static boolean paused;
	private Image[] splash;
	Random rand;
	/**
	 * Index of the next loading step; it only advances when a step finishes without an exception,
	 * so a failing step is simply retried on the next tick.
	 */
	private int loadProgress;
	InputStream is;

	public void paint(Graphics g) {
		if (loadProgress != 0 && !paused) {
			if (loadProgress > 15) {
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
				g.drawImage(splash[2], Game.screenWidth >> 1, Game.screenHeight >> 1, g.HCENTER | g.VCENTER);

				// Clamping keeps the bar at most 100 px (25 * 4), matching the outline width; for
				// example, progress 20 draws an 80 px bar.
				if (loadProgress > 25) {
					loadProgress = 25;
				}

				g.setColor(50, 0, 200);
				g.fillRoundRect(33, 20, loadProgress * 4, 10, 10, 10);
				g.setColor(200, 200, 200);
				g.drawRoundRect(33, 20, 100, 10, 10, 10);
			} else if (loadProgress > 11) {
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
				g.drawImage(splash[1], Game.screenWidth >> 1, Game.screenHeight >> 1, g.HCENTER | g.VCENTER);
			} else {
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
				g.drawImage(splash[0], Game.screenWidth >> 1, Game.screenHeight >> 1, g.HCENTER | g.VCENTER);
			}

			g.setColor(128, 128, 128);
			g.drawString("Loading", Game.screenWidth >> 1, Game.screenHeight - 20, g.HCENTER | g.TOP);
		}
	}

	/**
	 * Must run only after loading: paint dereferences the array, which this sets to null.
	 */
	public void destroy() {
		for (int i = 0; i < splash.length - 1; i++) {
			splash[i] = null;
		}
		splash = null;
		System.gc();
	}

	/**
	 * Any exception escaping the loop ends the thread silently.
	 */
	public void run() {
		try {
			Display.getDisplay(Worms.instance).setCurrent(this);

			while (loadComplete == false) {
				if (!paused) {
					loadNextBatchOfData();
				}

				try {
					Thread.sleep(25);
				} catch (Exception ex) {
				}
			}
		} catch (Exception e) {
		}
	}

	public void loadNextBatchOfData() {
		try {
			switch (loadProgress) {
			case 0:
				splash[0] = Image.createImage("/team17.png");
				createAUDIO(); // Try to create audio resources;
				break;
			case 1:
				// randRange(4) yields 0 to 3, one per landscape texture slot; the range check
				// falls back to 1.
				Landscape.currentLandscapeIndex = 0;
				Landscape.currentLandscapeIndex = randRange(4);
				if (Landscape.currentLandscapeIndex < 0 || Landscape.currentLandscapeIndex > 3) {
					Landscape.currentLandscapeIndex = 1;
				}
				break;
			case 2:
				splash[1] = Image.createImage("/thqsplash.png");
				break;
			case 3:
				splash[2] = Image.createImage("/splash.png");
				break;
			case 4:
				Landscape.texture[0] = new Imp("/texture_snow.png", 1);
				break;
			case 5:
				Landscape.entities[0] = new Imp("/entity_snow.png", 1);
				break;
			case 6:
				Landscape.texture[1] = new Imp("/texture_desert.png", 1);
				break;
			case 7:
				Landscape.entities[1] = new Imp("/entity_desert.png", 1);
				break;
			case 8:
				Landscape.texture[2] = new Imp("/texture_rock.png", 1);
				break;
			case 9:
				Landscape.entities[2] = new Imp("/entity_rock.png", 1);
				break;
			case 10:
				Landscape.texture[3] = new Imp("/texture_hill.png", 1);
				break;
			case 11:
				Landscape.entities[3] = new Imp("/entity_hill.png", 1);
				break;
			case 12:
				Weapon.WeaponIcons = Image.createImage("/WeaponIcons.png");
				try {
					is = getClass().getResourceAsStream("/WormsTheme.mid");
					Game.sound_THEMETUNE = Manager.createPlayer(is, "audio/midi");
					Game.sound_THEMETUNE.realize();
					// A loop count of -1 repeats the theme indefinitely; it is started only at the
					// final step.
					Game.sound_THEMETUNE.setLoopCount(-1);
				} catch (IOException ioe) {
				} catch (MediaException me) {
				}
				break;
			case 13:
				Weapon.rocket = new Imp("/w_rocket_strip.png", 18);
				break;
			case 14:
				Weapon.mortar = new Imp("/w_mortar_strip.png", 18);
				break;
			case 15:
				Weapon.cluster = new Imp("/w_cluster_strip.png", 18);
				break;
			case 16:
				Weapon.grenade = new Imp("/w_grenade_strip.png", 9);
				break;
			case 17:
				Weapon.dynamite = new Imp("/w_dynamite_strip.png", 2);
				break;
			case 18:
				Weapon.clustlet = new Imp("/w_clustlet_strip.png", 3);
				break;
			case 19:
				Weapon.explosion1 = new Imp("/expl1_strip.png", 3);
				Worm.bazooka = new Imp("/wbaz_strip.png", 8);
				break;
			case 20:
				Worm.crosshair = new Imp("/crosshair_strip.png", 2);
				Worm.arrow = new Imp("/arrow_strip.png", 2);
				break;
			case 21:
				Worm.medic = new Imp("/medic.png", 1);
				Worm.rip = new Imp("/rip.png", 1);

				FontRender.font = new Imp("/font_strip.png", 10);
				break;
			case 22:
				Worm.walk = new Imp("/wleft_strip.png", 3);
				Game.water = new Imp("/water.png", 1);
				break;
			case 23:
				Game.cloud = new Imp("/cloud.png", 1);
				Game.icons = new Imp("/icon_strip.png", 2);
				break;
			case 24:
				Game.surrender = new Imp("/wwave_strip.png", 3);

				break;
			case 25:
				Game.windIconRed = new Imp("/wind_icon_red_strip.png", 1);
				Game.windIconBlue = new Imp("/wind_icon_blue_strip.png", 1);

				if (Menu.soundEnabled() == true && Game.sound_THEMETUNE != null) {
					Game.sound_THEMETUNE.start();
				}

				// loadProgress still increments afterward to 26, which paint clamps back to 25.
				loadComplete = true;
				break;
			}
			repaint();
			loadProgress++;
			return;
		} catch (Exception e) {
		} // Exceptions while loading data are ignored
	}

	/**
	 * Java's % keeps the sign of the dividend, so negative remainders are shifted up. For example,
	 * -7 % 4 is -3, which becomes 1, giving a result from 0 to range-1.
	 */
	int randRange(int range) {
		int temp = rand.nextInt() % range;
		if (temp < 0)
			temp += range;

		return temp;
	}

	/**
	 * Each sound has its own try, so a failed sound leaves only its Game field unset and the
	 * others still load.
	 */
	public void createAUDIO() {
		try {
			is = getClass().getResourceAsStream("/explosion.mp3");
			Game.sound_EXPLOSION = Manager.createPlayer(is, "audio/mpeg");
			Game.sound_EXPLOSION.realize();
		} catch (IOException ioe) {
		} catch (MediaException me) {
		}
		try {
			is = getClass().getResourceAsStream("/victory.mp3");
			Game.sound_VICTORY = Manager.createPlayer(is, "audio/mpeg");
			Game.sound_VICTORY.realize();
		} catch (IOException ioe) {
		} catch (MediaException me) {
		}
		try {
			is = getClass().getResourceAsStream("/byebye.mp3");
			Game.sound_BYEBYE = Manager.createPlayer(is, "audio/mpeg");
			Game.sound_BYEBYE.realize();
		} catch (IOException ioe) {
		} catch (MediaException me) {
		}
	}

	public Splash() {
		setFullScreenMode(true);
		// Holds three logos, one for each splash stage that paint draws.
		splash = new Image[3];
		rand = new Random();
		loadProgress = 0;
	}

}
