/*
 * Keeps at most one MMAPI player, for the remembered MIDI resource: play stores the name, loop
 * count and volume, then starts the tune; resume builds the player from those stored values;
 * update, called repeatedly, starts or stops the tune to follow musicOn.
 */
import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// Music through MMAPI: one MIDI player for the remembered tune, played while the 音乐 setting is on.
final class AudioSystem {
	static boolean musicOn = true;
	static String music;
	private static int loops;
	private static int volume;
	private static Player player;

	static void play(String name, int loopCount, int level) {
		stop();
		music = name;
		loops = loopCount;
		volume = level;
		resume();
	}

	static void stop() {
		if (player != null) {
			player.close();
			player = null;
		}
	}

	static void resume() {
		// A player that exists but is not in the STARTED state is closed and built again from the
		// stream.
		if (!musicOn || music == null || player != null && player.getState() == Player.STARTED) {
			return;
		}
		stop();
		InputStream in = AudioSystem.class.getResourceAsStream(music);
		if (in == null) {
			return;
		}
		try {
			player = Manager.createPlayer(in, "audio/midi");
			player.realize();
			player.setLoopCount(loops);
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null) {
				control.setLevel(volume);
			}
			player.start();
		} catch (Exception e) {
			// On failure the player and stream are closed but the tune stays remembered, so a
			// later resume tries again.
			stop();
			try {
				in.close();
			} catch (Exception x) {
			}
		}
	}

	static void update() {
		if (musicOn) {
			resume();
		} else {
			stop();
		}
	}
}
