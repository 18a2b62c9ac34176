/*
 * Decides whether a server's certificate chain leads to the pinned certificate's key.
 * checkServerTrusted rejects a null or empty chain or auth type, then walks the chain. It accepts
 * as soon as one certificate verifies against the pinned public key, and otherwise requires each
 * next certificate to be a CA that signed the previous one. Failures from the chain checks are
 * logged and rethrown as a CertificateException; getAcceptedIssuers reports the factory's pinned
 * certificate.
 */
package com.jaltatia.tphttpclient;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class PinningTrustManager implements X509TrustManager {
    final PinnedSocketFactory factory;
    final Certificate pinnedCert;

    PinningTrustManager(PinnedSocketFactory pinnedSocketFactory, Certificate pinnedCertificate) {
        this.factory = pinnedSocketFactory;
        this.pinnedCert = pinnedCertificate;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        GeneralSecurityException exception;
        if (chain == null || chain.length == 0) {
            exception = new CertificateException("Certificate chain is invalid.");
        } else if (authType == null || authType.length() == 0) {
            exception = new CertificateException("Authentication type is invalid.");
        } else {
            X509Certificate[] candidates = chain;
            int length = candidates.length;
            exception = null;
            // Walk the chain from the server certificate upwards: each certificate must be
            // signed by the next one until a certificate is signed by the pinned key
            for (int i = 0; i < length; i++) {
                X509Certificate certificate = candidates[i];
                // An expired or not-yet-valid certificate throws straight out, bypassing the
                // logging below.
                certificate.checkValidity();
                // Example with chain [leaf, intermediate] where the pinned key signed the
                // intermediate: at i=0 the leaf fails this check, but the intermediate is a CA and
                // signed the leaf, so i=1 runs; there this check passes, exception becomes null
                // and the chain is accepted.
                exception = verifySignature(certificate, this.pinnedCert.getPublicKey());
                // Stops on success, or at the last certificate, where a pending failure from this
                // pinned-key check is what gets thrown.
                if (exception == null || i + 1 >= length) {
                    break;
                }
                // An issuer that is not a CA, or a broken link between neighbours, ends the walk with that error.
                if (candidates[i + 1].getBasicConstraints() < 0) {
                    exception = new CertificateException("Issuer certificate is not a CA.");
                    break;
                }
                GeneralSecurityException linkException = verifySignature(certificate, candidates[i + 1].getPublicKey());
                if (linkException != null) {
                    exception = linkException;
                    break;
                }
            }
        }
        // The failure becomes the cause, so callers see the underlying signature or key error.
        if (exception != null) {
            Log.e("SecureSSLSocketFactory", "Certificate error", exception);
            throw new CertificateException(exception);
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // Returns the factory's one-element array holding the pinned certificate.
        return this.factory.certificates;
    }

    /**
     * Returns the verification error instead of throwing it, so the loop can keep it as the
     * pending reason; only a CertificateException from verify is thrown.
     */
    private static GeneralSecurityException verifySignature(X509Certificate certificate, PublicKey key) throws CertificateException {
        try {
            certificate.verify(key);
            return null;
        } catch (InvalidKeyException e) {
            return e;
        } catch (NoSuchAlgorithmException e2) {
            return e2;
        } catch (NoSuchProviderException e3) {
            return e3;
        } catch (SignatureException e4) {
            return e4;
        }
    }
}
