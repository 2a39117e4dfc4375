/*
 * Static base64 entry point that delegates to a replaceable instance. The default instance fails
 * on every call, so a subclass overriding doEncode must be installed through setInstance before
 * encode is used.
 */
package app.stream;

import app.core.util.Errors;

public class Base64Codec {

    private static Base64Codec instance = new Base64Codec();

    protected Base64Codec() {
    }

    public static byte[] encode(byte[] bytes) {
        return instance.doEncode(bytes);
    }

    protected byte[] doEncode(byte[] bytes) {
        Errors.fail("Does not support base64 encoding");
        throw null;
    }

    public static void setInstance(Base64Codec base64) {
        instance = base64;
    }
}
