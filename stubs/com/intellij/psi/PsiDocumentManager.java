// Stand-in for the IDE platform's PsiDocumentManager: per project; reparsing drops the PSI kept for the files so it is built again.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

public class PsiDocumentManager {
  private static final Map<Project, PsiDocumentManager> ourManagers = new WeakHashMap<>();
  private final Project myProject;

  protected PsiDocumentManager(@NotNull Project project) { myProject = project; }

  public static @NotNull PsiDocumentManager getInstance(@NotNull Project project) {
    synchronized (ourManagers) {
      return ourManagers.computeIfAbsent(project, PsiDocumentManager::new);
    }
  }

  private final Map<PsiFile, com.intellij.openapi.editor.Document> myDocuments = new WeakHashMap<>();

  /** The document of the file's text, made on first request. */
  public synchronized @Nullable com.intellij.openapi.editor.Document getDocument(@NotNull PsiFile file) {
    if (myDocuments.containsKey(file)) return myDocuments.get(file);
    // an injected file's document is a window onto its host's
    com.intellij.openapi.editor.Document window = com.intellij.lang.injection.InjectedLanguageManager.getInstance(myProject).getInjectedDocument(file);
    return myDocuments.computeIfAbsent(file, f -> window != null ? window : new com.intellij.openapi.editor.impl.DocumentImpl(f.getText()));
  }

  /** The document made for the file, or null when none has been asked for yet. */
  public synchronized @Nullable com.intellij.openapi.editor.Document getCachedDocument(@NotNull PsiFile file) {
    return myDocuments.get(file);
  }

  public synchronized @Nullable PsiFile getPsiFile(@NotNull com.intellij.openapi.editor.Document document) {
    for (Map.Entry<PsiFile, com.intellij.openapi.editor.Document> entry : myDocuments.entrySet()) {
      if (entry.getValue() == document) return entry.getKey();
    }
    VirtualFile virtualFile = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getFile(document);
    return virtualFile == null || !virtualFile.isValid() ? null : PsiManager.getInstance(myProject).findFile(virtualFile);
  }

  /**
   * Brings the PSI in line with the document: the tree of the document's file is built again from the document's text
   * when the two differ (for an injected file's window, its host's document). A document of no known file drops the PSI kept for the files, so it is built again.
   */
  public void commitDocument(@NotNull com.intellij.openapi.editor.Document document) {
    // the document of an injected file is a window onto its host's document: committing it commits the host's
    if (document instanceof com.intellij.injected.editor.DocumentWindow window) document = window.getDelegate();
    PsiFile file = getPsiFile(document);
    if (file == null) {
      VirtualFile virtualFile = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getFile(document);
      if (virtualFile == null) {
        PsiManager.getInstance(myProject).dropPsiCaches();
        return;
      }
      if (virtualFile.isValid()) file = PsiManager.getInstance(myProject).findFile(virtualFile);
    }
    if (!(file instanceof com.intellij.psi.impl.source.PsiFileImpl fileImpl)) return;
    String text = document.getText();
    if (!fileImpl.getText().equals(text)) {
      fileImpl.rebuildTree(text);
      // the file's other document (its virtual file's, or the one made for the PSI file) follows: in the platform the two are one
      com.intellij.psi.impl.PsiToDocumentSynchronizer.psiChanged(fileImpl);
    }
  }

  /** Whether PSI edits wait to be written to the document; PSI edits here never go through documents, so none waits. */
  public boolean isDocumentBlockedByPsi(@NotNull com.intellij.openapi.editor.Document document) {
    return false;
  }

  /** Writes waiting PSI edits to the document; PSI edits here never wait, so there is nothing to write. */
  public void doPostponedOperationsAndUnblockDocument(@NotNull com.intellij.openapi.editor.Document document) {
  }

  public void reparseFiles(@NotNull Collection<? extends VirtualFile> files, boolean includeOpenFiles) {
    // Drops the PSI of every file, not only the given ones, and ignores includeOpenFiles; the
    // platform reparses just the files given.
    if (!files.isEmpty()) PsiManager.getInstance(myProject).dropPsiCaches();
  }

  /** Whether the document has changes not yet in its PSI; the stand-in's PSI is rebuilt from documents on demand, so none. */
  public boolean isUncommited(@NotNull com.intellij.openapi.editor.Document document) { return false; }

  /**
   * Always true in this stub; the platform gives false for a document changed since its last
   * commit.
   */
  public boolean isCommitted(@NotNull com.intellij.openapi.editor.Document document) { return !isUncommited(document); }

  /** Runs the action once the document's changes are in its PSI (here at once, as the PSI follows documents on demand). */
  public void performForCommittedDocument(@NotNull com.intellij.openapi.editor.Document document, @NotNull Runnable action) {
    commitDocument(document);
    action.run();
  }

  /** Whether any document has changes not yet in its PSI; the stand-in's PSI follows documents on demand, so none. */
  public boolean hasUncommitedDocuments() { return false; }

  /** Commits the documents made for PSI files and the documents of files that have unsaved changes. */
  public void commitAllDocuments() {
    java.util.List<com.intellij.openapi.editor.Document> documents;
    synchronized (this) {
      documents = new java.util.ArrayList<>(myDocuments.values());
    }
    for (com.intellij.openapi.editor.Document document : com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getUnsavedDocuments()) {
      if (!documents.contains(document)) documents.add(document);
    }
    for (com.intellij.openapi.editor.Document document : documents) commitDocument(document);
  }
}
