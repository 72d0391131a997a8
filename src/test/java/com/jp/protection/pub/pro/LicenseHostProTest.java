package com.jp.protection.pub.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jp.protection.pub.InMemoryLicenseReader;
import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseImpl;
import com.jp.protection.pub.RecordingIssueResolver;
import com.jp.protection.pub.RecordingLicenseListener;
import com.jp.protection.pub.pro.lserver.LicensingServerStandIns;
import com.jp.protection.pub.pro.lserver.LicensingServiceProviderFactory;
import com.jp.protection.pub.pro.lserver.rmi.RmiLicensingServiceProvider;
import com.jp.protection.pub.pro.network.NetworkCheck;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseHostProTest {

	/**
	 * Milliseconds in one day. The long literal keeps the multiplication in long arithmetic.
	 */
	static final long DAY = 24 * 3600 * 1000L;

	RecordingLicenseListener fListener = new RecordingLicenseListener();
	RecordingIssueResolver fResolver = new RecordingIssueResolver();

	/** A host whose licence the test can set without a check. */
	static class TestHost extends LicenseHostPro {
		/**
		 * Sets the inherited licence field directly, so methods such as canDeactivateLicense and
		 * checkNumberOfCopies see a licence whose state the test chose.
		 */
		TestHost(License license) {
			fLicense = license;
		}
	}

	/** A machine with fixed attributes. */
	static class FixedContext extends LicenseHostProContext {
		/**
		 * The fixed values let the test compute the expected lock keys by hand: MAC addresses 1
		 * and 2, host names h1 and h2, user u, 4 processors, install ID 7 and IP 10.0.0.1.
		 */
		FixedContext(LicenseHostPro host) {
			super(host);
		}

		public long[] getMACAddresses() {
			return new long[] { 1, 2 };
		}

		public String[] getHostNames() {
			return new String[] { "h1", "h2" };
		}

		public String getUserName() {
			return "u";
		}

		public int getAvailableProcessors() {
			return 4;
		}

		public int getInstallID() {
			return 7;
		}

		public String getIPAddress() {
			return "10.0.0.1";
		}
	}

	/**
	 * Sets the number, the product "app" and type 3. It returns the same object, so an anonymous
	 * subclass can be passed in and used afterwards.
	 */
	static LicenseImpl commercial(LicenseImpl license, String number) {
		license.setLicenseNumber(number);
		license.setProduct("app");
		license.setLicenseType(3);
		return license;
	}

	LicenseHostPro hostFor(LicenseImpl license) {
		LicenseHostPro host = new LicenseHostPro(new InMemoryLicenseReader(license), fListener);
		host.setIssueResolver(fResolver);
		return host;
	}

	@Test
	public void missingActivationWithoutGraceGivesStateFive() {
		LicenseImpl license = commercial(new LicenseImpl(), "A-1");
		// With licence options 1, the test expects state 5, a single activation question and a
		// licenseNotActivated event.
		license.setLicenseOptions(1);
		hostFor(license).checkLicense("app", 1, 0, true);
		assertEquals(5, license.getLicenseState());
		assertEquals("[activation]", fResolver.fAsked.toString());
		assertTrue(fListener.fEvents.toString(), fListener.fEvents.contains("licenseNotActivated"));
	}

	@Test
	public void activationOfAnotherMachineGivesStateSix() {
		// Both options 1 and 2 are run against a licence whose every property returns "12345".
		// Each check asks the resolver once, which gives two violation entries in all.
		for (int options = 1; options <= 2; options++) {
			// every property that the check reads holds a key that is not this machine's (a number,
			// since the check reads its usage limits from properties as well)
			LicenseImpl license = commercial(new LicenseImpl() {
				public String getProperty(String name, String defaultValue) {
					return "12345";
				}
			}, "A-2");
			license.setLicenseOptions(options);
			hostFor(license).checkLicense("app", 1, 0, true);
			assertEquals(6, license.getLicenseState());
		}
		assertEquals("[violation, violation]", fResolver.fAsked.toString());
		assertTrue(fListener.fEvents.contains("licenseLockViolation"));
	}

	@Test
	public void floatingLicenceRefusedByTheRmiServerIsNotLocked() throws Exception {
		// The provider is registered under "rmi" before any host is built, so the host's licensing
		// support can find it.
		LicensingServiceProviderFactory.getInstance().registerProvider("rmi", RmiLicensingServiceProvider.class, null, true);
		LicenseImpl license = commercial(new LicenseImpl(), "F-7");
		license.setUserLicensingModel(4);
		LicenseHostPro host = hostFor(license);
		host.getLicensingServiceSupport().setLicensingServerAddress(LicensingServerStandIns.rmiAddress());
		try {
			host.checkLicense("app", 1, 0, true);
			assertEquals(7, license.getLicenseState());
			assertEquals("[lock]", fResolver.fAsked.toString());
			assertTrue(fListener.fEvents.toString(), fListener.fEvents.contains(
					"licenseNotLocked lockLicense refused for licence F-7: this stand-in licensing server grants nothing"));
		} finally {
			// The host is released even when an assertion fails.
			host.release();
		}
	}

	@Test
	public void activationLockKeysFollowTheLockOptions() {
		LicenseHostPro host = new LicenseHostPro();
		host.setContext(new FixedContext(host));
		host.setActivationLockOptions(LicenseHostPro.LOCK_MAC_ADDRESS);
		assertArrayEquals(new long[] { 1, 2 }, host.getActivationLockKeys());
		host.setActivationLockOptions(LicenseHostPro.LOCK_MAC_ADDRESS | LicenseHostPro.LOCK_USER);
		assertArrayEquals(new long[] { 1 + "u".hashCode(), 2 + "u".hashCode() }, host.getActivationLockKeys());
		host.setActivationLockOptions(LicenseHostPro.LOCK_HOST);
		assertArrayEquals(new long[] { "h1".hashCode(), "h2".hashCode() }, host.getActivationLockKeys());
		host.setActivationLockOptions(LicenseHostPro.LOCK_CPU_NUMBER | LicenseHostPro.LOCK_INSTALL_ID | LicenseHostPro.LOCK_IP_ADDRESS);
		assertArrayEquals(new long[] { 4 + 7 + "10.0.0.1".hashCode() }, host.getActivationLockKeys());
		// Both 0 and LOCK_ALL + 1 must throw IllegalArgumentException, and the options set before
		// them must stay in place.
		for (int options : new int[] { 0, LicenseHostPro.LOCK_ALL + 1 }) {
			try {
				host.setActivationLockOptions(options);
				fail("options " + options + " were taken");
			} catch (IllegalArgumentException expected) {
				assertEquals(LicenseHostPro.LOCK_CPU_NUMBER | LicenseHostPro.LOCK_INSTALL_ID | LicenseHostPro.LOCK_IP_ADDRESS,
						host.getActivationLockOptions());
			}
		}
	}

	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();

	@Test
	public void contextOfThisMachine() throws Exception {
		// a storage of its own: the install ID's property name is hidden, and other values share it
		String storage = System.getProperty(LicenseHost.PROPERTY_STORAGE_FILE);
		// The storage is pointed at a fresh empty file, and the old value is put back in the
		// finally block.
		System.setProperty(LicenseHost.PROPERTY_STORAGE_FILE, fFolder.newFile().getPath());
		try {
			int installID = new LicenseHostProContext(new LicenseHostPro()).getInstallID();
			// Two contexts on separate hosts read the same storage file, and the test expects them
			// to give the same install ID.
			assertEquals("the install ID stays", installID, new LicenseHostProContext(new LicenseHostPro()).getInstallID());
		} finally {
			System.setProperty(LicenseHost.PROPERTY_STORAGE_FILE, storage);
		}
		// This context is built after the property is restored, so it uses the normal storage.
		LicenseHostProContext context = new LicenseHostProContext(new LicenseHostPro());
		assertTrue(context.getMACAddresses().length > 0);
		assertNull("no native library here", context.getCpuID());
		// The domain part of a host name is dropped, but a dotted IP address is returned whole.
		assertEquals("build", LicenseHostProContext.unqualifiedHostName("build.example.org"));
		assertEquals("10.1.2.3", LicenseHostProContext.unqualifiedHostName("10.1.2.3"));
	}

	@Test
	public void onlyAnActivatedValidCommercialLicenceCanBeDeactivated() {
		// A host with no licence has nothing to deactivate.
		assertFalse(new TestHost(null).canDeactivateLicense());
		LicenseImpl evaluation = commercial(new LicenseImpl(), "D-1");
		evaluation.setLicenseType(1);
		evaluation.setLicenseState(2);
		evaluation.setLicenseOptions(1);
		LicenseImpl expired = commercial(new LicenseImpl(), "D-2");
		expired.setLicenseState(3);
		expired.setLicenseOptions(1);
		LicenseImpl withoutActivation = commercial(new LicenseImpl(), "D-3");
		withoutActivation.setLicenseState(2);
		LicenseImpl notActivated = commercial(new LicenseImpl(), "D-4");
		notActivated.setLicenseState(2);
		notActivated.setLicenseOptions(2);
		// Each licence misses one condition: D-1 has type 1, D-2 has state 3, D-3 has no options,
		// and D-4 has options 2 instead of 1. Each one must be refused, and its number labels a
		// failing assertion.
		for (LicenseImpl license : new LicenseImpl[] { evaluation, expired, withoutActivation, notActivated }) {
			assertFalse(license.getLicenseNumber(), new TestHost(license).canDeactivateLicense());
		}
	}

	@Test
	public void movedBackClockIsCaughtFromThePreviousShutdownDate() {
		LicenseImpl license = commercial(new LicenseImpl(), "C-1");
		// The licence expires ten days from now, but the previous shutdown is recorded one day
		// ahead of now, so the clock appears to have been moved back. The test expects state 3 and
		// the expired question even though the date has not passed.
		license.setLicenseExpireDate(new Date(System.currentTimeMillis() + 10 * DAY));
		LicenseHostPro host = hostFor(license);
		host.setCheckPreviousShutdownDate(true);
		host.setPreviousShutdownDate(new Date(System.currentTimeMillis() + DAY));
		try {
			host.checkLicense("app", 1, 0, true);
			assertEquals(3, license.getLicenseState());
			assertEquals("[expired]", fResolver.fAsked.toString());
		} finally {
			// The shutdown date is cleared before release, so the date set by this test is not
			// left behind.
			host.setPreviousShutdownDate(null);
			host.release();
		}
	}

	@Test(timeout = 30000)
	public void aCopyThatChecksAgainHearsASecondCopyOnThisMachine() throws Exception {
		LicenseImpl license = commercial(new LicenseImpl(), "N-2");
		license.setLicenseOptions(8);
		// Both hosts share one licence object, as two running copies would. Only the first host
		// gets the listener.
		TestHost first = new TestHost(license);
		TestHost second = new TestHost(license);
		first.addLicenseHostListener(fListener);
		// The port and address come from NetworkCheck's system properties, and the port falls back
		// to DEFAULT_PORT. When the address property is unset, InetAddress.getByName(null) gives
		// the loopback address.
		int port = Integer.getInteger(NetworkCheck.PROPERTY_PORT, NetworkCheck.DEFAULT_PORT).intValue();
		InetAddress address = InetAddress.getByName(System.getProperty(NetworkCheck.PROPERTY_ADDRESS));
		try {
			// In each of the 50 rounds the check is stopped, and binding a socket to the port
			// would throw if the port were still held. The check then starts again, with a 2 ms
			// pause between rounds.
			for (int i = 0; i < 50; i++) {
				// reading the licence again stops the check, then the check starts again
				first.stopNetworkCheck();
				new DatagramSocket(port, address).close();
				first.checkNumberOfCopies(license);
				Thread.sleep(2);
			}
			// The second copy starts its own check. The loop then waits at most 100 × 50 ms = 5 s
			// for the first host's listener to hear a violation with the count 2.
			second.checkNumberOfCopies(license);
			for (int i = 0; i < 100 && fListener.fEvents.isEmpty(); i++) {
				Thread.sleep(50);
			}
			assertEquals("[numberCopiesViolation 2]", fListener.fEvents.toString());
		} finally {
			first.stopNetworkCheck();
			second.stopNetworkCheck();
		}
	}
}
