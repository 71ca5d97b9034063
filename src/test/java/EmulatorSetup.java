/*
 * Builds a MicroEmulator environment with no window so the game's classes can run under JUnit. An
 * anonymous EmulatorContext supplies a J2SE input method, display and font manager, and reads
 * resources from the test class path. A Common ties that context to an in-memory record store
 * whose free space can be forced to zero. A J2SEDevice is then installed, a MIDlet with empty
 * lifecycle methods is registered, and the game is started. Every test class calls init first, and
 * the done flag makes later calls return at once, so all classes share the state that startGame
 * leaves.
 */
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

// Sets MicroEmulator's device up once, with no display, then starts the game as its MIDlet does.
final class EmulatorSetup {
	private static boolean done;
	// while set, the record stores are full: every record written fails
	static boolean storeFull;

	/**
	 * Synchronized, and done is set before any setup step, so a second caller returns without
	 * repeating setup. If a step below throws, later calls also return without trying again.
	 */
	static synchronized void init() {
		if (done) {
			return;
		}
		done = true;
		EmulatorContext context = new EmulatorContext() {
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay display = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				// No display component is created, so nothing is shown on a screen.
				return null;
			}

			public InputMethod getDeviceInputMethod() {
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay() {
				return display;
			}

			public FontManager getDeviceFontManager() {
				return fontManager;
			}

			public InputStream getResourceAsStream(String name) {
				// A leading slash is added when missing, so "x.png" and "/x.png" name the same
				// class-path entry.
				return EmulatorSetup.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
			}

			public boolean platformRequest(String url) {
				// No URL is ever opened; every platform request reports false.
				return false;
			}
		};
		Common common = new Common(context);
		common.setRecordStoreManager(new MemoryRecordStoreManager() {
			public int getSizeAvailable(RecordStoreImpl store) {
				// Reporting zero bytes free makes every record write fail while storeFull is set.
				// Otherwise the in-memory manager's own figure is used.
				return storeFull ? 0 : super.getSizeAvailable(store);
			}
		});
		J2SEDevice device = new J2SEDevice();
		device.init(context, DeviceImpl.RESIZABLE_LOCATION);
		((J2SEDeviceDisplay) device.getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, 360, 640));
		DeviceFactory.setDevice(device);
		// Code that asks the bridge for the current MIDlet gets this one. It is never started or
		// paused here.
		MIDletBridge.setCurrentMIDlet(new MIDlet() {
			protected void startApp() {
			}

			protected void pauseApp() {
			}

			protected void destroyApp(boolean unconditional) {
			}
		});
		// Main is created and started directly in place of the MIDlet lifecycle.
		Main main = new Main();
		main.startGame();
	}
}
