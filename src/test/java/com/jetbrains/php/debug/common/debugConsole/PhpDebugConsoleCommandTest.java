package com.jetbrains.php.debug.common.debugConsole;

import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** One input of the debugger console. */
class PhpDebugConsoleCommandTest {
  @Test
  void trailingSemicolonsAreDroppedAndImportsApplied() {
    PhpDebugConsoleCommand command = new PhpDebugConsoleCommand(Map.of("Carbon", "\\Carbon\\Carbon"));
    // Spaces and every trailing semicolon are trimmed, then the import is applied.
    assertEquals("\\Carbon\\Carbon::now()", command.prepareCommandText("  Carbon::now();; "));
  }

  @Test
  void emptyInputEvaluatesNothing() {
    // Input of only blanks and semicolons gives null.
    assertNull(new PhpDebugConsoleCommand(Map.of()).prepareCommandText(" ; "));
  }

  @Test
  void phpErrorMessagesAreErrors() {
    PhpDebugConsoleCommand command = new PhpDebugConsoleCommand(Map.of());
    assertTrue(command.isError("PHP Parse error: syntax error, unexpected end of file"));
    assertTrue(command.isError("Fatal error: Uncaught Error: Call to undefined function f()"));
    // The bare word "error" is not an error message, and neither is null.
    assertFalse(command.isError("error"));
    assertFalse(command.isError(null));
  }
}
