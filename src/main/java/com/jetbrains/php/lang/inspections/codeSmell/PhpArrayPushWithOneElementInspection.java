/*
 * Reports array_push calls that push exactly one value and form a whole statement by themselves,
 * offering a fix that rewrites them to $array[] = value. The visitor checks the argument count,
 * that the second argument is not unpacked, that isInsideSingleStatement holds and that the call
 * is the global array_push. The quick fix captures its replacement text when created and replaces
 * the call expression when invoked.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * Transform <code>array_push()</code> calls to assignments <code>$foo[] = $bar;</code> if there is a single element as argument.
 */
public class PhpArrayPushWithOneElementInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        PsiElement[] arguments = reference.getParameters();
        // Exactly two arguments guarantee the two parameters buildText later reads; an unpacked
        // argument like ...$items may push several values, so it is excluded. Calls whose result
        // is used, as in $n = array_push($a, $x), fail the statement check, since rewriting would
        // change the value produced.
        if (arguments.length == 2 && !PhpCodeInsightUtil.isUnpackedArgument(arguments[1]) && isInsideSingleStatement(reference) && PhpCodeInsightUtil.isGlobalFunctionCallWithName(reference, "array_push")) {
          holder.registerProblem(reference, PhpBundle.message("inspection.message.array.push.with.single.element"), new PhpReplaceWithArrayAssignmentQuickFix(reference));
        }
      }
    };
  }

  /**
   * True only when the call is the first child of a Statement and the next non-whitespace sibling
   * is a semicolon that is also the statement's last child, as in "array_push($a, $x);".
   */
  private static boolean isInsideSingleStatement(FunctionReference reference) {
    PsiElement parent = reference.getParent();
    if (parent instanceof Statement && parent.getFirstChild() == reference) {
      PsiElement semicolon = PhpPsiUtil.getNextSiblingIgnoreWhitespace(reference, true);
      if (PhpPsiUtil.isOfType(semicolon, PhpTokenTypes.opSEMICOLON) && parent.getLastChild() == semicolon) {
        return true;
      }
    }
    return false;
  }

  private static class PhpReplaceWithArrayAssignmentQuickFix extends LocalQuickFixOnPsiElement {
    private final @NotNull String myAssignmentText;

    private PhpReplaceWithArrayAssignmentQuickFix(FunctionReference reference) {
      super(reference);
      myAssignmentText = buildText(reference);
    }

    private static @NotNull String buildText(FunctionReference reference) {
      PsiElement[] parameters = reference.getParameters();
      // For array_push($list, $item) this yields "$list[] = $item"; it relies on the visitor
      // having checked for exactly two parameters.
      return String.format("%s[] = %s", parameters[0].getText(), parameters[1].getText());
    }

    @Override
    public @NotNull String getText() {
      return PhpBundle.message("intention.family.name.replace.with", myAssignmentText);
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.array.assignment");
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement functionReference, @NotNull PsiElement endElement) {
      // Only the call expression is replaced, so the statement's semicolon remains and the result
      // reads "$list[] = $item;".
      functionReference.replace(PhpPsiElementFactory.createPhpPsiFromText(project, AssignmentExpression.class, myAssignmentText));
    }
  }
}
