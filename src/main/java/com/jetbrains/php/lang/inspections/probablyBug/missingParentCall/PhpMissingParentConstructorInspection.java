/*
 * Reports a class's own constructor when no call to the parent constructor appears in its control
 * flow. A report requires at least one superclass constructor, with every such constructor
 * concrete and not declared only in PHPDoc. The flow walk stops at the first call that
 * isParentMethodCall accepts. That static helper also serves the general missing-parent-call
 * inspection.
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
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class PhpMissingParentConstructorInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpClass(PhpClass clazz) {
        super.visitPhpClass(clazz);

        // Only a constructor declared in this class is checked; an inherited one yields null and
        // nothing is reported.
        final Method constructor = clazz.getOwnConstructor();
        // Ref lets the anonymous instruction processor record the result.
        final Ref<Boolean> answer = new Ref<>(false);

        if (constructor != null) {
          // getConstructor may return a constructor inherited further up; superclasses without any
          // constructor are dropped as null.
          final Collection<Method> superClassesConstructors =
            clazz.getSuperClasses().stream().map(PhpClass::getConstructor).filter(Objects::nonNull).collect(Collectors.toSet());
          if (superClassesConstructors.isEmpty() ||
              !ContainerUtil.all(superClassesConstructors, c -> !c.isAbstract() && !(c instanceof PhpDocMethod)))
            return;

          PhpControlFlowUtil.processFlow(constructor.getControlFlow(), new PhpInstructionProcessor() {
            @Override
            public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
              // Only a method reference named __construct whose class reference
              // PhpLangUtil.isParentReference accepts counts; returning false ends the walk.
              if (isParentMethodCall(instruction.getFunctionReference(), "__construct")) {
                answer.set(true);
                return false;
              }
              return true;
            }
          });

          if (!answer.get()) {
            final PsiElement nameIdentifier = constructor.getNameIdentifier();
            // The identifier must lie in the file the holder is inspecting, so the problem is
            // never registered against another file.
            if (nameIdentifier != null && nameIdentifier.getContainingFile() == holder.getFile()) {
              holder.registerProblem(nameIdentifier, PhpBundle.message("inspection.missing.parent.constructor.call.message"));
            }
          }
        }
      }
    };
  }

  /**
   * Non-method references such as plain function calls fail the cast and return false; names are
   * compared through PhpLangUtil.equalsMethodNames rather than String.equals.
   */
  public static boolean isParentMethodCall(@NotNull FunctionReference methodReference, String methodName) {
    final MethodReference functionReference = ObjectUtils.tryCast(methodReference, MethodReference.class);
    return functionReference != null &&
           PhpLangUtil.equalsMethodNames(functionReference.getName(), methodName) &&
           PhpLangUtil.isParentReference(functionReference.getClassReference());
  }
}
