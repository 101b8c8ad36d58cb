/*
 * A MIDlet whose constructor starts a thread that shows a splash screen, initialises fonts, then
 * loops forever running the menu and then a game reset with the menu's humanVsHuman choice.
 * startApp loads stored sound and vibration settings into Menu.optionFlags on first start, or
 * clears pause flags on resume. Static key-code tables with checkKey let one logical key match
 * several codes.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Worms
  extends MIDlet
  implements Runnable
{
  private Game game;
  private Menu menu;
  private Splash splash;
  public static Display WormsDisplay;

  protected static int[] KEY_LEFT =
    {
    52, 2, -2};
  protected static int[] KEY_RIGHT =
    {
    54, 5, -5};
  protected static int[] KEY_UP =
    {
    50, 1, -1};
  protected static int[] KEY_DOWN =
    {
    56, 6, -6};
  protected static int[] KEY_ENTER =
    {
    -8, 53, -10};
  protected static int[] KEY_LEFT_SOFTKEY =
    {
    -21, 42, 35};
  protected static int[] KEY_RIGHT_SOFTKEY =
    {
    -22};

  /**
   * Linear scan; true if key equals any entry, false for an empty array.
   */
  public static boolean checkKey(int key,
                                 int[] keys)
  {
    for (int c = 0; c < keys.length; c++)
    {
      if (keys[c] == key) return true;
    }
    return false;
  }

  public static long getTime()
  {
    // Milliseconds since the epoch shifted back by pauseDeltaTime.
    return ((System.currentTimeMillis() - pauseDeltaTime));
  }

  public static long pauseStartTime,
    pauseDeltaTime;
  public static long vibratorStartTime = System.currentTimeMillis();
  public static boolean inPause = false;

  public void startApp()
  {

    // inPause tells a first start apart from a resume after pauseApp.
    if (!inPause)
    {
      // If loading fails, both settings default to 1 and are saved before being read below.
      if (RMS.load() == false)
      {
        RMS.put("worms.setup.sound", 1);
        RMS.put("worms.setup.vibration", 1);
        RMS.save();
      }

      // index 0: sound, index 1: vibration
      Menu.optionFlags[0] = false;
      if (RMS.getAsInteger("worms.setup.sound") == 1)
        Menu.optionFlags[0] = true;

      Menu.optionFlags[1] = false;
      if (RMS.getAsInteger("worms.setup.vibration") == 1)
        Menu.optionFlags[1] = true;

    }
    else
    {
      inPause = false;
      game.paused = false;
      splash.paused = false;
    }
  }

  static Worms instance;

  public void run()
  {
    WormsDisplay = Display.getDisplay(this);

    splash = new Splash();
    splash.run();
    splash = null;
    System.gc();

    FontRender.init();

    menu = new Menu();
    game = new Game();
    // The thread never leaves this loop; menu and game alternate.
    while (true)
    {
      menu.run();
      game.reset(menu.humanVsHuman);
      game.run();
    }
  }

  public void pauseApp()
  {
    inPause = true;

    game.paused = true;
    splash.paused = true;
  }

  public void destroyApp(boolean unconditional)
  {
    notifyDestroyed();
    instance = null;
  }

  private Thread thread;

  public Worms()
  {
    instance = this;
    // run executes on its own thread, apart from the startApp and pauseApp callbacks.
    thread = new Thread(this);
    thread.start();
  }

}
