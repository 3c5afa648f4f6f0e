/*
 * Wraps any logger object and forwards info, debug and warn calls to it through reflection, so no
 * logging library is needed at compile time. Each level first tries a fluent atX().log(msg) chain,
 * then up to three direct method names taking a String. If none can be invoked, it prints to
 * standard error; a null logger prints to standard output instead. Reflection errors are caught at
 * every step.
 */
package de.lordevia.permissions.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;

/**
 * Lightweight logger adapter to avoid compile-time dependencies on logging libs.
 */
public final class LogAdapter {

    /**
     * May be null; every call then goes straight to fallback on standard output.
     */
    private final Object logger;

    private LogAdapter(Object logger) {
        this.logger = logger;
    }

    public static LogAdapter of(Object logger) {
        return new LogAdapter(logger);
    }

    public void info(String msg) {
        logVia("atInfo", "info", "log", "log", msg, null);
    }

    public void debug(String msg) {
        // Debug maps to the fine level: atFine, then debug(String), fine(String) and log(String).
        logVia("atFine", "debug", "fine", "log", msg, null);
    }

    public void warn(String msg) {
        logVia("atWarning", "warn", "warning", "log", msg, null);
    }

    public void warn(String msg, Throwable t) {
        logVia("atWarning", "warn", "warning", "log", msg, t);
    }

    /**
     * The first style that invokes successfully ends the call, so later styles are only tried
     * after earlier ones fail.
     */
    private void logVia(String fluentMethod, String directMethod1, String directMethod2, String directMethod3, String msg, Throwable t) {
        if (logger == null) {
            fallback(msg, t, false);
            return;
        }

        // --- fluent style: atInfo().log(msg) / atFine() / atWarning() ---
        if (tryFluent(fluentMethod, msg, t)) return;

        // --- direct style: info(String) / warn(String) / fine(String) ---
        if (tryDirect(directMethod1, msg, t)) return;
        if (tryDirect(directMethod2, msg, t)) return;
        if (tryDirect(directMethod3, msg, t)) return;

        // last resort
        fallback(msg, t, true);
    }

    private boolean tryFluent(String fluentMethod, String msg, Throwable t) {
        try {
            Method m = logger.getClass().getMethod(fluentMethod);
            Object api = m.invoke(logger);
            // A null fluent object counts as a failure, so the direct styles still get a chance.
            if (api == null) return false;

            try {
                Method doLog = api.getClass().getMethod("log", String.class);
                doLog.invoke(api, msg);

                // If throwable provided, log again via withCause(...) if present
                if (t != null) {
                    // With a cause, the message is written a second time through the withCause
                    // chain, so it can appear twice in the log.
                    try {
                        Method withCause = api.getClass().getMethod("withCause", Throwable.class);
                        Object apiWithCause = withCause.invoke(api, t);
                        Method logMsg = apiWithCause.getClass().getMethod("log", String.class);
                        logMsg.invoke(apiWithCause, msg);
                    } catch (Exception ignored) {
                        // message was already logged without cause
                    }
                }
                return true;

            } catch (NoSuchMethodException nsme) {
                // Some implementations may support log(String, Object...) etc.
                try {
                    // Falls back to a varargs log(String, Object...) call with an empty argument
                    // array.
                    Method doLog = api.getClass().getMethod("log", String.class, Object[].class);
                    doLog.invoke(api, msg, new Object[0]);
                    return true;
                } catch (Exception ignored) {
                    // fall through
                }
            }
            return false;

        } catch (Exception ignored) {
            // Any reflection failure, including an exception thrown inside the logger and wrapped
            // by invoke, sends control on to the next style.
            return false;
        }
    }

    private boolean tryDirect(String method, String msg, Throwable t) {
        try {
            // Prefer (String, Throwable) if t != null
            if (t != null) {
                try {
                    // A (String, Throwable) overload is preferred so that the logger itself
                    // records the cause.
                    Method m2 = logger.getClass().getMethod(method, String.class, Throwable.class);
                    m2.invoke(logger, msg, t);
                    return true;
                } catch (NoSuchMethodException ignored) {
                    // fall through
                }
            }
            Method m = logger.getClass().getMethod(method, String.class);
            m.invoke(logger, msg);
            // Without that overload, the cause goes to standard output as its toString followed by
            // its stack trace, separately from the logger's output.
            if (t != null) {
                // best-effort: print stacktrace to available sink
                fallback(String.valueOf(t), t, false);
            }
            return true;

        } catch (Exception ignored) {
            return false;
        }
    }

    private void fallback(String msg, Throwable t, boolean err) {
        String out = (msg == null ? "" : msg);
        if (t != null) {
            StringWriter sw = new StringWriter();
            // Renders the stack trace into a string and appends it after a newline, so the message
            // and the trace print as one block.
            t.printStackTrace(new PrintWriter(sw));
            out = out + "\n" + sw;
        }
        if (err) System.err.println(out);
        else System.out.println(out);
    }
}
