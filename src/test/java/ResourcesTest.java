import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

// Every resource that the data files and the code name is on the class path; chapter titles can fade.
public class ResourcesTest {
	/**
	 * Any "/"-rooted path with one of these extensions, in a text or source file, counts as a
	 * resource name.
	 */
	private static final Pattern PATH = Pattern.compile("/[\\w/.]+\\.(png|gf|jpg|av|map|mid|txt)\\b");

	@Test
	public void namedResourcesExist() throws Exception {
		StringBuffer missing = new StringBuffer();
		scan(new File("src/main/resources"), missing);
		scan(new File("src/main/java"), missing);
		// Every missing name is listed, so one failure shows them all.
		assertEquals("", missing.toString());
	}

	private void scan(File file, StringBuffer missing) throws Exception {
		File[] files = file.listFiles();
		// listFiles gives null for a plain file, which ends the recursion.
		for (int i = 0; files != null && i < files.length; i++) {
			scan(files[i], missing);
		}
		if (file.getName().endsWith(".txt") || file.getName().endsWith(".java")) {
			Matcher m = PATH.matcher(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			while (m.find()) {
				if (getClass().getResourceAsStream(m.group()) == null) {
					missing.append(file.getName()).append(": ").append(m.group()).append('\n');
				}
			}
		}
	}

	// ImageTinter fades a title by rewriting the alpha of a palette PNG's tRNS chunk
	@Test
	public void chapterTitlesArePalettePngsWithAlpha() throws Exception {
		Matcher m = Pattern.compile("title=(\\S+)").matcher(new String(Files.readAllBytes(new File("src/main/resources/bin/chapter.txt").toPath()), "UTF-8"));
		assertTrue(m.find());
		do {
			byte[] png = Files.readAllBytes(new File("src/main/resources" + m.group(1)).toPath());
			// Byte 25 is the IHDR colour type; 3 means an indexed palette.
			assertEquals(m.group(1), 3, png[25]);
			// Without tRNS there is no alpha for ImageTinter to rewrite.
			assertTrue(m.group(1), new String(png, "ISO-8859-1").indexOf("tRNS") > 0);
		} while (m.find());
	}
}
