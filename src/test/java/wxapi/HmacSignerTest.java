/*
 * Checks HmacSigner.updateMac. After 40 bytes go into the signer's buffer, updateMac(8) must leave
 * that buffer empty and must have fed only the first 32 bytes to the signer's HMAC-SHA1 mac. The
 * result is compared with a fresh Mac built on the same key.
 */
package wxapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class HmacSignerTest {
    @Test
    public void updateMacFeedsAllButTheHeldBackTail() throws Exception {
        byte[] key = "k".getBytes(), data = new byte[40];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        HmacSigner signer = new HmacSigner();
        signer.setKey(key);
        ByteArrayOutputStream buffer = (ByteArrayOutputStream) signer.buffer;
        buffer.write(data);
        signer.updateMac(8);
        assertEquals(0, buffer.size());
        Mac expected = Mac.getInstance("HmacSHA1");
        expected.init(new SecretKeySpec(key, "HmacSHA1"));
        // 40 bytes minus the last 8 leaves 32, bytes 0 to 31.
        expected.update(data, 0, 32);
        assertArrayEquals(expected.doFinal(), ((Mac) signer.mac).doFinal());
    }
}
