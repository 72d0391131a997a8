package com.jp.protection.pub.pro.lserver;

import com.jp.protection.pub.pro.integration.LicensingFacadeProvider;
import com.jp.protection.pub.pro.integration.ws.LicensingFacadeStandIn;
import com.jp.protection.pub.pro.integration.ws.LicensingFacadeWS;
import com.jp.protection.pub.pro.lserver.http.HttpLicensingServer;
import com.jp.protection.pub.pro.lserver.rmi.RemoteLicensingServerImpl;

import java.net.ServerSocket;
import java.net.URL;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in licensing servers and web service of stubs/ once per test run, on free
 * ports of 127.0.0.1, and points the providers created without an address at the RMI server.
 * Surefire registers it as a listener of the run.
 */
public class LicensingServerStandIns extends RunListener {

	/**
	 * Package-private and static, so one set of servers serves every test of the run. Nothing here
	 * stops them.
	 */
	static RemoteLicensingServerImpl fRmiServer;
	static String fRmiAddress;
	static HttpLicensingServer fHttpServer;
	static URL fWebServiceURL;

	/** The name under which the web service's stand-in is registered as a licensing facade provider. */
	public static final String WEB_SERVICE = "stand-in web service";

	/**
	 * Runs before any test, so providers created without an address already find the property set.
	 */
	public void testRunStarted(Description description) throws Exception {
		System.setProperty(LicensingServiceProviderFactory.PROPERTY_ADDRESS, rmiAddress());
	}

	/**
	 * Started lazily and only once; synchronized so concurrent callers share one server. The port
	 * comes from a socket bound to 0 and closed before the server takes it.
	 */
	public static synchronized String rmiAddress() throws Exception {
		if (fRmiServer == null) {
			ServerSocket socket = new ServerSocket(0);
			int port = socket.getLocalPort();
			socket.close();
			fRmiServer = RemoteLicensingServerImpl.start(port);
			fRmiAddress = "127.0.0.1:" + port;
		}
		return fRmiAddress;
	}

	public static synchronized RemoteLicensingServerImpl rmiServer() throws Exception {
		// Called for its side effect: it starts the server if no address was asked for yet.
		rmiAddress();
		return fRmiServer;
	}

	public static synchronized HttpLicensingServer httpServer() throws Exception {
		if (fHttpServer == null) {
			fHttpServer = HttpLicensingServer.start(0);
		}
		return fHttpServer;
	}

	/**
	 * @return the URL of the web service's stand-in, registered as the provider {@link #WEB_SERVICE}.
	 */
	public static synchronized URL webServiceURL() throws Exception {
		// The provider is registered only on the first call, so code that looks up WEB_SERVICE
		// must call this first.
		if (fWebServiceURL == null) {
			fWebServiceURL = new URL("http://127.0.0.1:" + LicensingFacadeStandIn.start(0).getServerSocket().getLocalPort() + LicensingFacadeStandIn.PATH);
			LicensingFacadeProvider.registerProvider(WEB_SERVICE, new LicensingFacadeWS.Provider(fWebServiceURL));
		}
		return fWebServiceURL;
	}
}
