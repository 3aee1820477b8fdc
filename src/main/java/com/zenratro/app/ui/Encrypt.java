package com.zenratro.app.ui;

import org.apache.commons.codec.digest.DigestUtils;

import java.nio.charset.StandardCharsets;

/**
 * The password in the form a camera that asks for an encrypted one takes: its MD5 digest.
 */
public class Encrypt {
    public static byte[] getEncryPwdByte(String password) {
        return DigestUtils.md5(password.getBytes(StandardCharsets.UTF_8));
    }
}
