package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpUnitMockMethodReferenceContributor.PhpMockedMethodReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/**
 * Base of the inspections on mocked methods named by string ("$mock->method('foo')"): each reference of the
 * subclass's kind is resolved, and every problem descriptor whose predicate holds for all the methods it resolves
 * to is reported on the name. Names that resolve to nothing are left to other inspections.
 */
public abstract class PhpInvalidMockingEntityInspectionBase<T extends PhpMockedMethodReference> extends PhpInspection {

  /**
   * Only references of this class are checked on a literal.
   */
  protected abstract Class<T> getReferenceClass();

  /**
   * Every descriptor returned is tested separately, so one name can get several reports.
   */
  protected abstract Collection<PhpMockProblemDescriptor> getInvalidForMockingMethodsDescriptors(T reference);

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpStringLiteralExpression(StringLiteralExpression literal) {
        // A literal may carry several references; those of other kinds are skipped.
        for (PsiReference reference : literal.getReferences()) {
          if (!getReferenceClass().isInstance(reference)) continue;
          T mocked = getReferenceClass().cast(reference);
          List<Method> methods = resolveMethods(mocked);
          // Names that resolve to no method are left to other inspections.
          if (methods.isEmpty()) continue;
          for (PhpMockProblemDescriptor descriptor : getInvalidForMockingMethodsDescriptors(mocked)) {
            // Reported only when the predicate holds for every method the name resolves to, since
            // another candidate may be mockable.
            if (methods.stream().allMatch(descriptor.getMethodPredicate())) {
              // The range of the reference within the literal limits the highlight to the method
              // name.
              holder.registerProblem(literal, descriptor.getMessage(), ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                                     reference.getRangeInElement(), descriptor.getFixes());
            }
          }
        }
      }
    };
  }

  private static @NotNull List<Method> resolveMethods(@NotNull PsiReference reference) {
    List<Method> methods = new ArrayList<>();
    // A poly-variant reference yields every candidate, any other reference only its single target.
    // Results that are not methods are dropped.
    if (reference instanceof PsiPolyVariantReference) {
      for (ResolveResult result : ((PsiPolyVariantReference)reference).multiResolve(false)) {
        PsiElement element = result.getElement();
        if (element instanceof Method) methods.add((Method)element);
      }
    }
    else if (reference.resolve() instanceof Method) {
      methods.add((Method)reference.resolve());
    }
    return methods;
  }

  /** A reason why methods cannot be mocked: the message and the methods it applies to. */
  public static class PhpMockProblemDescriptor {
    private final @Nls String myMessage;
    private final Predicate<Method> myMethodPredicate;

    public PhpMockProblemDescriptor(@NotNull @Nls String message, @NotNull Predicate<Method> methodPredicate) {
      myMessage = message;
      myMethodPredicate = methodPredicate;
    }

    public @NotNull @Nls String getMessage() {
      return myMessage;
    }

    public @NotNull Predicate<Method> getMethodPredicate() {
      return myMethodPredicate;
    }

    /**
     * No fixes by default; subclasses may return their own.
     */
    public LocalQuickFix[] getFixes() {
      return LocalQuickFix.EMPTY_ARRAY;
    }
  }

  /** Methods of a kind that cannot be mocked ("private", "final", "static"), named by the label. */
  public static class PhpMethodVisibilityMockProblemDescriptor extends PhpMockProblemDescriptor {
    public PhpMethodVisibilityMockProblemDescriptor(@NotNull @Nls String label, @NotNull Predicate<Method> methodPredicate) {
      // The label is placed into the shared "cannot be stubbed or mocked" message.
      super(PhpBundle.message("inspection.message.methods.cannot.be.stubbed.or.mocked", label), methodPredicate);
    }
  }
}
