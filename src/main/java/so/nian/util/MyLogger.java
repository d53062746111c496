/*
 * Writes Android log lines under the fixed tag "nian", and prefixes most messages with a caller
 * description taken from the current stack trace. That description holds a name prefix, the thread
 * name, the source file, the line number and the method. Callers get a logger through yLog, which
 * lazily creates one instance named with the HT prefix. The i, d, v, w and e(Object) methods check
 * logFlag and logLevel before building the prefix, so a filtered call skips the stack walk.
 */
package so.nian.util;

import android.util.Log;

import java.util.Hashtable;

/**
 * 日志封装类，自动获取类名，通过类名找类成员log,方便用户直接调用
 */
public class MyLogger {
    public static final String tag = "nian";
    private static Hashtable<String, MyLogger> sLoggerTable = new Hashtable<String, MyLogger>();

    /**
     * logLevel 2 equals Log.VERBOSE, the lowest Android level, so while logFlag is true every
     * level method below logs.
     */
    private static final boolean logFlag = true;
    private static final int logLevel = 2;
    private String mClassName;// 调用日志的类
    private static final String HT = "@n@ ";

    private MyLogger(String name) {
        mClassName = name;
    }

    private static MyLogger getLogger(String className) {
        MyLogger classLogger = sLoggerTable.get(className);
        if (classLogger == null) {
            classLogger = new MyLogger(className);
            sLoggerTable.put(className, classLogger);
        }
        return classLogger;
    }

    private static MyLogger ylog;

    /**
     * Created on the first call and then returned on every later call, so all callers share one
     * instance whose mClassName is HT.
     */
    public static MyLogger yLog() {
        if (ylog == null) {
            ylog = new MyLogger(HT);
        }
        return ylog;
    }

    /**
     * 获取函数名称
     */
    private String getFunctionName() {
        // Skips native frames, Thread frames and every MyLogger frame. The first frame left is
        // taken as the code that called the logging method.
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        if (sts != null) {
            for (StackTraceElement st : sts) {
                if (st.isNativeMethod()) {
                    continue;
                }
                if (st.getClassName().equals(Thread.class.getName())) {
                    continue;
                }
                if (st.getClassName().equals(this.getClass().getName())) {
                    continue;
                }
                return mClassName + "[ " + Thread.currentThread().getName()
                        + ": " + st.getFileName() + ":" + st.getLineNumber()
                        + " " + st.getMethodName() + " ]";
            }
        }
        // Null when no frame qualifies; the callers then log the bare message.
        return null;
    }

    /**
     * The Log Level:i
     * 
     * @param str
     *            The Log Content
     */
    public void i(Object str) {
        if (!logFlag)
            return;
        // Comparing against Android's numeric levels lets one constant filter all methods: raising
        // logLevel drops every level below it.
        if (logLevel <= Log.INFO) {
            String name = getFunctionName();
            if (name != null) {
                Log.i(tag, name + " - " + str);
            } else {
                // str.toString() throws if str is null, while the prefixed path prints "null"
                // through string concatenation.
                Log.i(tag, str.toString());
            }
        }
    }

    /**
     * The Log Level:d
     * 
     * @param str
     *            The Log Content
     */
    public void d(Object str) {
        if (!logFlag)
            return;
        if (logLevel <= Log.DEBUG) {
            String name = getFunctionName();
            if (name != null) {
                Log.d(tag, name + " - " + str);
            } else {
                Log.d(tag, str.toString());
            }
        }
    }

    /**
     * The Log Level:V
     * 
     * @param str
     *            The Log Content
     */
    public void v(Object str) {
        if (!logFlag)
            return;
        if (logLevel <= Log.VERBOSE) {
            String name = getFunctionName();
            if (name != null) {
                Log.v(tag, name + " - " + str);
            } else {
                Log.v(tag, str.toString());
            }
        }
    }

    /**
     * The Log Level:w
     * 
     * @param str
     *            The Log Content
     */
    public void w(Object str) {
        if (!logFlag)
            return;
        if (logLevel <= Log.WARN) {
            String name = getFunctionName();
            if (name != null) {
                Log.w(tag, name + " - " + str);
            } else {
                Log.w(tag, str.toString());
            }
        }
    }

    /**
     * The Log Level:e
     * 
     * @param str
     *            The Log Content
     */
    public void e(Object str) {
        if (!logFlag)
            return;
        if (logLevel <= Log.ERROR) {
            String name = getFunctionName();
            if (name != null) {
                Log.e(tag, name + " - " + str);
            } else {
                Log.e(tag, str.toString());
            }
        }
    }

    public void e(Exception ex) {
        if (!logFlag)
            return;
        if (logLevel <= Log.ERROR) {
            // Logs the fixed text "error" with the exception's stack trace, without the caller
            // prefix.
            Log.e(tag, "error", ex);
        }
    }

    public void e(String log, Throwable tr) {
        if (!logFlag)
            return;
        String line = getFunctionName();
        // Unlike the other methods this one ignores logLevel; line already begins with mClassName,
        // and a null line is concatenated as "null".
        Log.e(tag, "{Thread:" + Thread.currentThread().getName() + "}"
                + "[" + mClassName + line + ":] " + log + "\n", tr);
    }
}
