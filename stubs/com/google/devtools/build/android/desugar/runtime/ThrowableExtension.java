/*
 * Stand-in for the desugar runtime's ThrowableExtension (com.google.devtools.build.android.desugar,
 * part of the Android build tools' Java 8 desugaring support).
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
