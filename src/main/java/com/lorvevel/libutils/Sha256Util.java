/*
 * Hashes a byte array with the platform's SHA-256 MessageDigest and returns the 32-byte digest, or
 * null after printing a stack trace if the algorithm is unavailable.
 */
package com.lorvevel.libutils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha256Util {

    public static byte[] sha256(byte[] data){
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("SHA-256");
            m.reset();
            m.update(data);
            byte[] digest = m.digest();

            return digest;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

}
