/*
 * Holds the C2D_MESSAGE permission name as a constant string.
 */
package com.drasanex.subtraction;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "com.drasanex.subtraction.permission.C2D_MESSAGE";
    }
}
