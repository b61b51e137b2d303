/*
 * Collects project places that refer to a PhpClass as a type. findUsages runs a reference search
 * over the class. It keeps only PHPDoc type references inside a doc tag and class references under
 * a parameter, catch clause, PHPDoc type or function, and returns them as UsageInfo entries.
 */
package com.jetbrains.php.refactoring.extract.extractInterface;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.CommonProcessors;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpExtractInterfaceUsageSearcher {

  private final Project myProject;
  private final PhpClass myClass;

  public PhpExtractInterfaceUsageSearcher(@NotNull Project project, @NotNull PhpClass aClass) {
    myProject = project;
    myClass = aClass;
  }

  public UsageInfo[] findUsages() {
    // Project scope leaves out library files outside the project content.
    GlobalSearchScope scope = GlobalSearchScope.projectScope(myProject);
    return findUsages(scope);
  }


  public UsageInfo[] findUsages(@NotNull SearchScope searchScope) {
    ReferencesSearch.SearchParameters searchParameters = new ReferencesSearch.SearchParameters(myClass, searchScope, false);
    List<UsageInfo> usageInfos = new ArrayList<>();
    // The processor serves only as a callback: accept stores matches in usageInfos and returns
    // false, so FindProcessor never records a find and the search visits every reference.
    CommonProcessors.FindProcessor<PsiReference> finder = new CommonProcessors.FindProcessor<PsiReference>() {
      @Override
      protected boolean accept(PsiReference reference) {
        if (reference instanceof PhpDocType) {
          PsiElement parent = ((PhpDocType)reference).getParent();
          if (parent instanceof PhpDocTag) {
            usageInfos.add(new UsageInfo(reference));
          }
        }
        else if (reference instanceof ClassReference) {
          PsiElement parent = ((ClassReference)reference).getParent();
          // Checks parent and grandparent, so a reference nested one node below a parameter,
          // catch, PHPDoc type or function still counts.
          if (isReferenceToReplace(parent) || isReferenceToReplace(parent.getParent())) {
            usageInfos.add(new UsageInfo(reference));
          }
        }
        return false;
      }

      private boolean isReferenceToReplace(@NotNull PsiElement parent) {
        return (parent instanceof Parameter || parent instanceof Catch || parent instanceof PhpDocType ||
                isFunctionReturnType(parent));
      }
    };
    ReferencesSearch.search(searchParameters).forEach(finder);
    return usageInfos.toArray(UsageInfo.EMPTY_ARRAY);
  }

  /**
   * Only tests that the node is a Function, so a class reference anywhere directly under a
   * function or method qualifies.
   */
  private static boolean isFunctionReturnType(@NotNull PsiElement parent) {
    return parent instanceof Function;
  }
}
