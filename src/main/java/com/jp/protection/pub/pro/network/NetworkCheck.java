package com.jp.protection.pub.pro.network;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.Vector;

/**
 * Finds the running copies of a licence on the local network. Each copy announces itself by UDP,
 * at once and then every {@link #ANNOUNCE_PERIOD} milliseconds, to the address and port that the
 * system properties {@link #PROPERTY_ADDRESS} (by default the broadcast address) and
 * {@link #PROPERTY_PORT} give; the first copy on a host listens at that port, counts the copies
 * of the same product, licence number and signature that it heard lately, and tells its listeners
 * when more run than the licence allows.
 * <p>
 * Host policies decide what counts: 1 every copy, 2 one copy a host, 3 one copy a host and user.
 */
public class NetworkCheck {

	public static final String PROPERTY_ADDRESS = "networkcheck.address";
	public static final String PROPERTY_PORT = "networkcheck.port";
	public static final String DEFAULT_ADDRESS = "255.255.255.255";
	public static final int DEFAULT_PORT = 46127;
	public static final long ANNOUNCE_PERIOD = 10 * 1000;

	/**
	 * Fields are joined with newlines, so a value that holds a newline breaks the six-part split
	 * and the announcement is ignored.
	 */
	protected static final String SEPARATOR = "\n";

	protected String fProductID;
	protected String fLicenseNumber;
	/**
	 * One copy is allowed until this is set.
	 */
	protected int fNumberCopies = 1;
	protected String fSignature;
	protected int fCheckHostPolicy = getDefaultCheckHostPolicy();
	/**
	 * Random for each NetworkCheck, so two copies on the same host and user still count apart.
	 */
	protected String fInstanceID = UUID.randomUUID().toString();
	protected Vector fNetworkCheckListeners = new Vector();
	/** Instance ID of each copy heard to its host, user and when it was last heard. */
	protected Map fCopies = new HashMap();
	/**
	 * This is the highest count already reported. Listeners hear only when the count rises above
	 * it.
	 */
	protected int fReportedCopies;
	protected DatagramSocket fSocket;
	protected DatagramSocket fListenSocket;
	protected Thread fListenThread;
	protected Timer fTimer;

	public void addNetworkCheckListener(NetworkCheckListener listener) {
		fNetworkCheckListeners.add(listener);
	}

	public void setProductID(String productID) {
		fProductID = productID;
	}

	public void setLicenseNumber(String licenseNumber) {
		fLicenseNumber = licenseNumber;
	}

	public void setNumberCopies(int numberCopies) {
		fNumberCopies = numberCopies;
	}

	public void setSignature(String signature) {
		fSignature = signature;
	}

	public int getCheckHostPolicy() {
		return fCheckHostPolicy;
	}

	public void setCheckHostPolicy(int policy) {
		fCheckHostPolicy = policy;
	}

	/** @return 1: every copy. */
	public int getDefaultCheckHostPolicy() {
		return 1;
	}

	/**
	 * Starts announcing this copy and listening for the others; a running check starts again.
	 */
	public synchronized void check() {
		// The old sockets and timer are freed first, so the port can be bound again.
		stop();
		try {
			// A missing or non-numeric property gives the default port.
			int port = Integer.getInteger(PROPERTY_PORT, DEFAULT_PORT).intValue();
			final InetSocketAddress target = new InetSocketAddress(System.getProperty(PROPERTY_ADDRESS, DEFAULT_ADDRESS), port);
			// An unresolved name goes to the catch below, so the check ends with nothing running.
			if (target.isUnresolved()) {
				throw new UnknownHostException(target.getHostName());
			}
			fSocket = new DatagramSocket();
			// Needed to send to the broadcast address.
			fSocket.setBroadcast(true);
			try {
				// The bind fails when another socket on the host holds the port. This copy then
				// only announces. A loopback target is listened to on loopback only.
				fListenSocket = new DatagramSocket(port, target.getAddress().isLoopbackAddress() ? target.getAddress() : null);
				startListening(fListenSocket);
			} catch (SocketException e) {
				// another copy on this host listens
			}
			// Counting starts afresh. This copy counts at once, so it is one of the copies even
			// before any announcement arrives.
			fCopies.clear();
			fReportedCopies = 0;
			heard(fInstanceID, localHostName(), System.getProperty("user.name"));
			fTimer = new Timer(true);
			// The first announcement goes out at once, then one every 10 s, on a daemon timer.
			fTimer.schedule(new TimerTask() {
				public void run() {
					announce(target);
				}
			}, 0, ANNOUNCE_PERIOD);
		} catch (IOException e) {
			// Any failure leaves nothing running.
			stop();
		}
	}

	/**
	 * Stops announcing and listening, and waits until the port is let go (a listener that stops
	 * the check from the listening thread does not wait for itself).
	 */
	public synchronized void stop() {
		if (fTimer != null) {
			fTimer.cancel();
			fTimer = null;
		}
		if (fSocket != null) {
			fSocket.close();
			fSocket = null;
		}
		if (fListenSocket != null) {
			fListenSocket.close();
			fListenSocket = null;
		}
		// The listening thread ends once its socket is closed. A stop called from that thread
		// skips the join, which would wait for itself forever.
		if (fListenThread != null && fListenThread != Thread.currentThread()) {
			try {
				fListenThread.join();
			} catch (InterruptedException e) {
				// The interrupt flag is restored, and the thread is forgotten anyway.
				Thread.currentThread().interrupt();
			}
			fListenThread = null;
		}
	}

	/**
	 * Fields are read at each send, so setters called after check() change the next announcement.
	 */
	protected void announce(InetSocketAddress target) {
		String message = fProductID + SEPARATOR + fLicenseNumber + SEPARATOR + fSignature + SEPARATOR + fInstanceID
				+ SEPARATOR + localHostName() + SEPARATOR + System.getProperty("user.name");
		try {
			byte[] bytes = message.getBytes("UTF-8");
			// A local copy, because stop() may set fSocket to null between the test and the send.
			DatagramSocket socket = fSocket;
			if (socket != null) {
				socket.send(new DatagramPacket(bytes, bytes.length, target));
			}
		} catch (IOException e) {
			// the next announcement tries again
		}
	}

	protected void startListening(final DatagramSocket socket) {
		fListenThread = new Thread() {
			public void run() {
				// Longer datagrams are cut to 2048 bytes.
				byte[] buffer = new byte[2048];
				while (!socket.isClosed()) {
					try {
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
						socket.receive(packet);
						// A limit of -1 keeps trailing empty parts, so an empty user name still
						// gives six parts.
						String[] parts = new String(packet.getData(), 0, packet.getLength(), "UTF-8").split(SEPARATOR, -1);
						// String.valueOf makes an unset field compare as "null", just as
						// announce() writes it.
						if (parts.length == 6 && parts[0].equals(String.valueOf(fProductID)) && parts[1].equals(String.valueOf(fLicenseNumber))
								&& parts[2].equals(String.valueOf(fSignature))) {
							heard(parts[3], parts[4], parts[5]);
						}
					} catch (IOException e) {
						// closed, or a packet that is not an announcement
					}
				}
			}
		};
		fListenThread.setDaemon(true);
		fListenThread.start();
	}

	/**
	 * Counts the copies heard within the last three announcement periods and reports a violation
	 * when their number grows past the number of copies allowed.
	 */
	protected void heard(String instanceID, String host, String user) {
		int count;
		// Called from both the listening thread and check(), hence the lock.
		synchronized (fCopies) {
			long now = System.currentTimeMillis();
			fCopies.put(instanceID, new Object[] { host, user, Long.valueOf(now) });
			Set counted = new HashSet();
			for (Iterator iter = fCopies.values().iterator(); iter.hasNext();) {
				Object[] copy = (Object[]) iter.next();
				// A copy not heard for over 30 s, three periods, is dropped. For example, one
				// heard 31 s ago no longer counts.
				if (now - ((Long) copy[2]).longValue() > 3 * ANNOUNCE_PERIOD) {
					iter.remove();
				} else if (fCheckHostPolicy == 1) {
					// Arrays compare by identity, so every entry counts. Policy 3 counts host and
					// user, and every other policy counts host.
					counted.add(copy);
				} else {
					counted.add(fCheckHostPolicy == 3 ? copy[0] + SEPARATOR + copy[1] : copy[0]);
				}
			}
			count = counted.size();
			// With 2 allowed: 3 copies report, 3 again stay silent, 2 lower the mark, and 3 report
			// again.
			if (count <= fReportedCopies || count <= fNumberCopies) {
				fReportedCopies = Math.min(fReportedCopies, count);
				return;
			}
			fReportedCopies = count;
		}
		// Listeners are called outside the lock, on the listening thread or the thread that called
		// check().
		for (int i = 0; i < fNetworkCheckListeners.size(); i++) {
			((NetworkCheckListener) fNetworkCheckListeners.get(i)).numberCopiesViolation(this, count);
		}
	}

	protected static String localHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			// Copies whose lookup fails all share this name under policies 2 and 3.
			return "localhost";
		}
	}
}
