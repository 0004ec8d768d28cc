/*
 * Runs the program's entry point with the meta tag and checks the exact key and value lines it
 * prints, capturing standard output and restoring it even if main throws.
 */
package daldanor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class CoreRunTest {

	@Test
	void meta_prints_the_key_value_lines() {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
		try {
			// The fullscreen tag placed ahead of meta must not change the printed text.
			CoreRun.main(new String[]{"fullscreen", "meta"});
		} finally {
			System.setOut(out);
		}
		assertEquals("name: " + HardInfo.NAME + "\ndescription: " + HardInfo.DESCRIPTION
				+ "\ntime: " + HardInfo.TIME + "\ntime-modified: " + HardInfo.TIME_MODIFIED
				+ "\nversion-major: 1\nversion-minor: 2",
				bytes.toString(StandardCharsets.UTF_8).trim());
	}
}
