/*
 * Reports PHP match expressions and switch statements whose subject resolves to exactly one enum
 * class name while their conditions leave some of that enum's cases unlisted, and offers quick
 * fixes that insert the missing cases. The visitor passes each construct's conditions and subject
 * to getUncoveredEnumCasesIntersection, which resolves the subject's type through the PHP index
 * and compares the enum cases the conditions resolve to against the cases each enum class
 * declares. Without a default arm or default case the problem uses the inspection's default
 * highlighting; with one, it is only an INFORMATION hint, and only while editing. Both quick fixes
 * recompute the uncovered cases when applied and insert one arm or case per uncovered case, each
 * throwing a placeholder exception.
 */
package com.jetbrains.php.lang.inspections.probablyBug;

import com.intellij.codeInsight.intention.PriorityAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpEnumCase;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.impl.PhpMatchExpressionImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.move.member.PhpMoveMemberProcessor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.MoreCollectors;
import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.util.containers.ContainerUtil.filter;
import static com.intellij.util.containers.ContainerUtil.getFirstItem;
import static com.intellij.util.containers.ContainerUtil.getLastItem;
import static com.intellij.util.containers.ContainerUtil.getOnlyItem;
import static com.intellij.util.containers.ContainerUtil.map;
import static com.jetbrains.php.PhpBundle.message;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.getChildOfType;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.getParentByCondition;

/**
 * Enums need PHP 8.1, so getMinimumSupportedLanguageLevel keeps this inspection off for lower
 * language levels.
 */
public class PhpUncoveredEnumCasesInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMatchExpression(PhpMatchExpression matchExpression) {
        PhpExpression argument = matchExpression.getArgument();
        // With no subject there is no type to resolve, so nothing is reported.
        if (argument == null) return;

        Collection<PhpEnumCase> notCoveredEnums = getUncoveredEnumCasesIntersection(PhpMatchExpressionImpl.getAllConditions(matchExpression), argument);
        if (!notCoveredEnums.isEmpty()) {
          // The problem is anchored on the first child, the match keyword, so only the keyword is
          // highlighted rather than the whole expression.
          PsiElement matchKeyword = matchExpression.getFirstChild();
          // With no default arm, an unlisted case raises UnhandledMatchError at runtime in PHP, so
          // this gets the default highlighting plus a fix that adds a default arm.
          if (matchExpression.getDefaultMatchArm() == null) {
            holder.registerProblem(matchKeyword,
                                   message("inspection.message.uncovered.enum.cases"),
                                   new LocalQuickFix[]{PhpAddMissingEnumCasesQuickFix.INSTANCE, new PhpAnnotatorVisitor.PhpAddDefaultMatchArmQuickFix(matchKeyword)});
          }
          else if (isOnTheFly) {
            // A default arm already handles the rest, so this is only an INFORMATION hint, and it
            // is skipped in batch runs where isOnTheFly is false.
            holder.registerProblem(matchKeyword,
                                   message("inspection.message.uncovered.enum.cases"),
                                   ProblemHighlightType.INFORMATION,
                                   new LocalQuickFix[]{PhpAddMissingEnumCasesQuickFix.INSTANCE});
          }
        }
      }

      @Override
      public void visitPhpSwitch(PhpSwitch switchStatement) {
        // A subject that is not a PhpExpression cannot be typed, so the switch is skipped.
        PhpExpression switchExpression = ObjectUtils.tryCast(switchStatement.getArgument(), PhpExpression.class);
        if (switchExpression == null) return;

        // A case whose condition is null fails the instanceof check in getUncoveredEnumCases, so
        // nothing is reported for that switch.
        Collection<PhpEnumCase> notCoveredEnums = getUncoveredEnumCasesIntersection(
          ContainerUtil.map(switchStatement.getCases(), el -> el.getCondition()), switchExpression);
        if (!notCoveredEnums.isEmpty()) {
          PsiElement switchKeyword = switchStatement.getFirstChild();
          // Unlike the match branch, no add-default fix is offered here; the same message is
          // registered with or without a default.
          if (switchStatement.getDefaultCase() == null) {
            holder.registerProblem(switchKeyword,
                                   message("inspection.message.uncovered.enum.cases.switch"),
                                   new LocalQuickFix[]{PhpAddMissingEnumCasesInSwitchStatementQuickFix.INSTANCE});
          }
          else if (isOnTheFly) {
            holder.registerProblem(switchKeyword,
                                   message("inspection.message.uncovered.enum.cases.switch"),
                                   ProblemHighlightType.INFORMATION,
                                   new LocalQuickFix[]{PhpAddMissingEnumCasesInSwitchStatementQuickFix.INSTANCE});
          }
        }
      }
    };
  }

  /**
   * A case counts as uncovered only if it is uncovered, by name, in every class definition found
   * for the enum's name. Example: definitions A with cases X, Y, Z and B with X, Y, conditions
   * naming X: A leaves {Y, Z}, B leaves {Y}, the intersection is {Y}, and A's Y element is
   * returned, since elements always come from the first definition.
   */
  private static @NotNull Collection<PhpEnumCase> getUncoveredEnumCasesIntersection(@NotNull Collection<? extends PhpPsiElement> conditions,
                                                                                    @NotNull PhpExpression argument) {
    Collection<PhpClass> enums = multiResolveEnum(argument.getProject(), argument);
    // Empty when the subject's type does not resolve to exactly one enum name.
    if (enums.isEmpty()) return Collections.emptyList();

    Collection<PhpEnumCase> uncoveredEnumCases = getUncoveredEnumCases(conditions, getFirstItem(enums));
    // With a single definition there is nothing to intersect.
    if (enums.size() == 1) return uncoveredEnumCases;
    // If any definition yields an empty list, the intersection is empty and nothing is reported.
    Set<String> caseNamesIntersection = StreamEx.of(enums)
                                                .map(onlyEnum -> map(getUncoveredEnumCases(conditions, onlyEnum),
                                                                     uncoveredCase -> uncoveredCase.getName()))
                                                .collect(MoreCollectors.intersecting());

    return filter(uncoveredEnumCases, enumCase -> caseNamesIntersection.contains(enumCase.getName()));
  }


  /**
   * Each type in the subject's global type is looked up by name in the index; classes that are not
   * enums are dropped, and the rest are grouped by name. For a type Suit|Color the map has two
   * keys and the result is empty, so a union of two enums is never judged.
   */
  static @NotNull Collection<PhpClass> multiResolveEnum(@NotNull Project project, @NotNull PhpExpression argument) {
    Map<String, List<PhpClass>> fqnToEnums =
      argument.getGlobalType().getTypes().stream()
        .flatMap(type -> PhpIndex.getInstance(project).getAnyByFQN(type).stream())
        .filter(PhpClass::isEnum)
        .collect(Collectors.groupingBy(PhpNamedElement::getFQN));
    if (fqnToEnums.size() != 1) return Collections.emptyList();

    // The list may hold several classes sharing one name, for example duplicate definitions, which
    // is why callers intersect per definition.
    return getOnlyItem(fqnToEnums.entrySet()).getValue();
  }

  // Any condition that isn't a reference to an enum case means the coverage can't be judged
  private static @NotNull Collection<PhpEnumCase> getUncoveredEnumCases(@NotNull Collection<? extends PhpPsiElement> conditions, @NotNull PhpClass onlyEnum) {
    // A set, so a case named by several conditions counts once.
    Set<PhpEnumCase> resolvedElements = new HashSet<>();
    for (PhpPsiElement condition : conditions) {
      if (!(condition instanceof ClassConstantReference)) return Collections.emptyList();

      PhpReference reference = (PhpReference)condition;
      // Every enum case a reference resolves to counts as covered; a class-constant reference that
      // resolves to no enum case empties the result.
      Collection<PhpEnumCase> multiResolved = reference.multiResolveStrict(PhpEnumCase.class);
      if (multiResolved.isEmpty()) return Collections.emptyList();

      resolvedElements.addAll(multiResolved);
    }

    // Uncovered cases keep the order of getEnumCases, which is the order in which the quick fixes
    // insert them; cases of other enums named in conditions play no part.
    return StreamEx.of(onlyEnum.getEnumCases())
                   .filter(e -> !resolvedElements.contains(e))
                   .collect(Collectors.toList());
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP810;
  }


  public static class PhpAddMissingEnumCasesQuickFix implements LocalQuickFix, PriorityAction {
    /**
     * The fix holds no state, so one shared instance serves every problem.
     */
    private static final LocalQuickFix INSTANCE = new PhpAddMissingEnumCasesQuickFix();

    @Override
    public @NotNull String getFamilyName() {
      return message("intention.family.name.add.remaining.enum.cases");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // Walks up from the highlighted match keyword to its match expression.
      PhpMatchExpression matchExpression = (PhpMatchExpression)getParentByCondition(descriptor.getPsiElement(), PhpMatchExpression.class::isInstance);
      assert matchExpression != null && matchExpression.getArgument() != null;

      Collection<PhpExpression> conditions = PhpMatchExpressionImpl.getAllConditions(matchExpression);
      // Recomputed here instead of passed from the visitor, so it reflects the file as it is when
      // the fix runs.
      for (PhpEnumCase enumCase : getUncoveredEnumCasesIntersection(conditions, matchExpression.getArgument())) {
        String matchBodyText = "throw new \\Exception('To be implemented')";
        PhpMatchArm matchArm = PhpPsiElementFactory.createMatchArm(
          project, getConditionText(matchExpression, enumCase), matchBodyText);
        // Each arm lands after the current last arm, so arms keep the order of the uncovered list.
        appendMatchArm(project, matchExpression, matchArm);
      }
    }

    @Override
    public @NotNull Priority getPriority() {
      return Priority.TOP;
    }

    /**
     * With arms present, a comma goes after the last arm and the new arm after that comma; with
     * none, the arm goes right after the opening brace followed by a trailing comma. Example:
     * starting empty and adding X then Y gives "{ X, }" and then "{ X, Y, }", since the second
     * comma is inserted between X and the old trailing comma.
     */
    public static void appendMatchArm(@NotNull Project project, @NotNull PhpMatchExpression matchExpression, @NotNull PsiElement matchArm) {
      if (!matchExpression.getMatchArms().isEmpty()) {
        PhpMatchArm lastMatchArm = getLastItem(matchExpression.getMatchArms());
        final PsiElement comma = matchExpression.addAfter(PhpPsiElementFactory.createComma(project), lastMatchArm);
        matchExpression.addAfter(matchArm, comma);
      }
      else {
        final PsiElement newMatchArm = matchExpression.addAfter(matchArm, getChildOfType(matchExpression, PhpTokenTypes.chLBRACE));
        matchExpression.addAfter(PhpPsiElementFactory.createComma(project), newMatchArm);
      }
    }
  }

  /**
   * Imports the enum class into the scope of the element through the move-member import helper and
   * joins the name it returns with "::" and the case name, giving text such as "Suit::Hearts".
   */
  private static @NotNull String getConditionText(@NotNull PhpPsiElement element, PhpEnumCase enumCase) {
    PhpClass enumClass = enumCase.getContainingClass();
    assert enumClass != null;

    String importedEnumName = PhpMoveMemberProcessor.importClassAndGetName(element, Collections.emptyList(), enumClass.getFQN());
    return importedEnumName + "::" + enumCase.getName();
  }


  public static class PhpAddMissingEnumCasesInSwitchStatementQuickFix implements LocalQuickFix, PriorityAction {
    /**
     * Stateless, so a single shared instance is registered for every switch problem.
     */
    private static final LocalQuickFix INSTANCE = new PhpAddMissingEnumCasesInSwitchStatementQuickFix();

    @Override
    public @NotNull Priority getPriority() {
      return Priority.TOP;
    }

    @Override
    public @NotNull String getFamilyName() {
      return message("intention.family.name.add.remaining.enum.cases");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PhpSwitch switchStatement = (PhpSwitch)getParentByCondition(descriptor.getPsiElement(), PhpSwitch.INSTANCEOF);
      assert switchStatement != null;
      PhpExpression switchExpression = ObjectUtils.tryCast(switchStatement.getArgument(), PhpExpression.class);
      assert switchExpression != null;
      // Built the same way as in visitPhpSwitch, so the recomputed list matches what was reported.
      Collection<PhpPsiElement> conditions = map(switchStatement.getCases(), el -> el.getCondition());

      for (PhpEnumCase enumCase : getUncoveredEnumCasesIntersection(conditions, switchExpression)) {
        // The case is wrapped in a throwaway switch only so the text parses; the dummy subject is
        // discarded and just the PhpCase is kept.
        String text = "switch(a){ case " + getConditionText(switchStatement, enumCase) + ": throw new \\Exception('To be implemented');}";
        PhpCase phpCase= PhpPsiElementFactory.createPhpPsiFromText(project, PhpCase.class,text);

        // Placement within the switch is left to the insert helper of the switch-default
        // inspection.
        PhpSwitchCaseWithoutDefaultBranchInspection.PhpAddDefaultSwitchCaseQuickFix.insertSwitchCase(switchStatement, phpCase);
      }
    }
  }
}
