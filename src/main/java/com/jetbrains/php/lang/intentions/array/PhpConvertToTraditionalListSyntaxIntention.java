/*
 * Turns a short-syntax destructuring pattern, such as [$a, $b] = $pair or a bracketed pattern in a
 * foreach, into the list(...) form. It reuses the inherited bracket offsets and closing string and
 * changes only the opening text to 'list('. The project language level must support list
 * assignment. On invocation it climbs from the caret to the nearest array creation expression, or
 * failing that to the foreach, and passes that element and its document to singleReplace.
 */
package com.jetbrains.php.lang.intentions.array;

import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpConvertToTraditionalListSyntaxIntention extends PhpConvertToTraditionalArraySyntaxIntention {
    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
        if (!PhpProjectConfigurationFacade.getInstance(element.getProject()).getLanguageLevel().hasFeature(PhpLanguageFeature.LIST_ASSIGN)) {
            return false;
        }
        // Both searches walk up from the caret. The array must use short syntax and must not lie
        // inside the assignment's value, so in [$a, $b] = [1, 2] the right-hand [1, 2] is excluded
        // and the left-hand pattern qualifies.
        ArrayCreationExpression array = PhpPsiUtil.getParentByCondition(element, ArrayCreationExpression.INSTANCEOF);
        PsiElement expr = PhpPsiUtil.getParentByCondition(element, MultiassignmentExpression.INSTANCEOF);
        PsiElement value = expr instanceof MultiassignmentExpression ? ((MultiassignmentExpression)expr).getValue() : null;

        // Either a short array under a multi-assignment but outside its value, or the caret inside the
        // foreach's bracket span, qualifies.
        if ((expr != null && array != null && array.isShortSyntax() && !PsiTreeUtil.isAncestor(value, array, false))
            || insideArrayInForeach(element)) {
            // Refreshes the displayed text with this class's list wording.
            setText(getText());
            return true;
        }

        return false;
    }

    private boolean insideArrayInForeach(PsiElement element) {
        PsiElement foreach = PhpPsiUtil.getParentByCondition(element, ForeachStatement.INSTANCEOF);

        if (foreach == null) {
            return false;
        }
        // The inherited helpers look only at bracket tokens that are direct children of the
        // foreach node, giving the start of '[' and the start of ']'. Either is -1 when the
        // bracket is absent, which makes the check below fail.
        final int leftOffset = getLeftStartOffset(foreach);
        final int rightOffset = getEndOffset(foreach);

        // The caret element must lie wholly within that span: with '[' at 20 and ']' at 28, an
        // element covering 21 to 23 passes, but one covering 28 to 30 does not.
        return leftOffset > -1 && rightOffset > -1 && TextRange.create(leftOffset, rightOffset).contains(element.getTextRange());
    }

    @Override
    public void invokeWithStrategy(Project project, PsiElement element, boolean isRecursive) {
        PsiElement expression = getExpression(element);
        if (expression != null) {
            PsiDocumentManager psiDocumentManager = PsiDocumentManager.getInstance(project);
            singleReplace(psiDocumentManager.getDocument(element.getContainingFile()), psiDocumentManager, expression);
        }
    }

    @Nullable
    private static PsiElement getExpression(@NotNull PsiElement element) {
        // The element itself may match here, so invoking directly on an array expression converts
        // that array; otherwise the enclosing foreach is used.
        PsiElement expression = PhpPsiUtil.getParentByCondition(element, false, ArrayCreationExpression.INSTANCEOF);
        if (expression == null) {
            expression = PhpPsiUtil.getParentByCondition(element, ForeachStatement.INSTANCEOF);
        }

        return expression;
    }

    @Override
    public String openStringToInsert() {
        return "list(";
    }

    @Override
    @NotNull
    public String getText() {
        return getIntentionText();
    }

    @IntentionName
    public static String getIntentionText() {
        return PhpBundle.message("intention.convert.to.traditional.syntax.list");
    }

}
