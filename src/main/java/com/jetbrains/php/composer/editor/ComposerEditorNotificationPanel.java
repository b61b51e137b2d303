/*
 * Adds a strip of Composer shortcuts above the editor of a composer.json file. It shows links that
 * run the install and update actions, a link that opens the Composer log console, and a gear icon
 * whose click opens a popup with further Composer actions. Actions started from the panel run
 * under the panel's own action place. Through getData, they receive the panel's composer.json as
 * the current virtual file.
 */
package com.jetbrains.php.composer.editor;

import com.intellij.codeInsight.intention.IntentionActionWithOptions;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.ClickListener;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.ui.HyperlinkLabel;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.actions.log.ComposerLogService;

import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ComposerEditorNotificationPanel extends EditorNotificationPanel implements DataProvider {
  /**
   * The composer.json this panel was created for, handed to actions as their VIRTUAL_FILE.
   */
  @NotNull
  private final VirtualFile myJson;

  ComposerEditorNotificationPanel(@NotNull Project project, @NotNull VirtualFile composerJson, @NotNull FileEditor fileEditor) {
    super(fileEditor, EditorNotificationPanel.getToolbarBackground(), null);
    myJson = composerJson;

    // Passing an action id makes the link invoke that registered action, not a local callback; the
    // tooltip reuses that action's description text.
    HyperlinkLabel installLabel =
      createActionLabel(PhpBundle.message("framework.composer.add.dependency.install.button"), "ComposerInstallAction");
    installLabel.setToolTipText(PhpBundle.message("action.ComposerInstallAction.description"));

    HyperlinkLabel updateLabel =
      createActionLabel(PhpBundle.message("framework.composer.add.dependency.update.button"), "ComposerUpdateAction");
    updateLabel.setToolTipText(PhpBundle.message("action.ComposerUpdateAction.description"));

    // Unlike the two links above, this link runs a lambda that directly shows the project's
    // Composer log console.
    HyperlinkLabel showLogLabel = createActionLabel(PhpBundle.message("show.log"), () -> {
      ComposerLogService.getInstance(project).getConsoleView().show(null);
    });
    showLogLabel.setToolTipText(PhpBundle.message("show.log.of.composer.related.actions"));

    JLabel actionsLink = new JLabel();
    // The gear is a plain JLabel, not a hyperlink, so it needs its own ClickListener below; adding
    // it to the inherited links panel keeps it in the same row as the links.
    myLinksPanel.add(actionsLink);
    actionsLink.setIcon(AllIcons.General.GearPlain);
    actionsLink.setToolTipText(PhpBundle.message("more.actions"));

    new ClickListener() {
      @Override
      public boolean onClick(@NotNull MouseEvent e, int clickCount) {
        ActionManager actionManager = ActionManager.getInstance();
        // The group is rebuilt on every click from the registered action ids, in this fixed menu
        // order.
        ActionGroup actionGroup = new DefaultActionGroup(new AnAction[]{
          actionManager.getAction("ComposerAddDependencyAction"),
          actionManager.getAction("ComposerValidateAction"),
          actionManager.getAction("ComposerDumpAutoloadAction"),
          actionManager.getAction("ComposerStatusAction"),
          actionManager.getAction("ComposerClearCacheAction"),
          actionManager.getAction("ComposerLicensesAction"),
          actionManager.getAction("ComposerDiagnoseAction"),
          actionManager.getAction("ComposerDryRunUpdate"),
          actionManager.getAction("ComposerSelfUpdateAction")
        });

        ActionPopupMenu popupMenu =
          actionManager.createActionPopupMenu("ComposerEditorNotificationPanel.ExtraActions", actionGroup);
        // Opens the menu at the gear's left edge, just below it, because the y offset equals the
        // label's height.
        popupMenu.getComponent().show(actionsLink, 0, Objects.requireNonNull(actionsLink).getHeight());

        return true;
      }
    }.installOn(actionsLink);
  }

  @Override
  public @Nullable Object getData(@NotNull String dataId) {
    // Actions invoked from the panel resolve the current file to this composer.json; every other
    // data key is answered with null.
    if (CommonDataKeys.VIRTUAL_FILE.is(dataId)) {
      return myJson;
    }
    return null;
  }

  @Override
  protected @NotNull String getActionPlace() {
    return "ComposerEditorNotificationPanel";
  }

  /**
   * Returning null means the panel contributes no intention action.
   */
  @Override
  public @Nullable IntentionActionWithOptions getIntentionAction() {
    return null;
  }
}
