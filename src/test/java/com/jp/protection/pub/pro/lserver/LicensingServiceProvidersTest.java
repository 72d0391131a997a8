/*
 * Exercises the RMI and HTTP licensing-service providers against servers that
 * LicensingServerStandIns starts on loopback ports, and checks how the RMI provider parses
 * addresses. Each round-trip test follows the same steps. It registers a provider class with the
 * shared LicensingServiceProviderFactory singleton and creates a provider for the server's
 * address. It then opens a service, checks that the server's service count rose by one, and sends
 * every request kind through assertEveryRequestRefused. Finally it releases the service and checks
 * that the count falls back and the released service no longer answers.
 */
package com.jp.protection.pub.pro.lserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jp.protection.pub.pro.lserver.http.HttpLicensingServer;
import com.jp.protection.pub.pro.lserver.http.HttpLicensingServiceProvider;
import com.jp.protection.pub.pro.lserver.rmi.RemoteLicensingServerImpl;
import com.jp.protection.pub.pro.lserver.rmi.RmiLicensingServiceProvider;

import java.rmi.NoSuchObjectException;
import java.rmi.registry.Registry;
import java.util.HashMap;

import org.junit.Test;

public class LicensingServiceProvidersTest {

	/**
	 * Builds a request for licence number F-100, product "app" and one copy; assertRefused looks
	 * for F-100 in each message, so the two must change together.
	 */
	static LicenseDataImpl.RequestImpl floatingRequest() {
		LicenseDataImpl.RequestImpl request = new LicenseDataImpl.RequestImpl();
		request.setLicenseNumber("F-100");
		request.setProduct("app");
		request.setNumberCopies(1);
		request.setUserLicensingModel(4);
		return request;
	}

	/** Every answer of a stand-in is a refusal that names the licence and says why. */
	static void assertRefused(LicensingServiceResult result) {
		assertEquals(LicensingServiceResult.RESULT_REFUSED, result.getResult());
		// The message is given as the failure text so a failed check shows what the server
		// actually answered.
		assertTrue(result.getMessage(), result.getMessage().contains("F-100"));
		assertTrue(result.getMessage(), result.getMessage().contains("grants nothing"));
	}

	/**
	 * Each call gets a fresh map, and a refused lock must carry no ticket.
	 */
	static void assertEveryRequestRefused(LicensingService service) {
		LicenseDataImpl.RequestImpl request = floatingRequest();
		assertRefused(service.canLockLicense(request, new HashMap()));
		LicensingServiceResult lock = service.lockLicense(request, new HashMap());
		assertRefused(lock);
		assertNull(lock.getTicket());
		assertRefused(service.getLicense(request, new HashMap()));
		// A check-out with an unknown ticket is checked only for its result code and missing pass;
		// its message is not inspected.
		LicensingServiceResult.CheckoutResult checkout = service.checkoutLicense("no ticket", new HashMap());
		assertEquals(LicensingServiceResult.RESULT_REFUSED, checkout.getResult());
		assertNull(checkout.getLicensePass());
	}

	@Test
	public void lockAFloatingLicenceOverRmi() throws Exception {
		LicensingServiceProviderFactory factory = LicensingServiceProviderFactory.getInstance();
		factory.registerProvider("rmi", RmiLicensingServiceProvider.class, null, false);
		// rmiAddress starts the RMI server on first use, on a port found free by binding port 0
		// and closing the socket. The cast holds because "rmi" was just registered with
		// RmiLicensingServiceProvider.
		RmiLicensingServiceProvider provider = (RmiLicensingServiceProvider) factory.createProvider("rmi", LicensingServerStandIns.rmiAddress());
		RemoteLicensingServerImpl server = LicensingServerStandIns.rmiServer();
		// The server is static and shared by the whole run, so counts are compared with the value
		// read here rather than with zero.
		int before = server.getServiceCount();
		try {
			LicensingService service = provider.createLicensingService(new HashMap());
			assertEquals(before + 1, server.getServiceCount());
			assertEveryRequestRefused(service);

			provider.releaseLicensingService(service);
			assertEquals("releasing the service frees it on the server", before, server.getServiceCount());
			try {
				// Once released, the remote object is gone, so a call through the old service must
				// fail with a RuntimeException caused by NoSuchObjectException.
				service.canLockLicense(floatingRequest(), null);
				fail("a released service still answers");
			} catch (RuntimeException e) {
				assertTrue(e.getCause() instanceof NoSuchObjectException);
			}
		} finally {
			// Releasing in finally frees the provider even when an assertion above fails.
			provider.release();
		}
	}

	@Test
	public void lockAFloatingLicenceOverHttp() throws Exception {
		HttpLicensingServer server = LicensingServerStandIns.httpServer();
		LicensingServiceProviderFactory.getInstance().registerProvider("http", HttpLicensingServiceProvider.class, null, false);
		// The provider takes its address as host and port joined by a colon; getPort reads back
		// the port the server actually bound.
		LicensingServiceProvider provider = LicensingServiceProviderFactory.getInstance().createProvider("http", "127.0.0.1:" + server.getPort());
		int before = server.getServiceCount();
		LicensingService service = provider.createLicensingService(new HashMap());
		assertEquals(before + 1, server.getServiceCount());
		assertEveryRequestRefused(service);
		provider.releaseLicensingService(service);
		assertEquals(before, server.getServiceCount());
		// The server has dropped the session's ticket, so HttpLicensingServer.answer returns
		// RESULT_ERROR before it reaches the refusal. This tells an unknown session apart from a
		// refused request.
		assertEquals("a released session is unknown", LicensingServiceResult.RESULT_ERROR, service.canLockLicense(floatingRequest(), null).getResult());
	}

	@Test
	public void providerAddresses() {
		RmiLicensingServiceProvider provider = new RmiLicensingServiceProvider();
		try {
			// A provider with no address set refuses to create a service with
			// IllegalStateException.
			provider.createLicensingService(null);
			fail("a provider without an address created a service");
		} catch (IllegalStateException expected) {
			// refused
		}
		provider.setAddress("127.0.0.1");
		assertEquals("127.0.0.1", provider.getHost());
		// An address without a colon keeps the host as given and falls back to the standard RMI
		// registry port.
		assertEquals(Registry.REGISTRY_PORT, provider.getPort());
		provider.setAddress("localhost:2099");
		// With a colon, the text splits into host "localhost" and port 2099.
		assertEquals("localhost", provider.getHost());
		assertEquals(2099, provider.getPort());
	}
}
