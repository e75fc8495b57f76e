/*
 * Exposes one custom permission name as a string constant, nested under permission.
 */
package com.lorreza.flashlight;

@SuppressWarnings("all")
public final class Manifest {
    public static final class permission {
        public static final String TT_PANGOLIN="com.lorreza.flashlight.openadsdk.permission.TT_PANGOLIN";
    }
}
