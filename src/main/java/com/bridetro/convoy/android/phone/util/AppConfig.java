/*
 * Holds a compile-time debug flag that is set to true.
 */
package com.bridetro.convoy.android.phone.util;

public class AppConfig {
    public static final boolean DEBUG = true;
}
