/*
 * Reports class references that resolve to no class. The base class hands checkClassResolveResult
 * the resolve targets. Nothing is reported when any target exists, when a PHPDoc type has another
 * resolved reference, or when a reaching-definitions analysis over `class_exists` calls shows the
 * class defined on every path. Otherwise a problem is registered with fixes chosen from context.
 * findNearestInstruction is also used by the constant inspection to find the control-flow
 * instruction where the analysis starts.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpDFAUtil;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpReachingDefinitionsDFAnalyzer;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.inspections.quickfix.PhpImportClassQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.PhpSwitchLanguageLevelQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.createClass.PhpCreateClassQuickFix;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

public class PhpUndefinedClassInspection extends PhpUndefinedClassInspectionBase {
  /**
   * Tracks `class_exists` calls keyed by class FQN; public so other inspections can run the same
   * check.
   */
  public static final PhpReachingDefinitionsDFAnalyzer DF_ANALYZER =
    new PhpFqnSimpleFunctionDefinedDfaAnalyzer("class_exists");

  @Override
  protected void checkClassResolveResult(PhpReference reference,
                                         String referenceImage,
                                         PsiElement elementToMark,
                                         ResolveResult[] targets,
                                         @NotNull ProblemsHolder holder,
                                         boolean isOnTheFly) {
    // Any resolve target means nothing to report, which is what the else branch returns on.
    if (targets.length == 0) {
      // A doc type can carry several references, and if any one of them resolves, the type is not
      // flagged.
      if (reference instanceof PhpDocType && ContainerUtil.exists(reference.getReferences(),
                                                                  item -> hasResolvedTarget(item))) {
        return;
      }
    }
    else return;

    // Only ClassReference goes through the flow analysis; doc types and other references are
    // reported directly.
    if (reference instanceof ClassReference) {
      if (classReferenceIsDfaDefined((ClassReference)reference)) {
        return;
      }
    }

    holder.registerProblem(elementToMark, PhpBundle.message("inspection.php.undefined.class.description2"),
                           getUndefinedClassFixes(reference, isOnTheFly));
  }

  /**
   * Returns true only when defined on some path and undefined on none, so false when no
   * instruction or FQN is available.
   */
  public static boolean classReferenceIsDfaDefined(@NotNull ClassReference reference) {

    Ref<Boolean> canBeDefined = Ref.create(false);
    Ref<Boolean> canBeUndefined = Ref.create(false);
    processDfaReachability(reference, canBeDefined, canBeUndefined);

    if (canBeDefined.get() && !canBeUndefined.get()) {
      return true;
    }
    return false;
  }

  private static boolean hasResolvedTarget(PsiReference r) {
    // A poly-variant reference needs at least one result, and any other reference needs a non-null
    // single resolve.
    return r instanceof PsiPolyVariantReference ? ((PsiPolyVariantReference)r).multiResolve(false).length > 0 : r.resolve() != null;
  }

  public static void processDfaReachability(ClassReference reference,
                                            Ref<Boolean> canBeDefined,
                                            Ref<Boolean> canBeUndefined) {
    PhpInstruction instruction = findNearestInstruction(reference);
    String name = reference.getFQN();
    if (instruction != null && name != null) {
      PhpDFAUtil.performReachingDefinitions(instruction, canBeDefined, canBeUndefined, name, DF_ANALYZER);
    }
  }

  /**
   * Finds nearest instruction that contains given element one way or another
   */
  public static PhpInstruction findNearestInstruction(PsiElement anchor) {
    PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(anchor);
    if (scopeHolder == null) {
      return null;
    }
    Collection<PhpInstruction> nearestInstruction =
      new TreeSet<>(Comparator.comparingInt(i -> i.getAnchor() != null ? i.getAnchor().getTextRange().getLength() : Integer.MAX_VALUE));
    PhpInstruction[] instructions = scopeHolder.getControlFlow().getInstructions();
    // An instruction anchored exactly on the element wins over any enclosing one.
    PhpInstruction exactInstruction =
      ContainerUtil.find(instructions, candidate -> anchor.equals(candidate.getAnchor()));
    if (exactInstruction != null) {
      return exactInstruction;
    }
    for (PhpInstruction instruction : instructions) {
      if (PsiTreeUtil.isAncestor(instruction.getAnchor(), anchor, false)) {
        nearestInstruction.add(instruction);
      }
    }
    // Null when no instruction's anchor encloses the element.
    return ContainerUtil.getFirstItem(nearestInstruction);
  }

  private static LocalQuickFix @NotNull [] getUndefinedClassFixes(@NotNull PhpReference reference, boolean isOnTheFly) {
    List<LocalQuickFix> fixes = new SmartList<>();
    // `mixed` as a declared type needs PHP 8.0, so switching the language level is offered.
    if (isMixedTypeDeclaration(reference)) {
      fixes.add(PhpSwitchLanguageLevelQuickFix.getInstance(PhpLanguageLevel.PHP800));
    }

    Collection<PhpClass> candidates = PhpImportClassQuickFix.INSTANCE.getCandidates(reference.getProject(), reference);
    // Import is offered when candidates exist, but in batch mode only when exactly one exists, so
    // the choice is unambiguous.
    if (candidates.size() > 0 && (isOnTheFly || candidates.size() == 1)) {
      fixes.add(PhpImportClassQuickFix.INSTANCE);
    }

    // Creating a class is offered only on the fly, and for a trait reference only when traits are
    // supported. It is demoted to low priority when import candidates exist.
    if (isOnTheFly &&
        (!PhpCreateClassQuickFix.isClassReferenceToTrait(reference) || PhpLanguageFeature.TRAITS.isSupported(reference.getProject()))) {
      fixes.add(candidates.isEmpty() ? PhpCreateClassQuickFix.INSTANCE : PhpCreateClassQuickFix.LOW_PRIORITY_INSTANCE);
    }
    return fixes.toArray(LocalQuickFix.EMPTY_ARRAY);
  }

  private static boolean isMixedTypeDeclaration(@NotNull PhpReference reference) {
    if (!(reference.getParent() instanceof PhpTypeDeclaration)) {
      return false;
    }
    // The text is normalized to an FQN and compared ignoring case, so `mixed` and `\Mixed` both
    // match.
    return "\\mixed".equalsIgnoreCase(PhpLangUtil.toFQN(reference.getText()));
  }
}
