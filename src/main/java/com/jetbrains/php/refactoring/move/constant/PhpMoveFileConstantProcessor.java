package com.jetbrains.php.refactoring.move.constant;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.ui.UsageViewDescriptorAdapter;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.*;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Moves constants declared at file level (const or define()) into a class as class constants;
 * each reference becomes "Class::NAME" and the old declarations go.
 */
public class PhpMoveFileConstantProcessor extends BaseRefactoringProcessor {
  private final Collection<Constant> myConstants;
  private final PhpClass myTargetClass;
  private final Map<UsageInfo, Constant> myUsageTargets = new IdentityHashMap<>();

  public PhpMoveFileConstantProcessor(@NotNull Collection<Constant> constants, @NotNull PhpClass targetClass) {
    super(targetClass.getProject());
    myConstants = constants;
    myTargetClass = targetClass;
  }

  @Override
  protected @NotNull UsageViewDescriptor createUsageViewDescriptor(UsageInfo @NotNull [] usages) {
    PsiElement[] elements = myConstants.toArray(PsiElement.EMPTY_ARRAY);
    return new UsageViewDescriptorAdapter() {
      @Override
      public PsiElement @NotNull [] getElements() {
        return elements;
      }

      @Override
      public String getProcessedElementsHeader() {
        return PhpMoveFileConstantDelegate.getRefactoringNameText();
      }
    };
  }

  @Override
  protected UsageInfo @NotNull [] findUsages() {
    myUsageTargets.clear();
    List<UsageInfo> result = new ArrayList<>();
    for (Constant constant : myConstants) {
      for (PsiReference reference : ReferencesSearch.search(constant, GlobalSearchScope.projectScope(myProject)).findAll()) {
        if (reference.getElement() instanceof ConstantReference) {
          UsageInfo usage = new UsageInfo(reference.getElement());
          myUsageTargets.put(usage, constant);
          result.add(usage);
        }
      }
    }
    return result.toArray(UsageInfo.EMPTY_ARRAY);
  }

  @Override
  protected void performRefactoring(UsageInfo @NotNull [] usages) {
    String classFqn = myTargetClass.getFQN();
    for (UsageInfo usage : usages) {
      PsiElement element = usage.getElement();
      Constant constant = myUsageTargets.get(usage);
      if (!(element instanceof ConstantReference) || constant == null) continue;
      // the import of the constant goes; the class is imported where it is used
      PhpUse use = (PhpUse)PhpPsiUtil.getParentByCondition(element, PhpUse.INSTANCEOF);
      if (use != null) {
        PhpCodeEditUtil.deleteUse(use);
        continue;
      }
      ClassConstantReference replacement = PhpPsiElementFactory.createPhpPsiFromText(
        myProject, ClassConstantReference.class, classFqn + "::" + constant.getName() + ";");
      PsiElement replaced = element.replace(replacement);
      ClassReference classReference = PsiTreeUtil.findChildOfType(replaced, ClassReference.class);
      PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(replaced);
      if (classReference != null && scope != null && !isInsideMovedConstant(replaced)) {
        replaceReferenceWithResolvedImport(myProject, scope, classReference);
      }
    }
    // values are copied after the references in them point to the class constants
    for (Constant constant : myConstants) {
      PsiElement value = constant.getValue();
      PsiElement classConstant = PhpPsiElementFactory.createClassConstant(myProject, null, constant.getName(),
                                                                          value == null ? "null" : value.getText());
      PhpCodeEditUtil.insertClassMember(myTargetClass, classConstant);
    }
    for (Constant constant : myConstants) {
      deleteOriginalConstantDeclaration(constant);
    }
  }

  private boolean isInsideMovedConstant(@NotNull PsiElement element) {
    for (Constant constant : myConstants) {
      if (PsiTreeUtil.isAncestor(constant, element, true)) return true;
    }
    return false;
  }

  /**
   * Deletes the declaration: the define() statement, the whole const statement, or only this
   * constant (with its comma) when the statement declares more.
   */
  public static void deleteOriginalConstantDeclaration(@NotNull PsiElement constant) {
    if (constant instanceof PhpDefine) {
      Statement statement = PsiTreeUtil.getParentOfType(constant, Statement.class);
      (statement != null ? statement : constant).delete();
      return;
    }
    PhpCodeEditUtil.removeStatementWithDelivery(constant, PhpTokenTypes.opCOMMA);
  }

  /**
   * Writes a fully qualified class reference under its short name when the class can be imported
   * into (or is already visible in) the scope.
   */
  public static void replaceReferenceWithResolvedImport(@NotNull Project project, @NotNull PsiElement scopeElement,
                                                        @NotNull PhpReference reference) {
    String fqn = reference.getFQN();
    if (fqn == null || fqn.isEmpty()) return;
    PhpPsiElement scope = scopeElement instanceof PhpPsiElement && PhpCodeInsightUtil.findScopeForUseOperator(scopeElement) == null
                          ? (PhpPsiElement)scopeElement : PhpCodeInsightUtil.findScopeForUseOperator(scopeElement);
    if (scope == null) return;
    if (!PhpCodeEditUtil.importIfNeeded(reference, fqn, scope)) return;
    String importedName = PhpCodeInsightUtil.findImportedName(scope, fqn, com.jetbrains.php.lang.psi.PhpGroupUseElement.PhpUseKeyword.CLASS);
    String shortName = importedName != null ? importedName : PhpLangUtil.toShortName(fqn);
    if (reference instanceof ClassReference && !shortName.equals(reference.getText())) {
      reference.replace(PhpPsiElementFactory.createClassReference(project, shortName));
    }
  }

  @Override
  protected @NotNull String getCommandName() {
    return PhpMoveFileConstantDelegate.getRefactoringNameText();
  }
}
