/*
 * Computes HMAC-SHA1 through a JCA Mac. Bytes are collected in a growable buffer with a 4096-byte
 * initial capacity, and setKey must run before updateMac, because Mac.update fails on an
 * uninitialised Mac.
 */
package wxapi;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HmacSigner {

    public Object mac;
    public int macLength;
    public Object buffer;

    public HmacSigner() {
        this.buffer = new ByteArrayOutputStream(4096);
        try {
            Object mac = Mac.getInstance("HmacSHA1");
            this.mac = mac;
            this.macLength = ((Mac) mac).getMacLength();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    //将缓冲区中除末尾 len 字节外的数据按 16 字节分块写入 MAC, 然后清空缓冲区
    public void updateMac(int len) {
        ByteArrayOutputStream buffer = (ByteArrayOutputStream) this.buffer;
        byte[] bytes = buffer.toByteArray();
        int pos = 0;
        // len now counts the bytes to feed: a 40-byte buffer with len 8 gives 32, sent as two
        // 16-byte updates.
        len = bytes.length - len;
        while (pos < len) {
            int remaining = len - pos;
            int num = remaining > 16 ? 16 : remaining;
            ((Mac) mac).update(bytes, pos, num);
            pos += num;
        }
        // Resetting drops the held-back trailing bytes as well, so they never reach the MAC.
        buffer.reset();
    }

    public void setKey(byte[] key) {
        try {
            ((Mac) mac).init(new SecretKeySpec(key, "HmacSHA1"));
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Leaves mac and buffer null and macLength zero, so the other methods cannot be used on an
     * instance built this way.
     */
    public HmacSigner(int ignored) {
    }
}
