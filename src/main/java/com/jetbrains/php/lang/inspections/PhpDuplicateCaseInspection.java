/*
 * Reports case labels whose condition repeats an earlier one in the same switch. Each non-empty
 * condition is reduced to a string key by convertToString and added to a set; the first occurrence
 * stays unmarked and every later one with an equal key is highlighted, with a different message in
 * on-the-fly mode.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInsight.PsiEquivalenceUtil;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import gnu.trove.THashSet;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class PhpDuplicateCaseInspection extends PhpInspection {

    @NotNull
    @Override
    public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder,
                                          boolean isOnTheFly) {
        return new PhpElementVisitor() {
            @Override
            public void visitPhpSwitch(PhpSwitch switchStatement) {
                // keys of the conditions seen so far; a repeated key marks a duplicate
                Set<String> conditions = new THashSet<>();
                for (PhpCase phpCase : switchStatement.getAllCases()) {
                    final PhpPsiElement condition = phpCase.getCondition();
                    // Null or textless conditions are skipped, so they never count as duplicates
                    // of each other.
                    if (condition == null || condition.getTextLength() <= 0) {
                        continue;
                    }

                    String key = convertToString(condition);
                    if (!conditions.add(key)) {
                        holder.registerProblem(condition, isOnTheFly ?
                                PhpBundle.message("inspection.message.duplicate.case.expression.ref") :
                                PhpBundle.message("inspection.message.duplicate.case.expression"));
                    }
                }
            }
        };
    }

    /**
     * Converts the expression to a comparable string: numeric string literals are trimmed, other string literals
     * are quoted, anything else is joined from the text of its filtered children.
     */
    private static String convertToString(@NotNull PsiElement element) {
        if (element instanceof StringLiteralExpression) {
            String unquotedString = PhpCodeInsightUtil.toString(element);
            if (unquotedString != null) {
                try {
                    // parseDouble ignores surrounding whitespace, so '1' and ' 1 ' both give the
                    // key "1", while '1.0' stays distinct from '1'.
                    Double.parseDouble(unquotedString);
                    return unquotedString.trim();
                } catch (NumberFormatException e) {
                    // The quotes keep a non-numeric string apart from a non-literal condition with
                    // the same text, such as a bare constant named a versus 'a'.
                    return "'" + unquotedString + "'";
                }
            }
        }
        // Non-literals, and literals without an unquoted value, are keyed by joining the text of
        // the children getFilteredChildren keeps.
        return Arrays.stream(PsiEquivalenceUtil.getFilteredChildren(element, null, false)).map(PsiElement::getText).collect(Collectors.joining());
    }

}
