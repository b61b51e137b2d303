/*
 * Provides the shared logic for inspections that report PHPUnit assertion calls. buildVisitor
 * first uses the PHP index to confirm that \PHPUnit\Framework\Assert declares every specialized
 * name a subclass supplies, and otherwise visits nothing. For each method reference whose
 * AssertType passes isSupportedAssertType, lies in a test class and resolves to Assert,
 * declareProblemType checks the argument count and tests each optional flag at getParameterIndex.
 * It then builds the message and attaches a quick fix chosen from the flags that hold non-default
 * values. Subclasses override the type filter, the name set, the flag stream and the index
 * mapping.
 */
package com.jetbrains.php.lang.inspections.phpunit;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.phpunit.quickfix.AssertParameter;
import com.jetbrains.php.lang.inspections.phpunit.quickfix.PhpUnitAssertEqualsWithDeltaQuickFix;
import com.jetbrains.php.lang.inspections.phpunit.quickfix.PhpUnitDropOptionalParametersQuickFix;
import com.jetbrains.php.lang.inspections.phpunit.quickfix.PhpUnitReplaceAssertMethodReferenceQuickFix;
import com.jetbrains.php.lang.inspections.probablyBug.PhpDivisionByZeroInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpUnitAssertInspectionBase extends PhpInspection {

  private static final String DEFAULT_MAX_DEPTH = "10";
  private static final String PHPUNIT_ASSERT_FQN = "\\PHPUnit\\Framework\\Assert";

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder,
                                                 boolean isOnTheFly) {
    if (!existAllSpecializedAssertEqualsMethods(holder.getProject())) {
      return PsiElementVisitor.EMPTY_VISITOR;
    }
    return new PhpElementVisitor() {

      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        AssertType assertType = AssertType.getAssertType(reference);
        if (assertType != null &&
            isSupportedAssertType(assertType) &&
            PhpUnitAssertUtil.isInsideTestClass(reference) &&
            PhpUnitAssertUtil.isImplementedInPhpUnitAssertClass(reference)) {
          declareProblemType(reference, holder, assertType);
        }
      }
    };
  }

  /**
   * Each Assert class found is checked on its own, and the method returns true as soon as one
   * class holds every name. An empty name collection therefore yields true at the first own method
   * of any found class, but false when no class or no method exists.
   */
  private boolean existAllSpecializedAssertEqualsMethods(@NotNull Project project) {
    Collection<PhpClass> phpUnitAssertClasses = PhpIndex.getInstance(project).getClassesByFQN(PHPUNIT_ASSERT_FQN);
    for (PhpClass phpUnitAssertClass : phpUnitAssertClasses) {
      // A fresh set per class keeps names spread over several same-named classes from adding up to
      // a full match.
      Set<String> curAssertEqualsMethodNames = ContainerUtil.set();
      Method[] classMethods = phpUnitAssertClass.getOwnMethods();
      for (Method method : classMethods) {
        String methodName = method.getName();
        if (method.isValid() &&
            getSpecializedAssertMethodNames().contains(methodName)) {
          curAssertEqualsMethodNames.add(methodName);
        }
        // Checked after each method so the scan stops early once the set is complete.
        if (curAssertEqualsMethodNames.size() == getSpecializedAssertMethodNames().size()) {
          return true;
        }
      }
    }
    return false;
  }

  protected abstract boolean isSupportedAssertType(@NotNull AssertType assertType);

  protected abstract Collection<String> getSpecializedAssertMethodNames();

  protected void declareProblemType(@NotNull MethodReference methodReference,
                                    @NotNull ProblemsHolder holder,
                                    @NotNull AssertType assertType) {
    PsiElement[] parameters = methodReference.getParameters();
    if (!suitableNumberOfParameters(parameters)) {
      return;
    }

    // LinkedHashSet keeps the stream order, so the first element used for the quick fix is
    // predictable.
    Set<AssertParameter> nonDefaultParameters = possibleNonDefaultParameters()
      .filter(p -> isNonDefaultParameter(parameters, p))
      .collect(Collectors.toCollection(() -> new LinkedHashSet<>()));

    // Lists every possible flag whose position fits inside the call, whether or not its value is
    // the default, so the message names all optional arguments present.
    String descriptionParameters = possibleNonDefaultParameters()
      .filter(p -> getParameterIndex(p) < parameters.length)
      .map(p -> "$" + p.getParameterName())
      .collect(Collectors.joining(", "));

    String description = getMessage(parameters, descriptionParameters);

    // The problem is anchored on the method name token; a reference without one is silently
    // skipped.
    PsiElement identifier = PhpPsiUtil.getChildOfType(methodReference, PhpTokenTypes.IDENTIFIER);
    if (identifier == null) return;
    holder.registerProblem(identifier, description, getAssertEqualsQuickFix(nonDefaultParameters, assertType));
  }

  /**
   * Anchors a problem on the reference's name node and registers nothing when that node is absent.
   */
  protected void registerProblem(@NotNull ProblemsHolder holder,
                                 @NotNull MethodReference methodReference,
                                 @InspectionMessage String message,
                                 LocalQuickFix... fixes) {
    ASTNode nameNode = methodReference.getNameNode();
    PsiElement nameIdentifier = nameNode != null ? nameNode.getPsi() : null;
    if (nameIdentifier != null) {
      holder.registerProblem(nameIdentifier, message, fixes);
    }
  }

  /**
   * With no flag positions inside the call, the empty-parameters message is used. More than four
   * arguments selects the plural wording; exactly four selects the singular one.
   */
  protected @NotNull @InspectionMessage String getMessage(PsiElement[] parameters, String descriptionParameters) {
    if (StringUtil.isEmpty(descriptionParameters)) {
      return PhpBundle.message("inspection.phpunit.asserts.assertEquals.parameters.empty");
    }
    return parameters.length > 4 ?
           PhpBundle.message("inspection.phpunit.asserts.assertEquals.parameters.many", descriptionParameters) :
           PhpBundle.message("inspection.phpunit.asserts.assertEquals.parameters.single", descriptionParameters);
  }

  protected boolean suitableNumberOfParameters(PsiElement[] parameters){
    // Requires at least one argument beyond expected, actual and message: assertEquals($a, $b,
    // 'm') has 3 and is skipped, while 8 or more arguments are also skipped.
    return parameters.length > 3 && parameters.length <= 7;
  }

  protected @NotNull Stream<AssertParameter> possibleNonDefaultParameters() {
    return Stream.empty();
  }

  /**
   * A flag whose position lies past the last argument counts as default, so short calls never
   * index out of range.
   */
  private boolean isNonDefaultParameter(PsiElement[] parameters, AssertParameter assertParameter) {
    int index = getParameterIndex(assertParameter);
    return parameters.length > index && nonDefaultParameter(assertParameter, parameters[index]);
  }

  protected int getParameterIndex(AssertParameter assertParameter) {
    return assertParameter.ordinal() + 3; // +3 because of expected, actual, message parameters
  }

  /**
   * Delta counts as non-default unless it is zero, and max depth unless its literal text is
   * exactly "10". Ignore-case and canonicalize count only when the argument is true. Any other
   * constant throws.
   */
  private static boolean nonDefaultParameter(AssertParameter assertParameter, PsiElement parameter) {
    switch (assertParameter) {
      case DELTA:
        return !PhpDivisionByZeroInspection.isZero(parameter);
      case MAX_DEPTH:
        return !StringUtil.equals(DEFAULT_MAX_DEPTH, PhpPsiUtil.getLiteralText(parameter));
      case IGNORE_CASE:
      case CANONICALIZE:
        return PhpLangUtil.isTrue(parameter);
      default:
        throw new IllegalStateException();
    }
  }

  /**
   * With no non-default flags, the fix drops the optional arguments. With exactly one delta,
   * canonicalize or ignore-case flag, the fix switches to the specialized method, e.g. the assert
   * type name plus the canonicalize suffix. With two or more flags, or max depth alone, the result
   * is null.
   */
  protected @Nullable LocalQuickFix getAssertEqualsQuickFix(@NotNull Set<AssertParameter> nonDefaultParametersSet,
                                                            @NotNull AssertType assertType) {
    if (nonDefaultParametersSet.isEmpty()) {
      return new PhpUnitDropOptionalParametersQuickFix(assertType.toString());
    }
    if (nonDefaultParametersSet.size() == 1) {
      switch (ContainerUtil.getFirstItem(nonDefaultParametersSet)) {
        case DELTA:
          return new PhpUnitAssertEqualsWithDeltaQuickFix(assertType);
        case CANONICALIZE:
          return new PhpUnitReplaceAssertMethodReferenceQuickFix(assertType + AssertParameter.CANONICALIZE.getMethodNameSuffix(), 3);
        case IGNORE_CASE:
          return new PhpUnitReplaceAssertMethodReferenceQuickFix(assertType + AssertParameter.IGNORE_CASE.getMethodNameSuffix(), 3);
        default:
          break;
      }
    }
    return null;
  }
}
