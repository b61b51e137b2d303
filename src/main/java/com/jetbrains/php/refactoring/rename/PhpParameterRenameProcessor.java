/*
 * Renames PHP function and method parameters, covering name conflicts, where references are found
 * and which search options are used. Conflict checks look at two things: sibling parameters in the
 * same list, and any other declaration with the new name that VariableImpl.collectDeclarations
 * finds for the parameter. Reference search starts with the platform's results. When the project's
 * language level supports named arguments, it adds references from call sites that pass this
 * parameter by name. The comment and text-search switches are not kept per element; they are read
 * from and written to the shared PhpRefactoringSettings instance, so a choice made in one rename
 * carries over to the next.
 */
package com.jetbrains.php.refactoring.rename;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.rename.RenamePsiElementProcessor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.refactoring.PhpRefactoringSettings;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpParameterRenameProcessor extends RenamePsiElementProcessor {

  @Override
  public boolean canProcessElement(@NotNull PsiElement element) {
    return element instanceof Parameter;
  }

  @Override
  public boolean isToSearchForTextOccurrences(@NotNull PsiElement element) {
    return PhpRefactoringSettings.getInstance().RENAME_SEARCH_NON_CODE_FOR_PARAMETER;
  }

  @Override
  public boolean isToSearchInComments(@NotNull PsiElement element) {
    return PhpRefactoringSettings.getInstance().RENAME_SEARCH_IN_COMMENTS_FOR_PARAMETER;
  }

  @Override
  public void setToSearchForTextOccurrences(@NotNull PsiElement element, boolean enabled) {
    PhpRefactoringSettings.getInstance().RENAME_SEARCH_NON_CODE_FOR_PARAMETER = enabled;
  }

  @Override
  public void setToSearchInComments(@NotNull PsiElement element, boolean enabled) {
    PhpRefactoringSettings.getInstance().RENAME_SEARCH_IN_COMMENTS_FOR_PARAMETER = enabled;
  }

  @Override
  public void findExistingNameConflicts(@NotNull PsiElement element, @NotNull String newName, @NotNull MultiMap<PsiElement, String> conflicts) {
    findExistingParameterNamesConflicts(element, newName, conflicts);
    // Only the first clashing non-parameter declaration is reported because of the break below.
    // Parameters are skipped here since the sibling check above already covers them.
    Set<? extends PhpNamedElement> declarations = VariableImpl.collectDeclarations(element, true, null);
    for (PhpNamedElement declaration : declarations) {
      if (newName.equals(declaration.getName()) && !(declaration instanceof Parameter)) {
        conflicts.putValue(declaration, PhpBundle.message("conflict.variable.with.same.name.already.exists"));
        break;
      }
    }
  }

  /**
   * Flags every other parameter in the same list whose name matches newName under
   * PhpLangUtil.equalsParameterNames. For example, renaming the first of ($a, $b) to b reports $b.
   * The element itself is excluded, so keeping the same name is not a conflict.
   */
  static void findExistingParameterNamesConflicts(@NotNull PsiElement element,
                                                  @NotNull String newName,
                                                  @NotNull MultiMap<PsiElement, String> conflicts) {
    PsiElement parameterList = element.getParent();
    // The element must sit directly in a ParameterList. With assertions disabled, a different
    // parent fails at the cast below with ClassCastException instead.
    assert parameterList instanceof ParameterList;
    for (PsiElement parameter : ((ParameterList)parameterList).getParameters()) {
      assert parameter instanceof Parameter;
      if (parameter != element && PhpLangUtil.equalsParameterNames(newName, ((Parameter)parameter).getName())) {
        conflicts.putValue(parameter, PhpBundle.message("conflict.parameter.with.same.name.already.exists"));
      }
    }
  }

  @Override
  public @NotNull Collection<PsiReference> findReferences(@NotNull PsiElement element,
                                                          @NotNull SearchScope searchScope,
                                                          boolean searchInCommentsAndStrings) {
    Collection<PsiReference> references = super.findReferences(element, searchScope, searchInCommentsAndStrings);
    // On language levels without named arguments, a call cannot name a parameter, so the
    // platform's references are returned unchanged.
    if (!PhpLanguageFeature.NAMED_ARGUMENTS.isSupported(element.getProject())) {
      return references;
    }

    List<PsiReference> referenceFromNamedArguments = findReferencesFromNamedArguments(element);
    return ContainerUtil.union(references, referenceFromNamedArguments);
  }

  /**
   * Finds named arguments such as f(name: 1) that refer to the parameter. It first searches the
   * whole project for references to the enclosing function. It then turns each one into its call
   * or new-expression and collects the references held by that call's argument list. Only
   * references that resolve to this parameter are kept.
   */
  static @NotNull List<@NotNull PsiReference> findReferencesFromNamedArguments(@NotNull PsiElement element) {
    Function parentFunction = PhpPsiUtil.getParentByCondition(element, Function.INSTANCEOF);
    if (parentFunction != null) {
      // This search always uses the project-wide scope from GlobalSearchScope.allScope, not the
      // scope passed to findReferences.
      return StreamEx.of(ReferencesSearch.search(parentFunction, GlobalSearchScope.allScope(element.getProject()))
        .findAll())
        .map(PhpParameterRenameProcessor::extractParameterListOwner)
        .nonNull()
        .map(ParameterListOwner::getParameterList)
        .nonNull()
        .flatMap(e -> Arrays.stream(e.getReferences()))
        .filter(r -> r.isReferenceTo(element)).collect(Collectors.toList());
    }
    // A parameter with no enclosing Function has no call sites to search.
    return Collections.emptyList();
  }

  /**
   * Maps a reference to the owner of the argument list. A reference that is itself a
   * ParameterListOwner is returned as is. A class reference counts only when its parent is a
   * NewExpression, as in new Foo(name: 1); tryCast yields null otherwise. Null results are dropped
   * by the caller's nonNull step.
   */
  private static @Nullable ParameterListOwner extractParameterListOwner(PsiReference ref) {
    if (ref instanceof ParameterListOwner) {
      return (ParameterListOwner)ref;
    }
    else if (ref instanceof ClassReference) {
      return ObjectUtils.tryCast(((ClassReference)ref).getParent(), NewExpression.class);
    }
    return null;
  }
}
