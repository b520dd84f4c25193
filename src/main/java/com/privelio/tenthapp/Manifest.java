/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.privelio.tenthapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.privelio.tenthapp.permission.C2D_MESSAGE";
    }
}
