/*
 * Registers the built-in PHP postfix templates with postfix completion and lets users create, save
 * and reload their own PHP templates. The template set is built once per provider and returned as
 * is by getTemplates. createEditor and readExternalTemplate both work with
 * PhpEditablePostfixTemplate objects tied back to this provider, and writeExternalTemplate
 * persists only that type. The expansion hooks do nothing, and preCheck returns the copied file
 * unchanged.
 */
package com.jetbrains.php.postfixCompletion;

import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplate;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplatesUtils;
import com.intellij.codeInsight.template.postfix.templates.editable.PostfixTemplateEditor;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;

import java.util.Collections;
import java.util.Set;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPostfixTemplateProvider implements PostfixTemplateProvider {
  /**
   * The not and is-not-null templates appear twice, with the second instance built from an
   * alternative key string.
   */
  private final Set<PostfixTemplate> templates =
    ContainerUtil.newHashSet(
      new PhpReturnPostfixTemplate(),
      new PhpParenPostfixTemplate(),
      new PhpIfPostfixTemplate(),
      new PhpNotPostfixTemplate(),
      new PhpNotPostfixTemplate("!"),
      new PhpIsNullPostfixTemplate(),
      new PhpIsNotNullPostfixTemplate(),
      new PhpIsNotNullPostfixTemplate("nn"),
      new PhpVarDumpPostfixTemplate(),
      new PhpEchoPostfixTemplate(),
      new PhpForeachPostfixTemplate(),
      new PhpThrowPostfixTemplate(),
      new PhpElsePostfixTemplate(),
      new PhpIssetPostfixTemplate(),
      new PhpIntroduceVarPostfixTemplate()
    );

  @NotNull
  @Override
  public String getId() {
    return "builtin.php";
  }

  @NotNull
  @Override
  public Set<PostfixTemplate> getTemplates() {
    return templates;
  }

  @Override
  public boolean isTerminalSymbol(char currentChar) {
    // Both '.' and '!' count as terminal symbols, which matters for the not template registered
    // under the "!" key.
    return currentChar == '.' || currentChar == '!';
  }

  @Override
  public void preExpand(@NotNull PsiFile file, @NotNull Editor editor) {
  }

  @Override
  public void afterExpand(@NotNull PsiFile file, @NotNull Editor editor) {
  }

  @NotNull
  @Override
  public PsiFile preCheck(@NotNull PsiFile copyFile, @NotNull Editor realEditor, int currentOffset) {
    return copyFile;
  }

  @Nullable
  @Override
  public PostfixTemplateEditor createEditor(@Nullable PostfixTemplate templateToEdit) {
    // A null template means a new user template is being created, so it still gets an editor. Any
    // non-null template that isn't user-editable gets none.
    if (templateToEdit != null && !(templateToEdit instanceof PhpEditablePostfixTemplate)) {
      return null;
    }

    final PhpPostfixTemplateEditor editor = new PhpPostfixTemplateEditor(this);
    editor.setTemplate(templateToEdit);

    return editor;
  }

  @Override
  public PhpEditablePostfixTemplate readExternalTemplate(@NotNull String id,
                                                         @NotNull String name,
                                                         @NotNull Element template) {
    final TemplateImpl liveTemplate = PostfixTemplatesUtils.readExternalLiveTemplate(template, this);
    // If the stored element holds no readable live template, no template is produced for this
    // entry.
    if (liveTemplate == null) {
      return null;
    }

    boolean useTopmostExpression = PostfixTemplatesUtils.readExternalTopmostAttribute(template);
    // A restored template gets an empty example string and no conditions; only the
    // topmost-expression flag is read back from the element.
    return new PhpEditablePostfixTemplate(id, name, liveTemplate, "", Collections.emptySet(), useTopmostExpression, this);
  }

  @Override
  public void writeExternalTemplate(@NotNull PostfixTemplate template, @NotNull Element parentElement) {
    if (template instanceof PhpEditablePostfixTemplate) {
      // Any other template type is skipped, so built-in templates are never written out.
      PostfixTemplatesUtils.writeExternalTemplate(template, parentElement);
    }
  }

  @Nullable
  @Override
  public String getPresentableName() {
    return PhpBundle.message("postfix.template.provider.display.name");
  }
}
