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

public class ConsoleViewImpl implements ConsoleView {
  private final Project myProject;
  private final StringBuilder myText = new StringBuilder();
  private final List<Filter> myFilters = new CopyOnWriteArrayList<>();
  private final List<Filter.ResultItem> myHyperlinks = new ArrayList<>();
  private int myFilteredUpTo;

  public ConsoleViewImpl(@NotNull Project project, boolean viewer) { myProject = project; }

  public @NotNull Project getProject() { return myProject; }

  @Override
  public synchronized void print(@NotNull String text, @NotNull ConsoleViewContentType contentType) {
    myText.append(text);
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
  public synchronized void clear() {
    myText.setLength(0);
    myHyperlinks.clear();
    myFilteredUpTo = 0;
  }

  @Override
  public void attachToProcess(@NotNull ProcessHandler processHandler) {
    processHandler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        print(event.getText(), ConsoleViewContentType.getConsoleViewType(outputType));
      }
    });
  }

  @Override
  public void addMessageFilter(@NotNull Filter filter) { myFilters.add(filter); }

  /** The text shown so far. */
  public synchronized @NotNull String getText() { return myText.toString(); }

  /** The links the filters found in the finished lines. */
  public synchronized @NotNull List<Filter.ResultItem> getHyperlinks() { return new ArrayList<>(myHyperlinks); }

  @Override
  public synchronized int getContentSize() { return myText.length(); }
}
