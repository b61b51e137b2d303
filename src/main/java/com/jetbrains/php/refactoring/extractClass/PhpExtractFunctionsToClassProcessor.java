/*
 * Extracts the chosen functions into a newly created class. The constructor unwraps each
 * PhpFunctionInfo into its function, and the usages are every reference to those functions. The
 * main step creates the target class through the base processor. It then moves the functions into
 * that class as methods, passing the found usages. Finally it reformats the created file and
 * navigates to it.
 */
package com.jetbrains.php.refactoring.extractClass;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewBundle;
import com.intellij.usageView.UsageViewDescriptor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.refactoring.PhpFileCreationInfo;
import com.jetbrains.php.refactoring.move.function.PhpMoveFunctionProcessor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpExtractFunctionsToClassProcessor extends PhpExtractClassBaseProcessor {

  @NotNull
  private final List<Function> myFunctionList;

  /**
   * @param project         project
   * @param functionInfos   functions to extract
   * @param className       class name
   * @param newNamespace    namespace
   * @param fileCreationInfo file creation info
   */
   protected PhpExtractFunctionsToClassProcessor(@NotNull Project project,
                                                 @NotNull List<PhpFunctionInfo> functionInfos,
                                                 @NotNull String className,
                                                 @NotNull String newNamespace,
                                                 @NotNull PhpFileCreationInfo fileCreationInfo) {
    super(project, className, newNamespace, fileCreationInfo);
    // Every info passed in is extracted in its given order; the checked flag is not consulted
    // here.
    myFunctionList = ContainerUtil.map(functionInfos, f -> f.getMember());
  }

  @Override
  protected @NotNull UsageViewDescriptor createUsageViewDescriptor(UsageInfo @NotNull [] usages) {
    return new UsageViewDescriptor(){

      @Override
      public PsiElement @NotNull [] getElements() {
        // The usage view shows the functions themselves as the elements being processed.
        return PsiUtilCore.toPsiElementArray(myFunctionList);
      }

      @Override
      public String getProcessedElementsHeader() {
        return PhpBundle.message("refactoring.extract.class.extracting.from.file");
      }

      @Override
      public @NotNull String getCodeReferencesText(int usagesCount, int filesCount) {
        return PhpBundle.message("refactoring.make.method.static.references.to.be.changed", UsageViewBundle.getReferencesString(usagesCount, filesCount));
      }
    };
  }

  @Override
  protected UsageInfo @NotNull [] findUsages() {
    // Each function is searched with the default ReferencesSearch scope, and all hits are
    // flattened into one array. The same function listed twice would produce duplicate usages.
    return myFunctionList.stream()
      .flatMap(e -> ReferencesSearch.search(e).findAll().stream())
      .map(e -> new UsageInfo(e))
      .toArray(UsageInfo[]::new);
  }

  @Override
  protected void performMainRefactoring(UsageInfo[] usages) {
    // If class creation fails, the method returns before any function is moved. The assert records
    // that a successful creation leaves myTargetClass set.
    if (!tryToCreateClass()) return;
    assert myTargetClass != null;
    // The usages go to the move processor together with the functions, so the references found
    // earlier are handled in the same step as the move.
    new PhpMoveFunctionProcessor(myFunctionList, myTargetClass).moveFunctionsAsMethodsToClass(usages);
    reformatCreatedFileAndNavigate();
  }
}
