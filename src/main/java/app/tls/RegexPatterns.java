package app.tls;

import java.util.regex.Pattern;

public final class RegexPatterns {
    /**
     * Host text that is an IP address: an IPv6 form (hex digits with a colon) or an IPv4 form
     * (digits and dots). A DNS name never matches, as it has letters outside hex or no colon.
     */
    public static final Pattern IP_ADDRESS = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");
}
