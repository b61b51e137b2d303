// Stand-in for the IntelliLang plug-in's InjectedLanguage: a language to inject, by its id, with an optional prefix and suffix.
package org.intellij.plugins.intelliLang.inject;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InjectedLanguage {
  private final String myID;
  private final String myPrefix;
  private final String mySuffix;

  private InjectedLanguage(@NotNull String id, @NotNull String prefix, @NotNull String suffix) {
    myID = id;
    myPrefix = prefix;
    mySuffix = suffix;
  }

  /** The injected language of the id, or null for an empty id. */
  public static @Nullable InjectedLanguage create(@Nullable String id) {
    return create(id, "", "");
  }

  public static @Nullable InjectedLanguage create(@Nullable String id, @Nullable String prefix, @Nullable String suffix) {
    if (id == null || id.isEmpty()) return null;
    return new InjectedLanguage(id, prefix == null ? "" : prefix, suffix == null ? "" : suffix);
  }

  public @NotNull String getID() { return myID; }

  /** The registered language of the id, or null when none is registered. */
  public @Nullable Language getLanguage() { return Language.findLanguageByID(myID); }

  public @NotNull String getPrefix() { return myPrefix; }

  public @NotNull String getSuffix() { return mySuffix; }
}
