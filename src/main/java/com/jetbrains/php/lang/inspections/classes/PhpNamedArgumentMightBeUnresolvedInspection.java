/*
 * Warns about a named argument in a PHP 8 method call whose name may not resolve at run time. An
 * overriding method in a subclass may rename the parameter, or only a subclass may declare it. For
 * each call with named arguments, the visitor checks every non-final, non-trait class method the
 * call resolves to. It then searches that method's overriders for a parameter list that treats the
 * argument differently. The named arguments are kept in a mutable set that shrinks as problems are
 * reported, so each argument gets at most one warning.
 */
package com.jetbrains.php.lang.inspections.classes;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.impl.MethodReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpNamedArgumentMightBeUnresolvedInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {

      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        // Each argument is paired with its name identifier; positional arguments have no
        // identifier, so the filter drops them.
        final PsiElement[] arguments = reference.getParameters();
        Collection<Pair<PsiElement, PsiElement>> namedArguments = Arrays.stream(arguments)
          .map(argument -> Pair.<PsiElement, PsiElement>create(argument, ParameterListImpl.getNameIdentifier(argument)))
          .filter(p -> p.second != null)
          .collect(Collectors.toSet());
        if (namedArguments.isEmpty()) {
          return;
        }

        PhpExpression classReference = reference.getClassReference();
        // Calls through self or parent are skipped.
        if (MethodReferenceImpl.isSelfOrParentReference(classReference)) {
          return;
        }

        // A call can resolve to several functions, for example when the receiver type is a union.
        // Every candidate is checked until no unreported named arguments remain.
        for (Function function : PhpAnnotatorVisitor.resolveFunctions(reference)) {
          if (namedArguments.isEmpty()) {
            return;
          }
          if (!(function instanceof Method) || function instanceof PhpDocMethod) {
            continue;
          }
          PhpClass containingClass = ((Method)function).getContainingClass();
          // A final class has no subclasses, so no override can rename its parameters; trait
          // methods are skipped as well.
          if (containingClass == null || containingClass.isTrait() || containingClass.isFinal()) {
            continue;
          }
          List<Parameter> parameters = Arrays.asList(function.getParameters());
          // A variadic parameter accepts any argument name, so such a method is not checked.
          if (ContainerUtil.exists(parameters, Parameter::isVariadic)) {
            continue;
          }

          Collection<Pair<PsiElement, PsiElement>> checkedElements = new HashSet<>();
          for (Pair<PsiElement, PsiElement> argument : namedArguments) {
            Parameter parameter = ContainerUtil.find(parameters, it -> PhpLangUtil.equalsParameterNames(it.getName(), argument.second.getText()));
            // If this method declares the name, look for an override lacking it. For example,
            // Base::find($limit) overridden by Child::find($max) makes a `limit:` argument fail
            // for Child. If this method does not declare the name, look for an override that does
            // accept it.
            Method methodWithParameterDifferentName = parameter != null ? findOverridingMethodWithParameterDifferentName((Method)function, parameter.getName()) : findOverridingMethodWithParameterName((Method)function, argument.second.getText());
            if (methodWithParameterDifferentName != null) {
              // In the first case the overriding class is the one that differs; in the second case
              // the base class is the odd one, since it rejects the name.
              PhpClass aClass = parameter != null ? methodWithParameterDifferentName.getContainingClass() : containingClass;
              assert aClass != null;
              holder.registerProblem(argument.second, PhpBundle.message("inspection.message.name.parameter.may.be.different.depending.on.instance.class", aClass.getPresentableFQN(), methodWithParameterDifferentName.getName()));
              checkedElements.add(argument);
            }
          }

          // Reported arguments are removed so a later resolved function cannot warn about them
          // again.
          namedArguments.removeAll(checkedElements);
        }
      }
    };
  }

  /**
   * Matches an override that accepts the given name, either directly or through a variadic
   * parameter.
   */
  private static @Nullable Method findOverridingMethodWithParameterName(Method method, String argumentName) {
    Predicate<Method> methodPredicate = member -> ContainerUtil.exists(member.getParameters(), it -> it.isVariadic() || PhpLangUtil.equalsParameterNames(argumentName, it.getName()));
    return findOverridingMethod(method, methodPredicate);
  }

  /**
   * Matches an override that has neither a parameter with this name nor a variadic parameter, so a
   * call naming it would fail on that override.
   */
  private static @Nullable Method findOverridingMethodWithParameterDifferentName(Method method, String parameterName) {
    Predicate<Method> methodPredicate = member -> !ContainerUtil.exists(member.getParameters(), it -> it.isVariadic() || PhpLangUtil.equalsParameterNames(parameterName, it.getName()));
    return findOverridingMethod(method, methodPredicate);
  }

  /**
   * Returns the first overriding method that passes the predicate, or null if none does.
   */
  private static @Nullable Method findOverridingMethod(Method method, Predicate<Method> predicate) {
    Ref<Method> res = new Ref<>(null);
    PhpClassHierarchyUtils.processOverridingMethods(method, new PhpClassHierarchyUtils.TypedHierarchyMemberProcessor<Method>() {
      @Override
      public boolean process(Method member, PhpClass subClass, PhpClass baseClass) {
        // PHPDoc-declared methods are ignored; returning false stops the hierarchy walk at the
        // first match.
        if (!(member instanceof PhpDocMethod) && predicate.test(member)) {
          res.set(member);
          return false;
        }

        return true;
      }
    });

    return res.get();
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    // Named arguments exist only from PHP 8.0, so the inspection is off for lower language levels.
    return PhpLanguageLevel.PHP800;
  }
}
