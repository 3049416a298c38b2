/*
 * Holds the custom permission name string declared for this application package.
 */
package com.fenberen.xjiting;

public final class Manifest {
    public static final class permission {
        public static final String xjiting = "getui.permission.GetuiService.com.imusic.xjiting";
    }
}
