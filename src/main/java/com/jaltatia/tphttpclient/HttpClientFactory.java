/*
 * Builds one shared Apache DefaultHttpClient whose TLS connections trust only the certificate
 * pinned in a BKS key store. On the first call it decrypts the key-store password with EncryptAES
 * and loads the store from the given stream. It wraps the store in a PinnedSocketFactory with
 * strict host-name checking, then wires timeouts, schemes and a thread-safe connection manager
 * around it. The result is cached in the static field, so later calls return the same client and
 * ignore their arguments.
 */
package com.jaltatia.tphttpclient;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class HttpClientFactory {
    /**
     * Stays null until a build assigns it, so a failure before that point lets the next call try
     * again.
     */
    private static DefaultHttpClient client = null;

    public static synchronized DefaultHttpClient getClient(InputStream inputStream, String encryptedPassword) {
        DefaultHttpClient defaultHttpClient;
        synchronized (HttpClientFactory.class) {
            try {
                if (client == null) {
                    EncryptAES encryptAES = new EncryptAES();
                    encryptAES.init();
                    String password = encryptAES.decryptString(encryptedPassword);
                    KeyStore keyStore = KeyStore.getInstance("BKS");
                    // A failed decryption yields an empty string, which reaches the key store as
                    // an empty password.
                    keyStore.load(inputStream, password.toCharArray());
                    PinnedSocketFactory pinnedSocketFactory = new PinnedSocketFactory(keyStore);
                    pinnedSocketFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
                    HttpParams httpParams = new BasicHttpParams();
                    HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
                    HttpProtocolParams.setUseExpectContinue(httpParams, true);
                    // Timeouts in milliseconds: 5000 to obtain a connection from the manager, 5000
                    // to connect, and 4000 of silence while reading.
                    ConnManagerParams.setTimeout(httpParams, 5000);
                    HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
                    HttpConnectionParams.setSoTimeout(httpParams, 4000);
                    SchemeRegistry schemeRegistry = new SchemeRegistry();
                    schemeRegistry.register(new Scheme("https", pinnedSocketFactory, 443));
                    schemeRegistry.register(new Scheme("http", pinnedSocketFactory, 80));
                    // The thread-safe manager lets the single shared client serve requests from
                    // several threads.
                    ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
                    client = new DefaultHttpClient(connectionManager, httpParams);
                    client.getParams().setParameter("http.connection.timeout", 5000);
                    // Sets the process-wide default verifier for HttpsURLConnection, which reaches
                    // beyond this client; it runs after client is assigned.
                    HttpsURLConnection.setDefaultHostnameVerifier(pinnedSocketFactory.getHostnameVerifier());
                }
            } catch (Exception e) {
                // Any exception, checked or not, leaves unchanged through rethrowUnchecked; the
                // throw keyword only satisfies the compiler, because the helper never returns.
                throw HttpClientFactory.<RuntimeException>rethrowUnchecked(e);
            }
            defaultHttpClient = client;
        }
        return defaultHttpClient;
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original checked exception propagates without being declared or wrapped.
        throw (T) throwable;
    }
}
