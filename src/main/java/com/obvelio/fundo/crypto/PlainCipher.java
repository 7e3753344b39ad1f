/*
 * Passes data through unchanged: encryption and decryption both reduce to transform, and the block
 * size is 1.
 */
package com.obvelio.fundo.crypto;

class PlainCipher extends BaseCipher {
    PlainCipher(byte[] key) {
        super(key);
    }

    byte[] decryptRange(byte[] src, int offset, int length) throws Exception {
        return this.transform(src, offset, length);
    }

    byte[] encryptRange(byte[] src, int offset, int length) throws Exception {
        return this.transform(src, offset, length);
    }

    protected byte[] transform(byte[] src, int offset, int length) {
        // When the whole array is asked for, the same array comes back uncopied, so changing the
        // result also changes the caller's input.
        if (offset == 0 && length == src.length) {
            return src;
        } else {
            byte[] dst = new byte[length];
            System.arraycopy(src, offset, dst, 0, length);
            return dst;
        }
    }

    public int getBlockSize() {
        return 1;
    }
}
