/*
 * Thin wrapper over android.util.Log that puts a bracketed prefix in front of every message and
 * filters output against one process-wide threshold. Instances come from getLog or getLogp and can
 * take a prefix through the chainable prefix method. Each v, d, i, w or e call checks the static
 * level before building any string, so suppressed messages cost no formatting work. Format strings
 * are expanded with java.util.Formatter only when arguments are supplied.
 */
package com.garvira.comm;

import android.text.TextUtils;
import android.util.Log;

import java.util.Formatter;
import java.util.Locale;
import java.util.regex.Pattern;

public class SPLog {
    /**
     * Shared by all instances; a call writes only when level is at or below that call's threshold.
     * The default 0 (LEVEL_ALL) lets everything through, and LEVEL_OFF suppresses every call.
     */
    public static int level;

    public static final int LEVEL_ALL = 0;
    public static final int LEVEL_VERBOSE = 1;
    public static final int LEVEL_DEBUG = 2;
    public static final int LEVEL_INFO = 3;
    public static final int LEVEL_WARN = 4;
    public static final int LEVEL_ERROR = 5;
    public static final int LEVEL_OFF = 100;

    protected static final String TAG = "secm";

    protected String _tag;
    protected String _prefix;

    public static SPLog getLogp(final String prefix) {
        return SPLog.getLog(TAG).prefix(prefix);
    }

    public static SPLog getLog(final String tag) {
        return new SPLog(tag);
    }

    protected SPLog(final String tag) {
        // A null or empty tag falls back to "secm".
        _tag = TextUtils.isEmpty(tag) ? TAG : tag;
        _prefix = "";
    }

    /**
     * Replaces any earlier prefix and returns this for chaining. The input is trimmed and wrapped
     * in brackets, then doubled brackets collapse, so "sp" and "[sp]" both end as "[sp] ":
     * "[[sp]]" loses "[[" to give "[sp]]", then "]]" to give "[sp]". A null or empty input clears
     * the prefix.
     */
    public SPLog prefix(final String prefix) {
        this._prefix = prefix;
        if (!TextUtils.isEmpty(_prefix)) {
            this._prefix = "[" + this._prefix.trim() + "]";
            this._prefix = this._prefix.replaceAll(Pattern.quote("[["), "[");
            this._prefix = this._prefix.replaceAll(Pattern.quote("]]"), "]");
            this._prefix = this._prefix.trim() + " ";
        } else {
            this._prefix = "";
        }
        return this;
    }

    private static String format(final String format, final Object... args) {
        if (format == null) {
            return "";
        }
        // Without arguments the text is returned untouched, so a stray "%" in a plain message is
        // not parsed and cannot throw.
        if (args == null || args.length == 0) {
            return format;
        }
        String msg = null;
        // Capacity estimate: the format length plus ten characters per argument.
        StringBuilder builder = new StringBuilder(format.length() + (args == null ? 0 : args.length * 10));
        // Locale.ENGLISH keeps number formatting independent of the device locale; a mismatch
        // between format and arguments makes Formatter throw IllegalFormatException out of the
        // logging call.
        Formatter formatter = new Formatter(builder, Locale.ENGLISH);
        msg = formatter.format(format, args).toString();
        formatter.close();
        return msg;
    }

    public void v(final String format, final Object... args) {
        if (level <= LEVEL_VERBOSE) {
            Log.v(_tag, _prefix + format(format, args));
        }
    }

    public void v(final Throwable tr) {
        if (level <= LEVEL_VERBOSE) {
            Log.v(_tag, _prefix, tr);
        }
    }

    public void v(final String msg, final Throwable tr) {
        if (level <= LEVEL_VERBOSE) {
            Log.v(_tag, _prefix + msg, tr);
        }
    }

    public void d(final String format, final Object... args) {
        if (level <= LEVEL_DEBUG) {
            Log.d(_tag, _prefix + format(format, args));
        }
    }

    public void d(final Throwable tr) {
        if (level <= LEVEL_DEBUG) {
            Log.d(_tag, _prefix, tr);
        }
    }

    public void d(final String msg, final Throwable tr) {
        if (level <= LEVEL_DEBUG) {
            Log.d(_tag, _prefix + msg, tr);
        }
    }

    public void i(final String format, final Object... args) {
        if (level <= LEVEL_INFO) {
            Log.i(_tag, _prefix + format(format, args));
        }
    }

    public void i(final Throwable tr) {
        if (level <= LEVEL_INFO) {
            Log.i(_tag, _prefix, tr);
        }
    }

    public void i(final String msg, final Throwable tr) {
        if (level <= LEVEL_INFO) {
            Log.i(_tag, _prefix + msg, tr);
        }
    }

    public void w(final String format, final Object... args) {
        if (level <= LEVEL_ERROR) {
            Log.e(_tag, _prefix + format(format, args));
        }
    }

    public void w(final Throwable tr) {
        if (level <= LEVEL_ERROR) {
            Log.e(_tag, _prefix, tr);
        }
    }

    public void w(final String msg, final Throwable tr) {
        if (level <= LEVEL_WARN) {
            Log.e(_tag, _prefix + msg, tr);
        }
    }

    public void e(final String format, final Object... args) {
        if (level <= LEVEL_ERROR) {
            Log.e(_tag, _prefix + format(format, args));
        }
    }

    public void e(final Throwable tr) {
        if (level <= LEVEL_ERROR) {
            Log.e(_tag, _prefix, tr);
        }
    }

    public void e(final String msg, final Throwable tr) {
        if (level <= LEVEL_ERROR) {
            Log.e(_tag, _prefix + msg, tr);
        }
    }
}
