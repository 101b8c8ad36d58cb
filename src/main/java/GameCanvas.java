/*
 * Runs a two-team turn-based match on a 96x65 full-screen canvas. resetMatch builds the terrain,
 * places both teams' worms, and picks a random starting team and wind. runGameLoop makes the
 * canvas current and then repeats about every 20 ms: it moves the camera, updates worms and
 * projectiles, scrolls the clouds, handles turn switching and requests a repaint, while paint
 * draws the scene, the HUD and the pause menu. Key events go to the current team only when no
 * projectile is active and the game is not paused. The soft keys toggle a two-entry pause menu
 * whose entries quit or resume.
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

public class GameCanvas extends FullCanvas {
    public boolean running;
    /**
     * While false, paint only clears the screen to black. resetMatch clears it, and runGameLoop
     * sets it after each pass of its loop.
     */
    public boolean ready = false;
    public Terrain terrain;
    /**
     * Only indices 0 and 1 are used: turns switch by XOR-ing currentTeam with 1.
     */
    public Team[] teams = new Team[2];
    public int currentTeam;
    public Random random = new Random();
    public Sprite windIcon;
    public Sprite windIconFlipped;
    public Sprite medic;
    public Sprite water;
    public int[] cloudBaseX;
    public int[] cloudX;
    public int[] cloudY;
    public Sprite cloud;
    public Image buffer;
    public Graphics bufferGraphics;
    public DirectGraphics bufferDirect;
    /**
     * paint draws the scene only when this is 0, which is the value runGameLoop sets.
     */
    public int phase;
    public long turnStartTime;
    /**
     * Between -256 and 255 (abs(nextInt) % 512 - 256). The sign picks the direction of the wind
     * bar, and the magnitude out of 256 sets how much of the bar is filled.
     */
    public int wind;
    public int countdown;
    /**
     * Set by scheduleTurnEnd. While it is set, the loop keeps standing every worm until all are
     * ready, then hands the turn over.
     */
    public boolean turnEnding;
    /**
     * -1 means the worms have not all been ready yet. Otherwise it holds the moment they first
     * were.
     */
    public long endWaitStart;
    public boolean endTurnPause;
    public static final int modeIdle = 0;
    public static final int modeWait = 0;
    public static final int modeFire = 1;
    /**
     * Incremented once per drawn frame. It drives the scrolling of the water, clouds and wind
     * arrows, and the backlight refresh.
     */
    public static int frameCount;
    public Sprite icons;
    public Sprite waveSprite;
    /**
     * Ping-pongs through 1, 0, 1, 2, 1, 0 and so on, and selects the frame of the pause-menu wave
     * sprite.
     */
    public int animFrame;
    public int animDirection;
    public Sound beginSound;
    public Sound lostSound;
    public boolean paused;
    public int menuIndex;
    /**
     * -1 while the match is undecided. Otherwise it is 0 or 1, set on quitting from the menu or
     * when the loop ends.
     */
    public static int gameResult;
    /**
     * Together with polyY, the corners of the whole 96x65 screen, used for the pause overlay.
     */
    public int[] polyX = { 0, 96, 96, 0 };
    public int[] polyY = { 0, 0, 65, 65 };
    public Sprite player;
    /**
     * Remembers whether the canvas was visible on the last pass, so the auto-pause fires once per
     * hide and not on every frame.
     */
    public boolean wasShown;

    public GameCanvas() {
        this.water = Assets.loadSprite("water.kspr");
        this.medic = Assets.loadSprite("medic.kspr");
        this.cloudX = new int[3];
        this.cloudBaseX = new int[this.cloudX.length];
        this.cloudY = new int[this.cloudX.length];
        // Each cloud starts at a base x from 0 to 209 and a y from -50 to -11. The y is relative
        // to the camera, so the clouds sit above the view origin.
        for (int i = 0; i < this.cloudX.length; ++i) {
            this.cloudBaseX[i] = Math.abs(this.random.nextInt()) % 210;
            this.cloudY[i] = -50 + Math.abs(this.random.nextInt()) % 40;
        }
        this.cloud = Assets.loadSprite("cloud.kspr");
        this.player = Assets.loadSprite("player.kspr");
        // Offscreen image for the 18x3 wind bar. paint clips it to the wind strength before
        // copying it to the screen.
        this.buffer = Image.createImage(18, 3);
        this.icons = Assets.loadSprite("icons.kspr");
        this.waveSprite = Assets.loadSprite("wwave.kspr");
        this.windIcon = Assets.loadSprite("wind_icon.kspr");
        // The flipped copy is kept as a separate sprite so that leftward wind can be drawn with
        // its own mapping and transform.
        this.windIconFlipped = this.windIcon.duplicate();
        this.windIcon.setMapping(13, 0, 0, 4, 0, 0);
        this.windIconFlipped.setMapping(0, 0, 13, 0, 0, 4);
        this.windIconFlipped.setTransform(DirectGraphics.FLIP_HORIZONTAL);
        this.terrain = new Terrain();
        // The team at the random index gets true as its first argument and the other gets false.
        // XOR with 1 gives the other index.
        final int first = Math.abs(this.random.nextInt()) % 2;
        this.teams[first] = new Team(true, first, 2);
        this.teams[first ^ 0x1] = new Team(false, first ^ 0x1, 2);
        Projectiles.init();
        this.beginSound = Assets.loadSound("/res/worms_jingle_gamebegin.snd");
        this.lostSound = Assets.loadSound("/res/worms_jingle_lost.snd");
    }

    public void keyReleased(final int keyCode) {
        final int gameAction = this.getGameAction(keyCode);
        // Releases are ignored while a projectile flies, so a key let go during a shot never
        // reaches the team.
        if (Projectiles.isActive()) {
            return;
        }
        if (!Projectiles.isActive() && !this.paused) {
            this.teams[this.currentTeam].releaseKey(keyCode, gameAction);
        }
    }

    public void keyPressed(final int keyCode) {
        final int gameAction = this.getGameAction(keyCode);
        // Soft keys toggle pause. Worms.pauseStart and Worms.pausedTotal record how long play was
        // stopped, so elapsed time can exclude it.
        if (keyCode == -7 || keyCode == -5) {
            // soft keys toggle the pause menu; the time spent paused is accumulated
            if (!this.paused) {
                this.paused = true;
                Worms.pauseStart = Worms.now();
                return;
            }
            this.paused = false;
            Worms.pausedTotal += Worms.now() - Worms.pauseStart;
            return;
        }
        else {
            if (this.paused) {
                // Menu entry 0 quits. The result is taken from the current worm's flipped flag, 1
                // if flipped and 0 otherwise. Entry 1 resumes and adds the paused span to the
                // total.
                if (gameAction == -6 || gameAction == 8 || keyCode == -6) {
                    if (this.menuIndex == 0) {
                        this.running = false;
                        if (this.teams[this.currentTeam].currentWorm().flipped) {
                            GameCanvas.gameResult = 1;
                        }
                        else {
                            GameCanvas.gameResult = 0;
                        }
                    }
                    if (this.menuIndex == 1) {
                        this.paused = false;
                        Worms.pausedTotal += Worms.now() - Worms.pauseStart;
                    }
                }
                // Entries are clamped to 0..1. gameAction 5 or keyCode -1 moves to index 1, and
                // gameAction 2 or keyCode -2 moves to index 0.
                if (gameAction == 5 || keyCode == -1) {
                    if (this.menuIndex < 1) {
                        ++this.menuIndex;
                    }
                }
                if (gameAction == 2 || keyCode == -2) {
                    if (this.menuIndex > 0) {
                        --this.menuIndex;
                    }
                }
            }
            if (Projectiles.isActive()) {
                return;
            }
            // Because choosing Resume clears paused above, the same key then also reaches this
            // check and can be passed to the team.
            if (!this.paused) {
                if (this.teams[this.currentTeam].isActive && !this.turnEnding) {
                    this.teams[this.currentTeam].pressKey(keyCode, gameAction);
                }
            }
        }
    }

    public void scheduleTurnEnd(final boolean endTurnPause) {
        // Only the first request counts. Further calls while an end is pending keep the pause flag
        // already chosen.
        if (!this.turnEnding) {
            this.endTurnPause = endTurnPause;
            this.turnEnding = true;
            this.endWaitStart = -1L;
        }
    }

    public void resetMatch(final boolean isHuman) {
        this.ready = false;
        GameCanvas.gameResult = -1;
        // The pause menu opens with the resume entry selected.
        this.menuIndex = 1;
        this.paused = false;
        this.terrain.generate(this.teams);
        this.turnEnding = false;
        // Team 0's placement takes the caller's isHuman flag, while team 1 is always placed with
        // true.
        this.teams[0].placeWorms(this, this.terrain, isHuman);
        this.teams[1].placeWorms(this, this.terrain, true);
        this.currentTeam = Math.abs(this.random.nextInt()) % this.teams.length;
        this.teams[this.currentTeam].selectNextWorm();
        this.wind = Math.abs(this.random.nextInt()) % 512 - 256;
    }

    public void runGameLoop() {
        this.phase = 0;
        this.running = true;
        Display.getDisplay(Worms.midlet).setCurrent(this);
        try {
            if (Settings.isSoundOn()) {
                this.beginSound.play(1);
            }
        }
        catch (final Exception ex) {}
        this.turnStartTime = Worms.now();
        this.wasShown = true;
        while (this.running) {
            // pause automatically when the canvas gets hidden
            if (!this.isShown() && this.wasShown) {
                if (!this.paused) {
                    this.keyPressed(-7);
                }
                this.wasShown = false;
            }
            else if (this.isShown() && !this.wasShown) {
                this.wasShown = true;
            }
            // The camera keeps following even while paused. Only the game state below is frozen.
            this.terrain.updateCamera();
            try {
                Thread.sleep(20L);
            }
            catch (final Exception ex3) {}
            if (this.animDirection == 0) {
                ++this.animFrame;
            }
            else {
                --this.animFrame;
            }
            // Bouncing at 3 and -1 back to 1 keeps animFrame within 0..2 and reverses its
            // direction.
            if (this.animFrame > 2) {
                this.animFrame = 1;
                this.animDirection = 1;
            }
            if (this.animFrame < 0) {
                this.animFrame = 1;
                this.animDirection = 0;
            }
            if (!this.paused) {
                for (int i = 0; i < this.teams.length; ++i) {
                    this.teams[i].updateWorms();
                }
                Projectiles.update();
                for (int j = 0; j < this.cloudX.length; ++j) {
                    if (this.wind > 0) {
                        // In both branches x grows with frameCount; the wind sign changes only the
                        // divisors. For j = 0, 1, 2 they are 8, 7, 6 when wind is positive and 8,
                        // 9, 10 otherwise, so positive wind moves the clouds faster. The modulo
                        // wraps each cloud across the map plus its width plus 60, and the -30
                        // starts it just off the left edge.
                        this.cloudX[j] = (this.cloudBaseX[j] + GameCanvas.frameCount / (8 - j % 3)) % (Terrain.mapWidth + this.cloud.width + 60) - 30;
                    }
                    else {
                        this.cloudX[j] = (this.cloudBaseX[j] + GameCanvas.frameCount / (8 + j % 3)) % (Terrain.mapWidth + this.cloud.width + 60) - 30;
                    }
                }
                for (int k = 0; k < this.teams.length; ++k) {
                    // Running is cleared as soon as either team reports allFinished. The rest of
                    // this frame still runs.
                    if (this.teams[k].allFinished()) {
                        this.running = false;
                    }
                }
                if (this.turnEnding) {
                    boolean allReady = true;
                    for (int m = 0; m < this.teams.length; ++m) {
                        for (int n = 0; n < this.teams[m].activeWorms.length; ++n) {
                            // Every worm of both teams is made to stand each frame until all
                            // report ready.
                            this.teams[m].activeWorms[n].stand();
                            if (!this.teams[m].activeWorms[n].isReady()) {
                                allReady = false;
                            }
                        }
                    }
                    if (allReady) {
                        if (this.endWaitStart == -1L) {
                            this.endWaitStart = Worms.now();
                        }
                        // With endTurnPause the switch waits a further second after all worms are
                        // ready; without it, the switch is immediate.
                        if (Worms.now() - this.endWaitStart > 1000L || !this.endTurnPause) {
                            // The turn passes to the other team: its current worm is deactivated
                            // and the next is selected, positions of both teams are cleared, a new
                            // wind is drawn, and turnStartTime is reset so the player indicator
                            // blinks again.
                            this.currentTeam ^= 0x1;
                            this.teams[this.currentTeam].deactivateCurrent();
                            this.teams[this.currentTeam].selectNextWorm();
                            for (int num3 = 0; num3 < this.teams.length; ++num3) {
                                this.teams[num3].clearPositions();
                            }
                            this.wind = Math.abs(this.random.nextInt()) % 512 - 256;
                            this.turnEnding = false;
                            this.turnStartTime = Worms.now();
                        }
                    }
                }
            }
            this.ready = true;
            this.repaint();
            // frameCount only advances in paint, so the lights are refreshed on frames whose paint
            // count is a multiple of 15.
            if (GameCanvas.frameCount % 15 == 0) {
                DeviceControl.setLights(0, 100);
            }
        }
        // If no result was set from the menu, the result is 0 when team 1 has finished and 1
        // otherwise.
        if (GameCanvas.gameResult == -1) {
            if (this.teams[1].allFinished()) {
                GameCanvas.gameResult = 0;
            }
            else {
                GameCanvas.gameResult = 1;
            }
        }
        // The lost jingle plays after a one-second wait, only when sound is enabled, and any
        // playback error is swallowed.
        try {
            Thread.sleep(1000L);
        }
        catch (Exception ex4) {}
        try {
            if (!Settings.isSoundOn()) {
                return;
            }
            this.lostSound.play(1);
        }
        catch (final Exception ex5) {}
    }

    public void paint(final Graphics graphics) {
        int n = 0;
        if (!this.ready) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 96, 65);
            return;
        }
        graphics.setClip(0, 0, 96, 65);
        // The Graphics and DirectGraphics of the wind buffer are fetched again on every frame.
        this.bufferGraphics = this.buffer.getGraphics();
        this.bufferDirect = DirectUtils.getDirectGraphics(this.bufferGraphics);
        if (!this.ready) {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, 96, 65);
            return;
        }
        final DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        if (this.phase == 0) {
            graphics.setColor(93, 191, 227);
            graphics.fillRect(0, 0, 96, 65);
            this.terrain.draw(graphics);
            // Back water layer: it scrolls at half the frame rate and is tiled 270 / width + 4
            // times, starting 32 px left of the camera so the wrap never shows a gap.
            for (int i = 0; i < 270 / this.water.width + 4; ++i) {
                this.water.setPosition(-32 + Terrain.cameraX - GameCanvas.frameCount / 2 % this.water.width + i * this.water.width, Terrain.cameraY + 100 - this.water.height - 6 + 8);
                this.water.draw(graphics, directGraphics);
            }
            // The current team is drawn last so its worms appear over the other team's.
            for (int j = 0; j < this.teams.length; ++j) {
                if (j != this.currentTeam) {
                    this.teams[j].draw(graphics);
                }
            }
            this.teams[this.currentTeam].draw(graphics);
            Projectiles.draw(graphics, directGraphics);
            for (int k = 0; k < this.cloudX.length; ++k) {
                this.cloud.setPosition(this.cloudX[k] + Terrain.cameraX, this.cloudY[k] + Terrain.cameraY);
                // Even-numbered clouds are mirrored so the same sprite looks different.
                if ((k & 0x1) == 0x0) {
                    this.cloud.setTransform(DirectGraphics.FLIP_HORIZONTAL);
                }
                else {
                    this.cloud.setTransform(0);
                }
                this.cloud.draw(graphics, directGraphics);
            }
            // Front water layer: it scrolls at full frame rate and sits 4 px lower than the back
            // layer, drawn after the worms and clouds so it covers them.
            for (int l = 0; l < 270 / this.water.width + 4; ++l) {
                this.water.setPosition(-32 + Terrain.cameraX - GameCanvas.frameCount % this.water.width + l * this.water.width, Terrain.cameraY + 100 - this.water.height + 6);
                this.water.draw(graphics, directGraphics);
            }
            this.medic.setPosition(1, 2);
            this.medic.draw(graphics, directGraphics);
            // The health of the current team's current worm, drawn beside the medic icon.
            Text.draw(directGraphics, String.valueOf(this.teams[this.currentTeam].currentWorm().getHealth()), 11, 2);
            final int wx = 0;
            final int ww = 25;
            final int wh = 13;
            final int wy = 65 - wh;
            // The timer box and wind bar are hidden while a projectile flies or a turn is ending.
            if (!Projectiles.isActive() && !this.turnEnding) {
                graphics.setColor(0, 0, 0);
                graphics.fillRoundRect(wx + 1, wy, ww - 1, wh, 6, 6);
                graphics.fillRoundRect(wx + 1, wy - 1, ww - 1, 6, 6, 6);
                graphics.setColor(128, 60, 0);
                graphics.drawRoundRect(wx + 2, wy + 2 - 3, ww - 4, 4, 6, 6);
                graphics.drawRoundRect(wx + 2, wy + 2, ww - 4, wh - 4, 6, 6);
                Text.draw(directGraphics, String.valueOf(countdown), wx + 2 + (ww - Text.width(String.valueOf(countdown))) / 2, wy + 3 + (wh - 11) / 2);
                // wind strength bar, filled with scrolling arrows
                this.bufferGraphics.setColor(0, 0, 0);
                this.bufferGraphics.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
                if (this.wind > 0) {
                    // With 18 px of buffer and wind 128, the clip is 18*128>>8 = 9 px from the
                    // left. The arrows shift by frameCount/2 modulo the icon width to look like
                    // they scroll.
                    final int width = this.buffer.getWidth() * this.wind >> 8;
                    this.bufferGraphics.setClip(0, 0, width, this.buffer.getHeight());
                    for (int i = 0; i < this.buffer.getWidth() + this.windIcon.width; i += this.windIcon.width) {
                        this.windIcon.setTransform(n);
                        this.windIcon.setPosition(i + GameCanvas.frameCount / 2 % this.windIcon.width - this.windIcon.width, n);
                        this.windIcon.draw(this.bufferGraphics, this.bufferDirect);
                    }
                }
                else {
                    // For negative wind the clip starts at 18*(255+wind)>>8 and runs to the right
                    // edge. For example, wind -128 gives x 8, leaving 10 px filled with the
                    // flipped arrows.
                    final int xb = this.buffer.getWidth() * (255 - -this.wind) >> 8;
                    this.bufferGraphics.setClip(xb, n, this.buffer.getWidth(), this.buffer.getHeight());
                    for (int i = this.buffer.getWidth() - 1; i > -this.windIcon.width * 2; i -= this.windIcon.width) {
                        this.windIconFlipped.setTransform(DirectGraphics.FLIP_HORIZONTAL);
                        this.windIconFlipped.setPosition(i - GameCanvas.frameCount / 2 % this.windIconFlipped.width + this.windIconFlipped.width, n);
                        this.windIconFlipped.draw(this.bufferGraphics, this.bufferDirect);
                    }
                }
                // Anchor 20 is Graphics.TOP | LEFT, so the bar's top-left corner lands at (4, 52).
                graphics.drawImage(this.buffer, 4, 52, 20);
            }
            // Indicator frame: 1 when both teams are active and the current one is not human, 2
            // when the current team is inactive, and 0 otherwise.
            int num11 = 0;
            if (this.teams[0].isActive && this.teams[1].isActive) {
                num11 = 0;
                if (!this.teams[this.currentTeam].isHuman) {
                    num11 = 1;
                }
            }
            else if (!this.teams[this.currentTeam].isActive) {
                num11 = 2;
            }
            // blink the player indicator during the first seconds of a turn
            if (Worms.now() % 512L > 256L && Worms.now() - this.turnStartTime < 3000L) {
                this.player.setFrame(num11);
                this.player.setPosition(96 - this.player.width - 2, 65 - this.player.height - 2);
                this.player.draw(graphics, directGraphics);
            }
            if (this.paused) {
                // Dims the whole screen with the four-corner polygon in the ARGB colour given as
                // the last argument.
                directGraphics.fillPolygon(this.polyX, 0, this.polyY, 0, 4, -2013265920);
                this.waveSprite.setFrame(this.animFrame);
                this.waveSprite.setPosition((96 - this.waveSprite.width) / 2, 10);
                this.waveSprite.draw(graphics, directGraphics);
                this.icons.setFrame(1);
                this.icons.setPosition((96 - this.icons.width) / 2 - this.icons.width, 40);
                this.icons.draw(graphics, directGraphics);
                // The current worm's crosshair sprite is repositioned and reused as the menu
                // cursor, 6 px up and left of the selected icon.
                final Sprite spriteCrosshair = this.teams[this.currentTeam].currentWorm().spriteCrosshair;
                if (this.menuIndex == 0) {
                    spriteCrosshair.setPosition(this.icons.x - 6, this.icons.y - 6);
                }
                this.icons.setFrame(0);
                this.icons.setPosition((96 - this.icons.width) / 2 + this.icons.width, 40);
                this.icons.draw(graphics, directGraphics);
                if (this.menuIndex == 1) {
                    spriteCrosshair.setPosition(this.icons.x - 6, this.icons.y - 6);
                }
                spriteCrosshair.draw(graphics, directGraphics);
            }
        }
        // Only reached once ready is set, so frames drawn before the match starts do not advance
        // the animations.
        ++GameCanvas.frameCount;
    }
}
