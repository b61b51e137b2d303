/*
 * Reports Mockery expectations on methods that cannot be mocked. Private methods are always
 * reported. Protected methods are reported only when the mock is shown to be created locally
 * without a shouldAllowMockingProtectedMethods call. The check first walks the receiver's call
 * chain. If that does not settle it, the check walks control-flow predecessors of the chain's base
 * variable back to its assignment, and anything it cannot follow marks the result ambiguous.
 * Ambiguous cases produce no protected-method problem. The protected-method descriptor carries a
 * quick fix that adds the allow call, either inside the chain or as a statement placed before the
 * offending one.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessVariableInstructionImpl;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.mockery.PhpMockeryExpectedMethodReferenceContributor.PhpMockeryExpectedMethodReference;
import com.jetbrains.php.mockery.PhpMockeryTypeInferenceUtil;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMockeryInvalidMockingMethodInspection
  extends PhpInvalidMockingEntityInspectionBase<PhpMockeryExpectedMethodReference> {
  /**
   * Matched against method reference names with PhpLangUtil.equalsMethodNames, and also used as
   * the method name in the call text that the quick fix generates.
   */
  private static final String SHOULD_ALLOW_MOCKING_PROTECTED_METHODS_METHOD_NAME = "shouldAllowMockingProtectedMethods";

  @Override
  protected Class<PhpMockeryExpectedMethodReference> getReferenceClass() {
    return PhpMockeryExpectedMethodReference.class;
  }

  @Override
  protected Collection<PhpInvalidMockingEntityInspectionBase.PhpMockProblemDescriptor> getInvalidForMockingMethodsDescriptors(PhpMockeryExpectedMethodReference reference) {
    // All the logic lives in the static helper, so this override only forwards the reference.
    return getMockeryInvalidForMockingMethodsDescriptors(reference);
  }

  @NotNull
  public static Collection<PhpMockProblemDescriptor> getMockeryInvalidForMockingMethodsDescriptors(PhpMockeryExpectedMethodReference reference) {
    // The private-method descriptor is returned in both branches; only the protected one depends
    // on how the mock was created.
    PhpInvalidMockingEntityInspectionBase.PhpMethodVisibilityMockProblemDescriptor privateMethodDescriptor =
      new PhpInvalidMockingEntityInspectionBase.PhpMethodVisibilityMockProblemDescriptor(
        PhpBundle.message("fields.default.visibility.private"),
        m -> m.getAccess().isPrivate()
      );
    // For $mock = Mockery::mock(Foo::class); $mock->shouldReceive('bar'), with no allow call in
    // between, both descriptors are returned. If shouldAllowMockingProtectedMethods was called on
    // $mock, or the origin of $mock is unclear, only the private one is returned.
    if (isInitialisedLocallyWithoutAllowingProtectedCalls(reference.getClassReference())) {
      return List.of(privateMethodDescriptor, new PhpMockeryProtectedMethodDescriptor());
    }
    else {
      return List.of(privateMethodDescriptor);
    }
  }

  /**
   * If the call of shouldAllowMockingProtectedMethods method is not found for a locally created mock,
   * it means that we can't call protected methods.
   */
  private static boolean isInitialisedLocallyWithoutAllowingProtectedCalls(final PhpExpression classReference) {
    // The ref starts false and may be set during the control-flow walk. An ambiguous result makes
    // this return false, so unclear cases are never reported as protected-method problems.
    Ref<Boolean> ambiguous = new Ref<Boolean>(false);
    return !isInitialisedLocallyWithAllowingProtectedCall(classReference, ambiguous) && !ambiguous.get();
  }

  public static boolean isInitialisedLocallyWithAllowingProtectedCall(final PhpExpression classReference, Ref<Boolean> ambiguous) {
    // Only FALSE, meaning the allow call sits in the chain itself, is decided here. A null or TRUE
    // result falls through to the variable-based search.
    if (isMockCreationWithoutAllowProtectedAccess(classReference) == Boolean.FALSE) {
      return true;
    }
    // For $mock->shouldReceive('x')->once(), this is the access instruction of $mock. If the chain
    // does not start at a variable, nothing can be traced and the result is false.
    final PhpAccessVariableInstruction variableInstruction = getBaseVariableInstruction(classReference);
    if (variableInstruction == null) {
      return false;
    }
    final Ref<Boolean> allowProtectedWasCalled = new Ref<Boolean>(false);
    // The walk goes backwards from the variable access. Callbacks return false where the search
    // should stop, and set ambiguous where the variable's history cannot be followed.
    PhpControlFlowUtil.processPredecessors(variableInstruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        if (PhpLangUtil.equalsVariableNames(instruction.getVariableName(), variableInstruction.getVariableName())) {
          final PhpAccessInstruction.Access access = instruction.getAccess();
          // Access by reference may change the variable in an unknown way
          if (access instanceof PhpAccessInstruction.ReadOrReadRefAccess) {
            ambiguous.set(true);
            return false;
          }
          // Read access means that variable was just used in an expression without affecting our object
          if (access.isRead() || access.isLightRead()) {
            return super.processAccessVariableInstruction(instruction);
          }
          // Any other access of the same variable is handled as a write, and its assigned value is
          // inspected. The cast relies on the instruction being the implementation class.
          final PsiElement value = ((PhpAccessVariableInstructionImpl)instruction).getAssignedValue();
          // $mock = Mockery::mock(Foo::class) stops the search cleanly. An assignment from any
          // call that does not resolve to a Mockery creation function stops it and marks it
          // ambiguous.
          if (!isMockCreationCall(value)) {
            ambiguous.set(true);
          }
          // Reached the assignment of the variable
          return false;
        }
        return super.processAccessVariableInstruction(instruction);
      }

      @Override
      public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
        PsiElement element = instruction.getFunctionReference();
        // A call with an empty name cannot be identified, so it might touch the mock and the
        // search gives up as ambiguous.
        if (StringUtil.isEmpty(instruction.getFunctionReference().getName())) {
          ambiguous.set(true);
          return false;
        }

        boolean allowProtectedCall = false;
        // The loop walks the whole chain down to its receiver, so
        // $mock->shouldAllowMockingProtectedMethods()->shouldReceive('x') still counts even though
        // the allow call is not the outermost call.
        while (element instanceof MethodReference) {
          if (isAllowProtectedCall((MethodReference)element)) {
            allowProtectedCall = true;
          }
          element = ((MethodReference)element).getClassReference();
        }

        // An allow call counts only when the chain's root is the same variable. An allow call on
        // another variable lets the walk continue.
        if (allowProtectedCall && element instanceof Variable &&
            PhpLangUtil.equalsVariableNames(((Variable)element).getName(), variableInstruction.getVariableName())) {
          allowProtectedWasCalled.set(true);
          // Target call found
          return false;
        }
        return super.processPhpCallInstruction(instruction);
      }

      @Override
      public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
        // Reaching the function entry means no assignment was met on this path, as for a
        // parameter, so the mock's origin is unknown.
        ambiguous.set(true);
        return super.processEntryPointInstruction(instruction);
      }
    });
    // True only when an allow call on the variable was met. Ambiguity is reported to the caller
    // separately through the ref.
    return allowProtectedWasCalled.get();
  }

  /**
   * @return {@code false} if shouldAllowMockingProtectedMethods is called in the chain, {@code true} if the chain
   * starts with a mock creation, or {@code null} if creation wasn't found
   */
  @Nullable
  private static Boolean isMockCreationWithoutAllowProtectedAccess(PsiElement element) {
    // The chain is checked from the outermost call inward, so an allow call anywhere above the
    // creation call returns false first. Once the innermost call is reached, true is returned only
    // if it resolves to a Mockery creation function.
    while (element instanceof MethodReference) {
      if (isAllowProtectedCall((MethodReference)element)) {
        return false;
      }
      // The innermost call of the chain creates the mock
      if (!(((MethodReference)element).getClassReference() instanceof MethodReference) && isMockCreationCall(element)) {
        return true;
      }
      element = ((MethodReference)element).getClassReference();
    }
    // Returned when the chain ends without a creation call, for example at $mock.
    return null;
  }

  @Nullable
  private static PhpAccessVariableInstruction getBaseVariableInstruction(final PhpExpression classReference) {
    // The chain is unwound to its receiver, and only a variable receiver yields an instruction.
    PsiElement baseClassReference = classReference;
    while (baseClassReference instanceof MethodReference) {
      baseClassReference = ((MethodReference)baseClassReference).getClassReference();
    }
    if (baseClassReference instanceof Variable) {
      return PhpControlFlowUtil.getAccessInstruction(baseClassReference, PhpAccessVariableInstruction.class);
    }
    return null;
  }

  private static boolean isAllowProtectedCall(MethodReference element) {
    if (PhpLangUtil.equalsMethodNames(SHOULD_ALLOW_MOCKING_PROTECTED_METHODS_METHOD_NAME, element.getName())) {
      // A name match is not enough: every resolved target must belong to a Mockery mock type, and
      // an unresolved call with no targets does not count.
      final Collection<Method> methods = element.multiResolveStrict(Method.class);
      return !methods.isEmpty() && ContainerUtil.all(methods, method -> isBelongToMockClass(method));
    }
    return false;
  }

  private static boolean isBelongToMockClass(Method m) {
    final PhpClass containingClass = m.getContainingClass();
    // The allow method is accepted from any of these three Mockery types.
    return containingClass != null && (
      PhpLangUtil.equalsClassNames(containingClass.getFQN(), "\\Mockery\\LegacyMockInterface") ||
      PhpLangUtil.equalsClassNames(containingClass.getFQN(), "\\Mockery\\MockInterface") ||
      PhpLangUtil.equalsClassNames(containingClass.getFQN(), "\\Mockery\\Mock"));
  }

  private static boolean isMockCreationCall(PsiElement value) {
    if (value instanceof FunctionReference) {
      final Collection<Function> functions = ((FunctionReference)value).multiResolveStrict(Function.class);
      // Same rule as for the allow call: there must be at least one target, and all of them must
      // be creation functions.
      return !functions.isEmpty() && ContainerUtil.all(functions, function -> isMockCreationFunction(function));
    }
    return false;
  }

  private static boolean isMockCreationFunction(Function f) {
    // The function needs an FQN in the Mockery namespace and a return type that the project's PHP
    // index finds convertible to the Mockery mock type.
    return PhpMockeryTypeInferenceUtil.isMockeryNamespace(f.getFQN()) &&
           PhpMockeryTypeInferenceUtil.MOCKERY_MOCK.isConvertibleFrom(f.getGlobalType(), PhpIndex.getInstance(f.getProject()));
  }

  private static class PhpMockeryProtectedMethodDescriptor extends PhpMockProblemDescriptor {
    /**
     * A single stateless fix instance is shared by every descriptor.
     */
    public static final LocalQuickFix[] FIXES = new LocalQuickFix[]{PhpAddAllowMockingProtectedMethodsQuickFix.INSTANCE};

    private PhpMockeryProtectedMethodDescriptor() {
      super(
        PhpBundle.message("inspection.mockery.protected.method.cannot.be.mocked"),
        m -> m.getAccess().isProtected()
      );
    }

    @Override
    public LocalQuickFix[] getFixes() {
      return FIXES;
    }
  }

  /**
   * Adds a call like {@code $mock->shouldAllowMockingProtectedMethods();} before the statement containing the mocked method call
   */
  private static class PhpAddAllowMockingProtectedMethodsQuickFix implements LocalQuickFix {
    static final LocalQuickFix INSTANCE = new PhpAddAllowMockingProtectedMethodsQuickFix();

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.add.should.allow.mocking.protected.methods.call");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The fix works on the nearest enclosing method reference of the highlighted element, which
      // is the call naming the mocked method.
      final MethodReference methodCall = (MethodReference)PhpPsiUtil.getParentByCondition(
        descriptor.getStartElement(), MethodReference.class::isInstance);
      if (methodCall != null) {
        // The mock is created directly in the call chain
        if (isMockCreationWithoutAllowProtectedAccess(methodCall.getClassReference()) == Boolean.TRUE) {
          final PhpExpression directClassReference = methodCall.getClassReference();
          if (directClassReference != null) {
            directClassReference.replace(createAllowProtectedMethodCall(project, directClassReference));
          }
          return;
        }
      }
      // This returns null when methodCall is null, so the fix then does nothing. Otherwise it is
      // the chain's receiver, such as $mock.
      final PsiElement classReference = findBaseClassReference(methodCall);
      if (classReference == null) {
        return;
      }

      final PsiElement statement = PhpPsiUtil.getParentByCondition(methodCall, Statement.INSTANCEOF);
      if (statement == null) {
        return;
      }
      // The generated reference's parent is the statement parsed from the "...();" text, and that
      // whole statement is what gets inserted.
      final MethodReference allowProtectedMethodCall = createAllowProtectedMethodCall(project, classReference);
      // avoid if without braces
      if (!(statement.getParent() instanceof ControlStatement) && !(statement.getParent() instanceof Else)) {
        statement.getParent().addBefore(allowProtectedMethodCall.getParent(), statement);
      }
      else {
        // For if ($c) $mock->shouldReceive('x');, the body becomes
        // {$mock->shouldAllowMockingProtectedMethods();\n$mock->shouldReceive('x');}, so the added
        // call stays under the same condition.
        statement.replace(PhpPsiElementFactory.createStatement(
          project,
          String.format("{%s\n%s}", allowProtectedMethodCall.getParent().getText(), statement.getText())
        ));
      }
    }

    @Nullable
    private static PsiElement findBaseClassReference(PsiElement element) {
      PsiElement classReference = element;
      while (classReference instanceof MethodReference) {
        classReference = ((MethodReference)classReference).getClassReference();
      }
      return classReference;
    }

    @NotNull
    private static MethodReference createAllowProtectedMethodCall(@NotNull Project project, PsiElement classReference) {
      // The receiver's source text is copied, so "$mock" yields
      // "$mock->shouldAllowMockingProtectedMethods();", and the method reference is taken from
      // that parsed statement.
      final MethodReference methodReference = PhpPsiElementFactory.createMethodReference(
        project,
        String.format("%s->%s();", classReference.getText(), SHOULD_ALLOW_MOCKING_PROTECTED_METHODS_METHOD_NAME)
      );
      return methodReference;
    }
  }
}
