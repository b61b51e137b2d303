package com.jetbrains.php.refactoring.extractMethod;

import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.refactoring.PhpFunctionTemplate;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * What an extract method makes: the new function (name, parameters, visibility, body, return
 * type) and how: outputs returned or passed by reference, break/continue turned into return,
 * PHPDoc, and whether copies of the code are replaced too.
 */
public interface PhpExtractMethodSettings extends PhpFunctionTemplate<PhpExtractMethodParameterInfo> {
  @NotNull
  Set<PhpPsiElement> getOutputVariables();

  @NotNull
  Set<PhpPsiElement> getInputVariables();

  boolean isPassOutputByReference();

  boolean isReplaceBreakContinueWithReturn();

  boolean generatePhpDoc();

  @NotNull
  PhpParametersFolder getParameterFolder();

  /**
   * Ordered, with the preferred name first; the inplace extractor starts with it.
   */
  LinkedHashSet<String> nameSuggestions();

  /**
   * Whether other copies of the extracted code are replaced with calls as well.
   */
  default boolean processDuplicates() {
    // Implementations that do not override this never replace copies.
    return false;
  }
}
