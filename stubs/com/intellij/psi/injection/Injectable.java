// Stand-in for the IDE platform's Injectable: something that can be injected into a string (here: a language), with its id, name and icon.
package com.intellij.psi.injection;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class Injectable implements Comparable<Injectable> {
  public abstract @NotNull String getId();

  public abstract @NotNull String getDisplayName();

  public @Nullable Icon getIcon() {
    return null;
  }

  /** The language injected, if this is a language. */
  public abstract @Nullable Language getLanguage();

  public @Nullable Language toLanguage() {
    return getLanguage();
  }

  @Override
  public int compareTo(@NotNull Injectable o) {
    return getId().compareToIgnoreCase(o.getId());
  }

  public static @NotNull Injectable fromLanguage(@NotNull Language language) {
    return new Injectable() {
      @Override
      public @NotNull String getId() { return language.getID(); }

      @Override
      public @NotNull String getDisplayName() { return language.getDisplayName(); }

      @Override
      public @Nullable Icon getIcon() {
        LanguageFileType fileType = language.getAssociatedFileType();
        return fileType == null ? null : fileType.getIcon();
      }

      @Override
      public @NotNull Language getLanguage() { return language; }
    };
  }
}
