/*
 * XORs every byte with one key byte, the low 8 bits of BaseCipher.hash, so encrypting and
 * decrypting match; e.g. hash 33 gives 0x21, turning 0x41 into 0x60.
 */
package com.obvelio.fundo.crypto;

class XorCipher extends PlainCipher {
    private byte xorKey;

    XorCipher(byte[] key) {
        super(key);
        this.xorKey = (byte)BaseCipher.hash(this.key);
    }

    protected byte[] transform(byte[] src, int offset, int length) {
        byte[] dst = new byte[length];

        for(int i = 0; i < length; ++i) {
            dst[i] = (byte)(dst[i] ^ (byte)(this.xorKey ^ src[offset + i]));
        }

        return dst;
    }
}
