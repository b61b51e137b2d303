/*
 * Wraps the platform's Run Anything action so that its first use shows a one-time help dialog
 * instead of running it. Both update and actionPerformed delegate to the action registered as
 * "RunAnything", which is looked up once when the class loads. If that action is missing, this
 * item is hidden and does nothing. An application-level stored flag records that the dialog was
 * shown, so later invocations go straight to Run Anything. The nested dialog builds styled text
 * that covers the migration, the shortcut to use and aliases, and it has a single close button.
 */
package com.jetbrains.php.framework;

import com.intellij.ide.IdeBundle;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.keymap.KeymapUtil;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.util.FontUtil;
import com.jetbrains.php.FrameworkBundle;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FrameworkRunAnythingActionDelegate extends AnAction implements DumbAware {

  @NotNull
  private static final Logger LOG = Logger.getInstance(FrameworkRunAnythingActionDelegate.class);

  /**
   * This key names the stored boolean; once it is true, the help dialog is not shown again.
   */
  @NonNls
  @NotNull
  private static final String RUN_ANYTHING_UI_WAS_USED = "clt.was.used.run.anything.ui";

  /**
   * The lookup runs in the static initializer, so an action registered after this class loads is
   * not picked up.
   */
  @Nullable
  private static final AnAction MY_RUN_ANYTHING_ACTION = ActionManager.getInstance().getAction("RunAnything");

  @Override
  public void update(@NotNull AnActionEvent e) {
    // Without the target action there is nothing to delegate to, so the item is disabled and
    // hidden.
    if (MY_RUN_ANYTHING_ACTION == null) {
      e.getPresentation().setEnabledAndVisible(false);
      return;
    }
    // The target action sets the enabled state and presentation on this same event.
    MY_RUN_ANYTHING_ACTION.update(e);
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    if (MY_RUN_ANYTHING_ACTION == null) return;

    PropertiesComponent properties = PropertiesComponent.getInstance();
    // The first invocation only shows the dialog and then sets the flag. Run Anything itself runs
    // starting with the next invocation.
    if (!properties.getBoolean(RUN_ANYTHING_UI_WAS_USED)) {
      FrameworkRunAnythingHelpDialog helpDialog = new FrameworkRunAnythingHelpDialog(e.getProject());
      helpDialog.show();
      properties.setValue(RUN_ANYTHING_UI_WAS_USED, true);
    }
    else {
      MY_RUN_ANYTHING_ACTION.actionPerformed(e);
    }
  }

  private static final class FrameworkRunAnythingHelpDialog extends DialogWrapper {
    private final JPanel myPanel = new JPanel();

    private FrameworkRunAnythingHelpDialog(@Nullable Project project) {
      super(project);
      // The dialog is packed only once the text and the button label are set, so its size fits
      // its content.
      init();
      setTitle(FrameworkBundle.message("framework.run.anything.migration.dialog.help.title"));
      JTextPane textPane = new JTextPane();
      StyledDocument doc = textPane.getStyledDocument();
      // The bold style is applied only to the shortcut text inserted below.
      Style style = addStyle(doc);
      try {
        doc.insertString(doc.getLength(), FrameworkBundle.message("framework.run.anything.migration.dialog.help.description"), null);
        doc.insertString(doc.getLength(), "\n", null);
        doc.insertString(doc.getLength(), getShortcutsDescription(), style);
        doc.insertString(doc.getLength(), "\n", null);
        doc.insertString(doc.getLength(), FrameworkBundle.message("framework.run.anything.migration.dialog.help.alias.description"), null);
      }
      catch (BadLocationException | RuntimeException e) {
        // On failure the error is logged, and the dialog still opens with whatever text was
        // inserted before it.
        LOG.error(e);
      }
      myPanel.add(textPane);
      Action okAction = getOKAction();
      // The single OK action is relabelled with the close text.
      okAction.putValue(Action.NAME, FrameworkBundle.message("framework.failed.to.parse.dialog.close"));
      pack();
    }

    @Override
    protected @Nullable JComponent createCenterPanel() {
      return myPanel;
    }

    @Override
    protected Action @NotNull [] createActions() {
      // Only the OK action is offered, so the dialog has no Cancel button.
      return new Action[]{getOKAction()};
    }

    @NotNull
    private static Style addStyle(@NotNull StyledDocument doc) {
      Style result = doc.addStyle("boldFrameworkRunAnythingDialogStyle", null);
      StyleConstants.setBold(result, true);
      return result;
    }

    @NotNull
    private static String getShortcutsDescription() {
      if (MY_RUN_ANYTHING_ACTION == null) return "";
      String shortcutsText = KeymapUtil.getShortcutsText(MY_RUN_ANYTHING_ACTION.getShortcutSet().getShortcuts());
      // When the action has no keyboard shortcut, the text falls back to describing the
      // double-modifier gesture.
      return shortcutsText.isEmpty() ? getDoubleCtrlPresentation() : shortcutsText;
    }

    @NotNull
    private static String getDoubleCtrlPresentation() {
      // On macOS a key symbol preceded by a thin space is passed as the key name; on other systems
      // the text " Ctrl" with a leading space is passed.
      return IdeBundle.message("double.ctrl.or.shift.shortcut", SystemInfo.isMac ? FontUtil.thinSpace() + "\u2303" : " Ctrl");
    }
  }
}
