// Stand-in for the IDE platform's ExactFileNameMatcher: matches one file name.
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;

public class ExactFileNameMatcher implements FileNameMatcher {
  private final String myFileName;
  private final boolean myIgnoreCase;

  public ExactFileNameMatcher(@NotNull String fileName) { this(fileName, false); }

  public ExactFileNameMatcher(@NotNull String fileName, boolean ignoreCase) {
    myFileName = fileName;
    myIgnoreCase = ignoreCase;
  }

  @Override
  public boolean acceptsCharSequence(@NotNull CharSequence fileName) {
    return myIgnoreCase ? myFileName.equalsIgnoreCase(fileName.toString()) : myFileName.contentEquals(fileName);
  }

  @Override
  public @NotNull String getPresentableString() { return myFileName; }

  public @NotNull String getFileName() { return myFileName; }

  public boolean isIgnoreCase() { return myIgnoreCase; }

  @Override
  public boolean equals(Object o) {
    return o instanceof ExactFileNameMatcher && ((ExactFileNameMatcher)o).myFileName.equals(myFileName) && ((ExactFileNameMatcher)o).myIgnoreCase == myIgnoreCase;
  }

  @Override
  public int hashCode() { return myFileName.hashCode(); }
}
