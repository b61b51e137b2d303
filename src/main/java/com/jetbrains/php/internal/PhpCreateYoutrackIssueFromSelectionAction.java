/*
 * Internal editor action that uploads only the selected text as a PHP snippet and opens the
 * new-issue page through the file action's helpers. update shows it only in the PHP IDE in
 * internal mode while a selection exists. actionPerformed checks the selection again before
 * reading it.
 */
package com.jetbrains.php.internal;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.util.TextRange;
import com.intellij.util.PlatformUtils;

import org.jetbrains.annotations.NotNull;

public class PhpCreateYoutrackIssueFromSelectionAction extends AnAction {
  @Override
  public void update(@NotNull AnActionEvent e) {
    if (PlatformUtils.isPhpStorm() && ApplicationManager.getApplication().isInternal()) {
      final Editor editor = e.getData(CommonDataKeys.EDITOR);
      if (editor != null && editor.getSelectionModel().hasSelection()) {
        e.getPresentation().setEnabledAndVisible(true);
        return;
      }
    }
    e.getPresentation().setEnabledAndVisible(false);
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // Runs on the EDT because update reads the editor's selection model.
    return ActionUpdateThread.EDT;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    final Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (editor != null) {
      final SelectionModel model = editor.getSelectionModel();

      if (editor.getSelectionModel().hasSelection()) {
        final Document document = editor.getDocument();
        // The text runs from the selection's start offset to its end offset.
        final String string = document.getText(TextRange.create(model.getSelectionStart(), model.getSelectionEnd()));

        // An opening PHP tag is added when the selection lacks one, so "echo 1;" is sent as
        // "<?php", a newline, then "echo 1;". A selection that already starts with the tag is sent
        // unchanged.
        PhpCreateYoutrackIssueFromFileAction.openIssue(
                PhpCreateYoutrackIssueFromFileAction.create3v4lEntry(string.startsWith("<?php") ? string : ("<?php\n" + string)));
      }
    }
  }
}
