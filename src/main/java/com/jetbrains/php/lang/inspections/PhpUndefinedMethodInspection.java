/*
 * Reports PHP method calls, static calls and callable-method references whose name resolves to no
 * declaration. The visitor sends each one through processPhpReference, which applies a chain of
 * early exits: a missing name or receiver, an over-deep chain, an unresolved receiver, a receiver
 * type left unknown, a class_exists-guarded string receiver, or a data-flow result of DEFINED.
 * Only then does it check multiResolve. Reachability comes from performReachingDefinition, which
 * runs a reaching-definition analyzer from a control-flow instruction and folds its two flags into
 * three outcomes. The analyzers recognise method_exists, is_callable and class_exists guards, and
 * PHPUnit mock-builder setups also count as defining the method.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInsight.PsiEquivalenceUtil;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessVariableInstructionImpl;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpDFAUtil;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpReachingDefinitionDFAnalyzer;
import com.jetbrains.php.codeInsight.dataFlow.type.PhpTypeConditionDFAnalyzer;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.PhpUnitMockMethodReferenceContributor;
import com.jetbrains.php.lang.inspections.phpunit.PhpUnitAssertUtil;
import com.jetbrains.php.lang.inspections.quickfix.PhpAddMethodDeclarationQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.PhpAddMethodTagQuickFix;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpCallableMethod;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.MemberReferenceImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * isWarnOnMixed, isUnresolvedType and DOWNGRADE_SEVERITY are not declared here and no static
 * imports exist, so they come from PhpUndefinedMemberInspection.
 */
public class PhpUndefinedMethodInspection extends PhpUndefinedMemberInspection {
  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    // Both visit methods forward to the same routine with the receiver expression and the static
    // flag, so instance calls, static calls and callable forms get identical checks.
    return new PhpElementVisitor() {

      @Override
      public void visitPhpMethodReference(final MethodReference reference) {
        processPhpReference(reference, reference.getClassReference(), reference.isStatic());
      }

      @Override
      public void visitPhpCallableMethod(PhpCallableMethod reference) {
        processPhpReference(reference, reference.getClassReference(), reference.isStatic());
      }

      private void processPhpReference(@NotNull PhpReference reference, @Nullable PhpExpression classReference, boolean isStatic) {
        final ASTNode nameNode = reference.getNameNode();
        // A reference without a name node or without a receiver part is never reported.
        if (nameNode == null) {
          return;
        }
        if (classReference == null) {
          return;
        }
        final PsiElement psi = nameNode.getPsi();

        // Very long call chains are skipped before any type or flow analysis runs on them.
        if (MemberReferenceImpl.chainIsTooDeep(classReference)) {
          return;
        }
        // When the receiver is itself a reference for which noResolvedDeclarationExists holds, the
        // method name is not checked at all.
        if (classReference instanceof PhpReference phpReference && PhpUndefinedFieldInspection.noResolvedDeclarationExists(phpReference)) {
          return;
        }

        Project project = reference.getProject();
        PhpType type = classReference.getGlobalType();
        // Unless warnings on mixed types are enabled, a receiver whose type cannot be resolved
        // ends the check, and so does a plain string receiver that a class_exists guard has
        // established.
        if (!isWarnOnMixed() && isUnresolvedType(project, classReference, type)) {
          return;
        }

        if (!isWarnOnMixed() && stringDefinedViaClassExists(classReference, type)) {
          return;
        }

        // The flow check runs before resolving the method. DEFINED (a guard on every path, or a
        // name set up on a PHPUnit mock builder) silences the report, while MIGHT_BE_DEFINED
        // carries on and only lowers the severity later.
        Reachability reachability = findDfaReachability(reference, classReference);
        if (reachability == Reachability.DEFINED) {
          return;
        }

        PhpIndex index = PhpIndex.getInstance(project);

        // Only a reference with zero resolve results is reported; any resolved declaration, even
        // an ambiguous one, suppresses the problem.
        if (reference.multiResolve(false).length == 0) {
          boolean hasMagic = false;
          if (DOWNGRADE_SEVERITY) {
            // The magic method searched matches the call kind: __callStatic for static calls,
            // __call for instance calls. Traits count when every usage supplies the magic method.
            String magicMethod = isStatic ? "__callStatic" : "__call";
            hasMagic = PhpCodeInsightUtil.hasMagicMethod(type, index, magicMethod);

            if (!hasMagic) {
              hasMagic = PhpUndefinedFieldInspection.isTraitWithMagicMethodsInAllUsages(type, index, magicMethod);
            }
          }
          // psi was taken from nameNode, which was checked for null at the start.
          assert psi != null;
          holder.registerProblem(createDescriptor(psi, reference, reachability, type, hasMagic));
        }
      }

      // Builds the problem with message, quick fixes and severity chosen from the reachability and
      // magic-method findings.
      private ProblemDescriptor createDescriptor(@NotNull PsiElement nameIdentifier,
                                                 PhpReference methodReference,
                                                 Reachability reachability,
                                                 PhpType type,
                                                 boolean hasMagic) {
        LocalQuickFix[] fixes = LocalQuickFix.EMPTY_ARRAY;
        // The add-declaration and add-@method fixes are offered only for MethodReference; callable
        // forms get just the rename fix appended to an empty array. Nothing is offered in batch
        // mode or for read-only files.
        if (isQuickFixApplicable(nameIdentifier, isOnTheFly)) {
          fixes = PhpRenameWrongReferenceQuickFix.appendQuickFix(methodReference, methodReference instanceof MethodReference ? FIXES : fixes);
        }
        // The message bundle gets 1 for a partially guarded call and 0 otherwise, so the text can
        // differ for the MIGHT_BE_DEFINED case.
        int reachabilityChoice = reachability == Reachability.MIGHT_BE_DEFINED ? 1 : 0;
        // On-the-fly messages name the receiver type relative to the reference's namespace, and
        // batch messages omit the type.
        String template = isOnTheFly ? PhpBundle.message("method.is.undefined.in.class",
                                                         type.toStringRelativized(methodReference.getNamespaceName()), reachabilityChoice)
                                     : PhpBundle.message("method.is.undefined", reachabilityChoice);

        // Weak warning is used when a magic method exists (with DOWNGRADE_SEVERITY) or when a
        // guard holds on only some incoming paths. Anything else gets the normal warning level.
        ProblemHighlightType highlightType = (DOWNGRADE_SEVERITY && hasMagic) || reachability == Reachability.MIGHT_BE_DEFINED
                                             ? ProblemHighlightType.WEAK_WARNING
                                             : ProblemHighlightType.GENERIC_ERROR_OR_WARNING;
        return InspectionManager.getInstance(nameIdentifier.getProject())
          .createProblemDescriptor(nameIdentifier, template, isOnTheFly, fixes, highlightType);
      }
    };
  }

  /**
   * Shared, stateless fixes reused for every MethodReference problem.
   */
  private static final LocalQuickFix[] FIXES = {PhpAddMethodDeclarationQuickFix.INSTANCE, PhpAddMethodTagQuickFix.INSTANCE};

  /**
   * Chooses the control-flow point to analyse from. With no receiver or a parent:: receiver it
   * uses the instruction PhpUndefinedFunctionInspection finds for the reference itself; otherwise
   * it uses the receiver's access instruction.
   */
  @NotNull
  public static PhpUndefinedMethodInspection.Reachability findDfaReachability(@NotNull PhpReference reference,
                                                                              @Nullable PhpExpression classReference) {
    PhpInstruction instruction =
      classReference == null || PhpLangUtil.isParentReference(classReference) ? PhpUndefinedFunctionInspection.getInstruction(reference)
                                                                              : PhpControlFlowUtil.getAccessInstruction(classReference,
                                                                                                                        PhpAccessInstruction.class);
    Reachability reachability = findDfaReachability(classReference, reference.getName(), instruction);
    return reachability;
  }

  public static Reachability findDfaReachability(@Nullable PsiElement classReference, String methodName, @Nullable PhpInstruction instruction) {
    // A null receiver or a non-expression receiver yields MIGHT_BE_DEFINED, so callers never treat
    // it as surely undefined.
    if (! (classReference instanceof PhpExpression)) {
      return Reachability.MIGHT_BE_DEFINED;
    }

    // A null method name gives UNDEFINED. Otherwise method_exists/is_callable guards are analysed
    // first. When they do not fully define the method, a match among the mock-builder names
    // upgrades the result to DEFINED. A non-variable instruction casts to null and yields an empty
    // name set.
    if (methodName != null) {
      Reachability reachability = performReachingDefinition(new PhpMethodExistsReachingDFAnalyzer((PhpExpression)classReference, methodName), instruction);
      if (reachability != Reachability.DEFINED && findMethodsFromPhpUnitMockBuilder(ObjectUtils.tryCast(instruction, PhpAccessVariableInstruction.class)).contains(methodName)) {
        return Reachability.DEFINED;
      }
      return reachability;
    }
    return Reachability.UNDEFINED;
  }

  /**
   * Applies only when the receiver's global type is exactly string, such as $cls in $cls::foo().
   * It returns true when a class_exists($cls) guard defines the class on every path reaching the
   * access.
   */
  public static boolean stringDefinedViaClassExists(@NotNull PhpExpression classReference, @NotNull PhpType classReferenceGlobalType) {
    if (classReferenceGlobalType.equals(PhpType.STRING)) {
      PhpAccessInstruction instruction = PhpControlFlowUtil.getAccessInstruction(classReference, PhpAccessInstruction.class);
      if (instruction != null
          && performReachingDefinition(new PhpClassExistsDFAnalyzer(classReference), instruction) == Reachability.DEFINED) {
        return true;
      }
    }
    return false;
  }

  // Collects method names configured on PHPUnit mock builders assigned to the variable before this access
  public static Collection<String> findMethodsFromPhpUnitMockBuilder(@Nullable PhpAccessVariableInstruction instruction) {
    // Returns an empty set for a null instruction or an access outside a test class.
    Collection<String> res = new HashSet<>();
    if (instruction != null) {
      if (PhpUnitAssertUtil.isInsideTestClass(instruction.getAnchor())) {
        PhpControlFlowUtil.processPreviousVariableAccesses(instruction, false, new PhpInstructionProcessor() {
          @Override
          public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
            // For each earlier access, if the assigned value is a call on a mock-builder type,
            // every string literal inside that call carrying a mocked-method reference contributes
            // its member name.
            PsiElement assignedValue = ((PhpAccessVariableInstructionImpl)instruction).getAssignedValue();
            if (assignedValue instanceof MethodReference) {
              PhpType classReferenceType = PhpType.global(((MethodReference)assignedValue).getClassReference());
              if (PhpUnitMockMethodReferenceContributor.isMockBuilder(assignedValue.getProject(), classReferenceType)) {
                StreamEx.of(PsiTreeUtil.findChildrenOfType(assignedValue, StringLiteralExpression.class))
                  .flatMap(string -> Arrays.stream(string.getReferences()))
                  .select(PhpUnitMockMethodReferenceContributor.PhpUnitMockedMethodInBuilderReference.class)
                  .map(ref -> ref.getClassMemberName())
                  .forEach(res::add);
              }
            }
            // Returning false on a write stops the walk, so the search ends at an assignment
            // instead of looking at older ones.
            return !instruction.getAccess().isWrite();
          }
        });
      }
    }
    return res;
  }

  /**
   * Treats class_exists(X) as defining the class when X is PSI-equivalent to the stored receiver
   * expression; every other condition is handled by the base analyzer.
   */
  public static class PhpClassExistsDFAnalyzer extends PhpReachingDefinitionDFAnalyzer {
    private final PhpExpression myClassReference;

    public PhpClassExistsDFAnalyzer(PhpExpression classReference) {
      myClassReference = classReference;
    }

    @NotNull
    @Override
    public Result performDFA(@Nullable PsiElement condition, boolean result) {
      // Method calls are excluded so that $obj->class_exists($x) is not taken for the global
      // function.
      if (condition instanceof FunctionReference && !(condition instanceof MethodReference)) {
        FunctionReference functionReference = (FunctionReference)condition;
        if (PhpLangUtil.equalsFunctionNames("class_exists", functionReference.getName())) {
          PsiElement argument = functionReference.getParameter(0);
          if (argument != null && PsiEquivalenceUtil.areElementsEquivalent(myClassReference, argument)) {
            Result result1 = PhpUndefinedMethodInspection.createResult(result);
            return result1;
          }
        }
      }

      Result result1 = super.performDFA(condition, result);
      return result1;
    }
  }

  @NotNull
  private static PhpReachingDefinitionDFAnalyzer.Result createResult(boolean result) {
    PhpReachingDefinitionDFAnalyzer.Result dfaResult = new PhpReachingDefinitionDFAnalyzer.Result();
    if (result) {
      dfaResult.setDefined(true);
    }
    else {
      dfaResult.setUndefined(true);
    }
    return dfaResult;
  }

  public enum Reachability {
    DEFINED, UNDEFINED, MIGHT_BE_DEFINED
  }

  /**
   * Merges the two flags: both set gives MIGHT_BE_DEFINED, only defined gives DEFINED, and
   * otherwise UNDEFINED. For example, a guard whose true branch joins an unguarded path sets both
   * flags and gives MIGHT_BE_DEFINED. A null instruction also yields UNDEFINED.
   */
  public static Reachability performReachingDefinition(PhpReachingDefinitionDFAnalyzer analyzer, @Nullable PhpInstruction instruction) {
    if (instruction != null) {
      Ref<Boolean> canBeDefined = Ref.create(false);
      Ref<Boolean> canBeUndefined = Ref.create(false);
      PhpDFAUtil.performReachingDefinition(instruction, canBeDefined, canBeUndefined, analyzer);
      if (canBeDefined.get() && canBeUndefined.get()) {
        return Reachability.MIGHT_BE_DEFINED;
      }
      else {
        return canBeDefined.get() ? Reachability.DEFINED : Reachability.UNDEFINED;
      }
    }
    return Reachability.UNDEFINED;
  }

  /**
   * Base for guards of the form f(receiver, 'name'), where the subclass supplies f. A null entity
   * name accepts any name given in the call.
   */
  public abstract static class PhpEntityDefinedViaFunctionCallDFAnalyzer extends PhpReachingDefinitionDFAnalyzer {
    protected final PhpExpression myClassReference;
    protected final String myEntityName;

    public PhpEntityDefinedViaFunctionCallDFAnalyzer(@NotNull PhpExpression classReference, @Nullable String entityName) {
      myClassReference = classReference;
      myEntityName = entityName;
    }

    @NotNull
    @Override
    public Result performDFA(@Nullable PsiElement condition, boolean result) {
      if (condition instanceof FunctionReference && !(condition instanceof MethodReference)) {
        FunctionReference functionReference = (FunctionReference)condition;
        if (PhpLangUtil.equalsFunctionNames(getDefiningFunctionName(), functionReference.getName())) {
          PsiElement[] parameters = functionReference.getParameters();
          // Fewer than two arguments never matches. The second argument is turned into text by
          // PhpCodeInsightUtil.toString. A null result from createResult, meaning a different
          // name, falls through to the base analyzer.
          if (parameters.length > 1 && classReferenceIsReferencedInCondition(parameters[0])) {
            PsiElement method = parameters[1];
            String methodName = PhpCodeInsightUtil.toString(method, false);
            Result dfaResult = createResult(methodName, result);
            if (dfaResult != null) {
              return dfaResult;
            }
          }
        }
      }

      Result result1 = super.performDFA(condition, result);
      return result1;
    }

    /**
     * Decides whether the first guard argument denotes the receiver. A string literal's class FQN
     * must be among the receiver's global types. Foo::class needs intersecting types.
     * get_parent_class($this) matches a parent:: receiver. Anything else is compared as source
     * text under variable-name rules, so $obj matches $obj.
     */
    private boolean classReferenceIsReferencedInCondition(PsiElement classReferenceInCondition) {
      Project project = classReferenceInCondition.getProject();
      if (classReferenceInCondition instanceof StringLiteralExpression) {
        String fqn = PhpTypeConditionDFAnalyzer.getClassFqnFromContent((StringLiteralExpression)classReferenceInCondition);
        return myClassReference.getGlobalType().getTypes().contains(fqn);
      }
      else if (classReferenceInCondition instanceof ClassConstantReference && PhpLangUtil
        .equalsClassConstantNames(((ClassConstantReference)classReferenceInCondition).getName(), "class")) {
        PhpExpression classReference = ((ClassConstantReference)classReferenceInCondition).getClassReference();
        return classReference != null && PhpType.intersectsGlobal(project, myClassReference.getType(), classReference.getType());
      }
      else if (PhpLangUtil.isParentReference(myClassReference) && classReferenceInCondition instanceof FunctionReference &&
               PhpLangUtil.isThisReference(((FunctionReference)classReferenceInCondition).getParameter(0)) &&
               PhpCodeInsightUtil.isGlobalFunctionCallWithName((FunctionReference)classReferenceInCondition, "get_parent_class")) {
        return true;
      }
      else {
        return PhpLangUtil.equalsVariableNames(myClassReference.getText(), classReferenceInCondition.getText());
      }
    }

    @NotNull
    protected abstract String getDefiningFunctionName();

    /**
     * Returns null when the guarded name differs from the looked-up one, leaving the condition to
     * the base analysis; otherwise it returns the same one-flag result as the outer helper.
     */
    protected Result createResult(String methodNameInsideMethodExists, boolean result) {
      if (myEntityName != null &&
          !PhpLangUtil.equalsMethodNames(methodNameInsideMethodExists, myEntityName)) {
        return null;
      }
      return PhpUndefinedMethodInspection.createResult(result);
    }
  }

  /**
   * Adds is_callable([$obj, 'name']) as a guard, but only when method_exists handling produced
   * Result.EMPTY, so a method_exists match always takes precedence.
   */
  public static class PhpMethodExistsReachingDFAnalyzer extends PhpEntityDefinedViaFunctionCallDFAnalyzer {
    private static final String METHOD_EXISTS = "method_exists";

    public PhpMethodExistsReachingDFAnalyzer(@NotNull PhpExpression classReference, @Nullable String methodName) {
      super(classReference, methodName);
    }

    @NotNull
    @Override
    protected String getDefiningFunctionName() {
      return METHOD_EXISTS;
    }

    @NotNull
    @Override
    public Result performDFA(@Nullable PsiElement condition, boolean result) {
      Result dfa = super.performDFA(condition, result);
      if (dfa == Result.EMPTY) {
        Result isCallableCheckResult = isDefinedWithIsCallable(condition, result);
        if (isCallableCheckResult != null) {
          return isCallableCheckResult;
        }
      }
      return dfa;
    }

    /**
     * Matches only an array literal with exactly two entries, where the first is PSI-equivalent to
     * the receiver and the second is a string literal whose contents name the method. Any other
     * shape returns null.
     */
    private @Nullable Result isDefinedWithIsCallable(@Nullable PsiElement condition, boolean result) {
      if (condition instanceof FunctionReference) {
        FunctionReference functionReference = (FunctionReference)condition;
        if (PhpLangUtil.equalsFunctionNames("is_callable", functionReference.getName())) {
          ArrayCreationExpression arrayCallable = ObjectUtils.tryCast(functionReference.getParameter(0), ArrayCreationExpression.class);
          if (arrayCallable != null) {
            // Each array entry is mapped to its first PSI child, so [$obj, 'foo'] gives the
            // variable and the literal.
            List<PhpPsiElement> arguments = ContainerUtil.map(ArrayCreationExpressionImpl.children(arrayCallable),
                                                              (element -> element.getFirstPsiChild()));
            if (arguments.size() == 2 && arguments.get(0) != null && PsiEquivalenceUtil.areElementsEquivalent(myClassReference, arguments.get(0))) {
              StringLiteralExpression methodNameStringLiteral = ObjectUtils.tryCast(arguments.get(1), StringLiteralExpression.class);
              if (methodNameStringLiteral != null) {
                Result isCallableCheckResult = createResult(methodNameStringLiteral.getContents(), result);
                if (isCallableCheckResult != null) return isCallableCheckResult;
              }
            }
          }
        }
      }
      return null;
    }
  }

  /**
   * Quick fixes need interactive highlighting and a writable containing file.
   */
  private static boolean isQuickFixApplicable(@NotNull PsiElement element, boolean isOnTheFly) {
    return isOnTheFly && element.getContainingFile().isWritable();
  }
}
