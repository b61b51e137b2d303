// Stand-in for the IDE platform's MultipleLangCommentProvider: chooses the commenter for a line of a file that mixes languages.
package com.intellij.psi.templateLanguages;

import com.intellij.lang.Commenter;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.Nullable;

public interface MultipleLangCommentProvider {
  ExtensionPointName<MultipleLangCommentProvider> EP_NAME = ExtensionPointName.create("com.intellij.multiLangCommenter");

  /** The commenter for the line whose start and end are in the given languages; null to leave the choice to others. */
  @Nullable Commenter getLineCommenter(PsiFile file, Editor editor, Language lineStartLanguage, Language lineEndLanguage);

  boolean canProcess(PsiFile file, FileViewProvider viewProvider);
}
