/*
 * Adds a caught-exception variable to a PHP catch clause. It inserts the variable after the last
 * listed exception type and puts a whitespace element in front of it when none is already there.
 * The variable name starts as "ex" and is passed through PhpNameUtil.unique against the names
 * already declared around the catch.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.google.common.collect.Iterables;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.refactoring.PhpNameUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class PhpIntroduceCatchVariableQuickFix implements LocalQuickFix {

  public static final LocalQuickFix INSTANCE = new PhpIntroduceCatchVariableQuickFix();

  @Override
  public @IntentionFamilyName @NotNull String getFamilyName() {
    return PhpBundle.message("introduce.variable.fix");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // Any descriptor element that is not a Catch leaves the file untouched.
    Catch element = ObjectUtils.tryCast(descriptor.getPsiElement(), Catch.class);
    if (element == null) return;

    // Iterables.getLast throws on an empty collection, so the catch must list at least one
    // exception type.
    ClassReference lastType = Iterables.getLast(element.getExceptionTypes());
    PsiElement newVar = createUniqVariable(element, lastType);
    // If the inserted variable already follows whitespace, nothing more is added; otherwise "catch
    // (Foo$ex)" becomes "catch (Foo $ex)".
    if (newVar.getPrevSibling() instanceof PsiWhiteSpace) return;

    element.addBefore(PhpPsiElementFactory.createWhiteSpace(project), newVar);
  }

  private static PsiElement createUniqVariable(Catch element, ClassReference lastType) {
    // Gathers the names of variables declared at the catch, so the new name can be checked against
    // them.
    Set<String> occupiedNames = VariableImpl.collectDeclarations(element, true, null)
      .stream().map(it -> it.getName()).collect(Collectors.toSet());
    // A mutable one-element list is passed to PhpNameUtil.unique, and its first entry is read
    // afterwards as the final name.
    List<String> names = new ArrayList<>(List.of("ex"));
    PhpNameUtil.unique(names, occupiedNames);
    // addAfter returns the element placed in the tree, which applyFix then uses as the anchor for
    // the whitespace.
    return element.addAfter(
      PhpPsiElementFactory.createVariable(element.getProject(), names.get(0), true),
      lastType
    );
  }
}
