package com.jetbrains.php.phing;

import com.intellij.openapi.vfs.VirtualFile;

/**
 * The exception signals about the incorrect contents of the build file.
 */
public class InvalidPhingFileException extends Exception {
  private final VirtualFile myFile;

  /**
   * Keeps the build file whose contents were rejected, so callers can report or open it.
   */
  public InvalidPhingFileException(final String message, final VirtualFile file) {
    super(message);
    myFile = file;
  }

  public VirtualFile getFile() {
    return myFile;
  }
}
