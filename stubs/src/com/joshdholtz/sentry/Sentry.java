/*
 * Stand-in for the Sentry crash reporting client (a crash reporting service that can't be had
 * here): the events it is given are written to the log.
 */
package com.joshdholtz.sentry;

import android.util.Log;

import org.json.JSONObject;

public class Sentry {

    private static final String TAG = "Sentry";

    public enum SentryEventLevel { FATAL, ERROR, WARNING, INFO, DEBUG }

    public static class SentryEventBuilder {
        private final Throwable mThrowable;
        private final SentryEventLevel mLevel;
        private JSONObject mExtra;

        public SentryEventBuilder(Throwable throwable, SentryEventLevel level) {
            mThrowable = throwable;
            mLevel = level;
        }

        public SentryEventBuilder setExtra(JSONObject extra) {
            mExtra = extra;
            return this;
        }
    }

    public static void captureEvent(SentryEventBuilder builder) {
        // Sentry keeps each level as it is; here only ERROR logs at error level, and FATAL logs as
        // a warning.
        Log.println(builder.mLevel == SentryEventLevel.ERROR ? Log.ERROR : Log.WARN, TAG,
                builder.mLevel + " " + builder.mExtra + "\n" + Log.getStackTraceString(builder.mThrowable));
    }

    public static void captureException(Throwable throwable, SentryEventLevel level) {
        captureEvent(new SentryEventBuilder(throwable, level));
    }
}
