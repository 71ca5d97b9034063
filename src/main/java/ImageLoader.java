/*
 * load gives the image cached for a path in the given pool, or builds one from loadBytes and
 * stores it; a missing resource is not cached, so each call tries again. release empties one pool
 * and clearCache both, after which images are read anew.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import javax.microedition.lcdui.Image;

// Resource images cached per pool (0 screen art, 1 icons) and raw resource bytes; a missing resource gives null.
final class ImageLoader {
	private static Hashtable[] pools = {new Hashtable(), new Hashtable()};

	static Image load(String path, int pool) {
		Image img = (Image) pools[pool].get(path);
		if (img == null) {
			byte[] data = loadBytes(path, pool);
			if (data != null) {
				img = Image.createImage(data, 0, data.length);
				pools[pool].put(path, img);
			}
		}
		return img;
	}

	static byte[] loadBytes(String path, int pool) {
		InputStream in = ImageLoader.class.getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[1024];
			// Reads 1024-byte chunks until read reports no more data; a read error gives null.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
		} catch (Exception e) {
			return null;
		}
		return out.toByteArray();
	}

	static void release(int pool) {
		pools[pool].clear();
	}

	static void clearCache() {
		release(0);
		release(1);
	}
}
