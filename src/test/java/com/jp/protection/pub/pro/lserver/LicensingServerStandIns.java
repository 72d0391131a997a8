package com.jp.protection.pub.pro.lserver;

import com.jp.protection.pub.pro.lserver.http.HttpLicensingServer;
import com.jp.protection.pub.pro.lserver.rmi.RemoteLicensingServerImpl;

import java.net.ServerSocket;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in licensing servers of stubs/ once per test run, on free ports of
 * 127.0.0.1, and points the providers created without an address at the RMI one. Surefire
 * registers it as a listener of the run.
 */
public class LicensingServerStandIns extends RunListener {

	static RemoteLicensingServerImpl fRmiServer;
	static String fRmiAddress;
	static HttpLicensingServer fHttpServer;

	public void testRunStarted(Description description) throws Exception {
		System.setProperty(LicensingServiceProviderFactory.PROPERTY_ADDRESS, rmiAddress());
	}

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
		rmiAddress();
		return fRmiServer;
	}

	public static synchronized HttpLicensingServer httpServer() throws Exception {
		if (fHttpServer == null) {
			fHttpServer = HttpLicensingServer.start(0);
		}
		return fHttpServer;
	}
}
