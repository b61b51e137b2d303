/*
 * Tracks where the last run of a PHPUnit test method failed in its file, as a per-project service
 * that also listens to editor file events. getFailedLine takes the test's stored state, checks
 * that the recorded line still holds the recorded text, and returns that line's range with
 * surrounding spaces trimmed, together with the error message. It caches a smart range pointer per
 * file and per test URL, so that later calls follow edits while the run date stays the same.
 * Closing a file releases that file's pointers and drops its cache entry.
 */
package com.jetbrains.php.phpunit;

import com.intellij.execution.TestStateStorage;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Segment;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiFileRange;
import com.intellij.util.DocumentUtil;
import com.intellij.util.containers.FactoryMap;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service
public final class PhpUnitFailedLineManager implements FileEditorManagerListener {
  /**
   * Immutable pair of a failure message and the document range to highlight for it.
   */
  public static class FailedLine {
    private final String myError;
    private final TextRange myTextRange;

    FailedLine(String error, TextRange textRange) {
      myError = error;
      myTextRange = textRange;
    }

    @NlsSafe
    public String getError() {
      return myError;
    }

    public TextRange getTextRange() {
      return myTextRange;
    }
  }

  /**
   * Maps each file to its tests' cached ranges, keyed by location-hint URL; FactoryMap.get creates
   * an empty inner map for a file it has not seen yet.
   */
  private final Map<VirtualFile, Map<String, CachedFailedTextRange>> cache = FactoryMap.create(
    containingPsiFile -> new HashMap<>());

  public PhpUnitFailedLineManager(Project project) {
    project.getMessageBus().connect().subscribe(FILE_EDITOR_MANAGER, this);
  }

  /**
   * Returns null if the method has no class, no stored test state or no document, or if the
   * recorded line is out of range or no longer matches the recorded text.
   */
  @Nullable
  public FailedLine getFailedLine(@NotNull Method method) {
    Project project = method.getProject();
    PhpClass containingClass = method.getContainingClass();
    if (containingClass == null) return null;
    String url = PhpUnitTestRunLineMarkerProvider.getLocationHint(containingClass, method);

    TestStateStorage.Record state = TestStateStorage.getInstance(project).getState(url);
    if (state == null) return null;

    Map<String, CachedFailedTextRange> cachedMap = cache.get(method.getContainingFile().getVirtualFile());
    // The default carries the state's date but no pointer, so the fast path below is skipped the
    // first time a test is seen.
    CachedFailedTextRange cachedValue = cachedMap.getOrDefault(url, new CachedFailedTextRange(state.date, null));

    SmartPointerManager pointerManager = SmartPointerManager.getInstance(project);
    Document document = PsiDocumentManager.getInstance(method.getProject()).getDocument(method.getContainingFile());
    // An out-of-range line also releases any pointer still cached for this test, so a stale range
    // is not reused later.
    if (document == null || state.failedLine < 0 || state.failedLine > document.getLineCount()) {
      if (cachedValue.rangePointer != null) {
        pointerManager.removePointer(cachedValue.rangePointer);
        cachedValue.rangePointer = null;
      }
      return null;
    }

    // Same run date and a live pointer: reuse the pointer's current range, which moves with edits;
    // a range that has become invalid gives null.
    if (cachedValue.date.equals(state.date) && cachedValue.rangePointer != null) {
      Segment range = cachedValue.rangePointer.getRange();
      return range != null
             ? new FailedLine(state.errorMessage, new TextRange(range.getStartOffset(), range.getEndOffset()))
             : null;
    }
    // getOrDefault does not store its default, so it is stored here so the pointer and date set
    // below persist.
    cachedMap.putIfAbsent(url, cachedValue);

    TextRange lineTextRange = DocumentUtil.getLineTextRange(document, state.failedLine - 1);
    String text = document.getText(lineTextRange);
    // The recorded line text must match exactly, so a failure is not marked on a line that has
    // since changed.
    if (text.equals(state.failedMethod)) {
      TextRange contentRange = getRangeAfterTrimSpaces(text, lineTextRange);
      // The old pointer is released before a new one replaces it, so pointers do not pile up
      // across runs.
      if (cachedValue.rangePointer != null) {
        pointerManager.removePointer(cachedValue.rangePointer);
      }
      cachedValue.rangePointer = pointerManager.createSmartPsiFileRangePointer(method.getContainingFile(), contentRange);
      cachedValue.date = state.date;
      return new FailedLine(state.errorMessage, contentRange);
    }
    return null;
  }

  @NotNull
  private static TextRange getRangeAfterTrimSpaces(String text, TextRange lineTextRange) {
    text = StringUtil.trimLeading(text);
    int removedFromStart = lineTextRange.getLength() - text.length();
    text = StringUtil.trimTrailing(text);
    // Trailing count is what is left after the leading trim and the trimmed text: 12 - 4 - 6 = 2.
    int removedFromEnd = lineTextRange.getLength() - removedFromStart - text.length();
    return new TextRange(lineTextRange.getStartOffset() + removedFromStart,
                         lineTextRange.getEndOffset() - removedFromEnd);
  }

  @Override
  public void fileClosed(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
    // cache.get creates an empty map for files without entries, and remove below discards it
    // again.
    Map<String, CachedFailedTextRange> cachedValue = cache.get(file);
    if (cachedValue != null) {
      SmartPointerManager pointerManager = SmartPointerManager.getInstance(source.getProject());
      cachedValue.forEach((k, v) -> {
        if (v.rangePointer != null) {
          pointerManager.removePointer(v.rangePointer);
        }
      });
      cache.remove(file);
    }
  }

  /**
   * Mutable cache entry: the test run date that the pointer was built for, and the pointer itself,
   * which is null until a matching line is found.
   */
  private static class CachedFailedTextRange {
    public @NotNull Date date;
    public @Nullable SmartPsiFileRange rangePointer;

    CachedFailedTextRange(@NotNull Date date, @Nullable SmartPsiFileRange pointer) {
      this.date = date;
      this.rangePointer = pointer;
    }
  }
}
