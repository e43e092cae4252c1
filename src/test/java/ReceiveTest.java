/*
 * Checks how the window takes in received faxes and downloads them. Each fax is made by copying
 * mp.tif into the server's inbox folder under a new file ID, and the server takes it in within
 * about a second. Tests then either register for notices through the m_bMessage checkbox and wait
 * for the window to react, or ask with Get Fax. Downloads are compared byte for byte with mp.tif
 * and deleted afterwards.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.ProgressBar;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ReceiveTest extends WindowTest {
	static final File placeholder = new File("stubs/sdk/mp.tif");

	void registerMessage(boolean on) {
		Button box = field("m_bMessage");
		box.setSelection(on);
		// setSelection fires no event in SWT, so the listener that registers or unregisters the
		// window is run by hand.
		box.notifyListeners(SWT.Selection, new Event());
	}

	@AfterEach
	void unregister() {
		if (this.<Button>field("m_bMessage").getSelection()) {
			registerMessage(false);
		}
	}

	boolean listed(String message) {
		return Arrays.stream(this.<List>field("m_lbMessage").getItems()).anyMatch(m -> m.startsWith(message));
	}

	/** A fax arrives at the server: returns its file ID. */
	static String receive() throws Exception {
		// nanoTime keeps file IDs apart, as every test class shares one server folder.
		String fileId = "fax" + System.nanoTime();
		Files.copy(placeholder.toPath(), new File(serverFolder, "inbox/" + fileId + ".tif").toPath());
		return fileId;
	}

	@Test
	void registeredNoticesRunGetFaxAndMoveTheSendStatusUntilUnchecked() throws Exception {
		login("admin");
		registerMessage(true);
		String fileId = receive();
		waitFor(() -> text("m_strFaxFileID").equals(fileId));
		List messages = field("m_lbMessage");
		assertTrue(listed("New Fax ID:" + text("m_nFaxTaskID") + " SVR:"));

		String task = click("Send Fax").substring(8);
		waitFor(() -> text("m_strSendStatus").equals("SENT"));
		assertEquals("2/2", text("m_strSendPage"));
		assertEquals(100, this.<ProgressBar>field("m_ctrlProgressSend").getSelection());
		assertTrue(listed("Send Fax ID:" + task + " SVR:"));

		registerMessage(false);
		int count = messages.getItemCount();
		receive();
		// Waits 2.5 seconds while pumping the display, longer than the server's one-second inbox
		// check, so a notice would have arrived if the window were still registered.
		long end = System.currentTimeMillis() + 2500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(count, messages.getItemCount());
	}

	@Test
	void getFaxMovesThePickersAndFieldsToTheNewestFax() throws Exception {
		login("admin");
		String fileId = receive();
		// A one-element array lets the lambda keep the last reply.
		String[] reply = {""};
		waitFor(() -> (reply[0] = click("Get Fax")).contains("FILE=" + fileId + ";"));
		assertEquals(fileId, text("m_strFaxFileID"));
		assertTrue(reply[0].contains("TASK=" + text("m_nFaxTaskID") + ";"));
		DateTime date = field("m_dtFaxDate");
		DateTime time = field("m_dtFaxTime");
		// SWT's DateTime months start at 0, so 1 is added to match the reply's calendar month.
		assertTrue(reply[0].contains(String.format("TIME=%04d-%02d-%02d %02d:%02d:%02d;", date.getYear(), date.getMonth() + 1,
				date.getDay(), time.getHours(), time.getMinutes(), time.getSeconds())));
		assertEquals("", click("Get Fax"), "no fax is newer than Last Task");
	}

	@Test
	void downloadFaxWritesTheFileAndOffersToOpenIt() throws Exception {
		login("admin");
		setText("m_strFaxFileID", receive());
		File download = new File("stubs/sdk/" + text("m_strFaxFileID") + ".tif");
		assertEquals("Download Finished.Do you want to view the file?", click("Download Fax"));
		assertArrayEquals(Files.readAllBytes(placeholder.toPath()), Files.readAllBytes(download.toPath()));
		download.delete();
		setText("m_strFaxFileID", "none");
		assertTrue(click("Download Fax").startsWith("ERROR: "));
	}

	@Test
	void startDownloadFeedsTheProgressAndOffersToOpenAtTheEnd() throws Exception {
		login("admin");
		registerMessage(true);
		setText("m_strFaxFileID", receive());
		File download = new File("stubs/sdk/" + text("m_strFaxFileID") + ".tif");
		// Start Download itself shows no dialog; progress arrives as window messages that waitFor
		// dispatches.
		assertEquals("", click("Start Download"));
		waitFor(() -> text("m_strDownloadPercent").equals("Percent:100%"));
		waitFor(() -> dialogs.contains("Download Finished.\r\nDo you want to view the file?"));
		assertEquals("Percent:", text("m_strDownloadPercent"));
		assertArrayEquals(Files.readAllBytes(placeholder.toPath()), Files.readAllBytes(download.toPath()));
		download.delete();
	}
}
