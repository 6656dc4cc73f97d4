/*
 * Plays one of six MIDI resources at a time. playSound skips negative ids, a zero sound option and
 * calls made within a second of the last accepted one. It then stops and closes the previous
 * player, creates a fresh Player for the id, and prefetches and starts it.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {

	private static final String[] soundFiles = { 
		"/-/center.mid",// 0
		"/-/doska.mid",// 1
		"/-/start.mid", // 2
		"/-/stena.mid", // 3
		"/-/vybor.mid", // 4
		"/-/win.mid" };// 5
		
	private static Player[] players = new Player[soundFiles.length];
	public static boolean muted = true;

	private static long lastPlayTime = 0L;
	private static int currentSound;


	public SoundPlayer() {
	}	

	public static final void loadSound(int index) {
		final InputStream data = Object.class.getResourceAsStream(soundFiles[index]);
			
		try {
			// The content type follows the file ending, and a name ending in neither leaves the
			// slot as it was.
			if (soundFiles[index].endsWith("amr")) {				
				players[index] = Manager.createPlayer(data, "audio/amr");
			}
			else if (soundFiles[index].endsWith("mid")) {
				players[index] = Manager.createPlayer(data, "audio/midi");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		System.out.println("sound loaded: " + soundFiles[index] + " " + players[index]);
	}

	public static final void playSound(int soundId) {
				
		if (soundId < 0)
			return;
		if (DartsScreen.soundOption == 0)
			return;
		if (System.currentTimeMillis() - lastPlayTime < 1000)
			return;
		// The time is stamped before loading, so even a failed play blocks others for a second: a
		// call at 0 ms plays, one at 600 ms is dropped and one at 1000 ms plays.
		lastPlayTime = System.currentTimeMillis();
		stopSound();
		loadSound(soundId);
		try {
			players[soundId].prefetch();
			players[soundId].start();
			currentSound = soundId;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only the last started sound is stopped and closed. Its slot is cleared, so the next play
	 * loads a fresh player. Before any play, this checks slot 0.
	 */
	public static final void stopSound() {
		try {
			if (players[currentSound] != null) {
				players[currentSound].stop();
				players[currentSound].close();
			}
			players[currentSound] = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void updateAudio() {
		if (DartsScreen.optionValue1 == 0) {
			return;
		}
	}

}
