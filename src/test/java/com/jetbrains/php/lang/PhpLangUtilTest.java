package com.jetbrains.php.lang;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PhpLangUtilTest {
  @Test
  void reservedWordsIgnoreCaseAndKeepOrdinaryNames() {
    // The match ignores case.
    assertTrue(PhpLangUtil.isPhpReservedKeyword("Function"));
    assertTrue(PhpLangUtil.isPhpReservedKeyword("readonly"));
    assertFalse(PhpLangUtil.isPhpReservedKeyword("render"));
    // Null is not a keyword and does not throw.
    assertFalse(PhpLangUtil.isPhpReservedKeyword(null));
  }

  @Test
  void typeNamesCannotNameClassesButKeywordsOnlyTheirOwn() {
    assertTrue(PhpLangUtil.isPhpReservedClassName("Self"));
    assertTrue(PhpLangUtil.isPhpReservedClassName("never"));
    assertFalse(PhpLangUtil.isPhpReservedClassName("Foo"));
    // "function" is a keyword but is not among the type names a class may not take
    assertFalse(PhpLangUtil.isPhpReservedClassName("function"));
  }

  @Test
  void superglobalsAndPredefinedVariablesWithOrWithoutDollar() {
    assertTrue(PhpLangUtil.isSuperGlobal("$_GET"));
    // Any CharSequence is accepted, with or without the leading dollar.
    assertTrue(PhpLangUtil.isSuperGlobal(new StringBuilder("_SERVER")));
    assertTrue(PhpLangUtil.isMagicPredefinedVariable("$argv"));
    // The match is on the whole name, not a prefix.
    assertFalse(PhpLangUtil.isMagicPredefinedVariable("$argvs"));
    assertTrue(PhpLangUtil.isPhpReservedFieldName("$this"));
    assertFalse(PhpLangUtil.isPhpReservedFieldName("that"));
  }
}
