/*
 * Reports methods whose return value is ignored at every recorded call and offers a fix that makes
 * them void. isMethodSuitable drops constructors and methods that yield nothing.
 * putValuesFromPrivateMethodCalls files one entry per call under the resolved method: null when
 * the result is used, otherwise the call reference. processAllValuesFromMethodCalls then flags
 * each method that has no null entry. The quick fix declares the method void, strips the argument
 * from each return, keeps any argument that may have side effects as its own statement, and
 * deletes returns that are then unnecessary.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpReturnInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpYieldInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpReturnInstructionImpl;
import com.jetbrains.php.lang.inspections.PhpInconsistentReturnPointsInspection;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.inspections.controlFlow.PhpUnnecessaryStopStatementInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureProcessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class PhpReturnValueOfMethodIsNeverUsedInspection extends PhpPrivateMethodsUsagesProcessInspectionBase<Method, PsiElement> {

  /**
   * Holds both generator types, so one intersects check in hasReturnType rejects either of them.
   */
  private static final PhpType GENERATOR_TYPE = new PhpType()
    .add(PhpInconsistentReturnPointsInspection.PROBABLY_GENERATOR_TYPE)
    .add(PhpInconsistentReturnPointsInspection.GENERATOR_TYPE);

  @Override
  protected void putValuesFromPrivateMethodCalls(MultiMap<Method, PsiElement> values,
                                                 @NotNull PhpReference reference,
                                                 Method resolvedMethod,
                                                 List<PsiElement> arguments) {
    // a null value marks a call whose result is used
    values.putValue(resolvedMethod, PhpCodeInsightUtil.isResultUsed(reference) ? null : reference);
  }

  @Override
  protected MultiMap<Method, PsiElement> createInitialMap(PhpClass clazz, Collection<Method> candidatePrivateMethods) {
    // The map starts empty, so a method becomes a key only through a recorded call; a method with
    // no recorded calls is never reported here.
    return MultiMap.create();
  }

  @Override
  protected void processAllValuesFromMethodCalls(MultiMap<Method, PsiElement> values,
                                                 Collection<Method> candidateMethods,
                                                 @NotNull ProblemsHolder holder) {
    for (Method method : values.keySet()) {
      // One used call is enough to clear the method: entries [null, ref] skip it, while [ref, ref]
      // report it.
      if (ContainerUtil.exists(values.get(method), Objects::isNull)) {
        continue;
      }
      PsiElement identifier = method.getNameIdentifier();

      // The problem is anchored on the name identifier, so a method without one cannot be
      // reported.
      if (identifier == null) {
        continue;
      }

      holder.registerProblem(identifier,
                             PhpBundle.message("inspection.message.return.value.method.never.used"),
                             PhpMakeMethodVoidQuickFix.INSTANCE);
    }
  }

  @Override
  protected boolean isMethodSuitable(Method method) {
    return method.getMethodType(false) != Method.MethodType.CONSTRUCTOR && hasReturnType(method);
  }

  private static boolean hasReturnType(Method method) {
    // Merges the declared and inferred types, so either source alone can show that the method
    // returns a value.
    final PhpType type = new PhpType().add(method.getTypeDeclaration()).add(method.getInferredType()).global(method.getProject());
    // A void method or any possible generator has no return value to complain about.
    if (type.equals(PhpType.VOID) || PhpType.intersects(GENERATOR_TYPE, type)) {
      return false;
    }
    // An empty type does not rule the method out; its control flow may still return an argument.
    return !type.isEmpty() || haveReturnsWithArgumentWithoutYield(method);
  }

  private static boolean haveReturnsWithArgumentWithoutYield(final Method method) {
    final Ref<Boolean> haveReturn = new Ref<>(false);
    final Ref<Boolean> haveYield = new Ref<>(false);
    // A return with an argument sets the first flag. A yield sets the second and returns false so
    // the walk can stop, because one yield already decides the answer.
    PhpControlFlowUtil.processFlow(method.getControlFlow(), new PhpInstructionProcessor() {
      @Override
      public boolean processReturnInstruction(PhpReturnInstruction instruction) {
        if (instruction.getArgument() != null) {
          haveReturn.set(true);
        }
        return super.processReturnInstruction(instruction);
      }

      @Override
      public boolean processYieldInstruction(PhpYieldInstruction instruction) {
        haveYield.set(true);
        return false;
      }
    });
    // For example, `return $x;` together with `yield 1;` gives false, and `return $x;` alone gives
    // true.
    return haveReturn.get() && !haveYield.get();
  }

  private static class PhpMakeMethodVoidQuickFix implements LocalQuickFix {
    static final LocalQuickFix INSTANCE = new PhpMakeMethodVoidQuickFix();

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.make.method.void");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The descriptor starts at the name identifier, so the fix climbs to the enclosing Method.
      Method method = PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), false, Method.INSTANCEOF);
      if (method == null) return;

      updateMethodDeclaration(method);
      updateReturnStatements(project, method);
    }

    private static void updateReturnStatements(@NotNull Project project, Method method) {
      final Collection<PhpReturn> returns = new ArrayList<>();
      // Every return is gathered before any edit, so the control flow being walked is not changed
      // under the walk.
      PhpControlFlowUtil.processFlow(method.getControlFlow(), new PhpInstructionProcessor() {
        @Override
        public boolean processReturnInstruction(PhpReturnInstruction instruction) {
          // The cast relies on the flow building PhpReturnInstructionImpl for return instructions.
          returns.add(((PhpReturnInstructionImpl)instruction).getReturnStatement());
          return super.processReturnInstruction(instruction);
        }
      });
      Collection<PhpReturn> updatedReturns = new ArrayList<>();
      for (PhpReturn aReturn : returns) {
        final PsiElement argument = aReturn.getArgument();
        // Bare returns are left alone and are not checked for deletion below.
        if (argument != null) {
          // An unbraced return such as `if ($c) return f();` is first wrapped into a block. This
          // gives updateReturn a place to insert `f();` before the new `return;`.
          updatedReturns.add(updateReturn(project, method, needBraces(aReturn) ? wrapInBraces(aReturn) : aReturn, argument));
        }
      }
      for (final PhpReturn updatedReturn : updatedReturns) {
        // Only rewritten returns are checked, so a bare `return;` left at the end of the method
        // body can be removed.
        if (PhpUnnecessaryStopStatementInspection.isUnnecessaryStopStatement(updatedReturn, method)) {
          updatedReturn.delete();
        }
      }
    }

    private static void updateMethodDeclaration(Method method) {
      PhpReturnType declaration = method.getTypeDeclaration();
      // With no declaration, a `void` return type is added first and the declaration is read
      // again, so the update below always has a target.
      if (declaration == null) {
        PhpChangeSignatureProcessor.addReturnType(method, "void");
        declaration = method.getTypeDeclaration();
      }

      assert declaration != null;
      declaration.update(PhpType.VOID);
    }

    private static PhpReturn updateReturn(@NotNull Project project, Method method, PhpReturn aReturn, final PsiElement argument) {
      // `return $this->save();` becomes `$this->save(); return;`, while `return $x;` becomes just
      // `return;`.
      if (PhpSideEffectDetector.canContainSideEffect(argument)) {
        aReturn.getParent().addBefore(PhpPsiElementFactory.createStatement(project, argument.getText() + ";"), aReturn);
      }
      // The result of replace is returned because it is the new element now in the tree; the old
      // aReturn is no longer part of it.
      return (PhpReturn)aReturn.replace(PhpPsiElementFactory.createReturnStatement(project, ""));
    }

    private static PhpReturn wrapInBraces(PhpReturn aReturn) {
      // The dummy if is only a carrier: its condition is thrown away and only its braced block,
      // holding a copy of the return, is used.
      If anIf = PhpPsiElementFactory.createPhpPsiFromText(aReturn.getProject(), If.class, "if($a){" + aReturn.getText() + "}");
      Statement statement = anIf.getStatement();
      final Statement replacedStatement = (Statement)aReturn.replace(statement);
      // The copied return is the first child of the new block, and the caller goes on editing it.
      return (PhpReturn)replacedStatement.getFirstPsiChild();
    }

    private static boolean needBraces(PhpReturn aReturn) {
      final PsiElement parent = aReturn.getParent();
      // An else or control statement as the direct parent means the return is an unbraced body.
      return parent instanceof Else || parent instanceof ControlStatement;
    }
  }
}
