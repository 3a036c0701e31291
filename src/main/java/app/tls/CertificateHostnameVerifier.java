/*
 * Checks that the leaf certificate of a TLS session matches the requested host, using only its
 * subject alternative names. A host matching the IP pattern must equal an iPAddress entry (type
 * 7), ignoring case. Any other host is lowercased and compared with each dNSName entry (type 2),
 * and an entry may start with a wildcard that covers a single label. Both names get a trailing
 * dot, so absolute and relative forms compare alike. If the alternative names can't be parsed,
 * there are no entries and the host fails.
 */
package app.tls;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/**
 * Hostname Verifier for SSL with the ability to read alternative
 * name info from certificate.
 */
public final class CertificateHostnameVerifier implements HostnameVerifier {

    /**
     * The singleton instance.
     */
    public static final CertificateHostnameVerifier INSTANCE = new CertificateHostnameVerifier();

    public static ArrayList getAllSubjectAltNames(X509Certificate certificate) {
        List ipAltNames = getSubjectAltNamesOfType(certificate, 7);
        List dnsAltNames = getSubjectAltNamesOfType(certificate, 2);
        // IP entries come first, then DNS entries, each in certificate order.
        ArrayList result = new ArrayList(ipAltNames.size() + dnsAltNames.size());
        result.addAll(ipAltNames);
        result.addAll(dnsAltNames);
        return result;
    }

    /**
     * Gets all the subjectAltNames of a specified type.
     */
    @SuppressWarnings("unchecked")
    public static List<String> getSubjectAltNamesOfType(X509Certificate x509Certificate, int type) {
        List<String> result = new ArrayList<>();
        try {
            Collection c = x509Certificate.getSubjectAlternativeNames();
            if (c == null) {
                return Collections.emptyList();
            }
            for (Object o : c) {
                List entry = (List) o;
                // Each entry is a list holding a type and a value; null or short entries are
                // skipped.
                if (entry == null || entry.size() < 2) {
                    continue;
                }
                Integer alternativeNameType = (Integer) entry.get(0);
                if (alternativeNameType == null || alternativeNameType.intValue() != type) {
                    continue;
                }
                String alternativeName = (String) entry.get(1);
                if (alternativeName != null) {
                    result.add(alternativeName);
                }
            }
            return result;
        } catch (CertificateParsingException e) {
            return Collections.emptyList();
        }
    }

    public static boolean verifyHostname(String hostname, X509Certificate x509Certificate) {
        boolean isIpAddress = RegexPatterns.IP_ADDRESS.matcher(hostname).matches();
        if (isIpAddress) { //IpV6/IpV4
            List<String> subjectAltNames = getSubjectAltNamesOfType(x509Certificate, 7);
            final int entryCount = subjectAltNames.size();
            for (int i = 0; i < entryCount; i++) {
                if (hostname.equalsIgnoreCase(subjectAltNames.get(i))) {
                    return true;
                }
            }
            return false;
        } else {
            hostname = hostname.toLowerCase(Locale.US);
            Iterator<String> iterator = getSubjectAltNamesOfType(x509Certificate, 2).iterator();
            while (iterator.hasNext()) {
                String entry = iterator.next();
                // Empty names, names with a leading dot and names ending in two dots never match.
                if (hostname != null && hostname.length() != 0 && !hostname.startsWith(".") && !hostname.endsWith("..")) {
                    if (entry != null && entry.length() != 0 && !entry.startsWith(".") && !entry.endsWith("..")) {
                        if (!hostname.endsWith(".")) {
                            hostname = hostname + '.';
                        }
                        if (!entry.endsWith(".")) {
                            entry += '.';
                        }
                        entry = entry.toLowerCase(Locale.US);
                        if (!entry.contains("*")) {
                            if (hostname.equals(entry)) {
                                return true;
                            }
                        } else if (entry.startsWith("*.") && entry.indexOf('*', 1) == -1 && hostname.length() >= entry.length() && !"*.".equals(entry)) {
                            entry = entry.substring(1);
                            if (hostname.endsWith(entry)) {
                                // The wildcard may only cover a single label
                                int remaining = hostname.length() - entry.length() - 1;
                                if (remaining <= 0 || hostname.lastIndexOf('.', remaining) == -1) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }
    }

    @Override
    public final boolean verify(String hostname, SSLSession sslSession) {
        try {
            // Only the first peer certificate, the leaf, is checked; a session without verified
            // peers throws SSLPeerUnverifiedException, an SSLException, which yields false.
            final X509Certificate x509Certificate = (X509Certificate) sslSession.getPeerCertificates()[0];
            return verifyHostname(hostname, x509Certificate);
        } catch (SSLException e) {
            return false;
        }
    }
}
