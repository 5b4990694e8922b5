package com.vivo.security.utils;

/**
 * Holds only the padding selector enum and has no methods of its own.
 */
public class RSAUtils {

    /**
     * RSA Padding 类型
     */
    public enum RSA_PADDING {
        PKCS1,
        OAEP
    }

}
