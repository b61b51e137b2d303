/*
 * Reports conditions of a match expression whose text repeats within the same match, and only from
 * PHP 8.0. For each match, the visitor groups every condition by its text with whitespace leaves
 * dropped. It then reports each member of any group that holds two or more. Every report carries a
 * delete fix, which removes the condition, or the whole arm when that condition is the arm's only
 * one. Interactive runs also get a fix that jumps to the next duplicate in the group.
 */
package com.jetbrains.php.lang.inspections.probablyBug;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.SmartList;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.annotator.PhpDeleteElementQuickFix;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.controlFlow.PhpNavigateToElementQuickFix;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.impl.PhpMatchExpressionImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Inspection which annotates duplicate match conditions
 * <pre>
 * match(true) {
 *  123 => ..., // All entries marked
 *  123 => ...  // including this one
 * };
 *
 * // Conditions are compared by their text, so different literals are not duplicates
 * match(true) {
 *  "123" => ..., // Not marked
 *  123 => ...
 * };
 * </pre>
 *
 */
public class PhpDuplicateMatchConditionInspection extends PhpInspection {
    @Override
    @NotNull
    public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
        return new PhpElementVisitor() {
            @Override
            public void visitPhpMatchExpression(PhpMatchExpression matchExpression) {
                // Groups come from a HashMap, so their order varies. Within a group, conditions
                // keep the order returned by getAllConditions, and the navigation cycle below
                // follows that order.
                for (List<PsiElement> conditions : getGroupedConditions(matchExpression).values()) {
                    // A group with one entry is a unique condition. Only groups of two or more are
                    // reported, and every member gets its own problem, the first one included.
                    if (conditions.size() >= 2) {
                        highlightDuplicates(conditions, holder, isOnTheFly);
                    }
                }
            }
        };
    }

    private static void highlightDuplicates(@NotNull List<PsiElement> duplicateConditions,
                                            @NotNull ProblemsHolder holder, boolean isOnTheFly) {
       for (int i = 0; i < duplicateConditions.size(); i++) {
           PsiElement condition = duplicateConditions.get(i);

           LocalQuickFix deleteElementFix = getDeleteElementFix(condition, PhpBundle.message("quickfix.remove.duplicate.condition"));
           // Only interactive highlighting gets the navigate fix; batch runs register the delete
           // fix alone.
           if (isOnTheFly) {
               // Navigation wraps around the group: with three duplicates, entries 0, 1 and 2 jump
               // to 1, 2 and 0, so the user can cycle through all of them.
               PsiElement nextCondition = duplicateConditions.get((i + 1) % duplicateConditions.size());
               LocalQuickFix navigateToDuplicateFix = new PhpNavigateToElementQuickFix(nextCondition,
                                                                                       PhpBundle.message(
                                                                                         "quickfix.navigate.to.duplicate.condition"));
               holder.registerProblem(condition,
                                      PhpBundle.message("inspection.duplicate.match.condition.message"),
                                      navigateToDuplicateFix, deleteElementFix);
            } else {
                holder.registerProblem(condition,
                                       PhpBundle.message("inspection.duplicate.match.condition.message"),
                                       deleteElementFix);
            }
        }
    }

    /**
     * Picks what the deletion removes. With the arm `1 => x`, the whole arm goes, under the
     * remove-arm message. With the arm `1, 2 => x`, only the duplicate condition goes, under the
     * caller's message. The comma token type is passed to the delete fix in both cases.
     */
    static LocalQuickFix getDeleteElementFix(@NotNull PsiElement condition, @NotNull @Nls String message) {
        PhpMatchArm matchArm = (PhpMatchArm)PhpPsiUtil.getParentByCondition(condition, PhpMatchArm.class::isInstance);
        // Conditions handed in come from a match arm, so a missing arm breaks that precondition.
        assert matchArm != null;
        if (matchArm.getConditions().size() == 1) {
            return new PhpDeleteElementQuickFix(matchArm, PhpBundle.message("quickfix.remove.match.arm"), PhpTokenTypes.opCOMMA);
        }
        return new PhpDeleteElementQuickFix(condition, message, PhpTokenTypes.opCOMMA);
    }

    @NotNull
    private static Map<String, List<PsiElement>> getGroupedConditions(@NotNull PhpMatchExpression matchExpression) {
        // Keyed by condition text; each value lists the PSI elements that share that text, in the
        // order they are visited.
        Map<String, List<PsiElement>> keyValueToKeyElement = new HashMap<>();
        for (PhpExpression condition : PhpMatchExpressionImpl.getAllConditions(matchExpression)) {
            String key = convertToString(condition);
            // Conditions whose leaves produce no text are skipped, so they never form a group.
            if (StringUtil.isEmpty(key)) {
                continue;
            }

            keyValueToKeyElement.computeIfAbsent(key, s -> new SmartList<>()).add(condition);
        }

        return keyValueToKeyElement;
    }

    /**
     * Builds the comparison key by joining the text of every non-whitespace leaf. So `$a + 1` and
     * `$a+1` both give `$a+1`, while `'1'` and `1` stay different.
     */
    private static String convertToString(@NotNull PsiElement element) {
        return PsiTreeUtil.collectElementsOfType(element, LeafPsiElement.class).stream()
          .filter(e -> !(e instanceof PsiWhiteSpace))
          .map(PsiElement::getText)
          .collect(Collectors.joining());
    }

    @Nullable
    @Override
    protected PhpLanguageLevel getMinimumSupportedLanguageLevel() {
        // Match expressions exist only from PHP 8.0, so the inspection declares that level as its
        // floor.
        return PhpLanguageLevel.PHP800;
    }
}
