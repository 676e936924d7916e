/*
 * Holds the name of one custom permission as a compile-time string constant that code can
 * reference.
 */
package com.branerel.pty.ltd;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String REMOTE_API = "de.blinkt.openvpn.REMOTE_API";
    }
}
