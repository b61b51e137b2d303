// Stand-in for the IDE platform's structural search Configuration: a named search template (name, pattern, category, file type).
package com.intellij.structuralsearch.plugin.ui;

import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Configuration {
  public static final Configuration[] EMPTY_ARRAY = new Configuration[0];

  private final String myName;
  private final String myRefName;
  private final String myPattern;
  private final String myCategory;
  private final @Nullable LanguageFileType myFileType;
  private boolean myPredefined;

  public Configuration(@NotNull String name, @NotNull String refName, @NotNull String pattern, @NotNull String category,
                       @Nullable LanguageFileType fileType) {
    myName = name;
    myRefName = refName;
    myPattern = pattern;
    myCategory = category;
    myFileType = fileType;
  }

  public @NotNull String getName() { return myName; }

  public @NotNull String getRefName() { return myRefName; }

  public @NotNull String getPattern() { return myPattern; }

  public @NotNull String getCategory() { return myCategory; }

  public @Nullable LanguageFileType getFileType() { return myFileType; }

  public boolean isPredefined() { return myPredefined; }

  public void setPredefined(boolean predefined) { myPredefined = predefined; }

  @Override
  public String toString() { return myCategory + "/" + myName + ": " + myPattern; }
}
