// Stand-in for the IDE platform's UsageInfo2UsageAdapter: shows a UsageInfo as a usage (its line text, file and position).
package com.intellij.usages;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.util.Segment;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.usageView.UsageInfo;
import com.intellij.usages.rules.PsiElementUsage;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UsageInfo2UsageAdapter implements PsiElementUsage, Comparable<UsageInfo2UsageAdapter> {
  private final UsageInfo myUsageInfo;

  public UsageInfo2UsageAdapter(@NotNull UsageInfo usageInfo) {
    myUsageInfo = usageInfo;
  }

  public @NotNull UsageInfo getUsageInfo() { return myUsageInfo; }

  @Override
  public @Nullable PsiElement getElement() { return myUsageInfo.getElement(); }

  @Override
  public boolean isNonCodeUsage() { return myUsageInfo.isNonCodeUsage(); }

  public @Nullable VirtualFile getFile() { return myUsageInfo.getVirtualFile(); }

  /** Zero-based line of the usage, or -1 when unknown. */
  public int getLine() {
    Document document = getDocument();
    Segment segment = myUsageInfo.getSegment();
    if (document == null || segment == null) return -1;
    return document.getLineNumber(Math.min(segment.getStartOffset(), document.getTextLength()));
  }

  private @Nullable Document getDocument() {
    PsiFile file = myUsageInfo.getFile();
    return file == null ? null : PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
  }

  @Override
  public @NotNull UsagePresentation getPresentation() {
    return () -> {
      Document document = getDocument();
      int line = getLine();
      if (document == null || line < 0) {
        PsiElement element = getElement();
        return new TextChunk[]{new TextChunk(new TextAttributes(), element == null ? "" : element.getText())};
      }
      String text = document.getText().substring(document.getLineStartOffset(line), document.getLineEndOffset(line)).trim();
      return new TextChunk[]{new TextChunk(new TextAttributes(), String.valueOf(line + 1)), new TextChunk(new TextAttributes(), text)};
    };
  }

  @Override
  public boolean isValid() { return myUsageInfo.isValid(); }

  @Override
  public boolean isReadOnly() { return !myUsageInfo.isWritable(); }

  @Override
  public void navigate(boolean requestFocus) {
    VirtualFile file = getFile();
    if (file != null) new OpenFileDescriptor(myUsageInfo.getProject(), file, myUsageInfo.getNavigationOffset()).navigate(requestFocus);
  }

  @Override
  public boolean canNavigate() { return getFile() != null; }

  @Override
  public boolean canNavigateToSource() { return canNavigate(); }

  @Override
  public int compareTo(@NotNull UsageInfo2UsageAdapter o) {
    VirtualFile a = getFile(), b = o.getFile();
    int byFile = (a == null ? "" : a.getPath()).compareTo(b == null ? "" : b.getPath());
    return byFile != 0 ? byFile : Integer.compare(myUsageInfo.getNavigationOffset(), o.myUsageInfo.getNavigationOffset());
  }

  @Override
  public String toString() {
    VirtualFile file = getFile();
    return (file == null ? "?" : file.getName()) + ":" + (getLine() + 1) + ": " + getPresentation().getPlainText();
  }
}
