/*
 * Renames an assert method call and trims its argument list to the first N arguments, reusing the
 * source text that sat between the kept arguments. applyFix takes the identifier from the
 * descriptor and finds the ParameterList that follows it. It reorders named arguments, strips
 * their names so the list is purely positional, and swaps in the new identifier. It then rebuilds
 * the arguments from createNewParameters, which subclasses override to rewrite single arguments.
 */
package com.jetbrains.php.lang.inspections.phpunit.quickfix;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.classes.PhpNamedArgumentsWithChangedOrderInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ParameterList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitReplaceAssertMethodReferenceQuickFix extends PhpQuickFixBase {
  private final String myNewMethodName;
  /**
   * How many leading arguments survive; a call with fewer arguments than this keeps its list
   * unchanged.
   */
  private final int myParametersNumberToReplace;

  public PhpUnitReplaceAssertMethodReferenceQuickFix(@NotNull String newMethodName, int parametersNumberToReplace) {
    myNewMethodName = newMethodName;
    myParametersNumberToReplace = parametersNumberToReplace;
  }

  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
    return PhpBundle.message("quickfix.phpunit.replace.current.method.with.alternative", myNewMethodName);
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement methodIdentifier = getMethodIdentifierFromProblemDescriptor(descriptor);
    if (methodIdentifier == null) return;
    ParameterList parameterList = PhpPsiUtil.getNextSiblingByCondition(methodIdentifier, ParameterList.INSTANCEOF);
    if (parameterList == null) return;

    // Reordering runs before names are stripped, because once names are gone an argument's
    // position is all that identifies it.
    PhpNamedArgumentsWithChangedOrderInspection.sortNamedArguments(project, parameterList);
    dropNameIdentifiers(parameterList);
    methodIdentifier.replace(PhpPsiElementFactory.createFromText(project, PhpTokenTypes.IDENTIFIER, myNewMethodName));
    String newParametersListText = getNewParameterListText(parameterList);
    // Null means the call has too few arguments; the renamed call then keeps its unnamed arguments
    // untouched.
    if (newParametersListText != null) {
      parameterList.replace(PhpPsiElementFactory.createArgumentList(project, newParametersListText));
    }
  }

  /**
   * <code>(a: 'qwe', b: 'rty', message: 'abeum')</code> => <code>('qwe', 'rty', 'abeum')</code>
   */
  public static void dropNameIdentifiers(ParameterList parameterList) {
    // Walks only the list's direct children, so identifiers and colons nested inside argument
    // expressions are left alone.
    PsiElement child = parameterList.getFirstChild();
    Collection<PsiElement> elementsToDelete = new ArrayList<>();
    while (child != null) {
      if (PhpPsiUtil.isOfType(child, PhpTokenTypes.IDENTIFIER, PhpTokenTypes.opCOLON)) {
        elementsToDelete.add(child);
      }

      child = child.getNextSibling();
    }

    // Deletion waits until the walk ends, since deleting a child while walking would break the
    // getNextSibling chain.
    elementsToDelete.forEach(PsiElement::delete);
  }

  protected @Nullable PsiElement getMethodIdentifierFromProblemDescriptor(@NotNull ProblemDescriptor descriptor) {
    PsiElement descriptorPsiElement = descriptor.getPsiElement();
    // Only a bare identifier token is accepted; any other descriptor element makes applyFix do
    // nothing.
    if (!PhpPsiUtil.isOfType(descriptorPsiElement, PhpTokenTypes.IDENTIFIER)) return null;
    return descriptorPsiElement;
  }

  private @Nullable String getNewParameterListText(@NotNull ParameterList parameterList) {
    PsiElement[] parameterArray = parameterList.getParameters();
    PsiElement[] newParameterArray = createNewParameters(parameterArray);
    if (newParameterArray == null) return null;
    // With N of zero the call gets an empty argument list.
    if (newParameterArray.length == 0) return "";

    String fileContent = parameterList.getContainingFile().getText();
    StringBuilder formattedParameterListString = new StringBuilder();
    formattedParameterListString.append(newParameterArray[0].getText());
    // Example: for ('qwe',  'rty', 'abeum') with N of 2, the gap ",  " between the first two
    // original arguments is reused, giving 'qwe',  'rty'. Offsets come from the original array, so
    // index i still lines up when a subclass has substituted element i.
    for (int i = 1; i < newParameterArray.length; i++) {
      PsiElement currentParameter = newParameterArray[i];

      // keep the original separators and whitespace between arguments
      String textBeforeCurrentParameter = fileContent.substring(parameterArray[i - 1].getTextRange().getEndOffset(),
                                                                parameterArray[i].getTextRange().getStartOffset());
      formattedParameterListString.append(textBeforeCurrentParameter).append(currentParameter.getText());
    }
    return formattedParameterListString.toString();
  }

  protected PsiElement @Nullable [] createNewParameters(PsiElement @NotNull [] parameters) {
    if (myParametersNumberToReplace <= parameters.length) {
      // Arrays.copyOf returns a fresh array, so subclasses may overwrite its entries without
      // touching the list's own array.
      return Arrays.copyOf(parameters, myParametersNumberToReplace);
    }
    return null;
  }
}
