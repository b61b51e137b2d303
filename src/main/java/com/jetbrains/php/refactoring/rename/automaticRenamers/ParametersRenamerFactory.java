/*
 * Offers, when a method parameter is renamed, to rename the parameter in the same position of
 * related methods up and down the class hierarchy. isApplicable accepts non-promoted parameters
 * whose nearest enclosing function is a Method, and the enabled flag lives in
 * PhpRefactoringSettings. ParametersRenamer collects the matching parameters in its constructor
 * and then lets the base class suggest new names from the old and new parameter name.
 */
package com.jetbrains.php.refactoring.rename.automaticRenamers;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.rename.naming.AutomaticRenamer;
import com.intellij.refactoring.rename.naming.AutomaticRenamerFactory;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.refactoring.PhpRefactoringSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ParametersRenamerFactory implements AutomaticRenamerFactory {
  @Override
  public boolean isApplicable(final @NotNull PsiElement element) {
    // Promoted constructor parameters are not offered by this renamer.
    if (element instanceof Parameter && !((Parameter)element).isPromotedField()) {
      // Only the nearest enclosing Function is checked, and it must be a Method, so parameters of
      // plain functions are rejected.
      Function function = PsiTreeUtil.getParentOfType(element, Function.class);

      if (function instanceof Method) {
        return true;
      }
    }

    return false;
  }

  @Override
  public String getOptionName() {
    return RefactoringBundle.message("rename.parameters.hierarchy");
  }

  @Override
  public boolean isEnabled() {
    return PhpRefactoringSettings.getInstance().RENAME_PARAMETERS;
  }

  @Override
  public void setEnabled(final boolean enabled) {
    PhpRefactoringSettings.getInstance().RENAME_PARAMETERS = enabled;
  }

  @Override
  public @NotNull AutomaticRenamer createRenamer(final PsiElement element, final String newName, final Collection<UsageInfo> usages) {
    return new ParametersRenamer((Parameter)element, newName);
  }

  public static class ParametersRenamer extends AutomaticRenamer {

    public ParametersRenamer(final @NotNull Parameter parameter, final @NotNull String newName) {
      String parameterName = parameter.getName();
      parameter.getProject();
      Method method = PsiTreeUtil.getParentOfType(parameter, Method.class);
      assert method != null;
      // Parameters are matched by position, not by name: the index in the declaring method picks
      // the parameter in every related method. An index of -1 returns early and leaves the renamer
      // empty.
      int parameterIndex = Arrays.asList(method.getParameters()).indexOf(parameter);
      if (parameterIndex == -1) return;

      final List<Parameter> params = new ArrayList<>();
      final List<Method> list = new ArrayList<>();
      // Records each visited method and its parameter at the same index; when getParameter gives
      // null, for example because the method has fewer parameters, nothing is added. Returning
      // true keeps the traversal going.
      final PhpClassHierarchyUtils.HierarchyMethodProcessor collectParameters = (member, subClass, baseClass) -> {
        list.add(member);
        ContainerUtil.addIfNotNull(params, member.getParameter(parameterIndex));
        return true;
      };
      // Super methods come first, so that the loop below can reach them.
      PhpClassHierarchyUtils.processSuperMethods(method, collectParameters);
      // Each super method found also has its overriding methods processed, which reaches sibling
      // overrides of a shared base. The loop iterates over a copy because the processor keeps
      // appending to list while it runs.
      for (Method curMethod : new ArrayList<>(list)) {
        PhpClassHierarchyUtils.processOverridingMethods(curMethod, collectParameters);
      }
      // Finally, overrides of the renamed method itself are collected.
      PhpClassHierarchyUtils.processOverridingMethods(method, collectParameters);

      myElements.addAll(params);
      suggestAllNames(parameterName, newName);
    }

    @Override
    public String getDialogTitle() {
      return PhpBundle.message("rename.parameters.dialog.title");
    }

    @Override
    public String getDialogDescription() {
      return PhpBundle.message("rename.parameter.dialog.description");
    }

    @Override
    public String entityName() {
      return PhpBundle.message("column.name.parameter");
    }

    @Override
    public boolean isSelectedByDefault() {
      return true;
    }
  }
}
