/*
 * Sets the whole program up once, in the constructor: sound, fonts and text, the game canvas, the
 * menu screen and a splash screen, then puts the canvas on the display and starts it. The MIDlet
 * lifecycle methods then only stop sound on pause and stop the canvas on destroy.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMidlet extends MIDlet {

    public static MIDlet midlet = null;
    private static GameCanvas canvas;
    public static Display display;
    public static Screen playScreen;
    public static DartsScreen menuScreen;

    public MainMidlet() {
        midlet = this;
        new SoundPlayer();
        // Font and text load failures are only printed, and construction continues from whatever
        // state was reached.
        try {
            FontRenderer.loadFont(0);
            FontRenderer.loadText(0);
            FontRenderer.loadFont(1);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        GameCanvas.prepare();
        canvas = new GameCanvas(this);

        display = Display.getDisplay(this);

        menuScreen = new DartsScreen();
        DartsScreen.openScreen(0);

        GameCanvas.setCurrentScreen(new SplashScreen(this));

        display.setCurrent(canvas);

        canvas.start();
    }

    /**
     * Left empty because all setup happens in the constructor, so resuming after a pause does not
     * rebuild or restart anything.
     */
    public final void startApp() {
    }

    public final void pauseApp() {
        System.out.println("pause");
        // Stops the sound before notifyPaused reports the paused state.
        SoundPlayer.stopSound();
        notifyPaused();
    }

    public final void destroyApp(boolean unconditional) {
        // The canvas is stopped before notifyDestroyed, and the display is cleared last.
        GameCanvas.stop();
        notifyDestroyed();
        display.setCurrent(null);
    }

}
