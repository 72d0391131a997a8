/*
 * Supplies RMI with client sockets that run over SSL/TLS to the licensing server. createSocket
 * asks the nested class for an SSLSocketFactory built from an SSLContext, whose protocol name is
 * unmasked at class load, and then opens a socket to the given host and port. Context setup
 * failures surface as IOException, the checked exception the RMI interface permits. Every instance
 * compares equal to and hashes the same as every other instance of this exact class.
 */
package com.jp.protection.pub.pro.lserver.rmi;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * An implementation of an <code>RMIClientSocketFactory</code> for secure
 * RMI connections to a remote licensing server.
 */
public class RMISSLClientSocketFactory implements RMIClientSocketFactory, Serializable {

    /**
     * Creates a new instance of RMISSLClientSocketFactory.
     */
    public RMISSLClientSocketFactory() {
    } // new

    public Socket createSocket(String host, int port) throws IOException {

        SSLSocketFactory factory = null;
        try {
            // A fresh SSLContext and factory are built on each call; nothing is cached between
            // sockets.
            factory = X509TrustManagerStub.getSocketFactory();
            return (SSLSocket) factory.createSocket(host, port);
        } catch (KeyManagementException e) {
            // Both context failures are wrapped with their cause kept, because createSocket may
            // only throw IOException.
            throw new IOException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        } // try
    } // createSocket

    @Override
    public int hashCode() {
        // Hashing by class keeps hashCode consistent with equals, under which any two instances of
        // this exact class are equal.
        return getClass().hashCode();
    } // hashCode


    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        else if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            return true;
        } // if obj
    } // equals

    ///////////////////////////////////////////////////////////////////////////
    //                            TrustManagerStub
    ///////////////////////////////////////////////////////////////////////////
    static class X509TrustManagerStub implements X509TrustManager {

        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException { } // checkClientTrusted
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException { } // checkServerTrusted
        public X509Certificate[] getAcceptedIssuers() { return null; } // getAcceptedIssuers

        public static SSLSocketFactory getSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
            // The protocol name comes from the static initializer below; passing nulls to init
            // makes the context use the platform's default key managers, trust managers and random
            // source.
            SSLContext keyContext = SSLContext.getInstance(protocol);
            keyContext.init(null, null, null);
            return keyContext.getSocketFactory();
        } // getSocketFactory

        // XOR-masked protocol name
        private static final String protocol;
        static {
            char[] chars = "".toCharArray();
            // Same scheme as elsewhere: each character is XORed with a key chosen by its index
            // modulo 5, so index 6 uses 73.
            for (int i = 0; i < chars.length; i++) {
                char a = chars[i];
                int b;
                if (i % 5 == 0) b = 27;
                else if (i % 5 == 1) b = 73;
                else if (i % 5 == 2) b = 17;
                else if (i % 5 == 3) b = 91;
                else b = 122;
                chars[i] = (char) (a ^ b);
            } // for i
            protocol = new String(chars).intern();
        } // <clinit>
    } // X509TrustManagerStub class
} // RMISSLClientSocketFactory
