/*
 * Checks the signatures of magic methods against same-named declarations on the project's root
 * object class. For each visited method whose name is in the checked set, it finds the stub method
 * of that name. It then reports a declared return type that is incompatible with the stub's
 * declared type, and reports an incompatible parameter declaration on the offending parameter or
 * on the method name. Compatibility decisions come from PhpHierarchyChecksInspection. Static
 * helpers expose the same name set to other code, including whether types should be generated for
 * a magic method. The inspection declares PHP 8.0 as its minimum language level.
 */
package com.jetbrains.php.lang.inspections.classes;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpPresentationUtil;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpIncorrectMagicMethodSignatureInspection extends PhpInspection {
  /**
   * The case-insensitive comparator makes contains ignore case, in line with PHP method names, so
   * "__TOSTRING" matches "__toString".
   */
  private static final Set<String> PHP8_CHECKED_MAGIC_METHODS = new TreeSet<>(String::compareToIgnoreCase) {{
    addAll(Arrays.asList("__callStatic", "__set", "__call", "__get", "__isset", "__unset",
                         "__toString",
                         "__debugInfo",
                         "__serialize", "__unserialize",
                         "__wakeup", "__sleep",
                         "__set_state",
                         "__clone"
    ));
  }};

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMethod(Method method) {
        if (!isCheckedMagicMethod(method)) {
          return;
        }
        Project project = method.getProject();
        PhpClass rootClass = PhpClassHierarchyUtils.getObject(project);
        if (rootClass == null) {
          return;
        }
        String methodName = method.getName();
        // A checked name that the root class does not declare itself is skipped without a report.
        Method magicMethodStub = rootClass.findOwnMethodByName(methodName);
        if (magicMethodStub == null) {
          return;
        }

        PhpReturnType returnType = method.getTypeDeclaration();
        PhpType type = magicMethodStub.getDeclaredType();
        // The return type is checked only when the method declares one; an absent declaration is
        // never reported.
        if (returnType != null &&
            !PhpHierarchyChecksInspection.compatibleByReturnType(project, returnType, type).isCompatible()) {
          holder.registerProblem(returnType,
                                 PhpBundle.message("inspection.message.return.type.declaration.must.be.compatible.with",
                                                   methodName, type.global(project)));
        }

        // second is the parameter found incompatible, or null when there is none, in which case
        // the method name is highlighted instead.
        final Pair<PhpHierarchyChecksInspection.@NotNull Compatibility, @Nullable Parameter> parameterCompatibility =
          PhpHierarchyChecksInspection.checkDeclarationsCompatibility(magicMethodStub, method);
        final Parameter parameter = parameterCompatibility.second;
        if (!parameterCompatibility.first.isCompatible() &&
            !shouldSkipParameterCheck(parameter, method)) {
          final PsiElement nodeToHighlight = parameter != null
                                             ? parameter
                                             : method.getNameIdentifier();
          if (nodeToHighlight != null) {
            holder.registerProblem(nodeToHighlight,
                                   PhpBundle.message("inspection.message.declaration.should.be.compatible.with",
                                                     compatibleParamsText(magicMethodStub)));
          }
        }
      }
    };
  }

  /**
   * For __set, an incompatibility reported on the second parameter (index 1) is not shown; other
   * parameters and other methods are still checked.
   */
  private static boolean shouldSkipParameterCheck(final @Nullable Parameter parameter, final @NotNull Method method) {
    return method.getName().equalsIgnoreCase("__set") &&
           parameter != null && parameter == method.getParameter(1);
  }

  /**
   * Returns true for names outside the checked set and for __serialize or __unserialize at any
   * level; other checked magic methods get true only at PHP 8.0 or later.
   */
  public static boolean shouldGenerateTypesForMagicMethod(@NotNull Project project, @NotNull Method method) {
    if (!isCheckedMagicMethod(method)) {
      return true;
    }

    if ("__serialize".equalsIgnoreCase(method.getName()) || "__unserialize".equalsIgnoreCase(method.getName())) {
      return true;
    }

    PhpLanguageLevel languageLevel = PhpLanguageLevel.current(project);
    return languageLevel.isAtLeast(PhpLanguageLevel.PHP800);
  }

  public static boolean isCheckedMagicMethod(@NotNull Method method) {
    return PHP8_CHECKED_MAGIC_METHODS.contains(method.getName());
  }

  private static String compatibleParamsText(@NotNull Method superMethod) {
    // Builds the stub's name followed by its formatted parameter list for the problem message.
    return PhpPresentationUtil.formatParameters(new StringBuilder().append(superMethod.getName()), superMethod.getParameters()).toString();
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP800;
  }
}
