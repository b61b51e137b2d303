// Stand-in for the platform's Cucumber plug-in: the kind of files holding step definitions of a BDD framework.
package org.jetbrains.plugins.cucumber;

import com.intellij.openapi.fileTypes.FileType;
import org.jetbrains.annotations.NotNull;

public final class BDDFrameworkType {
  private final FileType myFileType;

  public BDDFrameworkType(@NotNull FileType fileType) { myFileType = fileType; }

  public @NotNull FileType getFileType() { return myFileType; }
}
