/*
 * Connects PHP declarations to the platform's safe-delete refactoring. handlesElement accepts
 * classes, functions, fields and constants, but not PhpDoc methods or properties. For an accepted
 * element the platform gets project-scope references from findUsages, may pull in a class's own
 * methods and fields through getAdditionalElementsToDelete, and calls prepareForDeletion on each
 * element before removal. The comment and text-occurrence options read and write the application's
 * RefactoringSettings flags, so they are shared with other safe-delete runs.
 */
package com.jetbrains.php.refactoring.safeDelete;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.refactoring.RefactoringSettings;
import com.intellij.refactoring.safeDelete.NonCodeUsageSearchInfo;
import com.intellij.refactoring.safeDelete.SafeDeleteProcessor;
import com.intellij.refactoring.safeDelete.SafeDeleteProcessorDelegate;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.refactoring.PhpMoveClassMemberBase;
import com.jetbrains.php.refactoring.extract.extractInterface.PhpExtractInterfaceProcessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSafeDeleteProcessorDelegate implements SafeDeleteProcessorDelegate {

  @Override
  public boolean handlesElement(@Nullable PsiElement element) {
    // An element qualifies only if it is one of the four kinds and is neither a PhpDocMethod nor a
    // PhpDocProperty; null fails every instanceof test and yields false.
    return (element instanceof PhpClass ||
            element instanceof Function ||
            element instanceof Field ||
            element instanceof Constant) &&
           !(element instanceof PhpDocMethod) &&
           !(element instanceof PhpDocProperty);
  }

  @Override
  public @Nullable NonCodeUsageSearchInfo findUsages(@NotNull PsiElement element, PsiElement @NotNull [] allElementsToDelete,
                                                     @NotNull List<UsageInfo> result) {
    // Usages found by the generic element search in the project scope are added to result. The
    // returned info treats non-code hits that sit inside another element being deleted as
    // harmless, so elements deleted together do not report each other.
    SafeDeleteProcessor
      .findGenericElementUsages(element, result, allElementsToDelete, GlobalSearchScope.projectScope(element.getProject()));

    return new NonCodeUsageSearchInfo(SafeDeleteProcessor.getDefaultInsideDeletedCondition(allElementsToDelete), element);
  }

  @Override
  public Collection<? extends PsiElement> getElementsToSearch(@NotNull PsiElement element, @NotNull Collection<PsiElement> allElementsToDelete) {
    // Only the element itself is searched.
    return Collections.singletonList(element);
  }

  @Override
  public void prepareForDeletion(PsiElement element) throws IncorrectOperationException {
    // Branch order matters. A class is handled before the member test, and anything that is both a
    // PhpClassMember and a Function is removed by removeMembers, so the Function branch only sees
    // functions that are not class members. A constant that matches none of these reaches the last
    // branch, where the comma token type is passed to the removal helper.
    if (element instanceof PhpClass){
      PhpExtractInterfaceProcessor.deleteComment((PhpNamedElement )element);
    } else if (element instanceof PhpClassMember) {
      PhpMoveClassMemberBase.removeMembers(Collections.singletonList((PhpClassMember)element), true);
    } else if (element instanceof Function) {
      PhpMoveClassMemberBase.removeFunctionWithPhpDoc((Function)element);
    }
    else if (element instanceof Constant) {
      PhpCodeEditUtil.removeStatementWithDelivery(element, PhpTokenTypes.opCOMMA);
    }
  }

  @Override
  @Nullable
  public Collection<PsiElement> getAdditionalElementsToDelete(@NotNull PsiElement element, @NotNull Collection<PsiElement> allElementsToDelete, boolean askUser) {
    // Deleting a class adds its own methods and fields to the deletion set. askUser is ignored,
    // and every other element type returns null, meaning nothing extra is deleted.
    if (element instanceof PhpClass) {
      PhpClass phpClass = (PhpClass)element;
      Collection<PsiElement> members = new ArrayList<>();
      ContainerUtil.addAll(members, phpClass.getOwnMethods());
      ContainerUtil.addAll(members, phpClass.getOwnFields());
      return members;
    }
    return null;
  }

  @Override
  public Collection<String> findConflicts(@NotNull PsiElement element, PsiElement @NotNull [] allElementsToDelete) {
    // Null means no conflicts are reported for PHP elements.
    return null;
  }

  @Override
  public UsageInfo[] preprocessUsages(Project project, UsageInfo[] usages) {
    // Usages pass through unchanged.
    return usages;
  }

  @Override
  public boolean isToSearchInComments(PsiElement element) {
    // In these four settings methods the element argument is ignored. A change made through the
    // setters also applies to later safe deletes of any language.
    return RefactoringSettings.getInstance().SAFE_DELETE_SEARCH_IN_COMMENTS;
  }

  @Override
  public boolean isToSearchForTextOccurrences(PsiElement element) {
    return RefactoringSettings.getInstance().SAFE_DELETE_SEARCH_IN_NON_JAVA;
  }

  @Override
  public void setToSearchInComments(PsiElement element, boolean enabled) {
    RefactoringSettings.getInstance().SAFE_DELETE_SEARCH_IN_COMMENTS = enabled;
  }

  @Override
  public void setToSearchForTextOccurrences(PsiElement element, boolean enabled) {
    RefactoringSettings.getInstance().SAFE_DELETE_SEARCH_IN_NON_JAVA = enabled;
  }
}
