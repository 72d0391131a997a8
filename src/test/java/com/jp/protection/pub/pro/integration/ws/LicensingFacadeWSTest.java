package com.jp.protection.pub.pro.integration.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jp.protection.pub.pro.integration.LicenseDescr;
import com.jp.protection.pub.pro.integration.LicenseInfo;
import com.jp.protection.pub.pro.integration.LicensingFacade;
import com.jp.protection.pub.pro.integration.LicensingFacadeProvider;
import com.jp.protection.pub.pro.integration.LicensingFacadeResult;

import dev.entities.Customer;
import dev.lang.NestedException;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

import org.apache.axis.AxisFault;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Asks the stand-in licensing web service of stubs/ through LicensingFacadeWS, as an
 * application does: a provider registered by name with the service's URL.
 */
public class LicensingFacadeWSTest {

	/**
	 * These static fields are shared by every test and are built once in startStandIn.
	 */
	static SimpleAxisServer fServer;
	static LicensingFacade fFacade;
	static Customer fCustomer = new Customer();

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Port 0 lets the system choose a free port, which is read back from the server socket to
		// build the URL.
		fServer = LicensingFacadeStandIn.start(0);
		LicensingFacadeProvider.registerProvider("stand-in", new LicensingFacadeWS.Provider(new URL(
			"http://127.0.0.1:" + fServer.getServerSocket().getLocalPort() + LicensingFacadeStandIn.PATH)));
		fFacade = LicensingFacadeProvider.getInstance("stand-in").getLicensingFacade();
		fCustomer.setFirstName("Ann");
		fCustomer.setEmail("ann@example.org");
	}

	@AfterClass
	public static void stopStandIn() {
		fServer.stop();
	}

	static void assertRefused(String call, LicensingFacadeResult result) {
		// A refusal is any result code other than 1, with a message that names the refused call,
		// such as "getLicense(String)".
		assertNotEquals(1, result.getResult());
		assertEquals("This stand-in licensing web service grants nothing: it refused " + call + ".",
			result.getMessage());
	}

	@Test
	public void requestsAreRefused() {
		LicenseDescr descr = new LicenseDescr();
		descr.setLicenseNumber("0001");
		assertRefused("getLicense(LicenseDescr)", fFacade.getLicense(descr, fCustomer, "user", "secret", null));
		// Each getLicense overload is tried in turn. The last argument may be null or an empty
		// map.
		assertRefused("getLicense(String)", fFacade.getLicense("0001", fCustomer, "user", "secret", new HashMap()));
		LicenseInfo info = new LicenseInfo();
		info.setUserLicensingModel(4);
		info.setLicenseIssueDate(new Date());
		info.setLicenseExpireDate(new Date());
		assertRefused("getLicense(LicenseInfo)", fFacade.getLicense(info, fCustomer, "user", "secret", null));
		assertEquals(LicensingFacadeStandIn.VERSION, fFacade.getVersion());
	}

	@Test
	public void activationAndDeactivationAreRefused() {
		byte[] notALicense = "not a licence".getBytes();
		assertRefused("activateLicense", fFacade.activateLicense(notALicense, fCustomer, "FP", "user", "secret", null));
		assertRefused("deactivateLicense", fFacade.deactivateLicense(notALicense, "FP", "user", "secret", null));
	}

	@Test
	public void faultCarriesTheCause() {
		try {
			// Null licence bytes make the service fault. Its message about getting no licence
			// reaches the NestedException, and the AxisFault is its cause.
			fFacade.activateLicense(null, fCustomer, "FP", "user", "secret", null);
			fail();
		} catch (NestedException e) {
			assertTrue(e.getCause() instanceof AxisFault);
			assertTrue(e.getMessage().indexOf("got no licence to activate") >= 0);
		}
	}

	@Test
	public void unreachableServiceCarriesTheCause() throws Exception {
		// Binding to port 0 and then closing the socket leaves a port with no listener, so the
		// call fails with a ConnectException as its cause.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		LicensingFacadeProvider.registerProvider("unreachable", new LicensingFacadeWS.Provider(
			new URL("http://127.0.0.1:" + port + LicensingFacadeStandIn.PATH)));
		try {
			LicensingFacadeProvider.getInstance("unreachable").getLicensingFacade().getVersion();
			fail();
		} catch (NestedException e) {
			assertTrue(e.getCause() instanceof ConnectException);
		}
	}
}
