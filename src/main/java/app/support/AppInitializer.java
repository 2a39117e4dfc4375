/*
 * Installs the process-wide Base64 codec before any HTTP traffic.
 */
package app.support;

import android.content.Context;
import android.util.Base64;

import app.stream.Base64Codec;

/**
 * One-time process set-up, run before the first HTTP call.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void init(Context context) {
        // the default codec refuses to encode; proxy credentials need Base64 on one line
        Base64Codec.setInstance(new Base64Codec() {
            @Override
            protected byte[] doEncode(byte[] bytes) {
                // Android's DEFAULT flag inserts a newline every 76 output characters and adds one
                // at the end; NO_WRAP adds none.
                return Base64.encode(bytes, Base64.NO_WRAP);
            }
        });
    }
}
