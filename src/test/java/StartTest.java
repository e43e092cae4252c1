/*
 * Checks the freshly opened window: its title, that Login is enabled and Logout is not, and that
 * the fax file field holds the absolute path of mp.tif, which exists.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class StartTest extends WindowTest {

	@Test
	void windowOpensWithLoginOnAndTheSdkPlaceholderToSend() throws Exception {
		assertEquals("CFX SDK JAVA DEMO", window.getShell().getText());
		assertTrue(button("Login").isEnabled());
		assertFalse(button("Logout").isEnabled());
		File placeholder = new File("stubs/sdk/mp.tif").getAbsoluteFile();
		assertEquals(placeholder.getPath(), text("m_strFaxFile"));
		assertTrue(placeholder.isFile());
	}
}
