// Stand-in for the IDE platform's LanguageExtension: looks up what is registered for a language (or its base languages) under an extension point.
package com.intellij.lang;

import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class LanguageExtension<T> {
  private final ExtensionPointName<LanguageExtensionPoint<T>> myName;
  private final T myDefault;

  public LanguageExtension(@NotNull String epName) { this(epName, null); }

  public LanguageExtension(@NotNull String epName, @Nullable T defaultImplementation) {
    myName = ExtensionPointName.create(epName);
    myDefault = defaultImplementation;
  }

  public @NotNull String getName() { return myName.getName(); }

  public @Nullable T forLanguage(@NotNull Language language) {
    List<T> all = allForLanguage(language);
    return all.isEmpty() ? myDefault : all.get(0);
  }

  /** What is registered for the language itself, then for its base languages, then for any language. */
  public @NotNull List<T> allForLanguage(@NotNull Language language) {
    List<T> result = new ArrayList<>();
    for (Language l = language; l != null; l = l.getBaseLanguage()) {
      result.addAll(allForLanguageOnly(l));
    }
    if (language != Language.ANY) result.addAll(allForLanguageOnly(Language.ANY));
    return result;
  }

  public @NotNull List<T> allForLanguageOnly(@NotNull Language language) {
    List<T> result = new ArrayList<>();
    for (LanguageExtensionPoint<T> point : myName.getExtensionList()) {
      if (language.getID().equals(point.language)) result.add(point.getInstance());
    }
    return result;
  }
}
