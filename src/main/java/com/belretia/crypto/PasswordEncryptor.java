package com.belretia.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes a user's identity into the password the gateway gives a user it binds (SHA-256, hex).
 */
public class PasswordEncryptor {

    public String encrypt(String email, String mobile) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((email + ":" + mobile).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
