package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports deprecated calls to several of the built-in functions due to passing a
 * parameter that has been deprecated in the definition of that function
 */
public class PhpDeprecatedStdLibCallInspection extends PhpInspection {
  /**
   * Functions for which passing an object as the argument is reported as deprecated.
   */
  private static final Set<String> ARRAY_ACCESS_ARGUMENTS =
    Set.of("\\key", "\\current", "\\next", "\\prev", "\\reset");

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    // Each visitor is built for one holder and pass, so the nested helpers reuse holder and
    // isOnTheFly from this scope.
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        String referenceName = reference.getName();
        if (referenceName == null || !PhpCodeInsightUtil.isGlobalFunctionCallWithName(reference, referenceName)) {
          return;
        }
        // Strict resolution may return several declarations, for example stubs and user code; they
        // are collapsed to distinct FQNs and the check only runs when exactly one name remains.
        Collection<Function> callables = reference.multiResolveStrict(Function.class);
        String functionFQN = ContainerUtil.getOnlyItem(callables.stream().map(PhpNamedElement::getFQN)
                                                         .collect(Collectors.toSet()));
        // Null means nothing resolved or the call is ambiguous between different FQNs, so nothing
        // is reported.
        if (functionFQN == null) {
          return;
        }
        ProblemDescriptor descriptor = getProblemDescriptor(reference, functionFQN);
        if (descriptor != null) {
          holder.registerProblem(descriptor);
        }
      }

      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        // Only the method name is compared; the class is checked later, because resolution has to
        // produce the FQN "\IntlCalendar.roll".
        if ("roll".equals(reference.getName())) {
          // IntlCalendar::roll is checked the same way as a function call
          visitPhpFunctionCall(reference);
        }
      }

      private @Nullable ProblemDescriptor getProblemDescriptor(FunctionReference reference, String functionFQN) {
        // The prefix check covers the whole ctype_ family at once, so an int argument is reported
        // for every function whose FQN starts with this prefix.
        if (functionFQN.startsWith("\\ctype_")) { // probably a ctype function, assuming the user won't define their own function ctype_*
          return getTypedParameter(reference, 0, PhpType.INT::equals);
        }
        // For roll the second argument, index 1, is checked, and only a boolean type is reported.
        if (functionFQN.equals("\\IntlCalendar.roll")) {
          return getTypedParameter(reference, 1, PhpType::isBoolean);
        }
        PsiElement firstArgument = reference.getParameter(0);
        // Names are compared with equalsFunctionNames and not equals, since PHP function names are
        // case-insensitive.
        if (PhpLangUtil.equalsFunctionNames("\\mb_check_encoding", functionFQN) && firstArgument == null) {
          // calling without arguments is reported as deprecated
          return createDescriptor(reference, PhpBundle.message("inspection.message.call.without.arguments.deprecated", PhpLangUtil.toShortName(functionFQN)));
        }
        // For these functions a set lookup is enough, because the FQN is taken from the resolved
        // declaration and not from the written text.
        if (ARRAY_ACCESS_ARGUMENTS.contains(functionFQN) && isObject(firstArgument)) {
          return createDescriptor(firstArgument, PhpBundle
            .message("inspection.message.argument.with.type.deprecated.for.this.call", PhpType.OBJECT));
        }
        return null;
      }

      /**
       * Checks if the {@link PhpType} of the function argument fits the predicate
       * @param index index of the function argument
       * @param typePredicate a predicate to test the type of the variable against
       * @return <code>null</code> if either the call has no argument at this index,
       * or if the argument's type doesn't fit the given predicate
       */
      private @Nullable ProblemDescriptor getTypedParameter(FunctionReference f, int index, Predicate<PhpType> typePredicate) {
        PsiElement argument = f.getParameter(index);
        if (argument == null) {
          return null;
        }
        // The type is made global so that it is fully resolved before the predicate sees it; the
        // project comes from the holder.
        PhpType type = new PhpType().add(argument).global(holder.getProject());
        // The exact type that matched goes into the message, for example "int" for a ctype call.
        if (typePredicate.test(type)) {
          return createDescriptor(argument,
                                  PhpBundle.message("inspection.message.argument.with.type.deprecated.for.this.call", type));
        }
        return null;
      }

      private @NotNull ProblemDescriptor createDescriptor(@NotNull PsiElement argument, @InspectionMessage String template) {
        return InspectionManager.getInstance(holder.getProject())
                                        .createProblemDescriptor(argument, template, isOnTheFly, LocalQuickFix.EMPTY_ARRAY,
                                                                 ProblemHighlightType.LIKE_DEPRECATED);
      }
    };
  }

  private static boolean isObject(PsiElement parameter) {
    if (parameter == null) {
      return false;
    }
    PhpType type = new PhpType().add(parameter).global(parameter.getProject());
    // Ambiguous or empty types are skipped, so the warning only appears when the argument is known
    // to be an object.
    return !type.isAmbiguous() && !type.isEmpty() &&
           PhpType.OBJECT.isConvertibleFrom(type, PhpIndex.getInstance(parameter.getProject()));
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    // The checked deprecations only apply from PHP 8.1, so the inspection does not run below that
    // level.
    return PhpLanguageLevel.PHP810;
  }
}
