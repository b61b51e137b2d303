// Stand-in for the IDE platform's XDebuggerUtil: creates source positions from a file's text.
package com.intellij.xdebugger;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class XDebuggerUtil {
  private static final XDebuggerUtil ourInstance = new XDebuggerUtil();

  public static @NotNull XDebuggerUtil getInstance() { return ourInstance; }

  /** The position of the zero-based line (its offset is the line's start); null for a missing file or a negative line. */
  public @Nullable XSourcePosition createPosition(@Nullable VirtualFile file, int line) {
    if (file == null || line < 0) return null;
    int offset = 0;
    // Unlike the platform, which takes offsets from the file's document, this reads the raw bytes
    // as UTF-8. With "\r\n" line ends, each '\r' is counted, so offsets run past the document's.
    String text = text(file);
    for (int i = 0; i < line && offset >= 0; i++) {
      int next = text.indexOf('\n', offset);
      offset = next < 0 ? text.length() : next + 1;
    }
    return position(file, line, Math.min(offset, text.length()));
  }

  /** The position of the offset; its line is counted from the file's text. */
  public @Nullable XSourcePosition createPositionByOffset(@Nullable VirtualFile file, int offset) {
    if (file == null || offset < 0) return null;
    String text = text(file);
    int end = Math.min(offset, text.length());
    int line = 0;
    for (int i = 0; i < end; i++) if (text.charAt(i) == '\n') line++;
    return position(file, line, end);
  }

  private static String text(VirtualFile file) {
    try {
      return new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return "";
    }
  }

  private static XSourcePosition position(VirtualFile file, int line, int offset) {
    return new XSourcePosition() {
      @Override public int getLine() { return line; }
      @Override public int getOffset() { return offset; }
      @Override public @NotNull VirtualFile getFile() { return file; }
      @Override public boolean equals(Object o) { return o instanceof XSourcePosition p && p.getFile().equals(file) && p.getLine() == line; }
      @Override public int hashCode() { return file.hashCode() * 31 + line; }
      @Override public String toString() { return file.getPath() + ":" + (line + 1); }
    };
  }

  /** Hands each leaf element of the line to the processor, left to right, until it returns false. */
  public void iterateLine(@NotNull com.intellij.openapi.project.Project project, @NotNull com.intellij.openapi.editor.Document document, int line,
                          @NotNull com.intellij.util.Processor<? super com.intellij.psi.PsiElement> processor) {
    com.intellij.psi.PsiFile file = com.intellij.psi.PsiDocumentManager.getInstance(project).getPsiFile(document);
    if (file == null || line < 0 || line >= document.getLineCount()) return;
    int offset = document.getLineStartOffset(line);
    int end = document.getLineEndOffset(line);
    while (offset < end) {
      com.intellij.psi.PsiElement element = file.findElementAt(offset);
      if (element == null) break;
      if (!processor.process(element)) return;
      offset = Math.max(offset + 1, element.getTextRange().getEndOffset());
    }
  }

  /** The element at the offset of the file that expressions evaluated there are resolved in. */
  public @Nullable com.intellij.psi.PsiElement findContextElement(@NotNull VirtualFile virtualFile, int offset,
                                                                  @NotNull com.intellij.openapi.project.Project project, boolean checkXml) {
    if (!virtualFile.isValid()) return null;
    com.intellij.psi.PsiFile file = com.intellij.psi.PsiManager.getInstance(project).findFile(virtualFile);
    if (file == null) return null;
    int length = file.getTextLength();
    if (length == 0) return file;
    com.intellij.psi.PsiElement element = file.findElementAt(Math.max(0, Math.min(offset, length - 1)));
    return element != null ? element : file;
  }
}
