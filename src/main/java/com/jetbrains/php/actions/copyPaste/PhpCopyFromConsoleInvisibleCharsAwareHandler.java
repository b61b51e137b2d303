/*
 * Replaces the editor's copy action for one case. When the editor belongs to a language console
 * view whose file is the interactive PHP debug console, the selected text is put on the clipboard
 * with U+200C characters stripped. In every other case, including an empty selection, the call is
 * passed to the wrapped handler.
 */
package com.jetbrains.php.actions.copyPaste;

import com.intellij.execution.console.LanguageConsoleView;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.editor.actions.CopyAction;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.debug.PhpDebuggerEditorsProvider;

import java.awt.datatransfer.StringSelection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Removes invisible U+200C characters from text copied out of the interactive PHP debug console.
 */
public class PhpCopyFromConsoleInvisibleCharsAwareHandler extends EditorActionHandler {
  /**
   * The handler that does the normal copy whenever the console path above does not apply.
   */
  private final EditorActionHandler myOriginalHandler;

  public PhpCopyFromConsoleInvisibleCharsAwareHandler(EditorActionHandler originalHandler) {
    myOriginalHandler = originalHandler;
  }

  @Override
  protected void doExecute(@NotNull Editor editor, @Nullable Caret caret, DataContext dataContext) {
    SelectionModel selectionModel = editor.getSelectionModel();
    // With no selection on any caret, the caret line is selected unless the setting to skip
    // copying an empty selection is on, so a copy with no selection still takes the line.
    if (!selectionModel.hasSelection(true) && !CopyAction.isSkipCopyPasteForEmptySelection()) {
      selectionModel.selectLineAtCaret();
    }
    if (selectionModel.hasSelection(true)) {
      ConsoleViewImpl consoleView = editor.getUserData(ConsoleViewImpl.CONSOLE_VIEW_IN_EDITOR_VIEW);
      if (consoleView instanceof LanguageConsoleView &&
          PhpDebuggerEditorsProvider.isInteractiveConsole(((LanguageConsoleView)consoleView).getVirtualFile())) {
        String text = selectionModel.getSelectedText();
        // Null or empty selected text falls through to the original handler instead of putting an
        // empty string on the clipboard.
        if (!StringUtil.isEmpty(text)) {
          text = text.replace("\u200C", "");
          CopyPasteManager.getInstance().setContents(new StringSelection(text));
          // Returning here stops the original handler from copying the unstripped text over the
          // cleaned clipboard contents.
          return;
        }
      }
    }
    myOriginalHandler.execute(editor, caret, dataContext);
  }
}
