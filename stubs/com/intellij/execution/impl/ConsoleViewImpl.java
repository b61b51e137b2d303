// Stand-in for the IDE platform's ConsoleViewImpl: a console that keeps its text and runs its filters over each finished line.
package com.intellij.execution.impl;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConsoleViewImpl extends javax.swing.JPanel implements ConsoleView, com.intellij.openapi.Disposable {
  private final Project myProject;
  private final StringBuilder myText = new StringBuilder();
  private final List<Filter> myFilters = new CopyOnWriteArrayList<>();
  private final List<Filter.ResultItem> myHyperlinks = new ArrayList<>();
  private int myFilteredUpTo;
  private volatile ProcessHandler myProcessHandler;

  /** Set on the editor of a console, pointing back to the console. */
  public static final Key<ConsoleViewImpl> CONSOLE_VIEW_IN_EDITOR_VIEW = Key.create("CONSOLE_VIEW_IN_EDITOR_VIEW");

  private final StringBuilder myDeferredText = new StringBuilder();
  private com.intellij.openapi.editor.ex.EditorEx myEditor;

  /**
   * The viewer flag is ignored here; the platform's console uses it to make itself read-only.
   */
  public ConsoleViewImpl(@NotNull Project project, boolean viewer) {
    super(new java.awt.BorderLayout());
    myProject = project;
  }

  @Override
  public javax.swing.JComponent getComponent() { return this; }

  /** The console's editor, made on first use; the text printed so far is moved into it. */
  public synchronized @NotNull com.intellij.openapi.editor.Editor getEditor() {
    if (myEditor == null) {
      myEditor = doCreateConsoleEditor();
      myEditor.putUserData(CONSOLE_VIEW_IN_EDITOR_VIEW, this);
      myDeferredText.setLength(0);
      myDeferredText.append(myText);
      flushDeferredText();
    }
    return myEditor;
  }

  /** Makes the console's editor: a viewer over an empty document. */
  protected @NotNull com.intellij.openapi.editor.ex.EditorEx doCreateConsoleEditor() {
    com.intellij.openapi.editor.EditorFactory factory = com.intellij.openapi.editor.EditorFactory.getInstance();
    return (com.intellij.openapi.editor.ex.EditorEx)factory.createViewer(factory.createDocument(""));
  }

  /** The modality in which printed text is flushed to the editor. */
  protected com.intellij.openapi.application.ModalityState getStateForUpdate() {
    return com.intellij.openapi.application.ModalityState.defaultModalityState();
  }

  /** Moves the text printed since the last flush into the editor's document (when there is an editor). */
  public void flushDeferredText() {
    String text;
    synchronized (this) {
      if (myEditor == null || myDeferredText.length() == 0) return;
      text = myDeferredText.toString();
      myDeferredText.setLength(0);
    }
    com.intellij.openapi.editor.Document document = myEditor.getDocument();
    document.insertString(document.getTextLength(), text);
  }

  /** Moves the caret to the end of the text. */
  public void scrollToEnd() {
    flushDeferredText();
    if (myEditor != null) myEditor.getCaretModel().moveToOffset(myEditor.getDocument().getTextLength());
  }

  @Override
  public void scrollTo(int offset) {
    flushDeferredText();
    if (myEditor != null) myEditor.getCaretModel().moveToOffset(Math.min(offset, myEditor.getDocument().getTextLength()));
  }

  /** Removes all text, from the editor too. */
  protected void doClear() {
    synchronized (this) {
      myText.setLength(0);
      myHyperlinks.clear();
      myFilteredUpTo = 0;
      myDeferredText.setLength(0);
    }
    if (myEditor != null) myEditor.getDocument().deleteString(0, myEditor.getDocument().getTextLength());
  }

  @Override
  public void dispose() {
    if (myEditor != null) com.intellij.openapi.editor.EditorFactory.getInstance().releaseEditor(myEditor);
  }

  public @NotNull Project getProject() { return myProject; }

  @Override
  public synchronized void print(@NotNull String text, @NotNull ConsoleViewContentType contentType) {
    myText.append(text);
    if (myEditor != null) myDeferredText.append(text);
    int end;
    while ((end = myText.indexOf("\n", myFilteredUpTo)) >= 0) {
      String line = myText.substring(myFilteredUpTo, end + 1);
      for (Filter filter : myFilters) {
        Filter.Result result = filter.applyFilter(line, end + 1);
        if (result != null) myHyperlinks.addAll(result.getResultItems());
      }
      myFilteredUpTo = end + 1;
    }
  }

  @Override
  public void clear() {
    doClear();
  }

  @Override
  public void attachToProcess(@NotNull ProcessHandler processHandler) {
    myProcessHandler = processHandler;
    processHandler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        print(event.getText(), ConsoleViewContentType.getConsoleViewType(outputType));
      }
    });
  }

  /** The attached process: what is typed into the console goes to its input (null until one is attached). */
  public @org.jetbrains.annotations.Nullable ProcessHandler getProcessHandler() { return myProcessHandler; }

  @Override
  public void addMessageFilter(@NotNull Filter filter) { myFilters.add(filter); }

  /** The text shown so far. */
  public synchronized @NotNull String getText() { return myText.toString(); }

  /** The links the filters found in the finished lines. */
  public synchronized @NotNull List<Filter.ResultItem> getHyperlinks() { return new ArrayList<>(myHyperlinks); }

  @Override
  public synchronized int getContentSize() { return myText.length(); }
}
