/*
 * Checks that settings come from the file named by Zipit.path, whose PORT_NUM lists two ports
 * split by a semicolon, and otherwise from the shipped file, and that an unknown key throws
 * IllegalArgumentException.
 */
package zipit;

import static org.junit.Assert.*;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

public class ZipItPropertyTest {
	@Test
	public void readsZipitPathElseTheShippedSettings() throws Exception {
		assertEquals("17331;17332", ZipItProperty.getInstance().getProperty("PORT_NUM"));

		// A class loader of its own loads the settings anew, without -DZipit.path.
		String path = System.clearProperty("Zipit.path");
		URL classes = ZipItProperty.class.getProtectionDomain().getCodeSource().getLocation();
		// A null parent makes the singleton load again rather than reuse this loader's instance.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes }, null)) {
			Class<?> cls = loader.loadClass("zipit.ZipItProperty");
			Object shipped = cls.getMethod("getInstance").invoke(null);
			assertEquals("17330", cls.getMethod("getProperty", String.class).invoke(shipped, "PORT_NUM"));
		} finally {
			System.setProperty("Zipit.path", path);
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void missingKeyThrows() throws Exception {
		ZipItProperty.getInstance().getProperty("NO_SUCH_KEY");
	}
}
