/*
 * Reports public or private instance methods of concrete, named classes that never use `$this`
 * except to call themselves recursively, and offers a quick fix that makes such a method static.
 * The visitor first gathers the method names of every non-trait subclass and superclass, and skips
 * any own method whose name appears there. Each remaining method goes to `methodMayBeStatic`,
 * which caches its answer per method and rebuilds it after any PSI change. The instruction
 * processor then walks the method's control flow and rejects it at the first disallowed `$this`
 * access or instance-method call.
 */
package com.jetbrains.php.lang.inspections.codeStyle;

import com.google.common.base.Predicates;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.CommonProcessors;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpRecursiveCallLineMarkerProvider;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.makeStatic.PhpMakeStaticProcessor;
import com.jetbrains.php.util.PhpStringUtil;

import gnu.trove.THashSet;

import java.util.Arrays;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class PhpMethodMayBeStaticInspection extends PhpInspection {
  public static final MakeMethodStaticQuickFix MAKE_METHOD_STATIC_FIX = new MakeMethodStaticQuickFix();

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpClass(PhpClass clazz) {
        // Trait, interface and anonymous class methods are never inspected, so no problem is
        // registered inside them.
        if (clazz.isTrait() || clazz.isInterface() || clazz.isAnonymous()) return;

        Set<String> subAndSuperClassesMethodNames = collectSubAndSuperClassesMethodNames(clazz);

        for (Method method : clazz.getOwnMethods()) {
          // A name shared with any class up or down the hierarchy means the method overrides or is
          // overridden, so it is not reported. The set ignores case, as PHP method names do, so
          // `Foo` and `foo` match.
          if (subAndSuperClassesMethodNames.contains(method.getName())) {
            continue;
          }
          // A method without a name identifier has nothing to anchor the problem on, so it is
          // skipped even if it qualifies.
          PsiElement nameIdentifier = method.getNameIdentifier();
          if (nameIdentifier != null && methodMayBeStatic(method)) {
            holder.registerProblem(nameIdentifier,
                                   PhpBundle.message("inspection.method.may.be.static"),
                                   MAKE_METHOD_STATIC_FIX);
          }
        }
      }
    };
  }

  private static Set<String> collectSubAndSuperClassesMethodNames(PhpClass clazz) {
    // Subclasses from the index and supers from `processSupers` go into one hash set, so a class
    // reached both ways is counted once.
    Set<PhpClass> subAndSuperClasses =
      new THashSet<>(PhpIndex.getInstance(clazz.getProject()).getAllSubclasses(clazz.getFQN()));
    PhpClassHierarchyUtils.processSupers(clazz, false, true, new CommonProcessors.CollectProcessor<>(subAndSuperClasses));

    return subAndSuperClasses
      .stream()
      .filter(Predicates.not(PhpClass::isTrait))
      .flatMap(cls -> Arrays.stream(cls.getOwnMethods()))
      .map(PhpNamedElement::getName)
      .collect(PhpStringUtil.toCaseInsensitiveSet());
  }

  public static boolean methodMayBeStatic(@NotNull final Method method) {
    // The result is cached on the method and invalidated by any PSI modification in the project.
    return CachedValuesManager.getCachedValue(method, () -> CachedValueProvider.Result.create(methodMayBeStaticInner(method), PsiModificationTracker.MODIFICATION_COUNT));
  }

  private static boolean methodMayBeStaticInner(@NotNull final Method method) {
    if (method instanceof PhpDocMethod) {
      return false;
    }
    if (PhpLangUtil.isMagicMethod(method.getNameCS())) {
      return false;
    }
    // Static, abstract and protected methods are never reported, nor are magic methods (checked
    // just above) or constructors (checked below).
    if (method.isStatic() || method.isAbstract() || method.getAccess() == PhpModifier.Access.PROTECTED) {
      return false;
    }
    if (method.getMethodType(false) == Method.MethodType.CONSTRUCTOR) {
      return false;
    }

    MyMethodMayBeStaticInstructionProcessor methodMayBeStaticInstructionProcessor = new MyMethodMayBeStaticInstructionProcessor(method);
    // Every control-flow instruction must be accepted; the first rejected one returns false.
    for (PhpInstruction instruction : method.getControlFlow().getInstructions()) {
      if (!instruction.process(methodMayBeStaticInstructionProcessor)) {
        return false;
      }
    }
    return true;
  }

  @IntentionFamilyName
  public static String getMakeMethodStaticFixName() {
    return PhpBundle.message("quickfix.make.method.static");
  }

  private static final class MyMethodMayBeStaticInstructionProcessor extends PhpInstructionProcessor {
    private final Method myMethod;

    private MyMethodMayBeStaticInstructionProcessor(Method myMethod) {
      this.myMethod = myMethod;
    }

    @Override
    public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
      // A `$this` access passes only when it is the receiver of a recursive call, as in
      // `$this->self()` inside `self()`. Any other `$this` use rejects the method.
      if (PhpLangUtil.isThisReference(instruction.getVariableName())) {
        PsiElement parent = instruction.getAnchor().getParent();
        if (parent instanceof MethodReference) {
          return PhpRecursiveCallLineMarkerProvider.isRecursiveMethodCall((MethodReference)parent);
        }
        return false;
      }
      return super.processAccessVariableInstruction(instruction);
    }

    @Override
    public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
      FunctionReference functionReference = instruction.getFunctionReference();
      if (functionReference instanceof MethodReference) {
        return isReferenceToStaticMethod((MethodReference)functionReference);
      }
      return super.processPhpCallInstruction(instruction);
    }

    private boolean isReferenceToStaticMethod(MethodReference functionReference) {
      PsiElement resolvedRef = functionReference.resolve();
      // A call is allowed if it does not resolve to a method, resolves to a static method, or
      // resolves to the method itself. A call to another instance method rejects the method.
      return !(resolvedRef instanceof Method) || ((Method)resolvedRef).isStatic() || resolvedRef == myMethod;
    }
  }

  public static class MakeMethodStaticQuickFix extends PhpQuickFixBase {
    private MakeMethodStaticQuickFix() {
    }

    @NotNull
    @Override
    public String getFamilyName() {
      return getMakeMethodStaticFixName();
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The problem is anchored on the name identifier, so the enclosing `Method` is found by
      // walking up the parents.
      final Method method = PhpPsiUtil.getParentByCondition(descriptor.getPsiElement(), false, Method.INSTANCEOF);
      if (method == null) return;

      // Call sites are converted before the declaration is replaced, because `replace` leaves the
      // old `method` element invalid for the reference search.
      PhpMakeStaticProcessor.findReferences(method).forEach(x -> {
        if (x instanceof MethodReference) {
          PhpMakeStaticProcessor.makeStaticCall(project, (MethodReference)x);
        }
      });

      method.replace(PhpMakeStaticProcessor.makeStaticMethod(project, method));
    }
  }
}
