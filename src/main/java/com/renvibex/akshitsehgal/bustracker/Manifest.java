/*
 * Holds the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.renvibex.akshitsehgal.bustracker;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.renvibex.akshitsehgal.bustracker.permission.C2D_MESSAGE";
    }
}
