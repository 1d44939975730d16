/*
 * Logging helpers gated by the static DEBUG flag: each log call returns at once when the flag is
 * off, and otherwise derives the caller's file, method and line from a stack trace and formats the
 * message with them.
 */
package unnamed;

public class DebugLog {

    public static boolean DEBUG = false;

    public static class CallerInfo {
        public String fileName;
        public String methodName;
        public int lineNumber;
    }

    // Output is disabled; the calls only build the message and caller info.
    public static void logInfo(String message, Object... args) {
        if (!DEBUG) {
            return;
        }

        // A fresh Throwable's trace has this method at index 0, so the index 1 read by
        // buildCallerInfo is the method that called it.
        final CallerInfo caller = buildCallerInfo(new Throwable().getStackTrace());
        final String msg = formatMessage(caller, message, args);
        final String tag = caller.fileName;
    }

    public static void logVerbose(String message, Object... args) {
        if (!DEBUG) {
            return;
        }

        final CallerInfo caller = buildCallerInfo(new Throwable().getStackTrace());
        final String msg = formatMessage(caller, message, args);
        final String tag = caller.fileName;
    }

    public static void logDebug(String message, Object... args) {
        if (!DEBUG) {
            return;
        }

        final CallerInfo caller = buildCallerInfo(new Throwable().getStackTrace());
        final String msg = formatMessage(caller, message, args);
        final String tag = caller.fileName;
    }

    public static void logException(Throwable throwable) {
        if (!DEBUG) {
            return;
        }

        // Uses the throwable's own trace, so the caller info comes from its second frame, not from
        // the code that called logException.
        final CallerInfo caller = buildCallerInfo(throwable.getStackTrace());
        final String tag = caller.fileName;
    }

    public static String format(String format, Object... args) {
        // With no arguments the text is returned as is, so a lone percent sign in it never reaches
        // String.format.
        if (args.length == 0) {
            return format;
        }

        return String.format(format, args);
    }

    public static CallerInfo buildCallerInfo(StackTraceElement[] elements) {
        CallerInfo callerInfo = new DebugLog.CallerInfo();
        // A trace with one frame or none leaves every field null or zero. A file name such as
        // Foo.java is trimmed to Foo.
        if(elements.length > 1){
            callerInfo.fileName = elements[1].getFileName();
            if (callerInfo.fileName.endsWith(".java")) {
                callerInfo.fileName = callerInfo.fileName.substring(0, callerInfo.fileName.length() - 5);
            }
            callerInfo.methodName = elements[1].getMethodName();
            callerInfo.lineNumber = elements[1].getLineNumber();
        }
        return callerInfo;
    }

    public static String formatMessage(CallerInfo caller, String message, Object... args) {
        return "[" + caller.methodName + "():" + caller.lineNumber + "]" + format(message, args);
    }
}
