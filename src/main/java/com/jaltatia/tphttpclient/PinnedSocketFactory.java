/*
 * Apache SSL socket factory whose sockets come from its own TLS context. That context trusts
 * servers only through a PinningTrustManager built from the certificate stored under the alias
 * mykey. The constructor re-parses that certificate as X.509, rejects it if it is outside its
 * validity period, and keeps it in certificates for the trust manager's accepted issuers. Layered
 * sockets are host-name checked with this factory's verifier before they are returned.
 */
package com.jaltatia.tphttpclient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class PinnedSocketFactory extends SSLSocketFactory {
    final X509Certificate[] certificates;
    private final String logTag = "SecureSSLSocketFactory";
    /**
     * Created by the field initialiser before the constructor body runs, so its
     * NoSuchAlgorithmException must be declared by the constructor; the context is initialised at
     * the end of the constructor.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public PinnedSocketFactory(KeyStore trustStore) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        super(trustStore);
        // The trust store must hold a certificate under this alias; a missing entry fails at
        // getEncoded.
        Certificate pinnedCertificate = trustStore.getCertificate("mykey");
        InputStream in = new ByteArrayInputStream(pinnedCertificate.getEncoded());
        X509Certificate caCertificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        in.close();
        if (caCertificate == null) {
            throw new CertificateException("Embedded SSL certificate has expired.");
        }
        // Throws CertificateExpiredException or CertificateNotYetValidException, so an out-of-date
        // pin stops construction.
        caCertificate.checkValidity();
        this.certificates = new X509Certificate[]{caCertificate};
        // No key managers are passed, so this context presents no client certificate.
        this.sslContext.init(null, new TrustManager[]{new PinningTrustManager(this, pinnedCertificate)}, new SecureRandom());
    }

    @Override
    public final Socket createSocket() throws IOException {
        return this.sslContext.getSocketFactory().createSocket();
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        try {
            // Make the wrapped socket report the requested host name
            Field field = InetAddress.class.getDeclaredField("hostName");
            field.setAccessible(true);
            field.set(socket.getInetAddress(), host);
        } catch (Exception e) {
        }
        Socket sslSocket = this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // Throws if the host name does not match the server certificate, so a mismatched socket is
        // never returned.
        getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
        return sslSocket;
    }
}
