// Stand-in for the IDE platform's FileDocumentManager: this host has no editor documents, so there is never unsaved text.
package com.intellij.openapi.fileEditor;

import org.jetbrains.annotations.NotNull;

public class FileDocumentManager {
  private static final FileDocumentManager ourInstance = new FileDocumentManager();

  public static @NotNull FileDocumentManager getInstance() { return ourInstance; }

  public void saveAllDocuments() {
  }
}
