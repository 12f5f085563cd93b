/*
 * Holds permission name strings as compile-time constants in a nested permission class, so other
 * code can refer to them by field name.
 */
package com.selvimex.bluestar;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.bluestarindia.StarServ.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE="com.bluestarindia.StarServ.permission.RECEIVE_ADM_MESSAGE";
        public static final String UA_DATA="com.bluestarindia.StarServ.permission.UA_DATA";
    }
}
