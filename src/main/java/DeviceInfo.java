// What the game knows of the phone it runs on.
final class DeviceInfo {
	static String model = String.valueOf(System.getProperty("microedition.platform"));
	static int deviceType;
	static int musicVolume = 100;
	static boolean needsGc = true;
	static boolean showContentImage = true;
}
