/*
 * Reports a method parameter whose name differs from the parameter at the same position in a
 * same-named method of the class's immediate parents, as returned by
 * PhpClassHierarchyUtils.getImmediateParents. For each visited method, the visitor collects the
 * parents' parameter arrays once. It then compares them position by position, up to the first
 * variadic parameter. Differing parent names are gathered into a set, so a name shared by several
 * parents appears once. The rename quick fix starts from the highlighted identifier, climbs to its
 * Parameter and runs the rename refactoring outside a write action.
 */
package com.jetbrains.php.lang.inspections.classes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.refactoring.rename.PsiElementRenameHandler;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class PhpParameterNameChangedDuringInheritanceInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMethod(Method method) {
        if (method instanceof PhpDocMethod || method.getMethodType(true) == Method.MethodType.CONSTRUCTOR) {
          return;
        }

        Parameter[] parameters = method.getParameters();
        // If the first parameter is variadic, the comparison loop below would stop at once, so the
        // method returns before parents are looked up.
        if (parameters.length == 0 || parameters[0].isVariadic()) {
          return;
        }

        PhpClass containingClass = method.getContainingClass();
        // Trait methods and methods without a containing class are never checked against parents.
        if (containingClass == null || containingClass.isTrait()) {
          return;
        }

        Collection<Parameter[]> superParameters = getSuperParameters(method, containingClass);

        // Positions are compared only until the first variadic parameter; for (a, b, ...rest) only
        // positions 0 and 1 are checked.
        for (int i = 0; i < parameters.length && !parameters[i].isVariadic(); i++) {
          String parameterName = parameters[i].getName();

          if (StringUtil.isEmpty(parameterName)) {
            continue;
          }

          Collection<String> differentNames = getSuperParametersDifferentNames(superParameters, i, parameterName);

          if (!differentNames.isEmpty()) {
            // The fix is offered only on the fly and only when every differing parent uses one
            // name; parents naming position 0 "id" and "key" give two names, so the message lists
            // "id, key" and no fix is attached.
            LocalQuickFix[] fixes = differentNames.size() == 1 && isOnTheFly
                                    ? new LocalQuickFix[]{new PhpRenameParameterQuickFix(ContainerUtil.getFirstItem(differentNames))}
                                    : LocalQuickFix.EMPTY_ARRAY;
            PsiElement identifier = parameters[i].getNameIdentifier();
            // A parameter that passed the empty-name check is assumed to have a name identifier to
            // highlight.
            assert identifier != null;
            holder.registerProblem(
              identifier,
              PhpBundle.message("inspection.message.parameter.name.changed.from.to", StringUtil.join(differentNames, ", "), parameterName),
              fixes
            );
          }
        }
      }
    };
  }

  /**
   * Finds the same-named method in each immediate parent, drops parents that lack one, and returns
   * the parameter arrays; the result is empty when no parent declares the method.
   */
  private static @NotNull Collection<Parameter[]> getSuperParameters(Method method, PhpClass containingClass) {
    Collection<Parameter[]> superParameters = StreamEx.of(PhpClassHierarchyUtils.getImmediateParents(containingClass))
      .map(c -> c.findMethodByName(method.getName()))
      .nonNull()
      .map(Function::getParameters)
      .collect(Collectors.toList());
    return superParameters;
  }

  /**
   * Parents with too few parameters to have this position are ignored, and names are compared with
   * PhpLangUtil.equalsParameterNames; collecting into a set merges repeats.
   */
  private static @NotNull Collection<String> getSuperParametersDifferentNames(Collection<Parameter[]> superParameters,
                                                                              int parameterPosition,
                                                                              String parameterName) {
    Collection<String> differentNames = superParameters.stream()
      .filter(p -> parameterPosition < p.length)
      .map(p -> p[parameterPosition].getName())
      .filter(superName -> !PhpLangUtil.equalsParameterNames(superName, parameterName))
      .collect(Collectors.toSet());
    return differentNames;
  }

  /**
   * Holds the single parent parameter name that the reported parameter will be renamed to.
   */
  private static class PhpRenameParameterQuickFix implements LocalQuickFix {

    @NlsSafe
    private final String myParameterName;

    private PhpRenameParameterQuickFix(@NlsSafe String parameterName) {
      myParameterName = parameterName;
    }

    @Override
    public @NotNull @IntentionFamilyName String getFamilyName() {
      return PhpBundle.message("intention.family.name.rename.parameter.to.match.super");
    }

    @Override
    public @NotNull @IntentionName String getName() {
      return PhpBundle.message("intention.name.rename.to", myParameterName);
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The descriptor starts at the name identifier, so the enclosing Parameter is found by
      // walking up; if none exists the fix does nothing.
      Parameter element = PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), false, Parameter.INSTANCEOF);
      if (element == null) {
        return;
      }

      PsiElementRenameHandler.rename(element, project, element, null, myParameterName);
    }

    /**
     * The rename handler is invoked outside a write action, which leaves it to manage its own
     * changes.
     */
    @Override
    public boolean startInWriteAction() {
      return false;
    }
  }
}
