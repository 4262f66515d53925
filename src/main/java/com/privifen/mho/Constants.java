/*
 * Holds static application configuration flags; it cannot be instantiated.
 */
package com.privifen.mho;

public final class Constants {

    private Constants() {}

    /**
     * DEVELOPER_MODE is a compile-time constant, so code guarded by it is fixed at build time.
     */
    public static class Config {
        public static final boolean DEVELOPER_MODE = false;
    }
}
