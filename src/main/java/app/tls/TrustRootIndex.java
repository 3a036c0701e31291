package app.tls;

import java.security.cert.X509Certificate;

/**
 * Returns the trusted issuer certificate for a given certificate.
 */
public interface TrustRootIndex {
    /**
     * Returns a trusted certificate whose key verifies cert's signature, or null.
     */
    X509Certificate findByIssuerAndSignature(X509Certificate cert);
}
