/*
 * Checks login and logout through the window: a wrong password leaves Login enabled, the right one
 * (admin) swaps which of Login and Logout is enabled, logout swaps them back, and the server
 * commands answer with a login warning while logged out.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LoginTest extends WindowTest {

	@Test
	void loginSwapsTheButtonsOnlyWithTheRightPassword() throws Exception {
		assertEquals("Login Failed!", login("wrong"));
		assertTrue(button("Login").isEnabled());
		assertEquals("Login Success!", login("admin"));
		assertFalse(button("Login").isEnabled());
		assertTrue(button("Logout").isEnabled());
	}

	@Test
	void logoutSwapsTheButtonsBackAndEndsTheCommands() throws Exception {
		login("admin");
		click("Logout");
		assertEquals("Logout done!", text("Loginstatus"));
		assertTrue(button("Login").isEnabled());
		assertFalse(button("Logout").isEnabled());
		assertEquals("WARNNING: Please login first.", click("Get Server Busy"));
	}

	@Test
	void serverInformationNeedsLoginThenShowsTheServersText() throws Exception {
		assertEquals("WARNNING: Please login first.", click("Get Server Information"));
		login("admin");
		// The expected reply has the server's ID in hexadecimal followed by decimal counts of
		// received faxes and send tasks.
		assertTrue(click("Get Server Information").matches("ID=[0-9A-F]+;RECEIVED=\\d+;TASKS=\\d+;"));
	}

	@Test
	void serverBusyShowsTheLinesSendingNow() throws Exception {
		login("admin");
		assertTrue(click("Get Server Busy").matches("\\d+"));
	}
}
