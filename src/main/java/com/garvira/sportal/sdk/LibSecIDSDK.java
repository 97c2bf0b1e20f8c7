/*
 * Declares an empty public class with no fields or methods.
 */
package com.garvira.sportal.sdk;

public class LibSecIDSDK {
}
