/*
 * Block cipher built on javax.crypto. The constructor builds one key spec and prepares one cipher
 * for encryption and one for decryption. Both range methods go through doCipher, which zero-pads
 * input up to whole blocks.
 */
package com.obvelio.fundo.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class AesCipher extends BaseCipher{
    /**
     * Holds the transformation name as bytes, and its first three bytes also give the key
     * algorithm name.
     */
    private static final byte[] nameBytes = new byte[]{ 0x41, 0x45, 0x53, 0x2F, 0x45, 0x43, 0x42, 0x2F, 0x4E, 0x6F, 0x50, 0x61, 0x64, 0x64, 0x69, 0x6E, 0x67 };

    private Cipher encryptCipher;
    private Cipher decryptCipher;

    AesCipher(byte[] key) throws Exception {
        super(key);
        SecretKeySpec spec = new SecretKeySpec(this.key, new String(nameBytes, 0, 3));
        this.encryptCipher = Cipher.getInstance(new String(nameBytes));
        // Modes 1 and 2 are Cipher.ENCRYPT_MODE and Cipher.DECRYPT_MODE.
        this.encryptCipher.init(1, spec);
        this.decryptCipher = Cipher.getInstance(new String(nameBytes));
        this.decryptCipher.init(2, spec);
    }

    byte[] decryptRange(byte[] src, int offset, int length) throws Exception {
        return this.doCipher(this.decryptCipher, src, offset, length);
    }

    byte[] encryptRange(byte[] src, int offset, int length) throws Exception {
        return this.doCipher(this.encryptCipher, src, offset, length);
    }

    public int getBlockSize() {
        return this.encryptCipher.getBlockSize();
    }

    private byte[] doCipher(Cipher c, byte[] src, int offset, int length) throws Exception {
        int blockSize = c.getBlockSize();
        if (length % blockSize == 0) {
            return c.doFinal(src, offset, length);
        } else {
            // Rounds the length up to a block multiple, e.g. 20 bytes with 16-byte blocks become
            // 32 with 12 trailing zeros, so the output is longer than the input.
            int lengthPad = (length + blockSize - 1) / blockSize * blockSize;
            byte[] srcPad = new byte[lengthPad];
            System.arraycopy(src, offset, srcPad, 0, length);
            return c.doFinal(srcPad);
        }
    }
}
