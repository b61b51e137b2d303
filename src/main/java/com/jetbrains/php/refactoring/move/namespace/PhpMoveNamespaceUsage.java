package com.jetbrains.php.refactoring.move.namespace;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.usageView.UsageInfo;
import com.jetbrains.php.refactoring.PhpFileCreationInfo;
import com.jetbrains.php.refactoring.move.clazz.PhpMoveClassDeclarationInfo;

import org.jetbrains.annotations.NotNull;

/**
 * One change of Move Namespace: either the old namespace name at one place of the code (a namespace
 * statement, a use statement or the start of a qualified name) replaced by the new one, or a file
 * declaring the namespace put into its new directory.
 */
public abstract class PhpMoveNamespaceUsage extends UsageInfo {
  protected PhpMoveNamespaceUsage(@NotNull PsiElement element) {
    super(element);
  }

  protected PhpMoveNamespaceUsage(@NotNull PsiElement element, int startOffset, int endOffset) {
    super(element, startOffset, endOffset);
  }

  public abstract void performRefactoring();

  /** The old namespace name (at the start of a qualified name) replaced by the new one. */
  public static class NameUsage extends PhpMoveNamespaceUsage {
    private final RangeMarker myMarker;
    private final String myNewText;

    public NameUsage(@NotNull PsiElement leaf, @NotNull RangeMarker marker, @NotNull String newText) {
      // The range covers the whole leaf and only serves the usage view. The text that is replaced
      // is the marker's range.
      super(leaf, 0, leaf.getTextLength());
      myMarker = marker;
      myNewText = newText;
    }

    @Override
    public void performRefactoring() {
      // The marker goes invalid when an earlier change deleted its text; that usage is then
      // skipped.
      if (!myMarker.isValid()) return;
      Document document = myMarker.getDocument();
      Project project = getProject();
      PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);
      // The document may be blocked by pending PSI changes and must be unblocked before its text
      // is edited directly. The commit afterwards lets later usages and file moves see the new
      // PSI.
      documentManager.doPostponedOperationsAndUnblockDocument(document);
      document.replaceString(myMarker.getStartOffset(), myMarker.getEndOffset(), myNewText);
      documentManager.commitDocument(document);
    }
  }

  /** A file declaring the namespace, put into its new directory (done after all name changes). */
  public static class FileMoveUsage extends PhpMoveNamespaceUsage {
    private final PhpFileCreationInfo myTarget;
    private PsiFile myMovedFile;

    public FileMoveUsage(@NotNull PsiFile file, @NotNull PhpFileCreationInfo target) {
      super(file);
      myTarget = target;
    }

    @Override
    public void performRefactoring() {
      PsiElement element = getElement();
      // The element is null once it has been invalidated, and then nothing is moved.
      if (!(element instanceof PsiFile)) return;
      PsiDirectory baseDirectory = myTarget.getBaseDirectory();
      myMovedFile = PhpMoveClassDeclarationInfo.relocate(getProject(), (PsiFile)element, baseDirectory, myTarget.getRelativePath());
    }

    @Override
    public PsiFile getFile() {
      // After the move, the relocated file is reported instead of the original.
      return myMovedFile != null ? myMovedFile : super.getFile();
    }
  }
}
