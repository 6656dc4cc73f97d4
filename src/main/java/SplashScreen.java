/*
 * Shows the logo at 600 ms frames. The second frame asks the menu screen to load its image, and
 * the third drops the logo and plays sound 2. From the fifth, the menu screen becomes current
 * directly, without the loading bar, and pending keys are cleared.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Screen {

	private Image logo;
	private final MainMidlet main;
	private int frameCounter = 0;
	public SplashScreen(MainMidlet main){
		this.frameDelay = 600L;
		logo = FontRenderer.loadImage("/-/logo1.png");
		this.main = main;
	}

	public final void onKeyPressed(int keyCode) {

	}

	public final void render(Graphics g) {
		if (logo != null) {
			g.drawImage(logo, 0, 0, Graphics.TOP | Graphics.LEFT);
		} 
		if (frameCounter == 20000) {
			frameCounter = 21;
		}
		frameCounter++;

		if (frameCounter == 2)
				main.menuScreen.loadMenuImage();
		if (frameCounter == 3) {
			logo = null;
			SoundPlayer.playSound(2);
		}
		if (frameCounter >= 5) {
			main.menuScreen.busy = false;
			this.busy = true;
			main.menuScreen.onEnter();
			GameCanvas.setCurrentScreen(main.menuScreen);
			GameCanvas.instance.serviceRepaints();
			this.onExit();
			this.frameDelay = 0;
			main.playScreen = new ShootingGame();
			GameCanvas.clearKeys();
		}
	}
}
