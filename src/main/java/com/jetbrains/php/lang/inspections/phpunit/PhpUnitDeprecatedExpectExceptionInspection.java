/*
 * Finds TestCase::expectException calls whose first argument is a ::class constant of one of four
 * PHPUnit error classes, and offers renaming the call to the matching dedicated method.
 * buildVisitor first checks the project's test case classes and returns an empty visitor when none
 * of the replacement names is declared there. Otherwise, each method reference goes through
 * isSuitableMethod, then getClassFqnOfDeprecatedParameter, then a lookup in
 * REPLACEMENTS_FOR_DEPRECATED_USAGE. Any null along the way ends the visit without a report.
 */
package com.jetbrains.php.lang.inspections.phpunit;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.phpunit.quickfix.PhpUnitReplaceDeprecatedUsageExpectExceptionQuickFix;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.phpunit.PhpUnitUtil;
import com.jetbrains.php.util.PhpStringUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports {@code TestCase::expectException(...)} calls whose argument is one of the PHPUnit error classes
 * (e.g. {@code PHPUnit\Framework\Error\Deprecated::class}) and suggests the dedicated method instead,
 * e.g. {@code expectDeprecation()}.<br/>
 * Only active when the test case classes of the project declare the replacement methods.
 */
public class PhpUnitDeprecatedExpectExceptionInspection extends PhpInspection {

  @NonNls private static final String METHOD_NAME = "expectException";
  @NonNls private static final String CLASS_CONSTANT = "class";

  @NonNls
  private static final Map<String, String> REPLACEMENTS_FOR_DEPRECATED_USAGE = new ContainerUtil.ImmutableMapBuilder<String, String>()
    .put("\\PHPUnit\\Framework\\Error\\Deprecated", "expectDeprecation")
    .put("\\PHPUnit\\Framework\\Error\\Error", "expectError")
    .put("\\PHPUnit\\Framework\\Error\\Notice", "expectNotice")
    .put("\\PHPUnit\\Framework\\Error\\Warning", "expectWarning")
    .build();

  /**
   * Collected case-insensitively, so declared method names match regardless of letter case, as PHP
   * method names do.
   */
  private static final Collection<String> NEW_METHODS =
    REPLACEMENTS_FOR_DEPRECATED_USAGE.values().stream().collect(PhpStringUtil.toCaseInsensitiveSet());

  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, boolean isOnTheFly) {
    // Checked once per visitor build, not per call. Because the check uses anyMatch, one
    // accessible replacement method in one test case class is enough to enable the inspection.
    if (!existAllNewMethods(holder.getProject())) return PsiElementVisitor.EMPTY_VISITOR;

    return new PhpElementVisitor() {
      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        if (!isSuitableMethod(reference)) return;
        String classFqn = getClassFqnOfDeprecatedParameter(reference);
        if (classFqn == null) return;
        // Exact, case-sensitive lookup on the FQN including its leading backslash. For example,
        // expectException(\PHPUnit\Framework\Error\Notice::class) gives
        // \PHPUnit\Framework\Error\Notice, which maps to expectNotice.
        String newMethodName = REPLACEMENTS_FOR_DEPRECATED_USAGE.get(classFqn);
        if (newMethodName == null) return;
        ASTNode nameNode = reference.getNameNode();
        if (nameNode == null) return;
        // Anchoring on the name identifier highlights only the method name, not the whole call.
        PsiElement identifier = nameNode.getPsi();
        holder.registerProblem(
          identifier,
          buildDescription(classFqn, newMethodName),
          new PhpUnitReplaceDeprecatedUsageExpectExceptionQuickFix(newMethodName));
      }
    };
  }

  @Nullable
  public static String getClassFqnOfDeprecatedParameter(MethodReference reference) {
    // Takes the argument mapped to parameter index 0 and keeps it only if it is a class constant
    // reference, so a string or variable argument yields null.
    ClassConstantReference parameter = ObjectUtils.tryCast(
      PhpUnitAssertArrayHasKeyInspection.findArgumentWithMappedParamIndex(reference, 0),
      ClassConstantReference.class);
    if (parameter == null) return null;
    // Only the ::class form is accepted, in any letter case; another constant such as Foo::BAR
    // returns null.
    if (!CLASS_CONSTANT.equalsIgnoreCase(parameter.getName())) return null;
    PhpExpression classReference = parameter.getClassReference();
    if (!(classReference instanceof ClassReference)) return null;
    return ((ClassReference)classReference).getFQN();
  }

  private static boolean isSuitableMethod(@NotNull MethodReference reference) {
    if (!METHOD_NAME.equalsIgnoreCase(reference.getName())) return false;
    Set<PhpClass> classes = reference.multiResolveStrict(Method.class).stream()
      .map(PhpClassMember::getContainingClass)
      .filter(Objects::nonNull)
      .collect(Collectors.toSet());
    // An empty set means nothing resolved, so the call is not reported. Otherwise every target
    // must be declared in \PHPUnit\Framework\TestCase itself, so a call resolving to an override
    // in a subclass is skipped.
    return !classes.isEmpty() && ContainerUtil.and(classes, phpClass -> "\\PHPUnit\\Framework\\TestCase".equals(phpClass.getFQN()));
  }

  private static boolean existAllNewMethods(@NotNull Project project) {
    Collection<PhpClass> phpUnitTestCaseClasses = PhpUnitUtil.getTestCaseClasses(project);
    // Only each class's own methods are scanned, and only those with access weaker than private,
    // that is protected or public, count.
    return phpUnitTestCaseClasses.stream()
      .flatMap(clazz -> Arrays.stream(clazz.getOwnMethods()))
      .filter(method -> method.getAccess().isWeakerThan(PhpModifier.Access.PRIVATE))
      .map(Method::getName)
      .anyMatch(methodName -> NEW_METHODS.contains(methodName));
  }

  @InspectionMessage
  private static @NotNull String buildDescription(String className, String replacement) {
    return PhpBundle.message("inspection.phpunit.expectException", className, replacement);
  }
}
