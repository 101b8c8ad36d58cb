/*
 * Keeps two ready-made rosters per team, plain Worm objects for human play and ComputerWorm
 * objects for computer play, and reset points wormList at one of them and spawns its worms. reset
 * must run before any other method, since every other method reads wormList. Frame updates, key
 * events and painting go to every worm in the chosen list. Turns move a shared index through the
 * living worms.
 */
import javax.microedition.lcdui.Graphics;

public class Team {
    public Worm[] wormListHuman, wormListComputer, wormList;
    /**
     * Not cleared by reset, so the turn order carries over from the previous round.
     */
    private int currentActiveWorm = 0;
    private static int curWormName = 0;
    public boolean redTeam;
    public boolean humanTeam;

    private int teamNo;

    public Team(boolean _redTeam, int _teamNo, int wormCount) {
        teamNo = _teamNo;
        redTeam = _redTeam;
        wormListHuman = new Worm[wormCount];
        wormListComputer = new Worm[wormCount];

        for (int i = 0; i < wormCount; i++) {
            wormListHuman[i] = new Worm(_redTeam, _teamNo, false);
            wormListComputer[i] = new ComputerWorm(_redTeam, _teamNo, true);
        }
    }

    public void reset(Game game, Landscape landscape, boolean humanTeam) {
        this.humanTeam = humanTeam;
        int xoff = 0;
        if (teamNo == 0) {
            // Team 0 starts 175 pixels further right; with three worms it spawns at 205, 235 and
            // 265, while other teams use 30, 60 and 90.
            xoff = 175;
        }
        if (humanTeam) {
            wormList = wormListHuman;
        } else {
            wormList = wormListComputer;
        }

        for (int i = 0; i < wormList.length; i++) {
            wormList[i].spawn(game, landscape, xoff + ((i + 1) * 30));
        }
    }

    public void resetHealthCountDown() {
        for (int i = 0; i < wormList.length; i++) {
            wormList[i].healthCountDown = -1;
        }
    }

    public void runFrame() {
        for (int i = 0; i < wormList.length; i++) {
            wormList[i].update();
        }
    }

    public void endTurn() {
        wormList[currentActiveWorm].endTurn();
    }

    public boolean isDead() {
        boolean dead = true;

        // Scans the whole list without stopping early; the result is true only when every worm is
        // dead, and also for an empty list.
        for (int i = 0; i < wormList.length; i++) {
            if (!wormList[i].isDead()) {
                dead = false;
            }
        }
        return dead;
    }

    public void activateNextWorm() {
        // The do-while always moves at least one slot before testing, and it needs at least one
        // living worm or it never ends.
        do {
            currentActiveWorm++;
            // Wraps the index, so with three worms slot 2 goes to 0.
            currentActiveWorm %= wormList.length;
        } while (wormList[currentActiveWorm].isDead());
        wormList[currentActiveWorm].startTurn();
    }

    public Worm getActiveWorm() {
        return wormList[currentActiveWorm];
    }

    public void keyReleased(int key) {
        for (int i = 0; i < wormList.length; i++) {
            wormList[i].onKeyRelease(key);
        }
    }

    public void keyPressed(int key) {
        for (int i = 0; i < wormList.length; i++) {
            wormList[i].onKeyPress(key);
        }
    }

    public void paint(Graphics g) {
        for (int i = 0; i < wormList.length; i++) {
            if (i != currentActiveWorm) {
                wormList[i].paint(g);
            }
        }
        // Drawn last so the active worm appears on top of its teammates.
        wormList[currentActiveWorm].paint(g);
    }
}
