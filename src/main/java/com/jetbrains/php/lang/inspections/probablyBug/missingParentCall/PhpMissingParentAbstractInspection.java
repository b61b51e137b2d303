/*
 * Reports methods in a subclass that override concrete superclass methods but never call the
 * inherited version. For each class with supertypes, the visitor takes the own methods the
 * subclass hook admits and gathers same-named superclass methods and the classes that declare
 * them. It then walks the method's control flow looking for one call that counts as a parent call
 * for every declaring class. If no such call is found, it flags the method name. Parent-call
 * detection reuses the constructor inspection's `parent::` check, then falls back to strict
 * resolution.
 */
package com.jetbrains.php.lang.inspections.probablyBug.missingParentCall;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public abstract class PhpMissingParentAbstractInspection extends PhpInspection {
  /**
   * True when the call has the same name and is written against the parent reference, or resolves
   * strictly to at least one method whose declaring classes all equal parent; an unresolved call
   * yields an empty collection and so counts as no parent call.
   */
  private static boolean isParentCall(PhpCallInstruction instruction, @NotNull PhpClass parent, @NotNull String name) {
    MethodReference methodReference = ObjectUtils.tryCast(instruction.getFunctionReference(), MethodReference.class);
    if (methodReference != null && name.equals(methodReference.getName())) {
      if (PhpMissingParentConstructorInspection.isParentMethodCall(methodReference, name)) return true;
      final Collection<Method> methods = methodReference.multiResolveStrict(Method.class);
      return !methods.isEmpty() && ContainerUtil.all(methods, method -> isParentMethodCall(parent, method));
    }

    return false;
  }

  /**
   * A resolved method with no containing class never matches.
   */
  private static boolean isParentMethodCall(@NotNull PhpClass parent, @NotNull Method resolvedElement) {
    final PhpClass containingClass = resolvedElement.getContainingClass();
    return containingClass != null && containingClass.equals(parent);
  }

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {

      @Override
      public void visitPhpClass(PhpClass clazz) {
        super.visitPhpClass(clazz);

        final Collection<PhpClass> superClasses = clazz.getSuperClasses();
        // A class without supertypes cannot override anything.
        if (superClasses.isEmpty()) return;

        for (Method method : clazz.getOwnMethods()) {
          if (!isMethodToCheck(method)) continue;

          // Methods declared only in PHPDoc have no body whose calls could be scanned.
          if (method instanceof PhpDocMethod) continue;

          final String name = method.getName();

          // The set drops duplicates returned by several superclasses. The method is skipped when
          // nothing is inherited or when any inherited version is abstract or doc-only, since then
          // a parent call is not expected.
          final Collection<Method> superClassMethodsByName =
            superClasses.stream().flatMap(c -> c.findMethodsByName(name).stream()).filter(Objects::nonNull).collect(Collectors.toSet());
          if (superClassMethodsByName.isEmpty() ||
              !ContainerUtil.all(superClassMethodsByName, superMethod -> !superMethod.isAbstract() && !(superMethod instanceof PhpDocMethod)))
            continue;

          // Declaring classes can differ from the direct superclasses, because findMethodsByName
          // may return a method inherited from further up.
          final Set<PhpClass> superMethodClasses = superClassMethodsByName.stream()
            .map(PhpClassMember::getContainingClass)
            .filter(Objects::nonNull)
            .collect(Collectors.toSet());

          final Ref<Boolean> answer = new Ref<>(false);

          PhpControlFlowUtil.processFlow(method.getControlFlow(), new PhpInstructionProcessor() {

            @Override
            public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
              // One call must satisfy every declaring class; with classes A and B, a call
              // resolving only to A fails the B check unless written as `parent::name()`.
              // Returning false stops the flow walk at the first match.
              if (!superMethodClasses.isEmpty() && ContainerUtil.all(superMethodClasses, superMethodClass -> isParentCall(instruction, superMethodClass, name))) {
                answer.set(true);
                return false;
              }
              return true;
            }
          });

          if (!answer.get()) {
            final PsiElement nameIdentifier = method.getNameIdentifier();
            if (nameIdentifier != null) {
              holder.registerProblem(nameIdentifier, PhpBundle.message("inspection.missing.parent.call.message"));
            }
          }
        }

      }
    };
  }

  /**
   * Filter applied to each own method before any superclass lookup.
   */
  abstract boolean isMethodToCheck(Method method);
}
