// Stand-in for the IDE platform's plain text file type: what a file is when no registered type claims it.
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

/**
 * Not a LanguageFileType here, unlike the platform's.
 */
public final class PlainTextFileType implements FileType {
  public static final PlainTextFileType INSTANCE = new PlainTextFileType();

  private PlainTextFileType() { }

  @Override public @NotNull String getName() { return "PLAIN_TEXT"; }
  @Override public @NotNull String getDescription() { return "Plain text"; }
  @Override public @NotNull String getDefaultExtension() { return "txt"; }
  @Override public Icon getIcon() { return null; }
  @Override public boolean isBinary() { return false; }
}
