/*
 * Writes Android log lines as "[module] message" under one fixed tag, and only while AppConfig's
 * logEnabled flag is set. The d and e overloads do the work, and debug, error and errorException
 * forward to them. Objects are turned into JSON through Gson, which is found by reflection, and
 * exceptions are written as their full printed stack trace.
 */
package com.dorridex.lib.log;

import android.util.Log;

import com.dorridex.lib.config.AppConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;

public class Logger {

  private static String TAG      = "HQGamelib";
  private static Logger instance = null;

  private Logger() {
  }

  public static Logger getInstance() {
    if (instance == null) {
      instance = new Logger();
    }
    return instance;
  }

  public static void d(String module, String msg) {
    // This only makes sure the singleton exists; the logging itself uses static state.
    getInstance();
    // A null message is logged as an empty string instead of the text "null" that string
    // concatenation would produce.
    if (msg == null) {
      msg = "";
    }
    if (AppConfig.getInstance().logEnabled) {
      Log.d(TAG, "[" + module + "] " + msg);
    }
  }

  public static void d(String module, String msg, Object obj) {
    getInstance();
    logJson(module, msg, obj);
  }

  public static void d(String module, Object obj) {
    getInstance();
    logJson(module, "", obj);
  }

  public static void e(String module, Exception e) {
    getInstance();
    if (AppConfig.getInstance().logEnabled) {
      Log.e(TAG, "[" + module + "] " + stackTraceOf(e));
    }
  }

  public static void e(String module, String msg) {
    getInstance();
    if (AppConfig.getInstance().logEnabled) {
      Log.e(TAG, "[" + module + "] " + msg);
    }
  }
  
  public static void debug(String module, String msg) {
    d(module, msg);
  }

  public static void error(String module, String msg) {
    e(module, msg);
  }

  public static void error(String module, Exception ex) {
    e(module, ex);
  }

  public static void errorException(String module, Exception ex) {
    e(module, ex);
  }

  /**
   * Gson is loaded by name, so the library is optional. If it is absent or toJson throws, "json
   * not  support" is appended after msg instead. The logEnabled check runs before any reflection,
   * so nothing is built while logging is off.
   */
  private static void logJson(String module, String msg, Object obj) {
    if (AppConfig.getInstance().logEnabled) {
      if (obj != null) {
        try {
          Class<?> gsonClass = Class.forName("com.google.gson.Gson");
          Object gsonObject = gsonClass.newInstance();
          Method method = gsonClass.getDeclaredMethod("toJson", Object.class);
          msg += (String) method.invoke(gsonObject, obj);
        } catch (Exception e2) {
          msg += "json not  support";
        }
      }
      Log.d(TAG, "[" + module + "] " + msg);
    }
  }

  private static String stackTraceOf(Exception e) {
    // This text is returned if printing the trace fails; otherwise the whole printed trace,
    // including any causes, becomes the message.
    String errorInfo = "bad getErrorInfoFromException";
    try {
      Writer writer = new StringWriter();
      PrintWriter printWriter = new PrintWriter(writer);
      e.printStackTrace(printWriter);
      errorInfo = writer.toString();
    } catch (Exception e2) {
    }
    return errorInfo;
  }
}
