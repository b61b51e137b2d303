package com.jetbrains.php.debug.common.debugConsole;

import com.intellij.psi.PsiFile;
import com.intellij.xdebugger.XSourcePosition;
import com.jetbrains.php.debug.common.PhpSafeExpressionBuilder;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the command for the next input of the debugger console: with a position, the imports of the file there apply to it.
 */
public final class PhpDebugCommandFactory {
  private PhpDebugCommandFactory() {
  }

  @NotNull
  public static PhpDebugConsoleCommand createCommand(@NotNull PsiFile consoleFile, @Nullable XSourcePosition position) {
    Map<String, String> imports = position == null ? Collections.emptyMap() : PhpSafeExpressionBuilder.collectImports(position);
    return new PhpDebugConsoleCommand(imports);
  }
}
