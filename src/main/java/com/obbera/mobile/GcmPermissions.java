/*
 * Holds the app's own C2D_MESSAGE permission name as a constant in a nested class.
 */
package com.obbera.mobile;

public final class GcmPermissions {

    public static final class C2dMessagePermission {

        public static final String permission = "com.obbera.mobile.permission.C2D_MESSAGE";
    }

}
