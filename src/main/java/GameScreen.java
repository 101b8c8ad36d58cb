/*
 * Runs one match on a fixed 128x128 full-screen canvas. The constructor loads sprites, sounds,
 * terrain and the two teams, and startGame resets them for a new match. runGameLoop then blocks
 * its caller: about every 20 ms it updates teams, projectiles, clouds and turn changes, then calls
 * repaint, until a team is wiped out or the player quits from the pause menu. keyPressed and
 * keyReleased pass input to the current team, except while a projectile is active or the game is
 * paused. paint draws the scene back to front and advances the static frameCounter, which animates
 * the water, clouds and wind gauge.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas
{
	public boolean running;
	/**
	 * paint draws the scene only when this is 0, and runGameLoop sets it to 0 before looping.
	 */
	public int mode;

	public static final int TEAM_NONE = 0;
	public static final int RED_TEAM = 0;
	public static final int BLUE_TEAM = 1;

	/**
	 * Counted once per full paint, not once per loop tick, and kept static so it carries across
	 * matches.
	 */
	public static int frameCounter;
	/**
	 * Stays -1 while the match is undecided. A quit from the pause menu sets it from the current
	 * worm's mirrored flag; otherwise runGameLoop sets it after the loop from which team is all
	 * dead.
	 */
	public static int winner;

	/**
	 * Stays false until the first loop tick, so paint shows a black screen until then.
	 */
	public boolean painted = false;

	public Terrain camera;
	public WormTeam[] teams = new WormTeam[2];
	public int currentTeam;

	public Random random = new Random();

	public Sprite windIcon;
	public Sprite windIconMirrored;
	public Sprite medicSprite;

	/**
	 * Ranges from -256 to 255, as abs(nextInt()) % 512 gives 0..511 and 256 is taken off. Its sign
	 * picks the cloud divisors and the side the wind gauge fills from; its size sets the gauge
	 * width.
	 */
	public int wind;
	public int power;

	public Sprite waterSprite;
	public Sprite waveSprite;
	/**
	 * Each tick moves this one step and reflects it at the ends, so successive values run 1, 2, 1,
	 * 0, 1, 2, ... and pick frames 0 to 2 of waveSprite in the pause menu.
	 */
	public int bobOffset;
	public int bobDirection;

	public int[] cloudStartX;
	public int[] cloudX;
	public int[] cloudY;
	public Sprite cloudSprite;

	public Sprite playerSprite;
	public Sprite iconsSprite;

	/**
	 * A 30x6 offscreen image for the wind gauge; it is clipped to a width that follows the wind,
	 * then drawn at (8, 101).
	 */
	public Image buffer;

	public Graphics bufferGraphics;
	public DirectGraphics bufferDirect;

	/**
	 * Set to -1 when a transition starts, and given a time only once all worms report ready.
	 */
	public long transitionStart;
	public boolean turnTransition;
	/**
	 * True when the turn ended by timer; the switch then waits a further 1000 ms after all worms
	 * are ready.
	 */
	public boolean endTurnPause;

	public Sound beginJingle;
	public Sound lostJingle;

	/**
	 * Reset at each turn change; the player icon blinks only in the first 3000 ms after it.
	 */
	public long turnStartTime;
	public boolean paused;
	// tracks visibility so the game pauses once when the screen gets hidden
	public boolean wasShown;
	public int menuSelection;

	/**
	 * Corners of the whole 128x128 screen, filled with translucent black as the pause dim.
	 */
	public int polyX[] = new int[]
	{ 0, 128, 128, 0 };
	public int polyY[] = new int[]
	{ 0, 0, 128, 128 };

	public GameScreen()
	{
		super();

		waterSprite = Config.loadSprite("water.kspr");
		medicSprite = Config.loadSprite("medic.kspr");

		cloudX = new int[3];
		cloudStartX = new int[cloudX.length];
		cloudY = new int[cloudX.length];
		for (int i = 0; i < cloudX.length; i++)
		{
			// Start x is 0..309 and y is -140..-101, both relative to the camera's draw origin.
			cloudStartX[i] = Math.abs(random.nextInt()) % 310;
			cloudY[i] = -140 + Math.abs(random.nextInt()) % 40;
		}
		cloudSprite = Config.loadSprite("cloud.kspr");

		playerSprite = Config.loadSprite("player.kspr");
		buffer = Image.createImage(30, 6);
		iconsSprite = Config.loadSprite("icons.kspr");
		waveSprite = Config.loadSprite("wwave.kspr");

		windIcon = Config.loadSprite("wind_icon.kspr");
		// The copy is taken before the insets are set, and the mirrored icon gets the same insets
		// swapped from left to right.
		windIconMirrored = windIcon.copy();
		windIcon.setInsets(13, 0, 0, 4, 0, 0);
		windIconMirrored.setInsets(0, 0, 13, 0, 0, 4);
		windIconMirrored.setTransform(DirectGraphics.FLIP_HORIZONTAL);

		camera = new Terrain();

		teams[RED_TEAM] = new WormTeam(true, RED_TEAM, 2);
		teams[BLUE_TEAM] = new WormTeam(false, BLUE_TEAM, 2);

		Projectile.init();

		beginJingle = Config.loadSound("/res/worms_jingle_gamebegin.snd");
		lostJingle = Config.loadSound("/res/worms_jingle_lost.snd");
	}

	/**
	 * The pause key toggles pausing and adds the paused span to Worms.pausedTime on resume. While
	 * paused, other keys drive the two-entry menu; otherwise they go to the current team.
	 */
	public void keyPressed(int n)
	{
		if (Worms.isKey(n, Worms.pauseKeys))
		{
			if (!paused)
			{
				paused = true;
				Worms.pauseStartTime = Worms.currentTime();
			}
			else
			{
				paused = false;
				Worms.pausedTime += Worms.currentTime() - Worms.pauseStartTime;
			}
		}
		else if (paused)
		{
			if (Worms.isKey(n, Worms.selectKeys) || Worms.isKey(n, Worms.fireKeys))
			{
				// Entry 0 quits: winner becomes 1 if the current worm is mirrored, else 0.
				if (menuSelection == 0)
				{
					// quit the game
					running = false;
					if (teams[currentTeam].currentWorm().mirrored)
					{
						winner = 1;
					}
					else
					{
						winner = 0;
					}
				}

				if (menuSelection == 1)
				{
					paused = false;
					Worms.pausedTime += Worms.currentTime() - Worms.pauseStartTime;
				}
			}
			// Left and right move between the two entries, clamped to 0..1.
			if (Worms.isKey(n, Worms.rightKeys) && menuSelection < 1)
			{
				menuSelection++;
			}
			if (Worms.isKey(n, Worms.leftKeys) && menuSelection > 0)
			{
				menuSelection--;
			}
		}
		else
		{
			if (Projectile.isActive()) return;

			if (paused || !teams[currentTeam].turnActive || turnTransition) return;

			teams[currentTeam].keyPressed(n);
		}
	}

	public void keyReleased(int n)
	{
		if (Projectile.isActive()) return;

		if (Projectile.isActive() || paused) return;

		teams[currentTeam].keyReleased(n);
	}

	/**
	 * A second call during a transition returns at once, so the pause flag and timing set by the
	 * first call stay as they were.
	 */
	public void startTransition(boolean byTimer)
	{
		if (turnTransition) return;
		endTurnPause = byTimer;
		turnTransition = true;
		transitionStart = -1;
	}

	/**
	 * The pause menu starts on entry 1 (resume). teams[0] gets the twoPlayers flag while teams[1]
	 * always gets true, and the first active worm of a randomly chosen team starts the turn.
	 */
	public void startGame(boolean twoPlayers)
	{
		painted = false;
		winner = -1;
		menuSelection = 1;
		paused = false;
		camera.generateLevel(teams);

		turnTransition = false;

		teams[0].setUp(this, camera, twoPlayers);
		teams[1].setUp(this, camera, true);

		currentTeam = Math.abs(random.nextInt()) % teams.length;
		teams[currentTeam].activeWorms[0].startTurn();

		wind = Math.abs(random.nextInt()) % 512 - 256;

		Projectile.reset();
	}

	public void runGameLoop()
	{
		mode = 0;
		running = true;

		Display.getDisplay(Worms.instance).setCurrent(this);
		try
		{
			if (MenuScreen.isSoundOn())
			{
				beginJingle.play(1);
			}
		}
		catch (Exception e1)
		{
		}

		// The turn clock starts after the display switch and the jingle.
		turnStartTime = Worms.currentTime();

		wasShown = true;
		long startTime = Worms.currentTime();
		while (running)
		{
			// Visibility is only checked after the first 500 ms. Hiding the canvas sends one pause
			// key press through keyPressed, unless the game is paused already.
			if (Worms.currentTime() - startTime > 500)
			{
				if (!this.isShown() && wasShown)
				{
					if (!paused) keyPressed(Worms.pauseKeys[0]);
					wasShown = false;
				}
				else if (this.isShown() && !wasShown)
				{
					wasShown = true;
				}
			}
			camera.applyView();

			try
			{
				// This sleep is the only pacing of the loop, giving roughly 50 ticks a second plus
				// the cost of the update.
				Thread.sleep(20);
			}
			catch (Exception e1)
			{
			}

			// bob up and down :)
			if (bobDirection == 0)
				bobOffset++;
			else
				bobOffset--;

			if (bobOffset > 2)
			{
				bobOffset = 1;
				bobDirection = 1;
			}
			if (bobOffset < 0)
			{
				bobOffset = 1;
				bobDirection = 0;
			}

			// update all game objects
			if (!paused)
			{
				for (int i = 0; i < teams.length; i++)
				{
					teams[i].updateAll();
				}

				Projectile.update();

				// the clouds
				for (int i = 0; i < cloudX.length; i++)
				{
					// Clouds 0, 1 and 2 divide frameCounter by 8, 7 and 6 when wind > 0, and by 8,
					// 9 and 10 otherwise; x wraps every 370 + width px and is shifted 30 px left.
					// Example: start 100, frameCounter 700, i = 1, wind > 0 gives (100 + 100) %
					// (370 + w) - 30 = 170. In both branches x grows with frameCounter.
					if (wind > 0)
					{
						cloudX[i] = (cloudStartX[i] + frameCounter / (8 - i % 3)) % (310 + cloudSprite.width + 60) - 30;
					}
					else
					{
						cloudX[i] = (cloudStartX[i] + frameCounter / (8 + i % 3)) % (310 + cloudSprite.width + 60) - 30;
					}
				}

				// check if a team is completely wiped out
				for (int i = 0; i < teams.length; i++)
				{
					// The loop stops as soon as any team is all dead; the winner is worked out
					// after the loop.
					if (teams[i].allDead()) running = false;
				}

				if (turnTransition)
				{
					// Every worm is put idle on each tick, and the switch waits until all of them
					// report ready.
					boolean allReady = true;
					for (int i = 0; i < teams.length; i++)
					{
						for (int j = 0; j < teams[i].activeWorms.length; j++)
						{
							teams[i].activeWorms[j].setIdle();
							if (!teams[i].activeWorms[j].isReady()) allReady = false;
						}
					}
					if (allReady)
					{
						if (transitionStart == -1)
						{
							transitionStart = Worms.currentTime();
						}

						if ((Worms.currentTime() - transitionStart > 1000) || !endTurnPause)
						{
							// XOR flips 0 and 1, which depends on there being exactly two teams.
							currentTeam ^= 1;
							teams[currentTeam].endTurn();
							teams[currentTeam].nextWorm();

							for (int i = 0; i < teams.length; i++)
							{
								teams[i].resetHealthCountDown();
							}

							wind = Math.abs(random.nextInt()) % 512 - 256;

							turnTransition = false;

							turnStartTime = Worms.currentTime();
						}
					}
				}
			}

			painted = true;

			repaint();

			// Every 15th counted frame this runs the garbage collector and sets light 0 to level
			// 100.
			if (frameCounter % 15 == 0)
			{
				System.gc();
				DeviceControl.setLights(0, 100);
			}
		}

		// Reached when no quit set a winner: team 0 wins if team 1 is all dead, otherwise team 1.
		if (winner == -1)
		{
			if (teams[1].allDead())
			{
				winner = 0;
			}
			else
			{
				winner = 1;
			}
		}

		// delay 1s
		try
		{
			Thread.sleep(1000);
		}
		catch (Exception e1)
		{
		}

		// play the end jingle
		try
		{
			// The return skips only the end jingle, since nothing follows it in the method.
			if (!MenuScreen.isSoundOn()) return;
			lostJingle.play(1);
		}
		catch (Exception e1)
		{
		}
	}

	public void paint(Graphics g)
	{
		if (!painted)
		{
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 128, 128);
			return;
		}

		g.setClip(0, 0, 128, 128);

		bufferGraphics = buffer.getGraphics();
		bufferDirect = DirectUtils.getDirectGraphics(bufferGraphics);

		if (!painted)
		{
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, 128, 128);
			return;
		}

		DirectGraphics dg = DirectUtils.getDirectGraphics(g);

		if (mode == 0)
		{
			// paint background
			if (camera.variant == 1)
			{
				g.setColor(0x5dbfe3);
			}
			else
			{
				g.setColor(0x6673b2);
			}

			g.fillRect(0, 0, 128, 128);
			camera.paint(g);

			// The back water row scrolls at half speed (frameCounter / 2) and sits 6 px above the
			// front row drawn after the clouds, which gives a parallax effect. 370 / width + 4
			// tiles cover the scroll range.
			for (int i = 0; i < (370 / waterSprite.width) + 4; i++)
			{
				waterSprite.setPosition(-32 + camera.drawX - (frameCounter / 2 % waterSprite.width) + i * waterSprite.width, camera.drawY
						+ 50 - waterSprite.height - 6 + 10);
				waterSprite.paint(g, dg);
			}

			// The current team is painted last so that its worms show over the other team's.
			int underActive = -1;
			for (int i = 0; i < teams.length; i++)
			{
				if (i != currentTeam)
				{
					teams[i].paintAll(g);
				}
				else
				{
					underActive = i;
				}
			}
			teams[underActive].paintAll(g);

			Projectile.paint(g, dg);

			for (int i = 0; i < cloudX.length; i++)
			{
				cloudSprite.setPosition(cloudX[i] + camera.drawX, cloudY[i] + camera.drawY);
				if ((i & 1) == 0) cloudSprite.setTransform(DirectGraphics.FLIP_HORIZONTAL);
				else cloudSprite.setTransform(0);
				cloudSprite.paint(g, dg);
			}
			for (int i = 0; i < (370 / waterSprite.width) + 4; i++)
			{
				waterSprite.setPosition(-32 + camera.drawX - frameCounter % waterSprite.width + i * waterSprite.width, camera.drawY
						+ 50 - waterSprite.height + 10);
				waterSprite.paint(g, dg);
			}

			medicSprite.setPosition(2, 4);
			medicSprite.paint(g, dg);

			TextRenderer.drawString(dg, String.valueOf(teams[currentTeam].currentWorm().getPower()), 16, 3);

			int x = 5;
			int w = 35;
			int h = 18;
			int y = 128 - h - 5;

			// The power and wind panel is hidden while a projectile is active or a turn is
			// changing.
			if (!Projectile.isActive() && !turnTransition)
			{
				g.setColor(0x000000);
				g.fillRoundRect(x, y, w, h, 6, 6);

				g.setColor(0x000000);
				g.fillRoundRect(x, y - 7, w, 9, 6, 6);

				g.setColor(0x803C00);
				g.drawRoundRect(x + 2, y + 2 - 7, w - 4, 7, 6, 6);
				g.drawRoundRect(x + 2, y + 2, w - 4, h - 4, 6, 6);

				// Centres the text: with w = 35 and a 10 px string, x + 12 + 2.
				TextRenderer.drawString(dg, String.valueOf(power), 2 + x + (w - TextRenderer.stringWidth(String.valueOf(power))) / 2, 1 + y
						+ (h - 11) / 2);

				bufferGraphics.setColor(0x000000);
				bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
				if (wind > 0)
				{
					// The fill grows from the left: wind 128 gives 30 * 128 >> 8 = 15 px. The
					// icons step right as frameCounter rises.
					int windWidth = buffer.getWidth() * wind >> 8;
					bufferGraphics.setClip(0, 0, windWidth, buffer.getHeight());

					for (int i = 0; i < buffer.getWidth() + windIcon.width; i += windIcon.width)
					{
						windIcon.setTransform(0);
						windIcon.setPosition(i + frameCounter / 2 % windIcon.width - windIcon.width, 0);
						windIcon.paint(bufferGraphics, bufferDirect);
					}
				}
				else
				{
					// The fill grows from the right: wind -128 gives 30 * 127 >> 8 = 14, so x 14
					// to 29 is shown, and the icons step left.
					int windStart = buffer.getWidth() * (255 - -wind) >> 8;
					bufferGraphics.setClip(windStart, 0, buffer.getWidth(), buffer.getHeight());

					for (int i = buffer.getWidth() - 1; i > -windIcon.width * 2; i -= windIcon.width)
					{
						windIconMirrored.setTransform(DirectGraphics.FLIP_HORIZONTAL);
						windIconMirrored.setPosition(i - frameCounter / 2 % windIconMirrored.width + windIconMirrored.width, 0);
						windIconMirrored.paint(bufferGraphics, bufferDirect);
					}
				}
				g.drawImage(buffer, 8, 101, Graphics.TOP | Graphics.LEFT);
			}

			// When both teams have turnActive set, the frame follows the current team's facing (0
			// right, 1 left); otherwise it is 0 if the current team is active, else 2.
			int playerFrame = 0;
			if (teams[0].turnActive && teams[1].turnActive)
			{
				if (teams[currentTeam].facingRight)
					playerFrame = 0;
				else
					playerFrame = 1;
			}
			else
			{
				if (teams[currentTeam].turnActive)
					playerFrame = 0;
				else
					playerFrame = 2;
			}
			// Shown only when the time mod 512 is over 256, so it blinks about every half second
			// for the first 3000 ms of a turn.
			if ((Worms.currentTime() % 512) > 256 && Worms.currentTime() - turnStartTime < 3000)
			{
				playerSprite.setFrame(playerFrame);
				playerSprite.setPosition(128 - playerSprite.width - 2, 128 - playerSprite.height - 2);
				playerSprite.paint(g, dg);
			}

			if (paused)
			{
				// 0x88000000 is ARGB black at about half opacity, laid over the whole screen.
				dg.fillPolygon(polyX, 0, polyY, 0, 4, 0x88000000);

				waveSprite.setFrame(bobOffset);
				waveSprite.setPosition((128 - waveSprite.width) / 2, 30);
				waveSprite.paint(g, dg);

				iconsSprite.setFrame(1);
				// The two icons sit symmetrically about the centre: frame 1 on the left is entry 0
				// (quit) and frame 0 on the right is entry 1 (resume). The current worm's freeAim
				// sprite is reused as a cursor placed 10 px up and left of the selected icon.
				iconsSprite.setPosition((128 - iconsSprite.width) / 2 - (iconsSprite.width - 4), 70);
				iconsSprite.paint(g, dg);

				Sprite aim = teams[currentTeam].currentWorm().freeAim;
				if (menuSelection == 0) aim.setPosition(iconsSprite.x - 10, iconsSprite.y - 10);

				iconsSprite.setFrame(0);
				iconsSprite.setPosition((128 - iconsSprite.width) / 2 + (iconsSprite.width - 4), 70);
				iconsSprite.paint(g, dg);

				if (menuSelection == 1) aim.setPosition(iconsSprite.x - 10, iconsSprite.y - 10);
				aim.paint(g, dg);
			}
		}

		// The early returns for the black screen skip this, so only full frames are counted.
		frameCounter++;
	}
}
