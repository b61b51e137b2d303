// Stand-in for the IDE platform's ExtensionFileNameMatcher: matches file names by extension (ignoring case).
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;

import java.util.Locale;

public class ExtensionFileNameMatcher implements FileNameMatcher {
  private final String myExtension;
  private final String myDotExtension;

  public ExtensionFileNameMatcher(@NotNull String extension) {
    myExtension = extension.toLowerCase(Locale.ROOT);
    myDotExtension = "." + myExtension;
  }

  @Override
  public boolean acceptsCharSequence(@NotNull CharSequence fileName) {
    String name = fileName.toString().toLowerCase(Locale.ROOT);
    return name.endsWith(myDotExtension);
  }

  @Override
  public @NotNull String getPresentableString() { return "*." + myExtension; }

  public @NotNull String getExtension() { return myExtension; }

  @Override
  public boolean equals(Object o) { return o instanceof ExtensionFileNameMatcher && ((ExtensionFileNameMatcher)o).myExtension.equals(myExtension); }

  @Override
  public int hashCode() { return myExtension.hashCode(); }

  @Override
  public String toString() { return getPresentableString(); }
}
