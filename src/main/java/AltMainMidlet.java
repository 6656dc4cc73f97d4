/*
 * Starts the application from the constructor rather than startApp: it calls the font and text
 * loaders, builds the canvas and the game stage, puts a splash screen on the canvas, then shows
 * and starts it. Pausing stops sound and destroying stops the canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class AltMainMidlet extends MIDlet
{
	public static MIDlet instance = null;

	public static Display display;

	private static AltCanvas canvas;

	public static BowlingGame stage;

	public static BowlingScreen gameScene;

	public AltMainMidlet()
	{
		instance = this;

		new AltSoundPlayer();

		// A loader failure is only printed, so start-up goes on and builds the canvas regardless.
		try
		{
			ImageLoader.loadFont( 0 );

			ImageLoader.loadText( 0 );
			ImageLoader.loadFont( 1 );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		AltCanvas.prepare();

		canvas = new AltCanvas(this);

		display = Display.getDisplay( this );

		stage = new BowlingGame();
		stage.changeScreen( 0 );

		AltSplashScreen start = new AltSplashScreen(this);
		AltCanvas.setCurrentScreen(start);
		display.setCurrent( canvas );
		canvas.start();
	}

	/** Standard MIDlet.startApp implementation */
	public final void startApp()
	{
	}

	/** Standard MIDlet.pauseApp implementation */
	public final void pauseApp()
	{
		System.out.println("pause");
		AltSoundPlayer.stopSound();
		notifyPaused();
	}

	/** Standard MIDlet.destroyApp implementation */
	public final void destroyApp(boolean unconditional)
	{
		AltCanvas.stop();
		notifyDestroyed();
		display.setCurrent(null);
	}

}
