/*
 * Checks that HttpRequest.DnsResolver still resolves localhost to a loopback address when its
 * configured resolvers give no answer, and that it rejects a null host with UnknownHostException.
 */
package com.lt.plugin;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DnsResolverTest {
    @Test
    public void unansweredChainFallsBackToTheSystemResolver() throws Exception {
        // the resolvers point at this machine (pom's surefire argLine), where no DNS server answers
        List<InetAddress> addresses = new HttpRequest.DnsResolver().lookup("localhost");
        assertTrue(addresses.get(0).isLoopbackAddress());
        try {
            new HttpRequest.DnsResolver().lookup(null);
            fail();
        } catch (UnknownHostException expected) {
        }
    }
}
