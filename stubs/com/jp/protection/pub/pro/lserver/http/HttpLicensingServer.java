/*
 * STAND-IN: a licensing server over HTTP for tests and tries, not the real server. It listens
 * on 127.0.0.1 at the port of its command line, reads what HttpLicensingService sends, hands
 * out a session per createLicensingService and refuses every licence, lock and check-out
 * request, saying why.
 * Start it with: mvn -q exec:java -Dexec.mainClass=com.jp.protection.pub.pro.lserver.http.HttpLicensingServer -Dexec.args=PORT
 */
package com.jp.protection.pub.pro.lserver.http;

import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.pub.pro.lserver.LicensingServiceResultImpl;
import com.jp.protection.pub.pro.lserver.rmi.RemoteLicensingServiceImpl;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class HttpLicensingServer implements HttpHandler {

    protected HttpServer fServer;
    protected Set fTickets = new HashSet();

    /**
     * Starts a server at the port of 127.0.0.1.
     */
    public static HttpLicensingServer start(int port) throws IOException {
        HttpLicensingServer server = new HttpLicensingServer();
        server.fServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.fServer.createContext("/", server);
        server.fServer.start();
        return server;
    } // start

    public int getPort() {
        return fServer.getAddress().getPort();
    } // getPort

    /** @return the number of sessions that are not released. */
    public synchronized int getServiceCount() {
        return fTickets.size();
    } // getServiceCount

    public void handle(HttpExchange exchange) throws IOException {
        try {
            Object[] arguments = (Object[]) new ObjectInputStream(exchange.getRequestBody()).readObject();
            Object result = answer(exchange.getRequestURI().getPath().substring(1), arguments);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(result);
            oos.close();
            exchange.sendResponseHeaders(200, baos.size());
            OutputStream os = exchange.getResponseBody();
            os.write(baos.toByteArray());
            os.close();
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        } // try
    } // handle

    protected synchronized Object answer(String call, Object[] arguments) {
        if (call.equals("createLicensingService")) {
            String ticket = UUID.randomUUID().toString();
            fTickets.add(ticket);
            return ticket;
        } // if create
        if (call.equals("releaseLicensingService")) {
            fTickets.remove(arguments[0]);
            return null;
        } // if release
        if (!fTickets.contains(arguments[0])) {
            return new LicensingServiceResultImpl(LicensingServiceResult.RESULT_ERROR, call + ": no such session on this stand-in licensing server");
        } // if unknown session
        Object request = arguments[1];
        return RemoteLicensingServiceImpl.refuse(call, request instanceof LicenseData ? ((LicenseData) request).getLicenseNumber() : null);
    } // answer

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        start(port);
        System.out.println("Stand-in HTTP licensing server on 127.0.0.1:" + port + "; it grants nothing.");
    } // main
} // HttpLicensingServer
