package com.jp.protection.pub.pro.lserver.http;

import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensingService;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * A session with a licensing server over HTTP. Each call is a POST to
 * <code>http://address/call</code> whose body is the serialized array of its arguments, the
 * session's ticket first; the server answers with the serialized result.
 */
public class HttpLicensingService implements LicensingService {

    /**
     * This class is no TimeoutHolder, so a confirming wrapper confirms its locks every
     * DEFAULT_CONFIRM_PERIOD unless a subclass is one.
     */
    protected String fAddress;
    /**
     * This is null until createLicensingService succeeds. Session calls made before that send a
     * null ticket.
     */
    protected String fTicket;

    /**
     * @param address the server's <code>host:port</code>.
     */
    public HttpLicensingService(String address) {
        fAddress = address;
    } // new

    /**
     * Opens a session on the server.
     */
    public void createLicensingService(Map attributes) throws IOException {
        // The server answers with the ticket of the new session.
        fTicket = (String) call("createLicensingService", new Object[] { attributes });
    } // createLicensingService

    /**
     * Closes the session with the ticket on the server.
     */
    public void releaseLicensingService(String ticket) throws IOException {
        // If the call throws, the ticket is kept.
        call("releaseLicensingService", new Object[] { ticket });
        // Releasing another session's ticket leaves this session's ticket as it is.
        if (ticket != null && ticket.equals(fTicket)) {
            fTicket = null;
        } // if ticket
    } // releaseLicensingService

    /** @return the ticket of the session. */
    public String getTicket() {
        return fTicket;
    } // getTicket

    public LicensingServiceResult.LicenseResult getLicense(LicenseData.Request request, Map attributes) {
        return (LicensingServiceResult.LicenseResult) sessionCall("getLicense", request, attributes);
    } // getLicense

    public LicensingServiceResult lockLicense(LicenseData.Request request, Map attributes) {
        return (LicensingServiceResult) sessionCall("lockLicense", request, attributes);
    } // lockLicense

    public LicensingServiceResult canLockLicense(LicenseData.Request request, Map attributes) {
        return (LicensingServiceResult) sessionCall("canLockLicense", request, attributes);
    } // canLockLicense

    public LicensingServiceResult confirmLicenseLock(String ticket, Map attributes) {
        return (LicensingServiceResult) sessionCall("confirmLicenseLock", ticket, attributes);
    } // confirmLicenseLock

    public LicensingServiceResult unlockLicense(String ticket, Map attributes) {
        return (LicensingServiceResult) sessionCall("unlockLicense", ticket, attributes);
    } // unlockLicense

    public LicensingServiceResult.CheckoutResult checkoutLicense(String ticket, Map attributes) {
        return (LicensingServiceResult.CheckoutResult) sessionCall("checkoutLicense", ticket, attributes);
    } // checkoutLicense

    /**
     * The server reads the arguments by position: session ticket, argument, attributes.
     * IOException is wrapped because LicensingService methods declare no checked exceptions.
     */
    protected Object sessionCall(String name, Object argument, Map attributes) {
        try {
            return call(name, new Object[] { fTicket, argument, attributes });
        } catch (IOException e) {
            throw new RuntimeException(e);
        } // try
    } // sessionCall

    protected Object call(String name, Object[] arguments) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + fAddress + "/" + name).openConnection();
        connection.setRequestMethod("POST");
        // Without this the connection cannot send a body.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-java-serialized-object");
        OutputStream os = connection.getOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(os);
            oos.writeObject(arguments);
            oos.flush();
        } finally {
            // The body must be complete before getResponseCode, which sends the request.
            os.close();
        } // try
        // Any status but 200 fails without reading the body.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException(name + ": " + connection.getResponseCode() + " " + connection.getResponseMessage());
        } // if response code
        InputStream is = connection.getInputStream();
        try {
            return new ObjectInputStream(is).readObject();
        } catch (ClassNotFoundException e) {
            // Turned into an IOException so that callers handle a single failure type.
            throw new IOException(e.toString());
        } finally {
            is.close();
        } // try
    } // call
} // HttpLicensingService
