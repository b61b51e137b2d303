// Stand-in for the IDE platform's FileDocumentManager: the documents of files, read from a file on first request and written back when saved.
package com.intellij.openapi.fileEditor;

import org.jetbrains.annotations.NotNull;

public class FileDocumentManager {
  private static final FileDocumentManager ourInstance = new FileDocumentManager();

  public static @NotNull FileDocumentManager getInstance() { return ourInstance; }

  /** Writes every document whose text differs from its file's content (a deleted file's is left). */
  public void saveAllDocuments() {
    for (com.intellij.openapi.editor.Document document : getUnsavedDocuments()) {
      com.intellij.openapi.vfs.VirtualFile file = getFile(document);
      if (file != null && file.isValid()) saveDocument(document);
    }
  }

  private final java.util.Map<com.intellij.openapi.vfs.VirtualFile, com.intellij.openapi.editor.Document> myDocuments = new java.util.WeakHashMap<>();

  /** The document of the file's text, read from the file on first request; null for a directory or an unreadable file. */
  public synchronized @org.jetbrains.annotations.Nullable com.intellij.openapi.editor.Document getDocument(@NotNull com.intellij.openapi.vfs.VirtualFile file) {
    com.intellij.openapi.editor.Document document = myDocuments.get(file);
    if (document == null && !file.isDirectory()) {
      try {
        // The text keeps "\r\n" and "\r" as read, while the platform's documents hold only "\n".
        // The platform also gives null for binary files; here only a directory or a read error
        // gives null.
        document = new com.intellij.openapi.editor.impl.DocumentImpl(new String(file.contentsToByteArray(), file.getCharset()));
      }
      catch (java.io.IOException e) {
        return null;
      }
      myDocuments.put(file, document);
    }
    return document;
  }

  /** The document of the file if it has been read already, or null. */
  public synchronized @org.jetbrains.annotations.Nullable com.intellij.openapi.editor.Document getCachedDocument(@NotNull com.intellij.openapi.vfs.VirtualFile file) {
    return myDocuments.get(file);
  }

  /** Replaces the document's text with what its file holds now, dropping unsaved changes. */
  public void reloadFromDisk(@NotNull com.intellij.openapi.editor.Document document) {
    com.intellij.openapi.vfs.VirtualFile file = getFile(document);
    if (file == null) return;
    try {
      String text = new String(file.contentsToByteArray(), file.getCharset());
      if (!text.equals(document.getText())) com.intellij.openapi.application.WriteAction.run(() -> document.setText(text));
    }
    catch (java.io.IOException e) {
      throw new RuntimeException(e);
    }
  }

  /** The documents whose text differs from what their files hold. */
  public com.intellij.openapi.editor.Document @NotNull [] getUnsavedDocuments() {
    java.util.List<com.intellij.openapi.editor.Document> documents;
    synchronized (this) {
      documents = new java.util.ArrayList<>(myDocuments.values());
    }
    documents.removeIf(document -> !isDocumentUnsaved(document));
    return documents.toArray(new com.intellij.openapi.editor.Document[0]);
  }

  /** The file a document was read from, or null. */
  public synchronized @org.jetbrains.annotations.Nullable com.intellij.openapi.vfs.VirtualFile getFile(@NotNull com.intellij.openapi.editor.Document document) {
    for (java.util.Map.Entry<com.intellij.openapi.vfs.VirtualFile, com.intellij.openapi.editor.Document> entry : myDocuments.entrySet()) {
      if (entry.getValue() == document) return entry.getKey();
    }
    return null;
  }

  /** Writes the document's text to its file when it differs from the file's content. */
  public void saveDocument(@NotNull com.intellij.openapi.editor.Document document) {
    com.intellij.openapi.vfs.VirtualFile file = getFile(document);
    if (file == null || !isDocumentUnsaved(document)) return;
    try {
      file.setBinaryContent(document.getText().getBytes(file.getCharset()));
    }
    catch (java.io.IOException e) {
      throw new RuntimeException(e);
    }
  }

  public boolean isFileModified(@NotNull com.intellij.openapi.vfs.VirtualFile file) {
    com.intellij.openapi.editor.Document document;
    synchronized (this) {
      document = myDocuments.get(file);
    }
    return document != null && isDocumentUnsaved(document);
  }

  /** Whether the document's text differs from what its file holds. */
  public boolean isDocumentUnsaved(@NotNull com.intellij.openapi.editor.Document document) {
    com.intellij.openapi.vfs.VirtualFile file = getFile(document);
    if (file == null) return false;
    try {
      // Here a document counts as unsaved whenever its text differs from the file's current bytes,
      // so a change made on disk counts too; the platform instead tracks edits since the last load
      // or save.
      return !document.getText().equals(new String(file.contentsToByteArray(), file.getCharset()));
    }
    catch (java.io.IOException e) {
      return true;
    }
  }
}
