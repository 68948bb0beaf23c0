/*
 * Checked exception that signals a Base64 decoding failure, either with a message or without one.
 */
package com.melvaro.minecraftpe.minecraftpeservers.util.iab;

public final class Base64DecoderException extends Exception {
    public Base64DecoderException() {
        super();
    }

    public Base64DecoderException(String s) {
        super(s);
    }

}
