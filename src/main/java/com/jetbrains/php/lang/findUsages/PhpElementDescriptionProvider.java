/*
 * Gives PHP elements their text for IDE labels. Long usage-view names are the element's FQN.
 * Refactoring labels without a parent show the literal text for new-expressions, strings and
 * numbers, and the generic "expression" message for other expressions. Null is returned for
 * variables and for every other case, which leaves the description to other providers.
 */
package com.jetbrains.php.lang.findUsages;

import com.intellij.psi.ElementDescriptionLocation;
import com.intellij.psi.ElementDescriptionProvider;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.util.RefactoringDescriptionLocation;
import com.intellij.usageView.UsageViewLongNameLocation;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;

import org.jetbrains.annotations.NotNull;

public class PhpElementDescriptionProvider implements ElementDescriptionProvider {
  public String getElementDescription(@NotNull PsiElement element, @NotNull ElementDescriptionLocation location) {
    if (location instanceof UsageViewLongNameLocation) {
      if (element instanceof PhpNamedElement) {
        return ((PhpNamedElement)element).getFQN();
      }
    }
    else if (location == RefactoringDescriptionLocation.WITHOUT_PARENT) {
      // A number is a PhpExpression whose node has the NUMBER element type, so its literal text is
      // shown, as with strings and new-expressions.
      if (element instanceof NewExpression || element instanceof StringLiteralExpression ||
          (element instanceof PhpExpression && PhpPsiUtil.isOfType(element, PhpElementTypes.NUMBER))) {
        return PhpBundle.message("expression.0", PhpPsiUtil.getLiteralText(element));
      }
      else if (element instanceof Variable) {
        return null; // do not touch that
      }
      else if (element instanceof PhpExpression) {
        // Any other expression gets a generic label without its text.
        return PhpBundle.message("expression");
      }
    }
    // Null means this provider gives no description for the pair of element and location.
    return null;
  }
}
