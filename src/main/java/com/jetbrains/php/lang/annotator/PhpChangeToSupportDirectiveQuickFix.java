package com.jetbrains.php.lang.annotator;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.completion.PhpKeywordsCompletionContributor;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

/**
 * Renames an unsupported declare() directive to one of the directives the project's PHP version
 * supports.
 */
public class PhpChangeToSupportDirectiveQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final String myDirective;

  /**
   * Private, so fixes are made only through getFixes, one for each directive.
   */
  private PhpChangeToSupportDirectiveQuickFix(@NotNull PsiElement directiveName, @NotNull String directive) {
    super(directiveName);
    myDirective = directive;
  }

  /**
   * One fix for each supported directive.
   */
  public static IntentionAction @NotNull [] getFixes(@NotNull PsiElement directiveName) {
    // The list depends on the project's PHP version; an empty collection gives no fixes at all.
    Collection<String> directives = PhpKeywordsCompletionContributor.getSupportedDeclareDirectives(directiveName.getProject());
    return directives.stream()
      .map(directive -> new PhpChangeToSupportDirectiveQuickFix(directiveName, directive))
      .toArray(IntentionAction[]::new);
  }

  @Override
  public @NotNull String getText() {
    // The text names the target directive, which sets the fixes apart in the list.
    return PhpBundle.message("intention.family.name.replace.with", myDirective);
  }

  @Override
  public @NotNull String getFamilyName() {
    // An empty name gives every fix of this class the same family, so they are grouped together.
    return PhpBundle.message("intention.family.name.replace.with", "");
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor,
                     @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // The name token is taken from a dummy declare() of the same shape, whose only token of that
    // type is the new directive name.
    PsiElement name = PhpPsiElementFactory.createFromText(project, startElement.getNode().getElementType(),
                                                          "declare(" + myDirective + "=1);");
    // If the dummy text yields no token of that type, the fix does nothing.
    if (name != null) startElement.replace(name);
  }
}
