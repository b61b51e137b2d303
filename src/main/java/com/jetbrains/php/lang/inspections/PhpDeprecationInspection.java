package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reports uses of deprecated functions, methods, classes, fields and constants (declarations every resolve result
 * of which is deprecated), with the fixes that the registered providers offer.
 */
public class PhpDeprecationInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        check(reference);
      }

      @Override
      public void visitPhpMethodReference(com.jetbrains.php.lang.psi.elements.MethodReference reference) {
        check(reference);
      }

      @Override
      public void visitPhpClassReference(ClassReference reference) {
        check(reference);
      }

      @Override
      public void visitPhpFieldReference(FieldReference reference) {
        check(reference);
      }

      @Override
      public void visitPhpConstantReference(ConstantReference reference) {
        check(reference);
      }

      private void check(@NotNull PhpReference reference) {
        // An empty result means the name does not resolve; such names are left to other
        // inspections.
        Collection<? extends PhpNamedElement> targets = reference.resolveGlobal(false);
        // Reported only when every declaration found is deprecated, since a declaration that is
        // not deprecated may be the one used.
        if (targets.isEmpty() || !targets.stream().allMatch(PhpNamedElement::isDeprecated)) return;
        // Every target is deprecated, so the first one supplies the name in the message and the
        // target for the providers.
        PhpNamedElement target = targets.iterator().next();
        List<LocalQuickFix> fixes = new ArrayList<>();
        // Fixes of all registered providers are appended in extension order; a provider may add
        // none.
        for (PhpDeprecationQuickFixesProvider provider : PhpDeprecationQuickFixesProvider.EP_NAME.getExtensionList()) {
          fixes.addAll(provider.createFixes(reference, target));
        }
        // Only the name is highlighted when the reference has one, otherwise the whole reference.
        PsiElement anchor = reference.getNameNode() != null ? reference.getNameNode().getPsi() : reference;
        holder.registerProblem(anchor, PhpBundle.message("inspection.message.deprecated.element", target.getName()),
                               ProblemHighlightType.LIKE_DEPRECATED, fixes.toArray(LocalQuickFix.EMPTY_ARRAY));
      }
    };
  }

  /**
   * The index of the parameter that the argument at the index is passed to: the parameter of its name for a named
   * argument, else the one at its position, else the variadic last one; -1 when there is none.
   */
  public static int resolveParameterIndex(@NotNull List<PsiElement> arguments, @NotNull List<Parameter> parameters, int index) {
    // An index outside the arguments never maps to a parameter.
    if (index < 0 || index >= arguments.size()) return -1;
    PsiElement name = ParameterListImpl.getNameIdentifier(arguments.get(index));
    // A named argument is matched only by name, never by position; a name no parameter has gives
    // -1.
    if (name != null) {
      for (int i = 0; i < parameters.size(); i++) {
        if (name.getText().equals(parameters.get(i).getName())) return i;
      }
      return -1;
    }
    if (index < parameters.size()) return index;
    // Extra positional arguments go to a variadic last parameter. For parameters ($a, ...$rest)
    // and four arguments, index 3 gives 1; without the variadic it gives -1.
    return !parameters.isEmpty() && parameters.get(parameters.size() - 1).isVariadic() ? parameters.size() - 1 : -1;
  }

  /** The parameter that the argument at the index is passed to, or null. */
  public static @Nullable Parameter resolveParameter(@NotNull List<PsiElement> arguments, @NotNull List<Parameter> parameters, int index) {
    int i = resolveParameterIndex(arguments, parameters, index);
    return i >= 0 ? parameters.get(i) : null;
  }
}
