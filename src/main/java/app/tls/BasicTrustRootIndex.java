/*
 * Indexes trusted certificates by subject name and finds which of them signed a given certificate.
 * The constructor groups certificates that share a subject into insertion-ordered sets, so
 * duplicates collapse. A lookup takes the certificate's issuer name and returns the first root in
 * that group whose public key verifies the signature, or null.
 */
package app.tls;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * TrustRootIndex implemented using a map lookup.
 */
public final class BasicTrustRootIndex implements TrustRootIndex {
    public final LinkedHashMap trustedRoots = new LinkedHashMap<>();

    public BasicTrustRootIndex(X509Certificate... x509Certificates) {
        for (X509Certificate x509Certificate : x509Certificates) {
            X500Principal x500Principal = x509Certificate.getSubjectX500Principal();
            Set<X509Certificate> set = (Set<X509Certificate>) trustedRoots.get(x500Principal);
            if (set == null) {
                set = new LinkedHashSet<>(1);
                trustedRoots.put(x500Principal, set);
            }
            set.add(x509Certificate);
        }
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hash follow the map's contents, so indexes built from the same certificates
        // compare equal.
        return other == this || (other instanceof BasicTrustRootIndex) && ((BasicTrustRootIndex) other).trustedRoots.equals(trustedRoots);
    }

    @Override
    public int hashCode() {
        return trustedRoots.hashCode();
    }

    @Override
    public X509Certificate findByIssuerAndSignature(X509Certificate cert) {
        final X500Principal principal = cert.getIssuerX500Principal();
        final Set<X509Certificate> rootSet = (Set<X509Certificate>) trustedRoots.get(principal);
        if (rootSet == null) {
            return null;
        }
        for (final X509Certificate root : rootSet) {
            final PublicKey rootKey = root.getPublicKey();
            try {
                // Any verification failure, including an unsupported algorithm, counts as a
                // non-match, and the next root with that subject is tried.
                cert.verify(rootKey);
                return root;
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
