package app.tls;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * A certificate chain cleaner that uses a set of trusted root certificates to identify a chain.
 * Prefers to return a chain ending in a trusted CA certificate. If no such self-signed certificate
 * exists, a signing certificate that remains in the chain is returned.
 */
public final class BasicChainCleaner extends ChainCleaner {
    /**
     * The maximum number of signers in a chain.
     */
    private static final int MAX_SIGNERS = 9;

    public final TrustRootIndex delegate;

    public BasicChainCleaner(TrustRootIndex delegate) {
        this.delegate = delegate;
    }

    @Override
    public List cleanChain(String url, List chain) throws SSLPeerUnverifiedException {
        ArrayDeque queue = new ArrayDeque(chain);
        List result = new ArrayList();
        result.add(queue.removeFirst());
        boolean foundTrustedCertificate = false;
        block:
        for (int c = 0; c < MAX_SIGNERS; c++) {
            X509Certificate toVerify = (X509Certificate) result.get(result.size() - 1);

            // If this cert has been signed by a trusted cert, use that. Add the trusted certificate to
            // the end of the chain unless it's already present. (That would happen if the first
            // certificate in the chain is itself a self-signed and trusted CA certificate.)
            X509Certificate trustedCert = delegate.findByIssuerAndSignature(toVerify);
            if (trustedCert != null) {
                // A leaf that is itself the trusted certificate is not added twice.
                if (result.size() > 1 || !toVerify.equals(trustedCert)) {
                    result.add(trustedCert);
                }
                if (verifySignature(trustedCert, trustedCert)) {
                    return result; // The self-signed cert is a root CA. We're done.
                }
                // A trusted but non-self-signed issuer keeps the climb going. If the chain later
                // runs out, the result so far is returned.
                foundTrustedCertificate = true;
                continue;
            }

            // Search for a certificate in the chain that signed this one.
            // Expiration is not considered here.
            for (Iterator i = queue.iterator(); i.hasNext(); ) {
                X509Certificate signingCert = (X509Certificate) i.next();
                if (verifySignature(toVerify, signingCert)) {
                    // Removing the used signer stops it matching again, so cycles in the supplied
                    // chain cannot loop.
                    i.remove();
                    result.add(signingCert);
                    continue block;
                }
            }

            // We've reached the end of the chain we're given, but not a self-signed certificate.
            if (foundTrustedCertificate) {
                return result;
            }

            throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
        }
        throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
    }

    /**
     * True iff {@code toVerify} was signed by {@code signedByPublicKey}.
     */
    private boolean verifySignature(X509Certificate toVerify, X509Certificate signedByPublicKey) {
        // The cheap name comparison skips a signature check for certificates that cannot match.
        if (!toVerify.getIssuerDN().equals(signedByPublicKey.getSubjectDN())) {
            return false;
        }

        try {
            PublicKey signingKey = signedByPublicKey.getPublicKey();
            toVerify.verify(signingKey);
            return true;
        } catch (GeneralSecurityException verifyFailed) {
            // Any verification failure, including an unsupported algorithm, counts as not signed.
            return false;
        }
    }

    @Override
    public boolean equals(Object other) {
        // Cleaners with equal trust indexes are interchangeable.
        if (other == this) {
            return true;
        } else {
            return (other instanceof BasicChainCleaner) && ((BasicChainCleaner) other).delegate.equals(this.delegate);
        }
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }
}
