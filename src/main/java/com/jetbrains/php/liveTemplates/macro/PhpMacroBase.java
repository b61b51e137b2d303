/*
 * Shared base for the PHP macros. It sets "$a" as the default value unless a subclass overrides
 * it, and offers findElementAtCaret to locate the PSI leaf at the template's start offset.
 */
package com.jetbrains.php.liveTemplates.macro;

import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.macro.MacroBase;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpMacroBase extends MacroBase {
  public PhpMacroBase(String name, String description) {
    super(name, description);
  }

  @Override
  public @NotNull String getDefaultValue() {
    return "$a";
  }

  /**
   * Goes through the editor's document to reach the PSI file. Returns null when there is no
   * editor, or when the document maps to no PSI file.
   */
  public static @Nullable PsiElement findElementAtCaret(@NotNull ExpressionContext context) {
    final Editor editor = context.getEditor();
    if (editor != null) {
      int offset = context.getStartOffset();
      PsiFile file = PsiDocumentManager.getInstance(context.getProject()).getPsiFile(editor.getDocument());
      return file == null ? null : file.findElementAt(offset);
    }
    return null;
  }

}
