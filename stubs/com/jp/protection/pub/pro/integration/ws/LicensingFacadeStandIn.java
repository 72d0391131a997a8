/*
 * STAND-IN: a licensing web service (SOAP) for tests and tries, not the real service. It serves
 * the port type generated from src/main/wsdl/LicensingFacade.wsdl with Axis's own server at
 * http://127.0.0.1:PORT/axis/services/LicensingFacade, for the port of its command line. It
 * grants nothing: every licence request, activation and deactivation gets a result that refuses
 * it and names the call, one without a licence gets a SOAP fault, and getVersion answers the
 * stand-in's own version.
 * Start it with: mvn -q exec:java -Dexec.mainClass=com.jp.protection.pub.pro.integration.ws.LicensingFacadeStandIn -Dexec.args=PORT
 */
package com.jp.protection.pub.pro.integration.ws;

import com.jp.protection.pub.pro.integration.ws.gen.Customer;
import com.jp.protection.pub.pro.integration.ws.gen.LicenseDescr;
import com.jp.protection.pub.pro.integration.ws.gen.LicenseInfo;
import com.jp.protection.pub.pro.integration.ws.gen.LicensingFacadeResultWS_Proxy;
import com.jp.protection.pub.pro.integration.ws.gen.LicensingFacade_PortType;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;

import org.apache.axis.AxisFault;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

public class LicensingFacadeStandIn implements LicensingFacade_PortType {

	public static final String VERSION = "0.0 (stand-in)";

	/** The path of the service under the server's address. */
	public static final String PATH = "/axis/services/LicensingFacade";

	private static final Class[] TYPES = {
		Customer.class, LicenseDescr.class, LicenseInfo.class, LicensingFacadeResultWS_Proxy.class };

	/**
	 * Starts the service at the port of 127.0.0.1, 0 for a free one; the server's socket tells
	 * the port. Its thread is a daemon: stop the server when done.
	 */
	public static SimpleAxisServer start(int port) throws Exception {
		StringBuffer wsdd = new StringBuffer()
			.append("<deployment xmlns='http://xml.apache.org/axis/wsdd/'")
			.append(" xmlns:java='http://xml.apache.org/axis/wsdd/providers/java' xmlns:ns='urn:LicensingFacade'>")
			.append("<service name='LicensingFacade' provider='java:RPC' style='rpc' use='encoded'>")
			.append("<parameter name='className' value='").append(LicensingFacadeStandIn.class.getName()).append("'/>")
			.append("<parameter name='allowedMethods' value='getLicense getVersion activateLicense deactivateLicense'/>");
		for (int i = 0; i < TYPES.length; i++) {
			String name = TYPES[i].getName();
			wsdd.append("<typeMapping qname='ns:").append(name.substring(name.lastIndexOf('.') + 1))
				.append("' type='java:").append(name)
				.append("' serializer='org.apache.axis.encoding.ser.BeanSerializerFactory'")
				.append(" deserializer='org.apache.axis.encoding.ser.BeanDeserializerFactory'")
				.append(" encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'/>");
		}
		wsdd.append("</service></deployment>");
		SimpleAxisServer server = new SimpleAxisServer();
		server.setMyConfig(new FileProvider(new ByteArrayInputStream(wsdd.toString().getBytes("UTF-8"))));
		server.setServerSocket(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
		server.start(true);
		return server;
	}

	public static void main(String[] args) throws Exception {
		SimpleAxisServer server = start(Integer.parseInt(args[0]));
		System.out.println("Stand-in licensing web service at http://127.0.0.1:"
			+ server.getServerSocket().getLocalPort() + PATH);
		Thread.currentThread().join();
	}

	public LicensingFacadeResultWS_Proxy getLicense(LicenseDescr descr, Customer customer,
		String login, String password, HashMap properties) {
		return refuse("getLicense(LicenseDescr)");
	}

	public LicensingFacadeResultWS_Proxy getLicense(String encodedLicenseDescr, Customer customer,
		String login, String password, HashMap properties) {
		return refuse("getLicense(String)");
	}

	public LicensingFacadeResultWS_Proxy getLicense(LicenseInfo licenseInfo, Customer customer,
		String login, String password, HashMap properties) {
		return refuse("getLicense(LicenseInfo)");
	}

	public String getVersion() {
		return VERSION;
	}

	public LicensingFacadeResultWS_Proxy activateLicense(byte[] encodedLicense, Customer customer,
		String hwFingerprint, String login, String password, HashMap properties) throws AxisFault {
		if (encodedLicense == null) {
			throw new AxisFault("The stand-in licensing web service got no licence to activate.");
		}
		return refuse("activateLicense");
	}

	public LicensingFacadeResultWS_Proxy deactivateLicense(byte[] encodedLicense, String hwFingerprint,
		String login, String password, HashMap properties) throws AxisFault {
		if (encodedLicense == null) {
			throw new AxisFault("The stand-in licensing web service got no licence to deactivate.");
		}
		return refuse("deactivateLicense");
	}

	protected LicensingFacadeResultWS_Proxy refuse(String call) {
		return new LicensingFacadeResultWS_Proxy(0, null,
			"This stand-in licensing web service grants nothing: it refused " + call + ".", 1);
	}
}
