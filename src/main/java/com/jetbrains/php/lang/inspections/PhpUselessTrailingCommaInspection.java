/*
 * Reports trailing commas in PHP parameter lists and closure use lists when the project's language
 * level allows them there, and attaches a quick fix to each report. For each candidate comma the
 * visitor finds what follows it, skipping comments, and passes both to
 * registerTrailingCommaProblem along with whether the list spans several lines. A comma already
 * followed by whitespace holding a line break is left alone. In a multiline list the fix inserts a
 * line break after the comma; otherwise the comma is greyed out like unused code and the fix
 * deletes it.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseListImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUselessTrailingCommaInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpParameterList(ParameterList list) {
        boolean hasTrailingComma = ((ParameterListImpl)list).hasTrailingComma();
        // isSupportTrailingComma restricts this to lists owned by a function declaration or a
        // call, each gated by its own language feature.
        if (hasTrailingComma && isSupportTrailingComma(list)) {
          PsiElement trailingComma = list.getLastChild();
          // The comma is the list's last child, so the list's own next sibling, past comments, is
          // whatever text comes right after the comma.
          PsiElement nextSibling = getNextSiblingIgnoreComments(list);
          // The whole list text is checked, so a line break anywhere among the arguments, as in
          // "(\n  $a,\n  $b,)", makes the list multiline.
          boolean isMultilineParameterList = StringUtil.containsLineBreak(list.getText());
          registerTrailingCommaProblem(trailingComma, nextSibling, isMultilineParameterList);

          super.visitPhpParameterList(list);
        }
      }

      @Override
      public void visitPhpFunction(Function function) {
        super.visitPhpFunction(function);
        if (function.isClosure() && PhpLanguageFeature.TRAILING_COMMA_IN_CLOSURE_USE_LIST.isSupported(function.getProject())) {

          PhpUseList useList = PsiTreeUtil.getChildOfType(function, PhpUseList.class);
          if (useList == null) return;
          PsiElement trailingComma = PhpUseListImpl.getTrailingComma(useList);
          if (trailingComma == null) return;
          // Unlike parameter lists, the comma here is a token inside the use list, so its own next
          // sibling is taken.
          PsiElement nextSibling = getNextSiblingIgnoreComments(trailingComma);

          registerTrailingCommaProblem(trailingComma, nextSibling, isMultilineUseList(useList, trailingComma));
        }
      }

      // Scans the use list and stops at the first element lying strictly between the opening
      // parenthesis and the comma whose text has a line break; without a parenthesis the answer is
      // false. For "use ($a,\n $b,)" the whitespace after "$a," holds a line break, so the list
      // counts as multiline.
      private boolean isMultilineUseList(@NotNull PhpUseList useList, @NotNull PsiElement trailingComma) {
        PsiElement brackets = PhpPsiUtil.getChildOfType(useList, PhpTokenTypes.chLPAREN);
        if (brackets == null) return false;
        Ref<Boolean> result = new Ref<>(false);
        PsiTreeUtil.processElements(useList, e -> {
          if (e.getTextOffset() > brackets.getTextOffset() &&
              e.getTextOffset() < trailingComma.getTextOffset() &&
              StringUtil.containsLineBreak(e.getText())) {
            result.set(true);
            return false;
          }
          return true;
        });

        return result.get();
      }

      // A null next sibling, or whitespace without a line break, still leads to a report.
      private void registerTrailingCommaProblem(@NotNull PsiElement trailingComma, @Nullable PsiElement nextSibling, boolean isMultiline) {
        if (nextSibling instanceof PsiWhiteSpace &&
            StringUtil.containsLineBreak(nextSibling.getText())) { // If there is linebreak after comma, keep it.
          return;
        }

        if (isMultiline) {
          holder.registerProblem(trailingComma,
                                 PhpBundle.message("inspection.php.useless.trailing.comma.inspection.desc"),
                                 AddLineBreakAfterTrailingCommaQuickFix.INSTANCE);
        }
        else {
          holder.registerProblem(trailingComma,
                                 PhpBundle.message("inspection.php.useless.trailing.comma.inspection.desc"),
                                 ProblemHighlightType.LIKE_UNUSED_SYMBOL,
                                 RemoveTrailingCommaQuickFix.INSTANCE);
        }
      }
    };
  }

  /**
   * Returns the first following sibling of the element that is not a comment, or null when there
   * is none.
   */
  @Nullable
  private static PsiElement getNextSiblingIgnoreComments(PsiElement list) {
    return PhpPsiUtil.getNextSiblingByCondition(list,
                                                psiElement -> !(
                                                  psiElement instanceof PsiComment));
  }

  public static class RemoveTrailingCommaQuickFix implements LocalQuickFix {
    public static final RemoveTrailingCommaQuickFix INSTANCE = new RemoveTrailingCommaQuickFix();

    @IntentionFamilyName
    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("inspection.php.remove.useless.trailing.comma");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getPsiElement();
      // The descriptor's element may be gone by the time the fix runs, so nothing is deleted then.
      if (element == null) return;
      element.delete();
    }
  }

  /**
   * After the inserted newline the comma ends a line, so registerTrailingCommaProblem no longer
   * reports it.
   */
  public static class AddLineBreakAfterTrailingCommaQuickFix implements LocalQuickFix {
    public static final AddLineBreakAfterTrailingCommaQuickFix INSTANCE = new AddLineBreakAfterTrailingCommaQuickFix();

    @IntentionFamilyName
    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("inspection.php.add.line.break.after.trailing.comma");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getPsiElement();
      // A parent is required because the newline is added as the comma's next sibling inside that
      // parent.
      if (element == null || element.getParent() == null) return;
      element.getParent().addAfter(PhpPsiElementFactory.createNewLine(element.getProject()), element);
    }
  }

  /**
   * Decides by the list's owner: declarations need parameter-list support and calls need call
   * support, and any other owner gives false. With call support only, "foo($a,)" is checked while
   * "function f($a,)" is not.
   */
  private static boolean isSupportTrailingComma(@NotNull ParameterList list) {
    PsiElement parent = list.getParent();
    Project project = list.getProject();
    if (parent instanceof Function && PhpLanguageFeature.TRAILING_COMMA_IN_PARAMETER_LIST.isSupported(project)) {
      return true;
    }
    if (parent instanceof FunctionReference && PhpLanguageFeature.TRAILING_COMMA_IN_FUNCTION_CALL.isSupported(project)) {
      return true;
    }
    return false;
  }
}
