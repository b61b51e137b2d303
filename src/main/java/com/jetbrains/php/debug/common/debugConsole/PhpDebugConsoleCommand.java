package com.jetbrains.php.debug.common.debugConsole;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.php.debug.common.PhpSafeExpressionBuilder;

import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One input of the debugger console. Class names imported at the suspended position are written fully qualified (code the
 * engine evaluates does not see the file's imports), a trailing semicolon is dropped, an answer that is a PHP error message counts
 * as an error, and after an input that assigns something the debugger views are shown again so they show the new values.
 */
public class PhpDebugConsoleCommand {
  private static final Pattern ASSIGNMENT = Pattern.compile("(?<![=!<>])=(?![=>])|\\+\\+|--|\\b(?:unset|array_push|array_pop|array_shift)\\s*\\(");
  private static final Pattern PHP_ERROR = Pattern.compile("^(?:PHP )?(?:Parse|Fatal) error:|^Uncaught ");

  @NotNull private final Map<String, String> myImports;
  private boolean myChangesState;

  public PhpDebugConsoleCommand(@NotNull Map<String, String> imports) {
    myImports = imports;
  }

  /**
   * The text the engine evaluates for the typed text, or null when nothing is to be evaluated.
   */
  @Nullable
  public String prepareCommandText(@NotNull String text) {
    String result = text.trim();
    while (result.endsWith(";")) {
      result = result.substring(0, result.length() - 1).trim();
    }
    if (result.isEmpty()) return null;
    myChangesState = ASSIGNMENT.matcher(result).find();
    return PhpSafeExpressionBuilder.qualifyImportedNames(result, myImports);
  }

  public boolean isError(@Nullable String value) {
    return value != null && PHP_ERROR.matcher(StringUtil.trimLeading(value)).find();
  }

  public void updateSession(@NotNull XDebugSession session) {
    if (myChangesState) {
      session.rebuildViews();
    }
  }
}
