/*
 * Renders a Throwable's full stack trace into a String through a StringWriter buffer.
 */
package com.quadavio.webviewcore.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ThrowableExt {

    static public String stackTraceToString(Throwable e) {
        StringWriter errors = new StringWriter();
        PrintWriter printWriter = new PrintWriter(errors);
        e.printStackTrace(printWriter);
        printWriter.flush();
        return errors.toString();
    }
}
