/*
 * Enumerates three modes, New, Edit and Show, carrying no other data.
 */
package com.zenritro.hezz2.base;

public enum  ActivityMode {
    New,
    Edit,
    Show
}
