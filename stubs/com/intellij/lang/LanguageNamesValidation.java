// Stand-in for the IDE platform's LanguageNamesValidation: the names validator registered for each language.
package com.intellij.lang;

import com.intellij.lang.refactoring.NamesValidator;

public final class LanguageNamesValidation extends LanguageExtension<NamesValidator> {
  public static final LanguageNamesValidation INSTANCE = new LanguageNamesValidation();

  private LanguageNamesValidation() { super("com.intellij.lang.namesValidator"); }
}
