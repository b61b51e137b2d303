package com.jetbrains.php.lang.inspections.phpunit.quickfix;

import com.jetbrains.php.PhpBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpUnitDropOptionalParametersQuickFix extends PhpUnitReplaceAssertMethodReferenceQuickFix {

  @NotNull
  @Nls
  private final String myMessage;

  public PhpUnitDropOptionalParametersQuickFix(@NotNull String newMethodName) {
    // Without an explicit message, the bundle's text about dropping redundant optional parameters
    // is used.
    this(newMethodName, PhpBundle.message("quickfix.phpunit.drop.redundant.optional.parameters"));
  }

  public PhpUnitDropOptionalParametersQuickFix(@NotNull String newMethodName, @NotNull @Nls String message) {
    super(newMethodName, 3);
    myMessage = message;
  }

  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  public String getFamilyName() {
    // The family name is the stored message, not a fixed string.
    return myMessage;
  }
}
