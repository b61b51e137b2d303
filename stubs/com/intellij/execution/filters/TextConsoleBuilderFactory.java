// Stand-in for the IDE platform's TextConsoleBuilderFactory: makes text console builders; the consoles also get the
// filters of the registered console filter providers.
package com.intellij.execution.filters;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class TextConsoleBuilderFactory {
  private static final TextConsoleBuilderFactory INSTANCE = new TextConsoleBuilderFactory();

  public static @NotNull TextConsoleBuilderFactory getInstance() { return INSTANCE; }

  public @NotNull TextConsoleBuilder createBuilder(@NotNull Project project) {
    return new TextConsoleBuilder() {
      private final List<Filter> myFilters = new ArrayList<>();
      private boolean myViewer;

      @Override
      public @NotNull ConsoleView getConsole() {
        ConsoleViewImpl console = new ConsoleViewImpl(project, myViewer);
        for (ConsoleFilterProvider provider : ConsoleFilterProvider.FILTER_PROVIDERS.getExtensionList()) {
          for (Filter filter : provider.getDefaultFilters(project)) console.addMessageFilter(filter);
        }
        for (Filter filter : myFilters) console.addMessageFilter(filter);
        return console;
      }

      @Override
      public void addFilter(@NotNull Filter filter) { myFilters.add(filter); }

      @Override
      public void setViewer(boolean isViewer) { myViewer = isViewer; }
    };
  }
}
