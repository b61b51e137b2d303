// Stand-in for the IDE platform's EnterHandlerDelegate: an extension asked before and after Enter is typed in an editor.
package com.intellij.codeInsight.editorActions.enter;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface EnterHandlerDelegate {
  ExtensionPointName<EnterHandlerDelegate> EP_NAME = ExtensionPointName.create("com.intellij.enterHandlerDelegate");

  enum Result {
    /** Handled: neither the other delegates nor the default Enter run. */
    Stop,
    /** The default Enter runs without the other delegates. */
    Default,
    /** The next delegate and then the default Enter run. */
    Continue,
    /** Like Default, without the indent the default Enter would add. */
    DefaultForceIndent,
    DefaultSkipIndent
  }

  Result preprocessEnter(@NotNull PsiFile file, @NotNull Editor editor, @NotNull Ref<Integer> caretOffset, @NotNull Ref<Integer> caretAdvance,
                         @NotNull DataContext dataContext, @Nullable EditorActionHandler originalHandler);

  Result postProcessEnter(@NotNull PsiFile file, @NotNull Editor editor, @NotNull DataContext dataContext);
}
