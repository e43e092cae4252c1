/*
 * Base for the window tests: a new CFXJAVADEMO is opened without blocking before each test and
 * closed after it. Tests drive it by firing Selection events on buttons found by their label, and
 * read or write its private widgets by reflection. Dialog texts gather in the static dialogs
 * queue, which click() empties around each click. waitFor() pumps the SWT display so that posted
 * window messages reach the window. The static fields, and the server started by login(), are
 * shared by all tests in the JVM.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import CFXCOM.Connection;
import CFXCOM.FaxServer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Opens CFXJAVADEMO through its constructor and open(), clicks its buttons and reads its
 * widgets. A watcher thread answers every Swing dialog: it records a message dialog's text and
 * answers No, and a file chooser gets chosenFile. login() starts the fax server stand-in once, on a temporary folder.
 */
abstract class WindowTest {
	static final BlockingQueue<String> dialogs = new LinkedBlockingQueue<>();
	static File chosenFile;
	static File serverFolder;
	CFXJAVADEMO window;

	static {
		// Scans every 50 ms on the Swing event thread through invokeAndWait; any exception, such
		// as an interrupt, ends the thread.
		Thread watcher = new Thread(() -> {
			while (true) {
				try {
					SwingUtilities.invokeAndWait(WindowTest::answerDialogs);
					Thread.sleep(50);
				} catch (Exception e) {
					return;
				}
			}
		});
		// A daemon thread does not keep the JVM alive after the tests.
		watcher.setDaemon(true);
		watcher.start();
	}

	private static void answerDialogs() {
		for (Window w : Window.getWindows()) {
			if (!(w instanceof JDialog) || !w.isShowing()) {
				continue;
			}
			JOptionPane pane = find((JDialog) w, JOptionPane.class);
			JFileChooser chooser = find((JDialog) w, JFileChooser.class);
			if (pane != null) {
				dialogs.add(String.valueOf(pane.getMessage()));
				// Setting the pane's value closes a dialog made by JOptionPane, which then returns
				// NO_OPTION to its caller.
				pane.setValue(JOptionPane.NO_OPTION);
			} else if (chooser != null) {
				chooser.setSelectedFile(chosenFile);
				chooser.approveSelection();
			}
		}
	}

	/**
	 * Searches depth-first and returns the first match, or null.
	 */
	private static <T> T find(Container c, Class<T> type) {
		for (java.awt.Component child : c.getComponents()) {
			T found = type.isInstance(child) ? type.cast(child)
					: child instanceof Container ? find((Container) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@BeforeEach
	void openWindow() {
		dialogs.clear();
		window = new CFXJAVADEMO();
		window.setBlockOnOpen(false);
		window.open();
	}

	@AfterEach
	void closeWindow() {
		window.close();
	}

	@SuppressWarnings("unchecked")
	<T> T field(String name) {
		try {
			// Only fields declared in CFXJAVADEMO itself are found; an unknown name becomes an
			// IllegalStateException.
			java.lang.reflect.Field f = CFXJAVADEMO.class.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(window);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	String text(String field) {
		Object widget = field(field);
		// Any widget that is not a Text is cast to Label.
		return widget instanceof Text ? ((Text) widget).getText() : ((Label) widget).getText();
	}

	void setText(String field, String text) {
		this.<Text>field(field).setText(text);
	}

	/** Logs in to the fax server stand-in on this machine and returns the login status. */
	String login(String password) throws Exception {
		// serverFolder is static, so the server starts once for all test classes; main blocks
		// while serving, hence its own thread.
		if (serverFolder == null) {
			serverFolder = Files.createTempDirectory("faxserver").toFile();
			Thread server = new Thread(() -> {
				try {
					FaxServer.main(new String[] {serverFolder.getPath()});
				} catch (IOException e) {
					e.printStackTrace();
				}
			});
			server.setDaemon(true);
			server.start();
			// Polls until the server, started with no user given, accepts admin/admin, which means
			// it is listening.
			while (!"SUCCESS".equals(new Connection().Login("127.0.0.1", "admin", "admin"))) {
				Thread.sleep(100);
			}
		}
		setText("ServerIP", "127.0.0.1");
		setText("suserpassword", password);
		click("Login");
		return text("Loginstatus");
	}

	Button button(String text) {
		return find(window.getShell(), text);
	}

	private static Button find(Composite parent, String text) {
		for (Control c : parent.getChildren()) {
			Button found = c instanceof Button && text.equals(((Button) c).getText()) ? (Button) c
					: c instanceof Composite ? find((Composite) c, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks the button and returns the dialogs it showed. */
	String click(String text) {
		// A modal Swing dialog holds up the listener until the watcher answers it, so its text is
		// queued by the time notifyListeners returns; several texts are joined by newlines.
		dialogs.clear();
		button(text).notifyListeners(SWT.Selection, new Event());
		String shown = String.join("\n", dialogs);
		dialogs.clear();
		return shown;
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Must run on the display thread, where getCurrent() is not null.
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			// Dispatches pending SWT events, including asyncExec runnables, and sleeps 10 ms only
			// when none was waiting.
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
	}
}
