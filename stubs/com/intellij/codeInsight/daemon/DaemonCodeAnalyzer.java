// Stand-in for the IDE platform's DaemonCodeAnalyzer: the background highlighting of open files; here it counts the requests to highlight again.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

import java.util.concurrent.atomic.AtomicInteger;

public class DaemonCodeAnalyzer {
  private static final Key<DaemonCodeAnalyzer> KEY = new Key<>("DaemonCodeAnalyzer");
  private final AtomicInteger myRestarts = new AtomicInteger();

  public static @NotNull DaemonCodeAnalyzer getInstance(@NotNull Project project) {
    synchronized (DaemonCodeAnalyzer.class) {
      DaemonCodeAnalyzer analyzer = project.getUserData(KEY);
      if (analyzer == null) {
        analyzer = new DaemonCodeAnalyzer();
        project.putUserData(KEY, analyzer);
      }
      return analyzer;
    }
  }

  /** Asks for all open files to be highlighted again (no files are shown here, so nothing is highlighted). */
  public void restart() { myRestarts.incrementAndGet(); }

  /** Asks for the file to be highlighted again. */
  public void restart(@org.jetbrains.annotations.NotNull com.intellij.psi.PsiFile file) { myRestarts.incrementAndGet(); }

  public int getRestartCount() { return myRestarts.get(); }
}
