// Stand-in for the fax SDK's COM object CFXCOM.Connection (Windows only). It does its own work here
// (converts to TIFF, writes downloads, posts window messages through the Win32 stand-in) and asks
// the fax server stand-in, FaxServer, on port 7700 of the host given to Login for the rest.
package CFXCOM;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.eclipse.swt.internal.win32.OS;

public class Connection {
	// the window messages posted to a registered window; lParam is the server ID
	static final int WM_CLN_DOWN_FILE_BEGIN = OS.WM_USER + 509;
	static final int WM_CLN_DOWN_FILE_PERCENT = OS.WM_USER + 510;
	static final int WM_CLN_DOWN_FILE_END = OS.WM_USER + 511;
	static final int WM_CLN_NOTIFY_RECV_FAX = OS.WM_USER + 523;
	static final int WM_CLN_NOTIFY_SEND_FAX = OS.WM_USER + 524;

	private String server;
	private String user;
	private String password;
	private boolean connected;
	private Socket notices;

	public String GetSDKPath() {
		return new File("stubs/sdk").getAbsolutePath() + File.separator;
	}

	public String Login(String server, String user, String password) {
		this.server = server;
		this.user = user;
		this.password = password;
		String reply = request("LOGIN");
		connected = "SUCCESS".equals(reply);
		return reply;
	}

	public String Logout() {
		if (!connected) {
			return "ERROR: not logged in";
		}
		connected = false;
		return "SUCCESS";
	}

	public String GetLoginInfo(String item) {
		return connected ? "CONNECTED" : "DISCONNECTED";
	}

	public String GetServerInformation() {
		return request("INFO");
	}

	public String GetServerBusyValue(String when) {
		return request("BUSY");
	}

	public String GetServerID() {
		return Integer.toHexString(serverId()).toUpperCase();
	}

	private int serverId() {
		return Integer.parseInt(request("ID"));
	}

	public String RegMessage(String kinds, int hwnd, int unused1, int unused2) {
		try {
			Socket s = open("REG");
			BufferedReader in = reader(s);
			String reply = in.readLine();
			if (!"SUCCESS".equals(reply)) {
				s.close();
				return reply;
			}
			int serverId = serverId();
			notices = s;
			background(() -> {
				try {
					for (String line; (line = in.readLine()) != null;) {
						String[] notice = line.split("\t");
						if (kinds.contains(notice[0])) {
							int msg = "RECV_FAX".equals(notice[0]) ? WM_CLN_NOTIFY_RECV_FAX : WM_CLN_NOTIFY_SEND_FAX;
							OS.PostMessage(hwnd, msg, Integer.parseInt(notice[1]), serverId);
						}
					}
				} catch (IOException closed) {
					// UnRegMessage closed the connection
				}
			});
			return "SUCCESS";
		} catch (IOException e) {
			return "ERROR: " + e.getMessage();
		}
	}

	public String UnRegMessage() {
		if (notices == null) {
			return "ERROR: not registered";
		}
		try {
			notices.close();
		} catch (IOException e) {
			return "ERROR: " + e.getMessage();
		}
		notices = null;
		return "SUCCESS";
	}

	public String GetNewFax(long year, long month, long day, long hour, long minute, long second, long lastTask) {
		return request("NEWFAX", String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second), String.valueOf(lastTask));
	}

	public String GetValue(String reply, String key) {
		for (String pair : reply.split(";")) {
			String[] keyValue = pair.split("=", 2);
			if (keyValue.length == 2 && keyValue[0].equals(key)) {
				return keyValue[1];
			}
		}
		return "";
	}

	/** hwnd 0: writes the file, DONE. Else START, and writes it in the background, posting its progress to hwnd. */
	public String StartDownFax(String fileId, String path, int hwnd, int unused1, int unused2) {
		String reply = request("DOWNLOAD", fileId);
		if (reply.startsWith("ERROR")) {
			return reply;
		}
		byte[] data = Base64.getDecoder().decode(reply);
		if (hwnd == 0) {
			try {
				Files.write(Paths.get(path), data);
				return "DONE";
			} catch (IOException e) {
				return "ERROR: " + e.getMessage();
			}
		}
		int serverId = serverId();
		background(() -> {
			OS.PostMessage(hwnd, WM_CLN_DOWN_FILE_BEGIN, 0, serverId);
			try (OutputStream out = new FileOutputStream(path)) {
				for (int percent = 10; percent <= 100; percent += 10) {
					int from = data.length * (percent - 10) / 100;
					out.write(data, from, data.length * percent / 100 - from);
					OS.PostMessage(hwnd, WM_CLN_DOWN_FILE_PERCENT, percent, serverId);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			OS.PostMessage(hwnd, WM_CLN_DOWN_FILE_END, 0, serverId);
		});
		return "START";
	}

	public String ConvertToTiff(String source, String tiff) {
		try {
			BufferedImage image = ImageIO.read(new File(source));
			if (image == null || !ImageIO.write(image, "tiff", new File(tiff))) {
				return "ERROR: " + source + " is no image";
			}
			return "SUCCESS";
		} catch (IOException e) {
			return "ERROR: " + e.getMessage();
		}
	}

	/**
	 * Returns the new task's ID, 0 when the file or the group task is missing. With no file, the
	 * new task sends the document of groupTask. The stand-in's lines dial no receiver and take
	 * none of the options.
	 */
	public int StartSendFax(String receiver, String unused1, String tiff, int groupTask, int option1, int option2,
			int option3, int option4, String option5, String option6, String option7) {
		try {
			String reply = tiff.isEmpty() ? request("GROUP", String.valueOf(groupTask))
					: request("SEND", Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(tiff))));
			return Integer.parseInt(reply);
		} catch (IOException | NumberFormatException e) {
			return 0;
		}
	}

	public String GetSendFaxStatus(int task) {
		return request("STATUS", String.valueOf(task));
	}

	public String StopSendFax(int task) {
		return request("STOP", String.valueOf(task));
	}

	public String RetrySendFax(int task, int times) {
		return request("RETRY", String.valueOf(task));
	}

	private Socket open(String... request) throws IOException {
		Socket s = new Socket();
		s.connect(new InetSocketAddress(server, FaxServer.PORT), 5000);
		PrintWriter out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
		out.println(user + "\t" + password + "\t" + String.join("\t", request));
		return s;
	}

	private static BufferedReader reader(Socket s) throws IOException {
		return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
	}

	private String request(String... request) {
		try (Socket s = open(request)) {
			return reader(s).readLine();
		} catch (IOException e) {
			return "ERROR: " + e.getMessage();
		}
	}

	private static void background(Runnable work) {
		Thread thread = new Thread(work);
		thread.setDaemon(true);
		thread.start();
	}
}
