/*
 * Reports a PHP attribute placed on a kind of declaration that its attribute class does not
 * permit. The visitor resolves the attribute's class, gathers the Attribute markers declared on
 * that class and pools their arguments. It then checks whether the pool holds the
 * Attribute::TARGET_ constant for the kind of declaration the attribute sits on. The name of the
 * offending kind feeds both the message and the suggested constant.
 */
package com.jetbrains.php.lang.inspections.attributes;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveResult;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassConstantsListImpl;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgument;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionClassConstantArgument;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpInapplicableAttributeTargetDeclarationInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpAttribute(PhpAttribute attribute) {
        String inapplicableTargetDeclarationName =
          getInapplicableDeclarationName(attribute.getParent().getParent(), getRootAttributes(attribute));
        if (inapplicableTargetDeclarationName != null) {
          // Locale.ENGLISH keeps the uppercase mapping independent of the default locale; a
          // returned name of method yields Attribute::TARGET_METHOD.
          String requiredAttribute = "Attribute::TARGET_" + inapplicableTargetDeclarationName.toUpperCase(Locale.ENGLISH);
          holder.registerProblem(attribute, PhpBundle.message(
            "inspection.message.attribute.can.t.be.applied.to.because.it.doest.contains", inapplicableTargetDeclarationName,
            requiredAttribute));
        }
      }
    };
  }

  /**
   * Returns null, meaning no problem, when there are no root attributes, as for an unresolved
   * class or one not marked as an attribute. It also returns null when any root attribute has no
   * arguments, which is treated as permitting every target. Otherwise the arguments of all root
   * attributes are merged, so a target allowed by any of them is allowed.
   */
  public static String getInapplicableDeclarationName(@NotNull PsiElement declaration, Collection <@NotNull PhpAttribute>rootAttributes) {
    if (rootAttributes.isEmpty()) return null;

    Collection<@NotNull PhpExpectedFunctionArgument> arguments = new HashSet<>();
    for (PhpAttribute rootAttribute : rootAttributes) {
      List<@NotNull PhpExpectedFunctionArgument> args = rootAttribute.getArgumentsValues();
      if (args.isEmpty()) return null;
      arguments.addAll(args);
    }

    return getInapplicableDeclarationName(arguments, declaration);
  }

  static public @NotNull List<@NotNull PhpAttribute> getRootAttributes(@NotNull PhpAttribute attribute) {
    ClassReference reference = attribute.getClassReference();
    if (reference == null) {
      return Collections.emptyList();
    }

    // The reference may resolve to a constructor, which is mapped back to its class; every class
    // candidate contributes its attributes named \Attribute.
    return StreamEx.of(reference.multiResolve(false))
      .map(ResolveResult::getElement)
      .map(PhpInapplicableAttributeTargetDeclarationInspection::remapConstructorToClass)
      .select(PhpClass.class)
      .flatMap(c -> c.getAttributes().stream())
      .filter(attr -> PhpLangUtil.equalsClassNames(attr.getFQN(), "\\Attribute"))
      .collect(Collectors.toList());
  }

  private static @Nullable PsiElement remapConstructorToClass(PsiElement element) {
    return element instanceof Method && ((Method)element).getMethodType(false) == Method.MethodType.CONSTRUCTOR
           ? ((Method)element).getContainingClass() : element;
  }

  /**
   * Checks run in order and the first matching declaration type decides; TARGET_ALL allows every
   * kind, and an unrecognized declaration gets null.
   */
  @Nls
  private static String getInapplicableDeclarationName(Collection<PhpExpectedFunctionArgument> arguments,
                                                       PsiElement declaration) {
    if (existsRootDeclaration(arguments, "TARGET_ALL")) {
      return null;
    }

    if (declaration instanceof PhpClass) {
      return !existsRootDeclaration(arguments, "TARGET_CLASS") ? PhpBundle.message("class2") : null;
    }

    if (declaration instanceof Method) {
      return !existsRootDeclaration(arguments, "TARGET_METHOD") ? PhpBundle.message("method1") : null;
    }

    if (declaration instanceof Function) {
      return !existsRootDeclaration(arguments, "TARGET_FUNCTION") ? PhpBundle.message("function") : null;
    }

    if (declaration instanceof PhpClassConstantsListImpl) {
      return !existsRootDeclaration(arguments, "TARGET_CLASS_CONSTANT") ? PhpBundle.message("class.constant1") : null;
    }

    // A promoted constructor parameter counts as a property, so it is tested against
    // TARGET_PROPERTY before the general parameter case.
    if (declaration instanceof PhpClassFieldsList || declaration instanceof Parameter && ((Parameter) declaration).isPromotedField()) {
      return !existsRootDeclaration(arguments, "TARGET_PROPERTY") ? PhpBundle.message("property") : null;
    }

    if (declaration instanceof Parameter) {
      return !existsRootDeclaration(arguments, "TARGET_PARAMETER") ? PhpBundle.message("parameter1") : null;
    }

    return null;
  }

  /**
   * Matches only class constant arguments whose class is \Attribute, so a constant with the same
   * name on another class does not count.
   */
  static public boolean existsRootDeclaration(Collection<PhpExpectedFunctionArgument> arguments, String constantName) {
    return ContainerUtil.exists(arguments, (a) ->
      a instanceof PhpExpectedFunctionClassConstantArgument &&
      PhpLangUtil.equalsClassNames(PhpLangUtil.toFQN(((PhpExpectedFunctionClassConstantArgument)a).getClassFqn()), "\\Attribute") &&
      PhpLangUtil.equalsClassConstantNames(((PhpExpectedFunctionClassConstantArgument)a).getConstantName(), constantName));
  }

  /**
   * Attributes exist only from PHP 8.0 on.
   */
  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP800;
  }
}
