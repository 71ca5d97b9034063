// Rewrites the tRNS alpha of a palette PNG held in bytes, and that chunk's CRC.
final class ImageTinter {
	private static int[] crcTable;

	// fade 0 keeps the alpha, 255 makes every entry transparent: alpha = alpha * (255 - fade) / 255
	static void applyAlpha(byte[] png, Object unused, int fadeShifted24) {
		int fade = fadeShifted24 >>> 24;
		for (int at = 8; at < png.length; ) {
			int len = (png[at] & 0xFF) << 24 | (png[at + 1] & 0xFF) << 16 | (png[at + 2] & 0xFF) << 8 | png[at + 3] & 0xFF;
			if (png[at + 4] == 't' && png[at + 5] == 'R' && png[at + 6] == 'N' && png[at + 7] == 'S') {
				for (int i = at + 8; i < at + 8 + len; i++) {
					png[i] = (byte) ((png[i] & 0xFF) * (255 - fade) / 255);
				}
				int crc = crc(png, at + 4, len + 4);
				for (int i = 0; i < 4; i++) {
					png[at + 8 + len + i] = (byte) (crc >>> 24 - 8 * i);
				}
				return;
			}
			at += len + 12;
		}
	}

	private static int crc(byte[] data, int from, int len) {
		if (crcTable == null) {
			crcTable = new int[256];
			for (int n = 0; n < 256; n++) {
				int c = n;
				for (int k = 0; k < 8; k++) {
					c = (c & 1) != 0 ? 0xEDB88320 ^ c >>> 1 : c >>> 1;
				}
				crcTable[n] = c;
			}
		}
		int c = -1;
		for (int i = from; i < from + len; i++) {
			c = crcTable[(c ^ data[i]) & 0xFF] ^ c >>> 8;
		}
		return ~c;
	}
}
