/*
 * Flags a trait alias rule (one with an alias, not an insteadof rule) whose method resolves into a
 * class that none of the traits named in the same use statement could supply, and offers to move
 * the rule into another use statement of the enclosing class. The visitor resolves the rule's
 * method to its containing class and tests each target of the rule's own use list with
 * isTraitUsingClass. findTraitTargetReferenceToMoveUseRule applies the same test to the use-list
 * targets of the enclosing class. The quick fix copies the rule into the chosen list, adding
 * braces if that list ends with a semicolon, and collapses the source list when it held only that
 * rule.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpTraitUseRuleInsideDifferentClassUseListInspection extends PhpInspection {
  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpTraitUseRule(PhpTraitUseRule rule) {
        // only alias rules are checked
        if (rule.isInsteadOf() || rule.getAlias() == null) return;

        MethodReference reference = rule.getOriginalReference();
        if (reference == null) return;
        if (reference.getFirstPsiChild() instanceof ClassReference) return; // method reference qualified with a class name - nothing to inspect

        // If the reference doesn't resolve to a method, or the method has no containing class,
        // there is nothing to compare against, so no problem is reported.
        Method method = ObjectUtils.tryCast(reference.resolve(), Method.class);
        PhpClass resolvedClass = method != null ? method.getContainingClass() : null;
        if (resolvedClass == null) return;

        PhpUseList originalUseList = ObjectUtils.tryCast(rule.getParent(), PhpUseList.class);
        if (originalUseList == null) return;

        String resolvedClassFQN = resolvedClass.getFQN();
        // Unresolvable targets pass isTraitUsingClass too, so one unknown trait name in the list
        // is enough to suppress the warning.
        boolean suitableTargetDeclarationFound = Arrays.stream(originalUseList.getDeclarations()) // target references of use list declarations
          .map(PhpUse::getTargetReference)
          .filter(Objects::nonNull)
          .anyMatch(r -> isTraitUsingClass(r, resolvedClassFQN));

        if (!suitableTargetDeclarationFound) { // no use declaration in the same use list as that is targeted by the rule
          PhpClass containingClass = PhpPsiUtil.getParentByCondition(rule, PhpClass.INSTANCEOF);
          if (containingClass == null) return;

          // The move fix is offered only when some use-list target of the class qualifies;
          // otherwise the problem is reported with no fixes.
          PhpReference referenceToMoveUseRule = findTraitTargetReferenceToMoveUseRule(resolvedClassFQN, (PhpClassImpl)containingClass);
          LocalQuickFix[] fixes = referenceToMoveUseRule != null
                                  ? new LocalQuickFix[]{new PhpMoveUseRuleToTraitQuickFix(rule, referenceToMoveUseRule)}
                                  : LocalQuickFix.EMPTY_ARRAY;

          holder.registerProblem(rule,
                                 PhpBundle.message("inspection.message.method.reference.resolves.to.method.with.containing.class",
                                                   PhpLangUtil.toPresentableFQN(resolvedClassFQN)),
                                 fixes);
        }
      }
    };
  }

  /**
   * Returns the first use-list target reference of the class that passes isTraitUsingClass, or
   * null if none does.
   */
  public PhpReference findTraitTargetReferenceToMoveUseRule(final String resolvedClassFQN, final PhpClassImpl containingClass) {
    return ContainerUtil
      .find(containingClass.useListTargetReferences(), r -> isTraitUsingClass(r, resolvedClassFQN));
  }

  /**
   * True when the reference's FQN finds nothing in the index, when it names the same class as
   * classFQNToUse, or when PhpType.findSuper relates the two names through the index.
   */
  public boolean isTraitUsingClass(PhpReference traitUsingClass, String classFQNToUse) {
    final String usingClassFQN = traitUsingClass.getFQN();
    PhpIndex index = PhpIndex.getInstance(traitUsingClass.getProject());

    if (index.getAnyByFQN(usingClassFQN).isEmpty()) return true; // can't resolve class, treat as "may use"

    return PhpLangUtil.equalsClassNames(usingClassFQN, classFQNToUse) || PhpType.findSuper(classFQNToUse, usingClassFQN, index);
  }

  /**
   * The rule and the target trait reference are handed to the superclass as start and end
   * elements, and invoke receives them back as useRuleToMove and targetTraitUse.
   */
  private static class PhpMoveUseRuleToTraitQuickFix extends LocalQuickFixOnPsiElement {
    /**
     * Captured at construction so that getText can name the trait; it is nullable because the
     * reference's name may be null.
     */
    @Nullable private final String myTraitNameToMoveRuleTo;

    private PhpMoveUseRuleToTraitQuickFix(PhpTraitUseRule useRule, PhpReference traitReference) {
      super(useRule, traitReference);
      myTraitNameToMoveRuleTo = traitReference.getName();
    }

    @IntentionName
    @NotNull
    @Override
    public String getText() {
      return PhpBundle.message("intention.name.move.trait.use.rule.to.use.list", myTraitNameToMoveRuleTo);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @NotNull PsiElement useRuleToMove,
                       @NotNull PsiElement targetTraitUse) {
      PhpUseList useList = PhpPsiUtil.getParentByCondition(targetTraitUse, PhpUseList.INSTANCEOF);
      if (useList == null) return;

      PsiElement originalUseListToCopyFrom = PhpPsiUtil.getParentByCondition(useRuleToMove, PhpUseList.INSTANCEOF);
      if (originalUseListToCopyFrom == null) return;

      // Counted before the move, because the deletion inside moveUseRule would lower the count; a
      // count of 1 means the source list is left with no rules.
      boolean singleUseRule = PhpPsiUtil.getChildren(originalUseListToCopyFrom, PhpTraitUseRule.INSTANCEOF).size() == 1;
      PsiElement movedRule = moveUseRule(project, useRuleToMove, useList);
      if (singleUseRule) {
        // These comments sit inside the source braces that compactUseList deletes, so they are
        // added after the moved rule in the target list to keep them.
        PsiComment[] comments = PsiTreeUtil.getChildrenOfType(originalUseListToCopyFrom, PsiComment.class);
        if (comments != null) {
          for (PsiComment comment : comments) {
            useList.addAfter(comment, movedRule);
          }
        }
        compactUseList(project, originalUseListToCopyFrom);
      }
    }

    /**
     * Deletes everything from the opening brace to the last child and appends a semicolon, so use
     * A { } becomes use A;.
     */
    public void compactUseList(@NotNull Project project, PsiElement useList) {
      useList.deleteChildRange(PhpPsiUtil.getChildOfType(useList, PhpTokenTypes.chLBRACE), useList.getLastChild());
      useList.add(PhpPsiElementFactory.createFromText(project, PhpTokenTypes.opSEMICOLON, ";"));
    }

    public PsiElement moveUseRule(@NotNull Project project, @NotNull PsiElement useRuleToMove, PhpUseList useList) {
      PsiElement movedRule;

      // A list that already has a brace block takes the copy just before its closing brace.
      if (PhpPsiUtil.isOfType(useList.getLastChild(), PhpTokenTypes.chRBRACE)) {
        movedRule = useList.addBefore(useRuleToMove.copy(), useList.getLastChild());
      }
      else {
        // Otherwise the list ends with a semicolon, which is swapped for a closing brace parsed
        // from a dummy function; the copy and then an opening brace go before it, giving use B {
        // rule }.
        PsiElement last = useList.getLastChild().replace(PhpPsiElementFactory.createFromText(project, PhpTokenTypes.chRBRACE, "function f() {}"));
        movedRule = useList.addBefore(useRuleToMove.copy(), last);
        useList.addBefore(PhpPsiElementFactory.createFromText(project, PhpTokenTypes.chLBRACE, "function f() {}"), movedRule);
      }

      // The original is deleted only after its copy is in place; the returned copy serves invoke
      // as the anchor for moved comments.
      useRuleToMove.delete();
      return movedRule;
    }

    @IntentionFamilyName
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.move.trait.use.rule.to.resolved.class.use.list");
    }
  }
}
