import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMidlet extends MIDlet {

    public static MIDlet midlet = null;
    private static MainScreen mainScreen;
    public static Display display;
    public static Sprites spriteBank;
    public static Session session;

    public MainMidlet() {
        midlet = this;
        new Persistence();
        // Config failures are only printed, and construction continues from whatever state was
        // reached.
        try {
            Config.setOption(0);
            Config.setFlag(0);
            Config.setOption(1);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        MainScreen.initialize();
        mainScreen = new MainScreen(this);

        display = Display.getDisplay(this);

        session = new Session();
        Session.start(0);

        Controller controller =
            new Controller(this);
        MainScreen.setController(controller);

        display.setCurrent(mainScreen);

        mainScreen.show();
    }

    /**
     * All setup runs once in the constructor, so resuming after pauseApp repeats none of it.
     */
    public final void startApp() {
    }

    public final void pauseApp() {
        System.out.println("pause");
        // Saves before notifyPaused reports the paused state.
        Persistence.save();
        notifyPaused();
    }

    public final void destroyApp(boolean unconditional) {
        MainScreen.shutdown();
        notifyDestroyed();
        display.setCurrent(null);
    }

}
