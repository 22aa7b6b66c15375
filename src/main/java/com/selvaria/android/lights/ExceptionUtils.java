/*
 * Builds, without throwing, the exceptions the library raises: a plain runtime error, an
 * IllegalStateException naming an unexpected backlight mode, and IllegalArgumentExceptions for a
 * bad backlight mode or orientation.
 */
package com.selvaria.android.lights;

/**
 * Makes the exceptions of this library; each caller throws what it gets.
 */
class ExceptionUtils {

    static RuntimeException createStubException() {
        return new RuntimeException("Stub!");
    }

    static IllegalStateException createUnexpectedBacklightException(String backlightMode) {
        return new IllegalStateException("Unexpected backlight mode: " + backlightMode);
    }

    static IllegalArgumentException createIllegalBacklightArgumentException() {
        return new IllegalArgumentException("Illegal backlight mode");
    }

    static IllegalArgumentException createIllegalOrientationException() {
        return new IllegalArgumentException("Illegal orientation");
    }
}
