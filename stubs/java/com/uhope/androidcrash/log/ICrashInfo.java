/*
 * Stand-in for androidcrash (com.uhope.androidcrash), which no registry serves: own code written
 * from the app's callers, with only the member they use.
 */
package com.uhope.androidcrash.log;

import java.util.HashMap;

/** Extra name/value pairs that the app adds to a crash report. */
public interface ICrashInfo {

    HashMap<String, String> otherCarchInfo();
}
