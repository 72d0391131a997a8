/*
 * Checks that NetworkCheck instances with the same product ID find each other on the loopback
 * address and report a copy-count violation, while an instance of another product does not count.
 * The port and address reach NetworkCheck only through system properties, so they are set before
 * any check starts.
 */
package com.jp.protection.pub.pro.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class NetworkCheckTest {

	/**
	 * Every copy carries licence N-1 and allows one copy; only the product ID differs between
	 * them.
	 */
	static NetworkCheck copy(String productID, NetworkCheckListener listener) {
		NetworkCheck check = new NetworkCheck();
		check.setProductID(productID);
		check.setLicenseNumber("N-1");
		check.setSignature("N-1");
		check.setNumberCopies(1);
		check.setCheckHostPolicy(1);
		check.addNetworkCheckListener(listener);
		return check;
	}

	@Test(timeout = 20000)
	public void twoCopiesOfALicenceForOneFindEachOther() throws Exception {
		// A free port is found by binding port 0, reading the bound port and closing the socket
		// before publishing it.
		ServerSocket free = new ServerSocket(0);
		System.setProperty(NetworkCheck.PROPERTY_PORT, String.valueOf(free.getLocalPort()));
		free.close();
		System.setProperty(NetworkCheck.PROPERTY_ADDRESS, "127.0.0.1");
		final CountDownLatch violation = new CountDownLatch(1);
		final int[] copies = new int[1];
		NetworkCheckListener listener = new NetworkCheckListener() {
			public void numberCopiesViolation(NetworkCheck source, int numberClients) {
				copies[0] = numberClients;
				violation.countDown();
			}
		};
		NetworkCheck first = copy("app", listener);
		NetworkCheck otherProduct = copy("other", listener);
		NetworkCheck second = copy("app", listener);
		try {
			first.check();
			otherProduct.check();
			// Gives the first two checks time to exchange messages; the latch still at one shows
			// the other product raised no violation.
			Thread.sleep(500);
			assertEquals("a copy of another product does not count", 1, violation.getCount());
			second.check();
			// The second "app" copy makes two clients against a limit of one, so the listener must
			// get 2.
			assertTrue(violation.await(10, TimeUnit.SECONDS));
			assertEquals(2, copies[0]);
		} finally {
			first.stop();
			otherProduct.stop();
			second.stop();
		}
	}
}
