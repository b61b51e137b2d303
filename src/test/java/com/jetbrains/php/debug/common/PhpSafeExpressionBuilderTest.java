package com.jetbrains.php.debug.common;

import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** What the engine is asked to evaluate for an expression typed in the debugger. */
class PhpSafeExpressionBuilderTest {
  @Test
  void safeEvaluationKeepsOnlyTheFirstExpression() {
    assertEquals("$a + 1", PhpSafeExpressionBuilder.cutAtStatementEnd("$a + 1; exit()"));
    assertEquals("$a", PhpSafeExpressionBuilder.cutAtStatementEnd("$a;"));
  }

  @Test
  void semicolonsInStringsAndBracketsDoNotEndTheExpression() {
    assertEquals("implode(';', $x)", PhpSafeExpressionBuilder.cutAtStatementEnd("implode(';', $x)"));
    assertEquals("array_map(function ($v) { return $v; }, $x)",
                 PhpSafeExpressionBuilder.cutAtStatementEnd("array_map(function ($v) { return $v; }, $x)"));
    assertEquals("\"a\\\";b\"", PhpSafeExpressionBuilder.cutAtStatementEnd("\"a\\\";b\"; $c"));
  }

  @Test
  void anExtraClosingBracketDoesNotLetLaterStatementsThrough() {
    assertEquals("$a)", PhpSafeExpressionBuilder.cutAtStatementEnd("$a); exit(); (1"));
  }

  @Test
  void importedClassNamesAreWrittenFullyQualified() {
    Map<String, String> imports = Map.of("User", "\\App\\Model\\User", "Str", "\\Illuminate\\Support\\Str");
    assertEquals("new \\App\\Model\\User()", PhpSafeExpressionBuilder.qualifyImportedNames("new User()", imports));
    assertEquals("\\Illuminate\\Support\\Str::upper($name)", PhpSafeExpressionBuilder.qualifyImportedNames("Str::upper($name)", imports));
    assertEquals("$u instanceof \\App\\Model\\User", PhpSafeExpressionBuilder.qualifyImportedNames("$u instanceof User", imports));
  }

  @Test
  void otherNamesStayAsTyped() {
    Map<String, String> imports = Map.of("User", "\\App\\Model\\User");
    assertEquals("$User + strlen('User')", PhpSafeExpressionBuilder.qualifyImportedNames("$User + strlen('User')", imports));
    assertEquals("new \\Other\\User()", PhpSafeExpressionBuilder.qualifyImportedNames("new \\Other\\User()", imports));
    assertEquals("$this->User::X", PhpSafeExpressionBuilder.qualifyImportedNames("$this->User::X", imports));
  }
}
