// Stand-in for the IDE platform's PredefinedCodeStyle: a named set of code style values a user can apply at once.
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;

public abstract class PredefinedCodeStyle {
  public static final PredefinedCodeStyle[] EMPTY_ARRAY = new PredefinedCodeStyle[0];
  public static final ExtensionPointName<PredefinedCodeStyle> EP_NAME = ExtensionPointName.create("com.intellij.predefinedCodeStyle");

  private final String myName;
  private final Language myLanguage;

  public PredefinedCodeStyle(@NotNull String name, @NotNull Language language) {
    myName = name;
    myLanguage = language;
  }

  public abstract void apply(CodeStyleSettings settings);

  public void apply(CodeStyleSettings settings, @NotNull Language language) {
    if (language.equals(myLanguage)) apply(settings);
  }

  public @NotNull String getName() { return myName; }

  public @NotNull Language getLanguage() { return myLanguage; }

  public boolean isApplicableToLanguage(@NotNull Language language) { return myLanguage.equals(language); }

  @Override
  public String toString() { return myName; }
}
