/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package com.dranonex.huoyuntong;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.dranonex.huoyuntong.permission.JPUSH_MESSAGE";
    }
}
