/*
 * Wraps a Rector console so that, while the run tool window builds its layout, it also adds a
 * non-closable tab showing a tree of suggested changes. That tab holds the tree in a transparent
 * scroll pane, with a toolbar at the bottom whose one button hands off to the registered
 * "Rector.Apply" action. The tree component gets a callback that selects the tab. Tree model
 * changes are reported to the activity tracker so the toolbar is refreshed.
 */
package com.jetbrains.php.rector.run;

import com.intellij.execution.console.ConsoleViewWrapperBase;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.execution.ui.layout.PlaceInGrid;
import com.intellij.ide.ActivityTracker;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.util.ui.components.BorderLayoutPanel;
import com.jetbrains.php.rector.RectorBundle;
import com.jetbrains.php.rector.ui.RectorChangesTree;
import com.jetbrains.php.rector.ui.RectorChangesTreeComponent;
import com.jetbrains.php.rector.ui.RectorJButtonActionWithDelegate;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RectorExecutionConsoleWrapper extends ConsoleViewWrapperBase {
  private final Project myProject;

  public RectorExecutionConsoleWrapper(@NotNull Project project, @NotNull ConsoleView delegate) {
    super(delegate);
    myProject = project;
  }

  @Override
  public void buildUi(RunnerLayoutUi layoutUi) {
    // The delegate console's own tabs are built first; the changes tab is then added to the same
    // layout.
    super.buildUi(layoutUi);
    addChangesTab(layoutUi);
  }

  @Nullable
  @Override
  public String getExecutionConsoleId() {
    return "RectorConsole";
  }

  private void addChangesTab(@NotNull RunnerLayoutUi layoutUi) {
    BorderLayoutPanel rootPanel = new BorderLayoutPanel();
    ContentManager contentManager = layoutUi.getContentManager();
    Content changesTab = layoutUi.createContent(
      "RectorSuggestedChanges",
      rootPanel,
      RectorBundle.message("rector.changes.tab.name"),
      null,
      null
    );
    // The tree component receives the root panel, this console and a callback that selects the
    // changes tab in the content manager captured above.
    RectorChangesTreeComponent treeComponent = new RectorChangesTreeComponent(myProject, rootPanel, this, () -> contentManager.setSelectedContent(changesTab));
    RectorChangesTree tree = treeComponent.getChangesTree();
    rootPanel.addToCenter(wrapWithScroll(tree));
    ActionToolbar actionsToolbar = createActionsToolbar(myProject, tree);
    rootPanel.addToBottom(actionsToolbar.getComponent());
    // Each time the tree's model is replaced, bumping the activity tracker makes the IDE re-run
    // action updates, so the apply button follows the new tree contents.
    tree.addPropertyChangeListener("model", e -> ActivityTracker.getInstance().inc());
    // The toolbar is updated once right away, so its button state fits the tree before any model
    // change fires.
    actionsToolbar.updateActionsImmediately();
    changesTab.setCloseable(false);
    // The tab is placed in the bottom cell of the grid and added unminimized.
    layoutUi.addContent(changesTab, 1, PlaceInGrid.bottom, false);
  }

  @NotNull
  private static JScrollPane wrapWithScroll(@NotNull JComponent component) {
    JScrollPane scrollPane = ScrollPaneFactory.createScrollPane(component, true);
    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    // The pane and its viewport are both made non-opaque so the panel background shows through
    // around the tree.
    scrollPane.setOpaque(false);
    scrollPane.getViewport().setOpaque(false);

    return scrollPane;
  }

  private static ActionToolbar createActionsToolbar(@NotNull Project project, JComponent parent) {
    DefaultActionGroup toolbarGroup = new DefaultActionGroup();
    toolbarGroup.add(createApplyButton(project, parent));

    ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar("Run", toolbarGroup, true);
    // Targeting the tree makes the toolbar's actions take their data context from the tree, not
    // from whatever component holds focus.
    toolbar.setTargetComponent(parent);

    return toolbar;
  }

  private static AnAction createApplyButton(@NotNull Project project, JComponent parent) {
    AnAction applyAction = ActionManager.getInstance().getAction("Rector.Apply");

    // The button is given a check that is true only while keyboard focus is inside the tree; the
    // real work goes to the action registered as "Rector.Apply".
    return new RectorJButtonActionWithDelegate(RectorBundle.message("action.Rector.Apply.text"), () -> IdeFocusManager.getInstance(project).getFocusedDescendantFor(parent) != null) {
      @Override
      @NotNull
      public AnAction getDelegate() {
        return applyAction;
      }
    };
  }
}
