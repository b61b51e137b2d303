/*
 * Reports switch cases whose non-empty body, containing a break or return, repeats the body of
 * another case in the same switch. The hooks overridden here feed the shared duplicate-detection
 * base class. They supply at most the last 200 cases with the default case moved to the front, the
 * body used for comparison and the filter, and they register each duplicate against its original.
 * Each report offers a fix that merges the duplicate into the original as a fall-through label,
 * plus a delete fix when the original is the default branch. Both fixes remove a case through a
 * helper that keeps the label of an empty case falling into it.
 */
package com.jetbrains.php.lang.inspections.probablyBug;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.quickfix.PhpLocalQuickFixOnPsiElement;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.PhpBreak;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpDuplicateSwitchCaseBodyInspection
        extends PhpDuplicateEntitiesInspectionBase<PhpSwitch, PhpCase> {
    /**
     * Caps the work on very large switches: only this many trailing cases are compared.
     */
    private static final int SWITCH_CASES_TO_CONSIDER = 200;

    @Override
    @NotNull
    public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
        return new PhpElementVisitor() {
            @Override
            public void visitPhpSwitch(PhpSwitch switchStatement) {
                processDuplicateEntries(switchStatement, holder);
            }
        };
    }

    @Override
    @NotNull
    protected List<PhpCase> getElements(@NotNull PhpSwitch switchStatement) {
        // Arrays.asList gives a fixed-size list that still allows set, which the in-place swaps
        // below need.
        List<PhpCase> allCases = Arrays.asList(getCasesFromTailToConsider(switchStatement.getAllCases()));
        PhpCase defaultCase = switchStatement.getDefaultCase();
        if (defaultCase != null) {
            moveDefaultCaseOnFirstPlace(allCases, defaultCase);
        }
        return allCases;
    }

    private static void moveDefaultCaseOnFirstPlace(List<PhpCase> allCases, @NotNull PhpCase defaultCase) {
        // If the default case lies outside the trailing window, indexOf gives -1 and the loop does
        // nothing.
        int defaultCaseIndex = ContainerUtil.indexOf(allCases, c -> c == defaultCase);
        while (defaultCaseIndex > 0) {
            // The first argument reads the index before the decrement and the second reads it
            // after, so each pass swaps positions i and i-1. For [A, B, D] with D at index 2, the
            // passes give [A, D, B] and then [D, A, B], keeping the other cases in their order.
            ContainerUtil.swapElements(allCases, defaultCaseIndex--, defaultCaseIndex);
        }
    }

    private static PhpCase[] getCasesFromTailToConsider(PhpCase[] cases) {
        // With 250 cases this keeps indices 50 to 249. At 200 cases or fewer, the input array is
        // returned as is.
        return cases.length <= SWITCH_CASES_TO_CONSIDER ? cases :
               Arrays.copyOfRange(cases, cases.length - SWITCH_CASES_TO_CONSIDER, cases.length);
    }

    @Override
    protected void registerDuplicatedEntry(@NotNull ProblemsHolder holder,
                                           PhpCase duplicatedEntry,
                                           PhpCase originalEntry) {
        // Assumes the case's direct parent is the switch statement.
        PhpSwitch switchStatement = (PhpSwitch)originalEntry.getParent();
        List<LocalQuickFix> fixes = new ArrayList<>();
        var fix = new PhpMergeSwitchCasesQuickFix(duplicatedEntry, originalEntry, switchStatement);
        fixes.add(fix);
        // Deleting the duplicate is offered only when its body matches the default's body, since
        // the default branch already runs that code for the deleted label.
        if (originalEntry == switchStatement.getDefaultCase()) {
            fixes.add(PhpDeleteRedundantSwitchCaseQuickFix.INSTANCE);
        }
        holder.registerProblem(duplicatedEntry, PhpBundle.message("inspection.duplicate.switch.case.body",
                               getSwitchCaseName(originalEntry, switchStatement)),
                               fixes.toArray(LocalQuickFix.EMPTY_ARRAY));
    }

    @NotNull
    private static String getSwitchCaseName(PhpCase aCase, PhpSwitch switchStatement) {
        // Yields labels such as "default" or "case 1" for the message and the merge fix name. A
        // case with no condition gives "case" followed by a space.
        if (switchStatement.getDefaultCase() == aCase) {
            return "default";
        }

        PhpPsiElement condition = aCase.getCondition();
        String caseName = "case " + (condition != null ? condition.getText() : "");
        return caseName;
    }

    public static boolean explicitlyBreaks(@Nullable PsiElement caseBody) {
        // Searches all descendants, so a break or return nested in an inner block also counts. A
        // null body yields false.
        return PsiTreeUtil.findChildOfAnyType(caseBody, PhpBreak.class, PhpReturn.class) != null;
    }

    @Override
    protected PsiElement getElementToCheckDuplication(@NotNull PhpCase element) {
        return getBody(element);
    }

    @Override
    protected boolean isApplicable(@NotNull PsiElement elementToCheck) {
        return explicitlyBreaks(elementToCheck);
    }

    @Nullable
    public static GroupStatement getBody(@Nullable PhpCase aCase) {
        // Returns null both for a case with no group statement and for one whose group has no
        // statements, so empty fall-through cases are never compared.
        GroupStatement groupStatement = PhpPsiUtil.getChildByCondition(aCase, GroupStatement.INSTANCEOF);
        if (groupStatement == null) return null;

        return groupStatement.statements().isNotEmpty() ? groupStatement : null;
    }

    public static class PhpDeleteRedundantSwitchCaseQuickFix implements LocalQuickFix {
        /**
         * Stateless, so one shared instance serves every report.
         */
        public static final PhpDeleteRedundantSwitchCaseQuickFix INSTANCE = new PhpDeleteRedundantSwitchCaseQuickFix();

        @Override
        public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
            return PhpBundle.message("delete.redundant.switch.branch");
        }

        @Override
        public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
            // Walks up from the reported element to the enclosing case before deleting it.
            PhpCase phpCase = (PhpCase)PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), false, PhpCase.INSTANCEOF);
            deleteCase(phpCase);
        }
    }

    private static void deleteCase(PhpCase phpCase) {
        if (phpCase == null) return;

        // An empty case just before this one falls through into it, so its label must survive. For
        // `case 1: case 2: body`, deleting case 2 moves condition 1 onto the second case and
        // removes the first, leaving `case 1: body`.
        PhpCase prevCase = ObjectUtils.tryCast(PhpPsiUtil.getPrevSiblingIgnoreWhitespace(phpCase, true), PhpCase.class);
        if (prevCase != null) {
            GroupStatement prevBody = getBody(prevCase);
            if (prevBody == null ||
                prevBody.statements().isEmpty()) {
                replaceCondition(phpCase, prevCase.getCondition());
                prevCase.delete();
                return;
            }
        }
        // Otherwise, or when no case precedes it, the case is removed together with its body.
        phpCase.delete();
    }

    private static void replaceCondition(@NotNull PhpCase phpCase, PhpPsiElement condition) {
        // Does nothing when either side has no condition, as with a default case.
        if (condition == null) return;
        PhpPsiElement myCondition = phpCase.getCondition();
        if (myCondition == null) return;
        // A copy is inserted so that the source condition can be deleted afterwards without
        // affecting the new one.
        myCondition.replace(condition.copy());
    }

    private static final class PhpMergeSwitchCasesQuickFix extends PhpLocalQuickFixOnPsiElement<PhpCase, PhpCase> {
        /**
         * Captured when the problem is registered, so the fix name stays the same afterwards.
         */
        private final String myCaseToMergeName;

        private PhpMergeSwitchCasesQuickFix(PhpCase currentCase, PhpCase caseToMerge, PhpSwitch switchStatement) {
            super(currentCase, caseToMerge);
            myCaseToMergeName = getSwitchCaseName(caseToMerge, switchStatement);
        }

        @Override
        public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
            return PhpBundle.message("merge.with.0.branch", myCaseToMergeName);
        }

        @Override
        protected void doInvoke(Project project, PsiFile file, @NotNull PhpCase currentCase, @NotNull PhpCase caseToMerge) {
            PhpCase currentCaseCopy = createEmptyCaseWithCopiedCondition(project, currentCase);
            if (currentCaseCopy == null) return;

            // Inserting an empty case with the duplicate's condition just before the original
            // makes that value fall through into the original body. For example, case 2
            // duplicating case 1 becomes `case 2: case 1: body` once the old case 2 is deleted.
            caseToMerge.getParent().addBefore(currentCaseCopy, caseToMerge);
            // deleteCase also carries over an empty preceding label, so a case that fell into the
            // removed duplicate keeps its condition.
            deleteCase(currentCase);
        }

        @Nullable
        private static PhpCase createEmptyCaseWithCopiedCondition(@NotNull Project project, PhpCase currentCase) {
            PhpPsiElement condition = currentCase.getCondition();
            // A default case has no condition to copy, so the merge does nothing for it.
            if (condition == null) return null;

            // Builds the case by parsing a throwaway switch whose only case has the copied
            // condition and no body.
            return PhpPsiElementFactory.createPhpPsiFromText(
                    project, PhpCase.class,
                    String.format("switch ($a) { case %s: }", condition.getText()));
        }
    }
}
