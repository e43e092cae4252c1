/*
 * Checks sending. Browse fills the file field from the file chooser, and Send Fax sends a TIFF as
 * it is, converts a PNG to TIFF first, and refuses a file that is neither, or an empty path. Group
 * Fax makes a new task from the stored one, and status, stop and retry follow a task's state.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SendTest extends WindowTest {

	@Test
	void browsePutsTheChosenFileIntoFile() throws Exception {
		chosenFile = new File("pom.xml").getAbsoluteFile();
		click("...");
		assertEquals(chosenFile.getPath(), text("m_strFaxFile"));
	}

	@Test
	void sendFaxSendsTiffAsItIsConvertsAnImageAndSendsNothingUnconvertibleOrEmpty(@TempDir File dir) throws Exception {
		login("admin");
		String reply = click("Send Fax");
		assertTrue(reply.matches("Task ID=\\d+"), reply);
		assertEquals(reply.substring(8), text("m_nSendTaskID"));
		assertEquals(reply.substring(8), text("m_nGroupTaskID"));

		File png = new File(dir, "page.png");
		ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "png", png);
		File converted = new File("stubs/sdk/cvrt_output.tif");
		// Deleted first, so reading it afterwards proves this send wrote the conversion.
		converted.delete();
		setText("m_strFaxFile", png.getPath());
		assertTrue(click("Send Fax").matches("Task ID=\\d+"));
		assertNotNull(ImageIO.read(converted));
		assertTrue(click("status").contains("PAGE=0/1;"), "the one-page conversion is sent");
		setText("m_strFaxFile", new File("pom.xml").getAbsolutePath());
		// pom.xml is no image, so conversion fails and the earlier cvrt_output.tif is not sent in
		// its place.
		assertEquals("ERROR: Convert failed.", click("Send Fax"), "the earlier conversion is not sent");

		setText("m_strFaxFile", "");
		assertTrue(click("Send Fax").endsWith("WARNNING: Please check file path."));
	}

	@Test
	void groupFaxSendsTheStoredTaskAgain() throws Exception {
		login("admin");
		int task = Integer.parseInt(click("Send Fax").substring(8));
		setText("m_strReceiver", "Joe<812>");
		String reply = click("Group Fax");
		assertTrue(reply.matches("Group Task ID = \\d+"), reply);
		assertTrue(Integer.parseInt(reply.substring(16)) > task);
	}

	@Test
	void statusStopAndRetryNeedATaskAndFollowItsState() throws Exception {
		login("admin");
		for (String button : new String[] {"status", "stop", "retry"}) {
			assertEquals("Please enter the Task ID first", click(button));
		}
		click("Send Fax");
		// The server sends one page a second, so 0 or 1 of the 2 pages may be sent by now.
		assertTrue(click("status").matches("STATUS=SENDING;PAGE=[01]/2;PERCENT=(0|50);"));
		// Retry only works on a stopped task, and stop only on a sending one.
		assertTrue(click("retry").startsWith("ERROR: "));
		assertEquals("SUCCESS", click("stop"));
		assertTrue(click("status").startsWith("STATUS=STOPPED;"));
		assertTrue(click("stop").startsWith("ERROR: "));
		assertEquals("SUCCESS", click("retry"));
		waitFor(() -> click("status").equals("STATUS=SENT;PAGE=2/2;PERCENT=100;"));
	}
}
