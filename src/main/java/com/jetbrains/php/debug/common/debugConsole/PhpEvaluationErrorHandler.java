package com.jetbrains.php.debug.common.debugConsole;

import com.intellij.util.Consumer;
import com.jetbrains.php.debug.common.PhpEvaluationResultProcessor;
import com.jetbrains.php.debug.common.PhpEvaluator;
import com.jetbrains.php.debug.common.PhpNavigatableValue;
import com.jetbrains.php.debug.TypeInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds out why an evaluation in the debugger console failed: asks the engine for the message of the last PHP error and hands it
 * on, or null when there is none.
 */
public final class PhpEvaluationErrorHandler {
  static final String LAST_ERROR_MESSAGE = "(($e = error_get_last()) !== null ? $e['message'] : null)";

  private PhpEvaluationErrorHandler() {
  }

  public static void handle(@NotNull PhpEvaluator evaluator, @NotNull Consumer<String> messageConsumer) {
    evaluator.evaluateCodeFragment(LAST_ERROR_MESSAGE, new PhpEvaluationResultProcessor() {
      @Override
      public void success(@NotNull String value, @NotNull TypeInfo typeInfo, @NotNull PhpNavigatableValue navigatableValue) {
        messageConsumer.consume(value.isEmpty() || "null".equals(value) ? null : value);
      }

      @Override
      public void error(@NotNull String errorMessage) {
        messageConsumer.consume(null);
      }
    });
  }
}
