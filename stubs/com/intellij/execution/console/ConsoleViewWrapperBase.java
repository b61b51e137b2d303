// Stand-in for the IDE platform's ConsoleViewWrapperBase: a console that hands everything to a wrapped console and can add tabs to the run window.
package com.intellij.execution.console;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.execution.ui.layout.PlaceInGrid;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.content.Content;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public class ConsoleViewWrapperBase implements ConsoleView {
  private final ConsoleView myDelegate;

  public ConsoleViewWrapperBase(@NotNull ConsoleView delegate) {
    myDelegate = delegate;
    Disposer.register(this, delegate);
  }

  public @NotNull ConsoleView getDelegate() { return myDelegate; }

  /** Adds the wrapped console as the run window's first tab. */
  public void buildUi(RunnerLayoutUi layoutUi) {
    Content console = layoutUi.createContent("ConsoleContent", getComponent(), "Console", null, getPreferredFocusableComponent());
    console.setCloseable(false);
    layoutUi.addContent(console, 0, PlaceInGrid.center, false);
  }

  public @Nullable String getExecutionConsoleId() { return null; }

  @Override public void print(@NotNull String text, @NotNull ConsoleViewContentType contentType) { myDelegate.print(text, contentType); }
  @Override public void clear() { myDelegate.clear(); }
  @Override public void attachToProcess(@NotNull ProcessHandler processHandler) { myDelegate.attachToProcess(processHandler); }
  @Override public void addMessageFilter(@NotNull Filter filter) { myDelegate.addMessageFilter(filter); }
  @Override public JComponent getComponent() { return myDelegate.getComponent(); }
  @Override public JComponent getPreferredFocusableComponent() { return myDelegate.getPreferredFocusableComponent(); }
}
