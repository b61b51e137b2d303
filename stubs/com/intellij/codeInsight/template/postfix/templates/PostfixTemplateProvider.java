// Stand-in for the IDE platform's PostfixTemplateProvider: a language extension that supplies postfix templates and reads/writes user-made ones.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.codeInsight.template.postfix.templates.editable.PostfixTemplateEditor;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

public interface PostfixTemplateProvider {
  @NotNull String getId();

  @Nullable String getPresentableName();

  @NotNull Set<PostfixTemplate> getTemplates();

  boolean isTerminalSymbol(char currentChar);

  void preExpand(@NotNull PsiFile file, @NotNull Editor editor);

  void afterExpand(@NotNull PsiFile file, @NotNull Editor editor);

  @NotNull PsiFile preCheck(@NotNull PsiFile copyFile, @NotNull Editor realEditor, int currentOffset);

  @Nullable PostfixTemplateEditor createEditor(@Nullable PostfixTemplate templateToEdit);

  @Nullable PostfixTemplate readExternalTemplate(@NotNull String id, @NotNull String name, @NotNull Element template);

  void writeExternalTemplate(@NotNull PostfixTemplate template, @NotNull Element parentElement);
}
