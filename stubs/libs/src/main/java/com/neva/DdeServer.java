// Stand-in for an outside library that no registry serves: the JavaDde (com.neva) DDE server. Windows DDE is replaced by a small line protocol over a loopback socket.
package com.neva;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TooManyListenersException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * DDE server of one service. start listens on 127.0.0.1, on the port of the system property
 * "com.neva.dde.port.SERVICE", else "com.neva.dde.port", else 24850 plus a number (0-1023) taken
 * from the service name, so that Excel and the program, both DDE servers, differ. Each client socket is one
 * conversation on one topic. Lines are tab separated; data travels in Base64. Client to server,
 * each answered with one line:
 * <pre>
 * CONNECT service topic        -> OK | ERR code
 * REQUEST item format          -> DATA data | ERR code
 * ADVSTART item format         -> OK | ERR code
 * ADVSTOP item format          -> OK | ERR code
 * </pre>
 * Server to client, when postAdvise finds the item advised: ADVISE item data.
 * Every transaction goes through the transaction listener; a rejected one is answered with ERR.
 */
public class DdeServer {
	private static final int DEFAULT_PORT = 24850;

	private String service;
	private volatile DdeServerConnectionEventAdaptor connectionListener;
	private volatile DdeServerTransactionEventAdaptor transactionListener;
	private final List<Conversation> conversations = new CopyOnWriteArrayList<Conversation>();

	static int port(String service) {
		Integer port = Integer.getInteger("com.neva.dde.port." + service, Integer.getInteger("com.neva.dde.port"));
		return port != null ? port : DEFAULT_PORT + (service.toUpperCase(Locale.ROOT).hashCode() & 0x3FF);
	}

	static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	static byte[] decode(String data) {
		return Base64.getDecoder().decode(data);
	}

	/**
	 * Registered formats get a number from their name (case ignored, as Windows does), so both
	 * ends of a conversation agree on it. CF_TEXT is 1.
	 */
	public static int ddeRegisterClipboardFormat(String name) {
		return 0xC000 | (name.toUpperCase(Locale.ROOT).hashCode() & 0x3FFF);
	}

	public void setService(String service) {
		this.service = service;
	}

	public void addDdeServerConnectionEventListener(DdeServerConnectionEventAdaptor listener) throws TooManyListenersException {
		if (connectionListener != null) {
			throw new TooManyListenersException();
		}
		connectionListener = listener;
	}

	public void removeDdeServerConnectionEventListener(DdeServerConnectionEventAdaptor listener) {
		if (connectionListener == listener) {
			connectionListener = null;
		}
	}

	public void addDdeServerTransactionEventListener(DdeServerTransactionEventAdaptor listener) throws TooManyListenersException {
		if (transactionListener != null) {
			throw new TooManyListenersException();
		}
		transactionListener = listener;
	}

	public void removeDdeServerTransactionEventListener(DdeServerTransactionEventAdaptor listener) {
		if (transactionListener == listener) {
			transactionListener = null;
		}
	}

	/**
	 * Registers the service: listens for clients until the program ends.
	 */
	public void start() throws DdeException {
		final ServerSocket listening;
		try {
			listening = new ServerSocket(port(service), 50, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			throw new DdeException("Cannot register DDE service " + service + ": " + e.getMessage(), DdeException.DMLERR_NO_CONN_ESTABLISHED);
		}
		daemon("DdeServer-" + service, new Runnable() {
			public void run() {
				try {
					while (true) {
						Socket socket = listening.accept();
						daemon("DdeConversation-" + service, new Conversation(socket));
					}
				} catch (IOException e) {
					// The listening socket is gone: no more clients.
				}
			}
		});
		DdeServerConnectionEventAdaptor l = connectionListener;
		if (l != null) {
			l.onRegister(new DdeServerConnectionEvent(service, null));
		}
	}

	/**
	 * Tells every client advised on the item that it changed: the transaction listener gives the
	 * data (onAdvReq) in the format each client asked for, and it is pushed to that client.
	 */
	public void postAdvise(String topic, String item) {
		DdeServerTransactionEventAdaptor l = transactionListener;
		for (Conversation c : conversations) {
			Integer format = c.advised.get(item);
			if (l == null || format == null || !topic.equals(c.topic)) {
				continue;
			}
			DdeServerTransactionEvent e = new DdeServerTransactionEvent(topic, item, format);
			try {
				l.onAdvReq(e);
			} catch (DdeServerTransactionRejectedException x) {
				continue;
			} catch (RuntimeException x) {
				l.onException(e);
				continue;
			}
			if (e.requestedData() != null) {
				c.send("ADVISE\t" + item + "\t" + encode(e.requestedData()));
			}
		}
	}

	private static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	/**
	 * One client on one topic.
	 */
	private class Conversation implements Runnable {
		private final Socket socket;
		private Writer out;
		private volatile String topic;
		/** Advised item -> format. */
		private final Map<String, Integer> advised = new ConcurrentHashMap<String, Integer>();

		Conversation(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try {
				out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null) {
					send(answer(line.split("\t", -1)));
				}
			} catch (IOException e) {
				// The client went away.
			} finally {
				conversations.remove(this);
				try {
					socket.close();
				} catch (IOException e) {
					// Already closed.
				}
				DdeServerConnectionEventAdaptor l = connectionListener;
				if (topic != null && l != null) {
					l.onDisconnect(new DdeServerConnectionEvent(service, topic));
				}
			}
		}

		private String answer(String[] f) {
			String refused = "ERR\t" + DdeException.DMLERR_NOTPROCESSED;
			if ("CONNECT".equals(f[0])) {
				if (topic != null || f.length < 3 || !f[1].equals(service)) {
					return "ERR\t" + DdeException.DMLERR_NO_CONN_ESTABLISHED;
				}
				DdeServerConnectionEventAdaptor l = connectionListener;
				DdeServerConnectionEvent e = new DdeServerConnectionEvent(service, f[2]);
				try {
					if (l != null) {
						l.onConnect(e);
					}
				} catch (DdeServerConnectionRejectedException x) {
					return "ERR\t" + DdeException.DMLERR_NO_CONN_ESTABLISHED;
				} catch (RuntimeException x) {
					l.onException(e);
					return "ERR\t" + DdeException.DMLERR_NO_CONN_ESTABLISHED;
				}
				topic = f[2];
				conversations.add(this);
				return "OK";
			}
			DdeServerTransactionEventAdaptor l = transactionListener;
			if (topic == null || l == null || f.length < 3) {
				return refused;
			}
			DdeServerTransactionEvent e = new DdeServerTransactionEvent(topic, f[1], Integer.parseInt(f[2]));
			try {
				if ("REQUEST".equals(f[0])) {
					l.onRequest(e);
					return e.requestedData() == null ? refused : "DATA\t" + encode(e.requestedData());
				} else if ("ADVSTART".equals(f[0])) {
					l.onAdvStart(e);
					advised.put(f[1], e.getFormat());
				} else if ("ADVSTOP".equals(f[0])) {
					l.onAdvStop(e);
					advised.remove(f[1]);
				} else {
					return refused;
				}
				return "OK";
			} catch (DdeServerTransactionRejectedException x) {
				return refused;
			} catch (RuntimeException x) {
				l.onException(e);
				return refused;
			}
		}

		synchronized void send(String line) {
			try {
				out.write(line + "\n");
				out.flush();
			} catch (IOException e) {
				// The reading thread sees the broken socket and ends the conversation.
			}
		}
	}
}
