package stub.backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's XMPP push server (androidpn): listens on port 5222 of the stand-in's
 * address, takes each client's "LOGIN apiKey" line, and sends the messages that a run gives it
 * (send) to every client logged in, one "title TAB message" line each.
 */
public final class Push {
	/** The clients logged in, by their connection. */
	static final List<Writer> clients = new ArrayList<Writer>();
	private static ServerSocket server;

	private Push() {
	}

	static synchronized void start() {
		if (server != null)
			return;
		try {
			// An androidpn server speaks XMPP, an XML stream, on this port; this stub takes one
			// plain "LOGIN" line and sends tab-separated text lines instead.
			server = new ServerSocket(5222, 50, InetAddress.getByName(System.getProperty("stub.backend.ip", "127.0.0.1")));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		daemon(() -> {
			while (true) {
				try {
					Socket socket = server.accept();
					daemon(() -> serve(socket));
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	private static void serve(Socket socket) {
		Writer out = null;
		try (Socket s = socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String login = in.readLine();
			if (login == null || !login.startsWith("LOGIN "))
				return;
			out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			synchronized (Push.class) {
				clients.add(out);
			}
			while (in.read() != -1) {
			}
		} catch (IOException e) {
		} finally {
			synchronized (Push.class) {
				clients.remove(out);
			}
		}
	}

	/** How many clients are logged in. */
	public static synchronized int clients() {
		return clients.size();
	}

	/** Sends one message to every client logged in; answers how many it reached. */
	public static synchronized int send(String title, String message) {
		int sent = 0;
		for (Writer out : new ArrayList<Writer>(clients)) {
			try {
				out.write(title + "\t" + message + "\n");
				out.flush();
				sent++;
			} catch (IOException e) {
				clients.remove(out);
			}
		}
		return sent;
	}

	private static void daemon(Runnable task) {
		Thread t = new Thread(task, "stub-push");
		t.setDaemon(true);
		t.start();
	}
}
