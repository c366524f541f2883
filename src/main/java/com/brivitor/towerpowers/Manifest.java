/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package com.brivitor.towerpowers;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.brivitor.towerpowers.permission.C2D_MESSAGE";
    }
}
