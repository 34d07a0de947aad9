/*
 * Captures standard output as UTF-8 and checks that a fresh logger prints nothing until
 * enableLog(true), then prefixes error lines with [ERROR].
 */
package zipit;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ZipItLoggerTest {
	@Test
	public void logsOnlyWhenEnabled() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		ZipItLogger log = new ZipItLogger();
		try {
			log.info("off");
			log.enableLog(true);
			log.error("on");
		} finally {
			// Switched off before output is restored, keeping later tests quiet.
			log.enableLog(false);
			System.setOut(out);
		}
		assertFalse(buf.toString("UTF-8").contains("off"));
		assertTrue(buf.toString("UTF-8").contains("[ERROR] on"));
	}
}
