// Stand-in for the IDE platform's EditorImpl: an editor without a screen over a document, with caret, selection, highlighters and scheme.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.*;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.impl.EditorColorsSchemeImpl;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.markup.*;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class EditorImpl extends UserDataHolderBase implements EditorEx {
  /** Set on an editor while a remote patch types into it: whitespace typed then does not shift the caret. */
  public static final com.intellij.openapi.util.Key<Boolean> DISABLE_CARET_SHIFT_ON_WHITESPACE_INSERTION = com.intellij.openapi.util.Key.create("DISABLE_CARET_SHIFT_ON_WHITESPACE_INSERTION");
  private final Document myDocument;
  private final Project myProject;
  private final VirtualFile myFile;
  private final MyCaretModel myCaretModel = new MyCaretModel();
  private final MySelectionModel mySelectionModel = new MySelectionModel();
  private final MyMarkupModel myMarkupModel = new MyMarkupModel();
  private final MySettings mySettings = new MySettings();
  private EditorHighlighter myHighlighter;
  private EditorColorsScheme myScheme = EditorColorsManager.getInstance().getGlobalScheme();
  private boolean myViewer;

  public EditorImpl(@NotNull Document document, @Nullable Project project, @Nullable VirtualFile file) {
    myDocument = document;
    myProject = project;
    myFile = file;
  }

  @Override public @NotNull Document getDocument() { return myDocument; }
  @Override public @NotNull CaretModel getCaretModel() { return myCaretModel; }
  @Override public @NotNull SelectionModel getSelectionModel() { return mySelectionModel; }
  @Override public @Nullable Project getProject() { return myProject; }
  @Override public @Nullable VirtualFile getVirtualFile() { return myFile; }
  @Override public @NotNull MarkupModel getMarkupModel() { return myMarkupModel; }
  @Override public @NotNull EditorSettings getSettings() { return mySettings; }
  @Override public boolean isViewer() { return myViewer || !myDocument.isWritable(); }
  @Override public void setViewer(boolean isViewer) { myViewer = isViewer; }
  @Override public @NotNull EditorColorsScheme getColorsScheme() { return myScheme; }
  @Override public void setColorsScheme(@NotNull EditorColorsScheme scheme) { myScheme = scheme; }

  @Override
  public @NotNull EditorColorsScheme createBoundColorSchemeDelegate(@Nullable EditorColorsScheme customGlobalScheme) {
    return new EditorColorsSchemeImpl("editor", customGlobalScheme != null ? customGlobalScheme : EditorColorsManager.getInstance().getGlobalScheme());
  }

  @Override
  public @NotNull EditorHighlighter getHighlighter() {
    if (myHighlighter == null) throw new IllegalStateException("no highlighter set");
    return myHighlighter;
  }

  @Override
  public void setHighlighter(@NotNull EditorHighlighter highlighter) {
    boolean first = myHighlighter == null;
    myHighlighter = highlighter;
    highlighter.setText(myDocument.getImmutableCharSequence());
    // the highlighter follows the document's changes, as the editor's does
    if (first) myDocument.addDocumentListener(new com.intellij.openapi.editor.event.DocumentListener() {
      @Override
      public void documentChanged(@NotNull com.intellij.openapi.editor.event.DocumentEvent event) {
        // This stub relexes the whole text on every change, where the platform's highlighter
        // listens to the document and relexes only the changed part.
        myHighlighter.setText(myDocument.getImmutableCharSequence());
      }
    });
  }

  /** Without a screen there is nothing to scroll: the caret is always "visible". */
  @Override
  public @NotNull ScrollingModel getScrollingModel() {
    return new ScrollingModel() {
      @Override public void scrollToCaret(@NotNull ScrollType scrollType) { }
      @Override public void scrollTo(@NotNull LogicalPosition pos, @NotNull ScrollType scrollType) { }
    };
  }

  private javax.swing.JComponent myComponent;

  /** The editor's component, in no window: as the platform's, it gives the editor, its project and file to those who ask it for data. */
  @Override
  public @NotNull javax.swing.JComponent getComponent() {
    if (myComponent == null) myComponent = new MyComponent();
    return myComponent;
  }

  private final class MyComponent extends javax.swing.JPanel implements com.intellij.openapi.actionSystem.DataProvider {
    @Override
    public @Nullable Object getData(@NotNull String dataId) {
      if (com.intellij.openapi.actionSystem.CommonDataKeys.EDITOR.is(dataId)) return EditorImpl.this;
      if (com.intellij.openapi.actionSystem.CommonDataKeys.PROJECT.is(dataId)) return myProject;
      if (com.intellij.openapi.actionSystem.CommonDataKeys.VIRTUAL_FILE.is(dataId)) return myFile;
      if (!com.intellij.openapi.actionSystem.CommonDataKeys.PSI_FILE.is(dataId) || myProject == null) return null;
      return com.intellij.psi.PsiDocumentManager.getInstance(myProject).getPsiFile(myDocument);
    }
  }

  private final class MyCaretModel implements CaretModel, Caret {
    // Made on first use: the caret model is created before the editor's document is set.
    private RangeMarker myPosition;
    private final List<com.intellij.openapi.editor.event.CaretListener> myListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Override public void addCaretListener(@NotNull com.intellij.openapi.editor.event.CaretListener listener) { myListeners.add(listener); }
    @Override public void removeCaretListener(@NotNull com.intellij.openapi.editor.event.CaretListener listener) { myListeners.remove(listener); }

    private RangeMarker position() {
      if (myPosition == null) myPosition = myDocument.createRangeMarker(0, 0);
      return myPosition;
    }

    @Override public int getOffset() { return Math.min(position().getStartOffset(), myDocument.getTextLength()); }

    @Override
    public void moveToOffset(int offset) {
      LogicalPosition old = getLogicalPosition();
      position().dispose();
      int o = Math.max(0, Math.min(offset, myDocument.getTextLength()));
      myPosition = myDocument.createRangeMarker(o, o);
      LogicalPosition now = getLogicalPosition();
      if (!now.equals(old)) {
        com.intellij.openapi.editor.event.CaretEvent event = new com.intellij.openapi.editor.event.CaretEvent(EditorImpl.this, old, now);
        for (com.intellij.openapi.editor.event.CaretListener listener : myListeners) listener.caretPositionChanged(event);
      }
    }

    @Override public @NotNull Editor getEditor() { return EditorImpl.this; }
    @Override public @NotNull Caret getCurrentCaret() { return this; }
    @Override public @NotNull LogicalPosition getLogicalPosition() { return offsetToLogicalPosition(getOffset()); }

    /**
     * With withSelection this stub selects only from the old caret to the new one, where the
     * platform's caret extends a selection already there; scrollToCaret and blockSelection are
     * ignored.
     */
    @Override
    public void moveCaretRelatively(int columnShift, int lineShift, boolean withSelection, boolean blockSelection, boolean scrollToCaret) {
      int start = getOffset();
      LogicalPosition pos = offsetToLogicalPosition(start);
      int line = Math.max(0, Math.min(pos.line + lineShift, myDocument.getLineCount() - 1));
      int offset;
      if (lineShift == 0) {
        offset = Math.max(0, Math.min(start + columnShift, myDocument.getTextLength()));
      }
      else {
        offset = logicalPositionToOffset(new LogicalPosition(line, Math.max(0, pos.column + columnShift)));
      }
      moveToOffset(offset);
      if (withSelection) mySelectionModel.setSelection(Math.min(start, offset), Math.max(start, offset));
    }
  }

  private final class MySelectionModel implements SelectionModel {
    private RangeMarker mySelection;

    @Override public int getSelectionStart() { return hasSelection() ? mySelection.getStartOffset() : myCaretModel.getOffset(); }
    @Override public int getSelectionEnd() { return hasSelection() ? mySelection.getEndOffset() : myCaretModel.getOffset(); }
    @Override public boolean hasSelection() { return mySelection != null && mySelection.isValid() && mySelection.getEndOffset() > mySelection.getStartOffset(); }

    @Override
    public void setSelection(int startOffset, int endOffset) {
      removeSelection();
      mySelection = myDocument.createRangeMarker(Math.min(startOffset, endOffset), Math.max(startOffset, endOffset));
    }

    @Override
    public void removeSelection() {
      if (mySelection != null) mySelection.dispose();
      mySelection = null;
    }

    @Override public Editor getEditor() { return EditorImpl.this; }
  }

  private final class MyMarkupModel implements MarkupModel {
    private final List<RangeHighlighter> myHighlighters = new ArrayList<>();

    @Override
    public @NotNull RangeHighlighter addRangeHighlighter(int startOffset, int endOffset, int layer, @Nullable TextAttributes attributes,
                                                         @NotNull HighlighterTargetArea targetArea) {
      RangeMarker marker = myDocument.createRangeMarker(startOffset, endOffset);
      RangeHighlighter highlighter = new RangeHighlighter() {
        private GutterIconRenderer myRenderer;
        @Override public int getLayer() { return layer; }
        @Override public HighlighterTargetArea getTargetArea() { return targetArea; }
        @Override public @Nullable TextAttributes getTextAttributes(@Nullable EditorColorsScheme scheme) { return attributes; }
        @Override public @Nullable GutterIconRenderer getGutterIconRenderer() { return myRenderer; }
        @Override public void setGutterIconRenderer(@Nullable GutterIconRenderer renderer) { myRenderer = renderer; }
        @Override public @NotNull Document getDocument() { return myDocument; }
        @Override public int getStartOffset() { return marker.getStartOffset(); }
        @Override public int getEndOffset() { return marker.getEndOffset(); }
        @Override public boolean isValid() { return marker.isValid(); }
        @Override public void dispose() { marker.dispose(); myHighlighters.remove(this); }
      };
      myHighlighters.add(highlighter);
      return highlighter;
    }

    @Override public void removeHighlighter(@NotNull RangeHighlighter highlighter) { highlighter.dispose(); }
    @Override public RangeHighlighter @NotNull [] getAllHighlighters() { return myHighlighters.toArray(new RangeHighlighter[0]); }
    @Override public void removeAllHighlighters() { for (RangeHighlighter h : getAllHighlighters()) h.dispose(); }
  }

  private static final class MySettings implements EditorSettings {
    private boolean mySoftWraps;
    private boolean myLineNumbers = true;
    private boolean myFoldingOutline = true;
    private boolean myWhitespaces;
    private boolean myVariableInplaceRename = true;

    @Override public boolean isUseSoftWraps() { return mySoftWraps; }
    @Override public void setUseSoftWraps(boolean use) { mySoftWraps = use; }
    @Override public boolean isLineNumbersShown() { return myLineNumbers; }
    @Override public void setLineNumbersShown(boolean shown) { myLineNumbers = shown; }
    @Override public boolean isFoldingOutlineShown() { return myFoldingOutline; }
    @Override public void setFoldingOutlineShown(boolean shown) { myFoldingOutline = shown; }
    @Override public boolean isWhitespacesShown() { return myWhitespaces; }
    @Override public void setWhitespacesShown(boolean shown) { myWhitespaces = shown; }
    /**
     * Fixed at 4 with the project ignored, unlike the platform, which takes the tab size from the
     * code style settings.
     */
    @Override public int getTabSize(Project project) { return 4; }
    @Override public boolean isVariableInplaceRenameEnabled() { return myVariableInplaceRename; }
    @Override public void setVariableInplaceRenameEnabled(boolean enabled) { myVariableInplaceRename = enabled; }
  }
}
