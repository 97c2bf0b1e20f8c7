package com.zenritro.hezz2;

/** 
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest { 
    public static final class permission {
        /**
         * The permission string must match the one declared for the push service in the app
         * manifest.
         */
        public static final String hezz2="getui.permission.GetuiService.com.zjsl.hezz2";
    }
}
