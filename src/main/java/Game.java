/*
 * Runs one match of a two-team, turn-based game on an MIDP Canvas. reset builds the landscape,
 * particle system and both teams, and must be called before run. run then loops every 20 ms,
 * advancing particles, teams, weapon and clouds, handing the turn to the other team once an end of
 * turn is flagged and every worm is ready, and requesting a repaint on every second pass. paint
 * draws the scene back to front, then the HUD and, when paused, a two-item menu. Key and softkey
 * events reach the pause menu or the active team through keyPressed. check_watchdog, called
 * throughout the loop and paint, shifts the turn timers after long stalls.
 */
import com.vodafone.v10.system.device.DeviceControl;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class Game extends Canvas implements CommandListener{
	/**
	 * Screen size used for clearing, clipping and placing every HUD element; public static so
	 * other classes can read it.
	 */
	public static int			screenWidth						= 176;
	public static int			screenHeight					= 182;
	public static Player		sound_THEMETUNE;
	public static Player		sound_EXPLOSION;
	public static Player		sound_VICTORY;
	public static Player		sound_BYEBYE;
	
	/**
	 * Besides naming the weapon, this value selects which 26 px wide slice of Weapon.WeaponIcons
	 * paint shows.
	 */
	public static int			currentWormActiveWeapon			= 0; 			// weapon that currently active worm has selected
	public static int			currentWormAmmoCount			= 0;			// ammo for that weapon
	
	/**
	 * Clip rectangle saved by paint before narrowing the clip to the weapon icon box, then
	 * restored.
	 */
	private int 				clipX,clipY,clipWidth,clipHeight;

	// game
	private boolean				running;
	/**
	 * Only GAME is ever assigned, and paint's switch draws nothing for any other value.
	 */
	private int					state;
	private static final int	GAME							= 0;
	
	private static final int	RED_TEAM						= 0;
	private static final int	BLUE_TEAM						= 1;

	/**
	 * Incremented once per paint, so water scroll, cloud drift and the wind arrow animation
	 * advance at paint rate rather than loop rate.
	 */
	public static int			curFrame;
	/**
	 * False from reset until the end of the first loop pass; while false, paint only clears the
	 * screen to white.
	 */
	private boolean				initialized						= false;

	private Landscape			landscape;
	
	private ParticleSystem		particleSystem;
	
	/**
	 * Exactly two teams are assumed: run switches the turn with activeTeam ^= 1.
	 */
	protected Team				teams[]							= new Team[2];
	private int					activeTeam						= 0;

	private Random				random							= new Random();

	public static Imp			windIconRed;
	public static Imp			windIconBlue;

	/**
	 * Drawn as abs(random) % 512 - 256, giving -256..255; its sign picks the wind arrow direction
	 * and the cloud speed divisors.
	 */
	public static int			windFactor;

	public static Imp			water;

	/**
	 * cloudStartX lies in 0..299 and cloudY in -25..14; cloudX is recomputed from curFrame on
	 * every unpaused pass.
	 */
	private int					cloudStartX[];
	private int					cloudX[];
	private int					cloudY[];
	public static Imp			cloud;

	private Image				windIndicatorI;
	private Graphics			windIndicatorG;

	/**
	 * Turn seconds shown in the HUD box; this class only rewrites it in check_watchdog.
	 */
	protected int				timeLeft;

	protected boolean			endTurn;
	/**
	 * -1 means all worms have not yet been seen ready since endTurn was flagged; run stamps the
	 * time when they first are.
	 */
	private long				endTurnTime;
	/**
	 * When true, run waits over 1000 ms after all worms are ready before switching teams; when
	 * false it switches at once.
	 */
	private boolean				endTurnPause;

	/**
	 * Time in ms of the last check_watchdog call, used to detect stalls between checks.
	 */
	public long 				LastGetTime;
	
	public static Imp			icons;
	
	public static Imp			surrender;
	/**
	 * Ping-pong frame index for the surrender sprite; direction 0 counts up, 1 counts down.
	 */
	private int					surrenderFrame;
	private int 				surrenderFrameDirection;
	
	public static Imp			player;

	private int					keypressed;

	/**
	 * Start of the current turn; the player indicator blinks only during its first 3000 ms.
	 */
	private long				startTurnTime;

	public static boolean				paused							= false;
	/**
	 * Selected pause menu item: 0 surrenders and ends the match, 1 resumes.
	 */
	private int							pauseMenuItem					= 0;
	/**
	 * -1 until the match ends; run and the surrender item set it to 0 or 1.
	 */
	public static int					pauseLostTeam;

	/**
	 * Mirrors Canvas.isShown() from the previous loop pass.
	 */
	private boolean				isShown;

	/**
	 * Construct new Game.
	 */
	public Game(){
		// Sets up the clouds, wind indicator image, landscape and both teams; reset must still be
		// called before run.
		int i;
		// cloud
		cloudX = new int[3];
		cloudStartX = new int[cloudX.length];
		cloudY = new int[cloudX.length];
		for (i=0; i < cloudX.length; i++)
		{
			// Each cloud's starting x offset lies in 0..299.
			cloudStartX[i] = Math.abs(random.nextInt()) % 300;
			cloudY[i] = -25 +Math.abs(random.nextInt()) % 40 ;
		}
		// Off-screen mutable image for the wind arrow, so the arrow can be clipped to its length
		// and then drawn in one call.
		windIndicatorI = Image.createImage(30, 6);

		landscape = new Landscape();

		int index = 0;
		// Team 0 is built with true and team 1 with false as the first argument; both pass index
		// and 2.
		teams[index] = new Team(true,index,2);
		index++;
		teams[index] = new Team(false,index,2);
		
		Weapon.init();
	}
	

	  
	public void keyReleased(int key)
    {
		// Key releases are ignored while a weapon is active or the game is paused.
		if ( Weapon.isActive() ) return;
       
		if ( !Weapon.isActive() && !paused )
		{
			teams[activeTeam].keyReleased(key);
		}
    }

	/**
	 * Keypressed event.
	 * 
	 * @param key
	 */
	public void keyPressed(int key){
		keypressed = key;
		
		// The right softkey always pauses; the pause start is recorded only on the first press, so
		// repeated presses keep the original start.
		if (Worms.checkKey(key, Worms.KEY_RIGHT_SOFTKEY))
		{
			if ( !paused )
				Worms.pauseStartTime = Worms.getTime();
			paused = true;
		
			return;
		}
		
		if ( paused )
		{
			if ( Worms.checkKey(key, Worms.KEY_ENTER) || Worms.checkKey(key, Worms.KEY_LEFT_SOFTKEY))
			{
				if ( pauseMenuItem == 0 ) 
				{
					// Surrendering stops the run loop; the value recorded depends on the active
					// worm's mirrored flag: 1 if mirrored, otherwise 0.
					running = false;
					if ( teams[activeTeam].getActiveWorm().mirrored )
					{
						pauseLostTeam = 1;
					}
					else pauseLostTeam = 0;
				}
				if ( pauseMenuItem == 1 ) 
				{
					paused = false;
					// Resuming adds the paused span to Worms.pauseDeltaTime.
					Worms.pauseDeltaTime += Worms.getTime() - Worms.pauseStartTime;
				}
			}
			// The menu has two items; left and right move between them and are clamped to 0..1.
			if ( Worms.checkKey(key, Worms.KEY_RIGHT) ) {
				if (pauseMenuItem < 1)
					pauseMenuItem++;
			}
			if ( Worms.checkKey(key, Worms.KEY_LEFT) ) {
				if (pauseMenuItem > 0)
					pauseMenuItem--;
			}
        
			// Returning here ensures no key reaches a team while paused.
			return;
		}
		
		if ( Weapon.isActive() ) return; 
        
		if ( !paused )
		{
			// Only human teams receive keys, and only until the end of the turn is flagged.
			if ( teams[activeTeam].humanTeam )
			{
				if ( !endTurn )
				{
					teams[activeTeam].keyPressed(key);
				}
			}
		} 
	}
	
	/**
	 * End turn.
	 */
	public void endTurn(boolean pause)
	{
		// Only the first call per turn counts; later calls before the switch cannot change the
		// pause setting.
		if ( !endTurn )
		{
			endTurnPause = pause;
			endTurn = true;
			endTurnTime = -1;
		}
	}

	/**
	 * Resets game and generates a random level.
	 * 
	 */
	public void reset(boolean team_one_human) {
		// paint shows a white screen until run completes its first pass; the pause menu starts on
		// the resume item.
		initialized = false;
		pauseLostTeam = -1;
		pauseMenuItem = 1;
		paused = false;
		landscape.generate(teams);
		particleSystem = new ParticleSystem(landscape);
		endTurn = false;
		// Team 0's human flag comes from the argument; team 1 is always reset with true.
		teams[0].reset(this,landscape, team_one_human);
		teams[1].reset(this,landscape, true);

		// The starting team is random, and its first worm is activated before the first frame.
		activeTeam = Math.abs(random.nextInt()) % teams.length;
		teams[activeTeam].activateNextWorm();
		windFactor = Math.abs(random.nextInt()) % 512 - 256;
		particleSystem.setWind(windFactor);
		Weapon.reset();
		
		setCommandListener(this);
		// Installs the two softkey commands; run removes them at the end by passing empty labels.
		addGX10Softkeys(Menu.softkeyLabelWeapon,Menu.softkeyLabelExit);
	}

	public static void vibrationON(){
		// vibrationON and vibrationOFF switch the same device id on and off through the default
		// DeviceControl; they are static, so no Game instance is needed.
		DeviceControl.getDefaultDeviceControl().setDeviceActive(4, true);
	}
	
	public static void vibrationOFF(){
		DeviceControl.getDefaultDeviceControl().setDeviceActive(4, false);
	}
	
	public void run() {
		state = GAME;
		running = true;
		try{
			// Stops the theme tune during play; run restarts it after the match.
			if (Menu.soundEnabled())sound_THEMETUNE.stop();
		} catch(MediaException e) {}

		Worms.WormsDisplay.setCurrent(this);
		// set screen backlight active
		DeviceControl.getDefaultDeviceControl().setDeviceActive(5, true);

		// Both timers start now so the first check_watchdog does not see a stale gap.
		startTurnTime = Worms.getTime();
		LastGetTime = startTurnTime;
		isShown=true;
		while (running) {
			if (isShown()==false &&isShown==true){isShown=false;}
				
			else if (isShown()==true &&isShown==false){isShown=true;}							
			
			landscape.assignCenter();
			try {
				 // About 20 ms per pass plus frame work; repaint is requested on every second
				 // pass.
				 Thread.sleep(20);
			 } catch (Exception e) {
				}
			 check_watchdog();
			// surrender animation
			if(surrenderFrameDirection == 0){
				surrenderFrame++;}
			else {
				surrenderFrame--;}
			if (surrenderFrame > 2){
				surrenderFrame = 1;
				surrenderFrameDirection = 1;
				}
			if (surrenderFrame < 0){
				surrenderFrame = 1;
				surrenderFrameDirection = 0;
				}
			// While paused, only the surrender animation and repaints continue; particles, teams,
			// weapon, clouds and turn logic are frozen.
			if (!paused) {
				// New frame
				check_watchdog();
				particleSystem.runFrame();
				check_watchdog();
				for (int i=0; i < teams.length; i++) {
					teams[i].runFrame();
				}
				
				Weapon.runFrame();
				
				// Clouds
				for (int i=0; i < cloudX.length; i++)
				{
					// Both branches grow with curFrame; wind sign only changes the divisor.
					// Example with cloud.width 40, i=0, start 100, curFrame 800: 800/8=100,
					// (100+100)%400=200, minus 30 gives x=170. Clouds 1 and 2 use divisors 7 and 6
					// for positive wind, 9 and 10 otherwise.
					if ( windFactor > 0 )
						cloudX[i] = (cloudStartX[i] + curFrame
							/ (8 - (i % 3)))
							% (300 + cloud.width + 60) - 30;
					else cloudX[i] = (cloudStartX[i] + curFrame
							/ (8 + (i % 3)))
							% (300 + cloud.width + 60) - 30;
				}
				check_watchdog();
				// Team dead
				for (int i = 0; i < teams.length; i++) {
					// Any dead team stops the loop, but the rest of this pass still runs.
					if (teams[i].isDead())
						running = false;
				}
				// The turn switches only when every worm of both teams, after setIdle, reports
				// ready.
				if (endTurn) {
					int ok = 1;
					for (int i = 0; i < teams.length; i++) {
						for (int n = 0; n < teams[i].wormList.length; n++) {
							teams[i].wormList[n].setIdle();
							if (teams[i].wormList[n].isReady() == false) {
								ok = 0;
							}
						}
					}
					if (ok == 1) {
						if ( endTurnTime == -1 )
						{
							endTurnTime = Worms.getTime();
						}
						// Example: with endTurnPause true and worms ready at t=5000, the switch
						// happens on the first pass after t=6000; with it false, on this pass.
						if ( Worms.getTime() - endTurnTime > 1000 || !endTurnPause )
						{
							// new turn
							activeTeam ^= 1;
							// The newly active team ends its turn state and activates its next
							// worm, and both teams restart their health countdowns.
							teams[activeTeam].endTurn();
							teams[activeTeam].activateNextWorm();
							for (int i = 0; i < teams.length; i++) {
								teams[i].resetHealthCountDown();
							}
							windFactor = Math.abs(random.nextInt())
							% 512 - 256;
							particleSystem.setWind(windFactor);
							endTurn = false;
							// Turn timers restart so the player indicator blinks again and
							// watchdog gaps are measured from now.
							startTurnTime = Worms.getTime();
							LastGetTime = startTurnTime;
						}
					}
				}
			}
			// Set after the first pass so paint never runs before the particles and teams have had
			// a frame.
			initialized = true;
			if ((counter % 2) == 0) {
				repaint();
			}
			counter++;	
		}
		
		// -1 means the loop ended without a surrender: the victory sound plays, and the value
		// becomes 0 when team 1 is dead, otherwise 1.
		if ( pauseLostTeam == -1 )
		{
			if ( Menu.soundEnabled() )
			{
				try{
				sound_VICTORY.start();
				} catch(MediaException e) {}

			}
			if ( teams[1].isDead() ) pauseLostTeam = 0;
			else pauseLostTeam = 1;
		}
		
		try{
		// Holds the final screen for one second before restoring the theme and clearing the
		// softkeys.
		Thread.sleep(1000);	
		} catch (Exception e) {}
		check_watchdog();
		
		try{
			if (Menu.soundEnabled()) sound_THEMETUNE.start();
		} catch(MediaException e) {}
		
		addGX10Softkeys("","");
	}

	/**
	 * Parity gates repaint in run; starting at 1 makes the first pass skip repaint and the second
	 * request it.
	 */
	int counter = 1;

	public void paint(Graphics graphics) {
		check_watchdog();
		// Nothing but a white screen is drawn until run's first pass has finished.
		if (initialized == false) {
			graphics.setColor(255,255,255);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			return;
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		
		// Fetched on each paint for drawing into the wind indicator image.
		windIndicatorG = windIndicatorI.getGraphics();
		if (initialized == false) {
			graphics.setColor(255,255,255);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			return;
		}
		switch (state) {
		case GAME:
			// Clear
			graphics.setColor(93,191,227);
			graphics.fillRect(0, 0, screenWidth, screenHeight);

			// Landscape
			landscape.paint(graphics);

			// water - background
			for (int i = 0; i < (360 / water.width) + 4; i++) {
				// Background water tiles scroll at half curFrame speed and sit 6 px higher than
				// the front row, giving parallax; (360 / width) + 4 tiles cover the view, for
				// example 15 tiles at width 32.
				water.setPosition(
						-(32) +
						Landscape.levelX - (1 * (curFrame/2)) % water.width + i * water.width,
						Landscape.levelY + 150 - water.height-6+10);
				water.paint(graphics);
			}
			
			check_watchdog();
			// Worms
			for (int i = 0; i < teams.length; i++) {
				// The active team is drawn last so its worms appear above the other team's.
				if (i == activeTeam)
					continue;
				teams[i].paint(graphics);
			}
			teams[activeTeam].paint(graphics);

			// Particle system
			particleSystem.paint(graphics);

			// Weapons
			Weapon.paint(graphics);

			// Clouds
			for (int i=0; i < cloudX.length; i++)
			{
				cloud.setPosition(
						(cloudX[i] +Landscape.levelX),
						cloudY[i] +Landscape.levelY);
				cloud.paint(graphics);

			}
			// water - front
			for (int i = 0; i < (360 / water.width) + 4; i++) {
				water.setPosition(
						-(32) +
						Landscape.levelX - (1 * curFrame) % water.width + i * water.width,
						Landscape.levelY + 150 - water.height+10);
				water.paint(graphics);
			}

			check_watchdog();
			// health of active worm
			Worm.medic.setPosition(2,4);
			Worm.medic.paint(graphics);
			// Medic icon at the top left, followed by the active worm's power as text.
			FontRender.writeString(graphics, ""+teams[activeTeam].getActiveWorm().getPower(), 16, 3);
			
			// weapon icon and ammo count
			clipX = graphics.getClipX();
			clipY = graphics.getClipY();
			clipWidth = graphics.getClipWidth();
			clipHeight = graphics.getClipHeight();
			// Narrowing the clip to a 26x19 box and shifting the icon strip left by weapon*26
			// shows one icon. Example: weapon 2 draws the strip at x = screenWidth-78. Anchor 20
			// is TOP|LEFT.
			graphics.setClip(screenWidth-26,2,26,19);
			graphics.drawImage(Weapon.WeaponIcons,screenWidth-26-currentWormActiveWeapon*26,2,20);

			// Ammo is shown for weapon indices above 0 only.
			if ( currentWormActiveWeapon > 0 ) FontRender.writeString(graphics, Integer.toString(currentWormAmmoCount), screenWidth-26+1,3);
			graphics.setClip(clipX,clipY,clipWidth,clipHeight);
			
			
			
			
			int x0 = 5;
			int width = 35;
			int height = 18;
			// Timer box at the bottom left: y0 = 182 - 18 - 5 = 159.
			int y0 = screenHeight -height - 5;
			
			check_watchdog();
			
			// Timer and wind arrow are hidden while a weapon is active or the turn is ending.
			if ( !Weapon.isActive() && !endTurn  )
			{
				// Progress bar
				 graphics.setColor(0x00000000);
                 graphics.fillRoundRect(x0, y0, width, height,6,6);
                 graphics.setColor(0x00000000);
                 graphics.fillRoundRect(x0, y0-7, width, 9,6,6);
                 graphics.setColor(128,60,0);
                 graphics.drawRoundRect(x0+2, y0+2-7, width - 4, 7 ,6,6);
                 graphics.drawRoundRect(x0+2, y0+2, width - 4, height - 4,6,6);
                 // The timer text is centred horizontally and drawn at y0+4, since (18-11)/2 = 3.
                 FontRender.writeString(graphics, ""+timeLeft, x0 + (width -  FontRender.stringWidth(""+timeLeft) ) / 2, y0+1+(height-11)/2);

				// Wind indicator
				windIndicatorG.setColor(0x0000000);
				windIndicatorG.fillRect(0, 0, windIndicatorI.getWidth(),
						windIndicatorI.getHeight());
				// Length is |windFactor| / 16, clamped to 1..15. Examples: 200 gives 12, -256
				// gives 15, 10 gives 1.
				int arrowSize = Math.abs(windFactor) >> 4;
				if (arrowSize > 15)
					arrowSize = 15;
				if (arrowSize < 1)
					arrowSize = 1;

				if (windFactor > 0) {
					// Positive wind clips from x=15 rightward and draws red icons; otherwise the
					// clip ends at x=15 and extends left with blue icons. The icons repeat every 5
					// px and shift with curFrame to animate.
					windIndicatorG.setClip(15, 0,arrowSize ,
									windIndicatorI.getHeight());
					for (int i = 5; i < 30; i += 5) {
						windIconRed.setPosition(
								i + (1 * (curFrame / 2)) % 5, 0);
						windIconRed.paintRaw(windIndicatorG);
					}
				} else {
					windIndicatorG.setClip(15-arrowSize, 0,arrowSize,
									windIndicatorI.getHeight());
					for (int i = 0; i < 20; i += 5) {
						windIconBlue.setPosition(
								i - (1 * (curFrame / 2)) % 5, 0);
						windIconBlue.paintRaw(windIndicatorG);
					}
				}
				// The arrow image lands at (8, 155) with the default 182 px height.
				graphics.drawImage(windIndicatorI, 8,screenHeight - 27,20);
			}

			int playerF = 0;
			
			// Indicator frame: with two human teams, 0 for red and 1 for blue; otherwise 0 for a
			// human and 2 for the computer.
			if ( teams[0].humanTeam && teams[1].humanTeam )
			{
				playerF = 0;// red human
				if ( !teams[activeTeam].redTeam ) playerF = 1;// blue human
			}
			else
			{
				playerF = 0;// human
				if ( !teams[activeTeam].humanTeam ) playerF = 2;// computer
			}
			
			check_watchdog();
			// Visible while the time modulo 512 exceeds 256, roughly half of each 512 ms, and only
			// in a turn's first 3000 ms.
			if ( (Worms.getTime()%512) > 256 && ( Worms.getTime() - startTurnTime ) < 3000 )
			{
				// blinking player indicator at turn start
				player.setFrame(playerF);
				player.setPosition((screenWidth-player.width)-2,(screenHeight-player.height)-2);
				player.paint(graphics);
			}

			// pause menu
			if (paused) 
			{
				check_watchdog();
				// Two icons sit on either side of the centre at y=70: frame 1 on the left is item
				// 0, frame 0 on the right is item 1. The crosshair goes 10 px up and left of the
				// selected one.
				surrender.setFrame(surrenderFrame);
				
				surrender.setPosition((screenWidth-surrender.width)/2,30);
				surrender.paint(graphics);

				icons.setFrame(1);
				icons.setPosition((screenWidth-icons.width)/2-(icons.width-4),70);
				
				icons.paint(graphics);
				
				teams[activeTeam].getActiveWorm();
				Imp crosshair = Worm.crosshair;
				
				if ( pauseMenuItem == 0 ) 
					crosshair.setPosition(icons.positionX-10,icons.positionY-10);
				
				icons.setFrame(0);
				icons.setPosition((screenWidth-icons.width)/2+(icons.width-4),70);
				icons.paint(graphics);
				
				if ( pauseMenuItem == 1 ) 
					crosshair.setPosition(icons.positionX-10,icons.positionY-10);
				
				crosshair.paint(graphics); 
			}
			
			break;
		}

		// Counting frames here ties every curFrame animation to actual paints.
		curFrame++;

	}
	
	private void addGX10Softkeys(String leftText, String rightText){
		try { 
			
			// If both commands exist and their labels are the same String references as the
			// requested ones, the commands are left as they are.
			if (GX10Command_LEFT != null && GX10Command_RIGHT != null){
				if (leftText == GX10Command_LEFT.getLabel() && rightText == GX10Command_RIGHT.getLabel()){
					/*
					 * dont change the labels again. 
					 */
					System.gc();
						return;
				}
			}
			
			// MicroEmulator's removeCommand throws on null, where MIDP ignores it
			if (GX10Command_LEFT != null) removeCommand(GX10Command_LEFT);
			// Old commands are removed and nulled before new ones are built, so at most one left
			// and one right command are installed.
			GX10Command_LEFT = null;
			if (GX10Command_RIGHT != null) removeCommand(GX10Command_RIGHT);
			GX10Command_RIGHT = null;
			
			// left softkey command, only added if label is not empty
			if (leftText != ""){
				// Left label becomes a BACK command and right label an OK command, both priority
				// 1; an empty label installs no command.
				GX10Command_LEFT = new Command(leftText, Command.BACK, 1);
				addCommand(GX10Command_LEFT);
			}
			// right softkey command, only added if label is not empty
			if (rightText != ""){
				GX10Command_RIGHT = new Command(rightText, Command.OK, 1);
				addCommand (GX10Command_RIGHT );
			}
			// Any exception here is swallowed, so the game runs without softkey commands.
			System.gc();
        } catch (Exception e) { 
        	//some error getting func keys, but we can still play! 
        }
		}


	
	private Command GX10Command_LEFT;
	private Command GX10Command_RIGHT;
	
	public void commandAction(Command c, Displayable d) {
		// softkey commands are forwarded as key codes
		if (c.getCommandType() == Command.BACK) {
			keyPressed(-21);
		} 
		if (c.getCommandType() == Command.OK) {
			keyPressed(-22);
		}
	}

	/**
	 * If more than 3 seconds passed since the last check, the turn timers are
	 * shifted so the suspended time is not counted.
	 */
	public void check_watchdog(){
		// A gap of more than 3000 ms between checks shifts both turn start times forward by the
		// gap and recomputes timeLeft. Example: last check 10000, now 15000, Worm.turnStartTime
		// 2000: it becomes 7000, and timeLeft = 30 - 8000/1000 = 22.
		if ((System.currentTimeMillis() - LastGetTime) >
			3000){
			startTurnTime += ((System.currentTimeMillis() -
					LastGetTime));
			Worm.turnStartTime += ((System.currentTimeMillis() -
					LastGetTime));
			timeLeft = 30 - (int)(System.currentTimeMillis() -
			Worm.turnStartTime) / 1000;
		}
		// Updated on every call, so the gap is measured between consecutive checks and not from
		// the turn start.
		LastGetTime = System.currentTimeMillis();
	}
	
	
	
    public static int OPAQUE = 0; //00000
    public static int ALPHA = 15; //01111

  public static short vectorTable[] =
  {
   0, 23040, 23040, 23040, 23040, 23040, 23040, 23040, 
   23040, 23040, 23040, 23040, 23040, 23040, 23040, 23040, 
   23040, 23040, 23040, 23040, 0, 11520, 16239, 18321, 
   19447, 20145, 20618, 20959, 21216, 21417, 21578, 
   21710, 21821, 21914, 21994, 22064, 22124, 22178, 
   22226, 22269, 0, 6801, 11520, 14415, 16239, 17459, 
   18321, 18958, 19447, 19833, 20145, 20402, 20618, 
   20801, 20959, 21096, 21216, 21322, 21417, 21502, 
   0, 4719, 8625, 11520, 13601, 15113, 16239, 17101, 
   17778, 18321, 18765, 19135, 19447, 19713, 19944, 
   20145, 20321, 20478, 20618, 20743, 0, 3593, 6801, 
   9439, 11520, 13143, 14415, 15425, 16239, 16906, 17459, 
   17924, 18321, 18662, 18958, 19218, 19447, 19650, 19833, 
   19997, 0, 2895, 5581, 7927, 9897, 11520, 12850, 
   13942, 14847, 15602, 16239, 16782, 17249, 17654, 
   18009, 18321, 18597, 18844, 19066, 19266, 0, 2422, 
   4719, 6801, 8625, 10190, 11520, 12646, 13601, 14415, 
   15113, 15716, 16239, 16698, 17101, 17459, 17778, 
   18063, 18321, 18553, 0, 2081, 4082, 5939, 7615, 9098, 
   10394, 11520, 12496, 13344, 14082, 14727, 15294, 15795, 
   16239, 16636, 16991, 17311, 17600, 17862, 0, 1824, 
   3593, 5262, 6801, 8193, 9439, 10544, 11520, 12382, 
   13143, 13817, 14415, 14948, 15425, 15853, 16239, 16589, 
   16906, 17195, 0, 1623, 3207, 4719, 6134, 7438, 8625, 
   9696, 10658, 11520, 12291, 12982, 13601, 14158, 14660, 
   15113, 15524, 15898, 16239, 16551, 0, 1462, 2895, 
   4275, 5581, 6801, 7927, 8958, 9897, 10749, 11520, 
   12218, 12850, 13422, 13942, 14415, 14847, 15241, 
   15602, 15934, 0, 1330, 2638, 3905, 5116, 6258, 7324, 
   8313, 9223, 10058, 10822, 11520, 12157, 12739, 13272, 
   13759, 14206, 14616, 14994, 15342, 0, 1219, 2422, 
   3593, 4719, 5791, 6801, 7746, 8625, 9439, 10190, 
   10883, 11520, 12106, 12646, 13143, 13601, 14024, 
   14415, 14777, 0, 1126, 2239, 3327, 4378, 5386, 6342, 
   7245, 8092, 8882, 9618, 10301, 10934, 11520, 12063, 
   12566, 13032, 13464, 13866, 14239, 0, 1046, 2081, 
   3096, 4082, 5031, 5939, 6801, 7615, 8380, 9098, 9768, 
   10394, 10977, 11520, 12026, 12496, 12935, 13344, 
   13726, 0, 976, 1944, 2895, 3822, 4719, 5581, 6404, 
   7187, 7927, 8625, 9281, 9897, 10474, 11014, 11520, 
   11993, 12436, 12850, 13238, 0, 916, 1824, 2719, 3593, 
   4443, 5262, 6049, 6801, 7516, 8193, 8834, 9439, 10008, 
   10544, 11047, 11520, 11964, 12382, 12774, 0, 862, 
   1718, 2562, 3390, 4196, 4977, 5729, 6451, 7142, 7799, 
   8424, 9016, 9576, 10105, 10604, 11076, 11520, 11939, 
   12334, 0, 814, 1623, 2422, 3207, 3974, 4719, 5440, 
   6134, 6801, 7438, 8046, 8625, 9174, 9696, 10190, 
   10658, 11101, 11520, 11916, 0, 771, 1538, 2297, 3043, 
   3774, 4487, 5178, 5845, 6489, 7106, 7698, 8263, 
   8801, 9314, 9802, 10266, 10706, 11124, 11520
  };

  // sine per degree, scaled to 255
  public static short sineTable[] =
  {
   0, 4, 8, 13, 17, 22, 26, 31,
   35, 39, 44, 48, 53, 57, 61, 65,
   70, 74, 78, 83, 87, 91, 95, 99,
   103, 107, 111, 115, 119, 123, 127, 131,
   135, 138, 142, 146, 149, 153, 156, 160,
   163, 167, 170, 173, 177, 180, 183, 186,
   189, 192, 195, 198, 200, 203, 206, 208,
   211, 213, 216, 218, 220, 223, 225, 227,
   229, 231, 232, 234, 236, 238, 239, 241,
   242, 243, 245, 246, 247, 248, 249, 250,
   251, 251, 252, 253, 253, 254, 254, 254,
   254, 254, 255,
   254, 254, 254, 254, 254, 253, 253, 252,
   251, 251, 250, 249, 248, 247, 246, 245,
   243, 242, 241, 239, 238, 236, 234, 232,
   231, 229, 227, 225, 223, 220, 218, 216,
   213, 211, 208, 206, 203, 200, 198, 195,
   192, 189, 186, 183, 180, 177, 173, 170,
   167, 163, 160, 156, 153, 149, 146, 142,
   138, 135, 131, 127, 123, 119, 115, 111,
   107, 103, 99, 95, 91, 87, 83, 78,
   74, 70, 65, 61, 57, 53, 48, 44,
   39, 35, 31, 26, 22, 17, 13, 8,
   4, 0, -4, -8, -13, -17, -22, -26,
   -31, -35, -39, -44, -48, -53, -57, -61,
   -65, -70, -74, -78, -83, -87, -91, -95,
   -99,-103,-107,-111,-115,-119,-123,-127,
  -131,-135,-138,-142,-146,-149,-153,-156,
  -160,-163,-167,-170,-173,-177,-180,-183,
  -186,-189,-192,-195,-198,-200,-203,-206,
  -208,-211,-213,-216,-218,-220,-223,-225,
  -227,-229,-231,-232,-234,-236,-238,-239,
  -241,-242,-243,-245,-246,-247,-248,-249,
  -250,-251,-251,-252,-253,-253,-254,-254,
  -254,-254,-254,-255,
  -254,-254,-254,-254,-254,-253,-253,-252,
  -251,-251,-250,-249,-248,-247,-246,-245,
  -243,-242,-241,-239,-238,-236,-234,-232,
  -231,-229,-227,-225,-223,-220,-218,-216,
  -213,-211,-208,-206,-203,-200,-198,-195,
  -192,-189,-186,-183,-180,-177,-173,-170,
  -167,-163,-160,-156,-153,-149,-146,-142,
  -138,-135,-131,-127,-123,-119,-115,-111,
  -107,-103, -99, -95, -91, -87, -83, -78,
  -74, -70, -65, -61, -57, -53, -48, -44,
  -39, -35, -31, -26, -22, -17, -13,  -8,
  -4
  };
}
