/*
 * Forwards PHP error notifications from Xdebug to the common error output, filtered by the
 * script's own error_reporting level when the engine can be asked for it. For each notification it
 * reads the connection's engine version. From 2.7.2 up it evaluates error_reporting() in the
 * debuggee and prints the message only if the error type's bit is set in the result. Older or
 * unknown versions, and failed evaluations, print the notification unfiltered. With no connection
 * the notification is dropped.
 */
package com.jetbrains.php.debug.xdebug.handlers;

import com.intellij.openapi.util.Version;
import com.intellij.util.text.VersionComparatorUtil;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.impl.ui.tree.nodes.XEvaluationCallbackBase;
import com.jetbrains.php.debug.common.PhpDebugProcess;
import com.jetbrains.php.debug.common.PhpNavigatableValue;
import com.jetbrains.php.debug.connection.InputHandler;
import com.jetbrains.php.debug.xdebug.connection.XdebugConnection;
import com.jetbrains.php.debug.xdebug.dbgp.messages.PhpErrorNotification;
import com.jetbrains.php.debug.xdebug.debugger.XdebugPhpEvaluator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbgpErrorNotificationHandler extends InputHandler<PhpErrorNotification> {
  private static final Integer UNKNOWN_ERROR_CODES = -1;
  /**
   * Maps Xdebug error type names to bit flags that are ANDed with the error_reporting() result.
   * "Xdebug" maps to zero, so it never passes the filter, and unlisted names fall back to the
   * all-bits-set unknown code.
   */
  private static final Map<String, Integer> XDEBUG_ERROR_TYPE_TO_VALUE = Collections.unmodifiableMap(new HashMap<String, Integer>(){{
    put("Fatal error", 0b1);
    put("Recoverable fatal error", 0b1_0000_0000_0000);
    put("Warning", 0b10);
    put("Parse error", 0b100);
    put("Notice", 0b1000);
    put("Strict standards", 0b1000_0000_0000);
    put("Deprecated", 0b10_0000_0000_0000);
    put("Xdebug", 0b0);
    put("Unknown error", UNKNOWN_ERROR_CODES);
  }});

  private final PhpDebugProcess<XdebugConnection> myDebugProcess;
  private final PhpDebugProcess.ErrorOutputHandler myCommonErrorHandler;

  public DbgpErrorNotificationHandler(@NotNull PhpDebugProcess<XdebugConnection> debugProcess,
                                      @NotNull PhpDebugProcess.ErrorOutputHandler commonErrorHandler) {
    myDebugProcess = debugProcess;
    myCommonErrorHandler = commonErrorHandler;
  }

  @Override
  public void onResponse(@NotNull final PhpErrorNotification notification) {
    final XdebugConnection connection = myDebugProcess.getConnection();
    if (connection == null) {
      return;
    }
    final Version engineVersion = connection.getEngineVersion();
    if (isErrorReportingDetectionSupported(engineVersion)) {
      final XDebuggerEvaluator evaluator = newXdebugEvaluator(myDebugProcess.getSession());
      // Printing happens in this callback; if the evaluation reports an error, the notification is
      // printed without filtering.
      evaluator.evaluate("error_reporting();", new XEvaluationCallbackBase() {
        @Override
        public void evaluated(@NotNull XValue result) {
          // Assumes the evaluator yields a PhpNavigatableValue; any other XValue would fail this
          // cast.
          final int configuredErrorLevel = tryParseInteger((PhpNavigatableValue)result);
          printErrorNotificationIfAllowed(notification, myCommonErrorHandler, configuredErrorLevel);
        }

        @Override
        public void errorOccurred(@NotNull String errorMessage) {
          printErrorNotification(notification, myCommonErrorHandler);
        }
      }, null);
    }
    else {
      printErrorNotification(notification, myCommonErrorHandler);
    }
  }

  private static int tryParseInteger(@NotNull PhpNavigatableValue result) {
    try {
      return Integer.parseInt(result.getPresentableValue());
    }
    catch (NumberFormatException e) {
      // An unparsable result is treated as level 1, so only codes with the lowest bit set get
      // through: "Fatal error" (1) and the unknown code (-1).
      return 1;
    }
  }

  protected static void printErrorNotificationIfAllowed(@NotNull PhpErrorNotification notification,
                                                        @NotNull PhpDebugProcess.ErrorOutputHandler errorHandler,
                                                        int configuredErrorLevel) {
    if (isErrorAllowed(notification, configuredErrorLevel)) {
      printErrorNotification(notification, errorHandler);
    }
  }

  private static boolean isErrorAllowed(@NotNull PhpErrorNotification notification, int configuredErrorLevel) {
    final Integer code = XDEBUG_ERROR_TYPE_TO_VALUE.getOrDefault(notification.getErrorType(), UNKNOWN_ERROR_CODES);
    // Example: a "Notice" (8) against level 8 gives 8 and is shown; against level 1 it gives 0 and
    // is hidden. The test is > 0, so a result with the sign bit set also hides the error.
    return (code & configuredErrorLevel) > 0;
  }

  protected static void printErrorNotification(@NotNull PhpErrorNotification notification,
                                               @NotNull PhpDebugProcess.ErrorOutputHandler errorHandler) {
    errorHandler.onErrorOutput(notification.getPresentableMessage());
  }

  private static boolean isErrorReportingDetectionSupported(@Nullable Version version) {
    // Compared as version strings, so "2.7.2" and later enable filtering; a null version disables
    // it.
    return version != null && VersionComparatorUtil.compare(version.toString(), "2.7.2") >= 0;
  }

  @NotNull
  protected XdebugPhpEvaluator newXdebugEvaluator(XDebugSession session) {
    // Protected so another evaluator can be supplied; it evaluates at the session's current
    // position.
    return new XdebugPhpEvaluator(session.getProject(), session.getCurrentPosition(), myDebugProcess, 0);
  }
}
