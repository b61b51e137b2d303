// Stand-in for the IDE platform's DefaultCoverageFileProvider: a coverage data file on the local disk.
package com.intellij.coverage;

import org.jetbrains.annotations.NotNull;

import java.io.File;

public class DefaultCoverageFileProvider implements CoverageFileProvider {
  private final File myFile;

  public DefaultCoverageFileProvider(@NotNull File file) { myFile = file; }

  @Override
  public @NotNull String getCoverageDataFilePath() { return myFile.getPath(); }

  @Override
  public boolean ensureFileExists() { return myFile.isFile(); }

  @Override
  public boolean isValid() { return myFile.isFile(); }
}
