// Stand-in for the IDE platform's StatementUpDownMover: an extension that says which lines a move-statement-up/down moves and where to.
package com.intellij.codeInsight.editorActions.moveUpDown;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public abstract class StatementUpDownMover {
  public static final ExtensionPointName<StatementUpDownMover> STATEMENT_UP_DOWN_MOVER_EP = ExtensionPointName.create("com.intellij.statementUpDownMover");

  public static class MoveInfo {
    /** The lines to move. */
    public LineRange toMove;
    /** The lines they trade places with; null when the move is not possible. */
    public LineRange toMove2;
    public boolean indentTarget = true;
    public boolean indentSource = true;

    /** Marks the move as impossible; true, so that a mover can return it as "handled". */
    public boolean prohibitMove() {
      toMove2 = null;
      return true;
    }
  }

  /** Fills in the info and returns true when this mover handles the move. */
  public abstract boolean checkAvailable(@NotNull Editor editor, @NotNull PsiFile file, @NotNull MoveInfo info, boolean down);

  public void beforeMove(@NotNull Editor editor, @NotNull MoveInfo info, boolean down) {
  }

  public void afterMove(@NotNull Editor editor, @NotNull PsiFile file, @NotNull MoveInfo info, boolean down) {
  }
}
