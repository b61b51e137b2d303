package com.jetbrains.php.lang.annotator;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpIsset;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces isset() over expressions that isset does not accept with explicit "!== null" checks
 * joined by "&&".
 */
public class PhpReplaceWithNullCheckQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  public PhpReplaceWithNullCheckQuickFix(@NotNull PhpIsset isset) {
    super(isset);
  }

  @Override
  public @NotNull String getText() {
    return PhpBundle.message("intention.family.name.replace.with", "'!== null'");
  }

  @Override
  public @NotNull String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor,
                     @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    if (!(startElement instanceof PhpIsset)) return;
    List<String> checks = new ArrayList<>();
    for (PhpExpression variable : ((PhpIsset)startElement).getVariables()) {
      checks.add(variable.getText() + " !== null");
    }
    if (checks.isEmpty()) return;
    String condition = StringUtil.join(checks, " && ");
    // Several checks, or one that is an operand of an operator (such as !isset), are
    // parenthesized, so the result keeps isset's precedence in any context.
    boolean parenthesize = checks.size() > 1 ||
                           startElement.getParent() instanceof UnaryExpression || startElement.getParent() instanceof BinaryExpression;
    if (parenthesize) condition = "(" + condition + ")";
    PsiElement replacement = parenthesize
                             ? PhpPsiElementFactory.createPhpPsiFromText(project, PhpExpression.class, "$a = " + condition + ";")
                             : PhpPsiElementFactory.createPhpPsiFromText(project, BinaryExpression.class, condition + ";");
    if (parenthesize) {
      // The dummy assignment's value is the parenthesized condition.
      replacement = replacement.getLastChild();
      while (replacement != null && !(replacement instanceof PhpExpression)) replacement = replacement.getPrevSibling();
      if (replacement == null) return;
    }
    startElement.replace(replacement);
  }
}
