package com.jetbrains.php.rector.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.rector.RectorChangesListener;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the changes tree of a Rector run tab up to date: each list of changes published on
 * {@link RectorChangesListener#TOPIC} replaces the tree's content, and a non-empty list brings the tab to the front.
 */
public class RectorChangesTreeComponent {
  private final RectorChangesTree myTree = new RectorChangesTree();
  private final JComponent myRootPanel;

  public RectorChangesTreeComponent(@NotNull Project project,
                                    @NotNull JComponent rootPanel,
                                    @NotNull Disposable parentDisposable,
                                    @NotNull Runnable showTab) {
    myRootPanel = rootPanel;
    // The connection is disposed with parentDisposable, which ends the subscription.
    project.getMessageBus().connect(parentDisposable).subscribe(RectorChangesListener.TOPIC, changes -> {
      myTree.setChanges(changes);
      // Revalidated so the panel lays out again around the new tree content.
      myRootPanel.revalidate();
      // An empty list still clears the tree but leaves the tab where it is.
      if (!changes.isEmpty()) {
        showTab.run();
      }
    });
  }

  public @NotNull RectorChangesTree getChangesTree() {
    return myTree;
  }
}
