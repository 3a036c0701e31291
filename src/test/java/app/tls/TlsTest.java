/*
 * Builds small certificate chains with freshly generated EC keys and checks BasicChainCleaner and
 * CertificateHostnameVerifier against them. Ca makes a certificate for a name, signed by a given
 * Ca or by itself, optionally with subject alternative names. Chains are lists of these
 * certificates passed to cleanChain with host h. refused asserts that cleaning fails with
 * SSLPeerUnverifiedException whose message starts with the given text.
 */
package app.tls;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Test;

public class TlsTest {
    static final KeyPairGenerator GEN;

    static {
        try {
            // A failure to get the generator is rethrown unchecked, as a static initialiser cannot
            // throw checked exceptions.
            GEN = KeyPairGenerator.getInstance("EC");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static final class Ca {
        /**
         * Each Ca gets its own key pair, so two with the same name differ only by key.
         */
        final KeyPair keys = GEN.generateKeyPair();
        final X509Certificate cert;

        /** signer null: self-signed. */
        Ca(String name, Ca signer, GeneralName... altNames) throws Exception {
            X509V3CertificateGenerator g = new X509V3CertificateGenerator();
            // All certificates share serial 1.
            g.setSerialNumber(BigInteger.ONE);
            X500Principal subject = new X500Principal("CN=" + name);
            g.setSubjectDN(subject);
            // Self-signed means issuer equals subject, and the certificate is signed with its own
            // key below.
            g.setIssuerDN(signer == null ? subject : signer.cert.getSubjectX500Principal());
            g.setNotBefore(new Date(0));
            g.setNotAfter(new Date(4102444800000L));
            g.setPublicKey(keys.getPublic());
            g.setSignatureAlgorithm("SHA256withECDSA");
            // The alternative names go in a non-critical extension, added only when some are
            // given.
            if (altNames.length > 0) g.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(altNames));
            byte[] der = g.generate((signer == null ? keys : signer.keys).getPrivate()).getEncoded();
            // Re-parsed from DER so the tests hold a standard X509Certificate.
            cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        }
    }

    static void refused(ChainCleaner cleaner, List chain, String why) {
        try {
            cleaner.cleanChain("h", chain);
            fail();
        } catch (SSLPeerUnverifiedException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(why));
        }
    }

    @Test
    public void cleanChainOrdersToTrustedRoot() throws Exception {
        Ca root = new Ca("root", null), inter = new Ca("inter", root), leaf = new Ca("leaf", inter);
        Ca other = new Ca("other", null), rootTwin = new Ca("root", null);
        // rootTwin has root's subject but another key; only the real root verifies inter's
        // signature, and it is the one the cleaner must return.
        BasicChainCleaner cleaner = new BasicChainCleaner(new BasicTrustRootIndex(rootTwin.cert, root.cert));
        // shuffled, with an unrelated certificate; the root is added from the index
        assertEquals(asList(leaf.cert, inter.cert, root.cert), cleaner.cleanChain("h", asList(leaf.cert, other.cert, inter.cert)));
        // the self-signed root ends the chain: nothing after it is kept
        assertEquals(asList(leaf.cert, inter.cert, root.cert), cleaner.cleanChain("h", asList(leaf.cert, inter.cert, root.cert, other.cert)));
        // A lone trusted root is a complete chain on its own.
        assertEquals(asList(root.cert), cleaner.cleanChain("h", asList(root.cert)));
        // a trusted signer that is not self-signed: the chain ends when the given certificates run out
        BasicChainCleaner interTrusted = new BasicChainCleaner(new BasicTrustRootIndex(inter.cert));
        assertEquals(asList(leaf.cert, inter.cert), interTrusted.cleanChain("h", asList(leaf.cert)));
        // Trusting only an unrelated root makes the cleaner refuse the chain.
        refused(new BasicChainCleaner(new BasicTrustRootIndex(other.cert)), asList(leaf.cert, inter.cert, root.cert), "Failed to find a trusted cert");
    }

    @Test
    public void cleanChainRefusesTooLongChain() throws Exception {
        List<Ca> cas = new ArrayList<>();
        cas.add(new Ca("c0", null));
        // c1 to c10 are each signed by the one before, and c0 signs itself.
        for (int i = 1; i <= 10; i++) cas.add(new Ca("c" + i, cas.get(i - 1)));
        List<X509Certificate> chain = new ArrayList<>();
        // Eleven correctly linked certificates, leaf first from c10 down to the trusted c0, are
        // more than the cleaner accepts.
        for (int i = 10; i >= 0; i--) chain.add(cas.get(i).cert);
        refused(new BasicChainCleaner(new BasicTrustRootIndex(cas.get(0).cert)), chain, "Certificate chain too long");
    }

    @Test
    public void verifiesHostnames() throws Exception {
        X509Certificate c = new Ca("site", null,
                new GeneralName(GeneralName.iPAddress, "10.1.2.3"),
                new GeneralName(GeneralName.dNSName, "10.9.9.9"),
                new GeneralName(GeneralName.dNSName, "Example.COM."),
                new GeneralName(GeneralName.dNSName, "*.wild.org")).cert;
        assertTrue(CertificateHostnameVerifier.verifyHostname("10.1.2.3", c));
        assertFalse(CertificateHostnameVerifier.verifyHostname("10.9.9.9", c));
        // DNS matching ignores case and a trailing dot on either side.
        assertTrue(CertificateHostnameVerifier.verifyHostname("example.com", c));
        assertTrue(CertificateHostnameVerifier.verifyHostname("EXAMPLE.com.", c));
        // A name without a wildcard does not cover its subdomains.
        assertFalse(CertificateHostnameVerifier.verifyHostname("a.example.com", c));
        // The wildcard stands for exactly one label: a.wild.org matches, while a.b.wild.org and
        // bare wild.org do not.
        assertTrue(CertificateHostnameVerifier.verifyHostname("a.wild.org", c));
        assertFalse(CertificateHostnameVerifier.verifyHostname("a.b.wild.org", c));
        assertFalse(CertificateHostnameVerifier.verifyHostname("wild.org", c));
    }
}
