// Stand-in for an outside library that no registry serves: the JavaDde (com.neva) DDE client. Windows DDE is replaced by the loopback line protocol described in DdeServer.
package com.neva;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.TooManyListenersException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Conversation with the DDE server of a service, on one topic at a time. Data the server pushes
 * for advised items reaches the listener on the client's reading thread.
 */
public class DdeClient {
	private static final int CONNECT_TIMEOUT = 5000;

	private volatile DdeClientTransactionEventAdaptor listener;
	private volatile Socket socket;
	private Writer out;
	/** Answers of the current connection's server, one per transaction. */
	private volatile BlockingQueue<String> replies;

	public void addDdeClientTransactionEventListener(DdeClientTransactionEventAdaptor listener) throws TooManyListenersException {
		if (this.listener != null) {
			throw new TooManyListenersException();
		}
		this.listener = listener;
	}

	/**
	 * In this stub, connect reaches only a DdeServer of this same library listening on the
	 * loopback port that DdeServer.port gives for the service. JavaDde instead reaches any Windows
	 * DDE server that offers the service and topic, Excel included.
	 */
	public synchronized void connect(String service, String topic) throws DdeException, InterruptedException {
		if (socket != null) {
			throw new DdeException("Already connected.");
		}
		final Socket s;
		try {
			s = new Socket(InetAddress.getLoopbackAddress(), DdeServer.port(service));
			out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new DdeException("No DDE server for " + service + "|" + topic + ": " + e.getMessage(), DdeException.DMLERR_NO_CONN_ESTABLISHED);
		}
		final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
		replies = answers;
		socket = s;
		Thread reader = new Thread(new Runnable() {
			public void run() {
				read(s, answers);
			}
		}, "DdeClient-" + service);
		reader.setDaemon(true);
		reader.start();
		try {
			transact("CONNECT\t" + service + "\t" + topic, CONNECT_TIMEOUT);
		} catch (DdeException e) {
			disconnect();
			throw e;
		}
	}

	/**
	 * Ends the conversation; no onDisconnect is sent for a disconnect asked by this side.
	 */
	public void disconnect() {
		Socket s = socket;
		socket = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				// Already closed.
			}
		}
	}

	public byte[] request(String item, int format, int timeout) throws DdeException, InterruptedException {
		return DdeServer.decode(transact("REQUEST\t" + item + "\t" + format, timeout).substring("DATA\t".length()));
	}

	public void startAdvise(String item, int format, int timeout) throws DdeException, InterruptedException {
		transact("ADVSTART\t" + item + "\t" + format, timeout);
	}

	public void stopAdvise(String item, int format, int timeout) throws DdeException, InterruptedException {
		transact("ADVSTOP\t" + item + "\t" + format, timeout);
	}

	private synchronized String transact(String line, int timeout) throws DdeException, InterruptedException {
		if (socket == null) {
			throw new DdeException("Not connected.", DdeException.DMLERR_NO_CONN_ESTABLISHED);
		}
		replies.clear();
		try {
			out.write(line + "\n");
			out.flush();
		} catch (IOException e) {
			throw new DdeException("Connection lost: " + e.getMessage(), DdeException.DMLERR_NO_CONN_ESTABLISHED);
		}
		String reply = replies.poll(timeout, TimeUnit.MILLISECONDS);
		if (reply == null) {
			throw new DdeException("No answer within " + timeout + " ms.", DdeException.DMLERR_TIMEOUT);
		}
		if (reply.startsWith("ERR\t")) {
			throw new DdeException("DDE server refused: " + line.replace('\t', ' '), Integer.parseInt(reply.substring(4)));
		}
		return reply;
	}

	private void read(Socket s, BlockingQueue<String> answers) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				if (!line.startsWith("ADVISE\t")) {
					answers.add(line);
					continue;
				}
				String[] f = line.split("\t", -1);
				DdeClientTransactionEventAdaptor l = listener;
				if (l != null) {
					try {
						l.onAdviseData(new DdeClientTransactionEvent(f[1], DdeServer.decode(f[2]), null));
					} catch (RuntimeException e) {
						l.onException(new DdeClientTransactionEvent(f[1], null, e));
					}
				}
			}
		} catch (IOException e) {
			// Treated as the end of the conversation.
		}
		answers.add("ERR\t" + DdeException.DMLERR_NO_CONN_ESTABLISHED);
		DdeClientTransactionEventAdaptor l = listener;
		if (socket == s) {
			socket = null;
			if (l != null) {
				l.onDisconnect(new DdeClientTransactionEvent(null, null, null));
			}
		}
	}
}
