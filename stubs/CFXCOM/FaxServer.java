// Plain stand-in for the fax server and its phone lines, which the SDK talks to over the network.
// Usage: FaxServer <folder> [user password]. It listens on TCP port 7700 for one tab-separated
// request line a connection (user, password, request, arguments) and answers one line; files travel
// as Base64. A .tif file that appears in <folder>/inbox/ is a fax received now; a send task's
// document is stored in <folder>/outbox/ and its line sends one page a second. A REG connection
// stays open and gets a line for each fax received and each change of a send task.
package CFXCOM;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class FaxServer {
	static final int PORT = 7700;

	private final int id = 1 + new Random().nextInt(0xFFFFFF);
	private final File inbox;
	private final File outbox;
	private final String user;
	private final String password;
	private int lastTask;
	private final List<Fax> received = new ArrayList<>();
	private final Map<Integer, SendTask> tasks = new HashMap<>();
	private final List<PrintWriter> listeners = new CopyOnWriteArrayList<>();

	private record Fax(int task, String time, String fileId) {
	}

	private static class SendTask {
		final File document;
		final int pages;
		int sent;
		String status = "SENDING";

		SendTask(File document, int pages) {
			this.document = document;
			this.pages = pages;
		}
	}

	FaxServer(File folder, String user, String password) {
		inbox = new File(folder, "inbox");
		outbox = new File(folder, "outbox");
		inbox.mkdirs();
		outbox.mkdirs();
		this.user = user;
		this.password = password;
	}

	public static void main(String[] args) throws IOException {
		boolean named = args.length > 2;
		FaxServer server = new FaxServer(new File(args[0]), named ? args[1] : "admin", named ? args[2] : "admin");
		ServerSocket listener = new ServerSocket(PORT);
		new Thread(server::runLines).start();
		server.serve(listener);
	}

	/** Each second: takes in the faxes that appeared in the inbox, and sends a page of each task. */
	private void runLines() {
		while (true) {
			synchronized (this) {
				for (File f : inbox.listFiles((dir, name) -> name.endsWith(".tif"))) {
					String fileId = f.getName().substring(0, f.getName().length() - 4);
					if (received.stream().noneMatch(fax -> fax.fileId().equals(fileId))) {
						String now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
						received.add(new Fax(++lastTask, now, fileId));
						notify("RECV_FAX", lastTask);
					}
				}
				tasks.forEach((number, task) -> {
					if ("SENDING".equals(task.status)) {
						task.status = ++task.sent < task.pages ? "SENDING" : "SENT";
						notify("SEND_FAX", number);
					}
				});
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void notify(String kind, int task) {
		for (PrintWriter listener : listeners) {
			listener.println(kind + "\t" + task);
		}
	}

	private void serve(ServerSocket listener) throws IOException {
		while (true) {
			Socket client = listener.accept();
			new Thread(() -> {
				try (Socket s = client) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					PrintWriter out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
					String[] request = in.readLine().split("\t", -1);
					String reply = answer(request);
					out.println(reply);
					if ("REG".equals(request[2]) && "SUCCESS".equals(reply)) {
						listeners.add(out);
						in.read();	// returns when the client closes the connection
						listeners.remove(out);
					}
				} catch (IOException | RuntimeException e) {
					e.printStackTrace();
				}
			}).start();
		}
	}

	private synchronized String answer(String[] request) throws IOException {
		if (!user.equals(request[0]) || !password.equals(request[1])) {
			return "ERROR: wrong user or password";
		}
		switch (request[2]) {
		case "LOGIN":
		case "REG":
			return "SUCCESS";
		case "ID":
			return String.valueOf(id);
		case "INFO":
			return String.format("ID=%X;RECEIVED=%d;TASKS=%d;", id, received.size(), tasks.size());
		case "BUSY":
			return String.valueOf(tasks.values().stream().filter(t -> "SENDING".equals(t.status)).count());
		case "NEWFAX":
			List<Fax> faxes = received.stream()
					.filter(fax -> fax.time().compareTo(request[3]) >= 0 && fax.task() > Long.parseLong(request[4])).toList();
			if (faxes.isEmpty()) {
				return "NO NEW FAX";
			}
			Fax newest = faxes.get(faxes.size() - 1);
			return String.format("COUNT=%d;TIME=%s;TASK=%d;FILE=%s;", faxes.size(), newest.time(), newest.task(), newest.fileId());
		case "DOWNLOAD":
			File fax = new File(inbox, request[3] + ".tif");
			return fax.isFile() ? Base64.getEncoder().encodeToString(Files.readAllBytes(fax.toPath())) : "ERROR: no fax file " + request[3];
		case "SEND":
			return String.valueOf(addTask(Base64.getDecoder().decode(request[3])));
		}
		int number = Integer.parseInt(request[3]);
		SendTask task = tasks.get(number);
		if (task == null) {
			return "GROUP".equals(request[2]) ? "0" : "ERROR: no task " + request[3];
		}
		switch (request[2]) {
		case "GROUP":
			return String.valueOf(addTask(Files.readAllBytes(task.document.toPath())));
		case "STATUS":
			return String.format("STATUS=%s;PAGE=%d/%d;PERCENT=%d;", task.status, task.sent, task.pages, task.sent * 100 / task.pages);
		case "STOP":
			return change(task, number, "SENDING", "STOPPED");
		case "RETRY":
			return change(task, number, "STOPPED", "SENDING");
		default:
			return "ERROR: unknown request " + request[2];
		}
	}

	private String change(SendTask task, int number, String from, String to) {
		if (!from.equals(task.status)) {
			return "ERROR: task " + number + " is " + task.status + ", not " + from;
		}
		task.status = to;
		notify("SEND_FAX", number);
		return "SUCCESS";
	}

	/** Stores a new task's TIFF document and returns its task ID, or 0 when it is no TIFF. */
	private int addTask(byte[] document) throws IOException {
		int pages;
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(document))) {
			ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
			reader.setInput(in);
			pages = reader.getNumImages(true);
		} catch (IOException e) {
			return 0;
		}
		File stored = new File(outbox, ++lastTask + ".tif");
		Files.write(stored.toPath(), document);
		tasks.put(lastTask, new SendTask(stored, pages));
		notify("SEND_FAX", lastTask);
		return lastTask;
	}
}
