// Stand-in for the IDE platform's PathInfo: a file of a project that the built-in web server was asked for, with the root it lies under.
package org.jetbrains.builtInWebServer;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;

public final class PathInfo {
  private final Path myIoFile;
  private final Path myRoot;

  public PathInfo(@NotNull Path ioFile, @NotNull Path root) {
    myIoFile = ioFile;
    myRoot = root;
  }

  /** The file on disk. */
  public @NotNull Path getIoFile() { return myIoFile; }

  /** The folder the file was found under (the project's folder). */
  public @NotNull Path getRoot() { return myRoot; }

  public @NotNull String getName() { return myIoFile.getFileName().toString(); }

  /** The registered file type of the file's name. */
  public @NotNull FileType getFileType() { return FileTypeRegistry.getInstance().getFileTypeByFileName(getName()); }
}
