/*
 * Base for the byte ciphers; subclasses supply range encryption, range decryption and block size.
 * create picks a subclass by mode, and the static helpers hash bytes and combine arrays.
 */
package com.obvelio.fundo.crypto;

public abstract class BaseCipher {
    protected byte[] key;

    BaseCipher(byte[] key) {
        this.key = key;
    }

    public abstract int getBlockSize();

    /**
     * Same polynomial as hash, but over key[offset, offset+length); bytes are signed, so 0xFF adds
     * -1, and overflow wraps.
     */
    static int hashRange(byte[] key, int offset, int length) {
        int hash = 0;

        for(int i = 0; i < length; ++i) {
            hash = 31 * hash + key[i + offset];
        }

        return hash;
    }

    public byte[] decrypt(byte[] src) throws Exception {
        return this.decryptRange(src, 0, src.length);
    }

    byte[] getKey() {
        return this.key;
    }

    static int hashPrefix(byte[] key, int length) {
        int hash = 0;

        for(int i = 0; i < length; ++i) {
            hash = 31 * hash + key[i];
        }

        return hash;
    }

    abstract byte[] decryptRange(byte[] src, int offset, int length) throws Exception;

    abstract byte[] encryptRange(byte[] src, int offset, int length) throws Exception;

    /**
     * Computes 31*h + b over every byte, starting from 0, e.g. {1, 2} gives 31*1+2 = 33; an empty
     * array gives 0.
     */
    static int hash(byte[] key) {
        int hash = 0;

        for (byte value : key) {
            hash = 31 * hash + value;
        }

        return hash;
    }

    public byte[] encrypt(byte[] src) throws Exception {
        return this.encryptRange(src, 0, src.length);
    }

    /**
     * The result is as long as the longer input: the shared prefix is XORed and the rest is
     * copied, e.g. lengths 3 and 5 give 3 XORed bytes then 2 copied from the longer.
     */
    public static byte[] xor(byte[] a, byte[] b) {
        int lenMin = Math.min(a.length, b.length);
        int lenMax = Math.max(a.length, b.length);
        byte[] c = new byte[lenMax];

        for(int i = 0; i < lenMin; ++i) {
            c[i] = (byte)(a[i] ^ b[i]);
        }

        if (lenMax > lenMin) {
            System.arraycopy(a.length == lenMax ? a : b, lenMin, c, lenMin, lenMax - lenMin);
        }

        return c;
    }

    /**
     * Mode 1 selects XorCipher, 2 selects AesCipher, any other value falls back to PlainCipher.
     */
    public static BaseCipher create(int mode, byte[] key) throws Exception {
        switch(mode) {
            case 1:
                return new XorCipher(key);
            case 2:
                return new AesCipher(key);
            default:
                return new PlainCipher(key);
        }
    }
}
