package app.tls;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Cleans a peer certificate chain into an ordered chain ending at a trusted certificate.
 */
public abstract class ChainCleaner {
    /**
     * Returns a cert chain for {@code chain}, with any extraneous certificates removed.
     *
     * @param hostname hostname of the SSL Session
     * @param chain    chain of peer certificates
     * @return a chain from the leaf to the trusted certificate at the top of chain
     * @throws SSLPeerUnverifiedException if the partial chain cannot be linked nor extended to a trusted CA.
     */
    public abstract List cleanChain(String hostname, List chain) throws SSLPeerUnverifiedException;
}
