/*
 * Suggests names for a new PHP constant from the selected expression and from where it sits, and
 * registers each name with the inherited name manager; "C" is the fallback.
 */
package com.jetbrains.php.refactoring.introduce.introduceConstant;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.refactoring.PhpNameStyle;
import com.jetbrains.php.refactoring.PhpNameSuggestionUtil;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseNameSuggestionProvider;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class PhpIntroduceConstantNameSuggestionProvider extends PhpIntroduceBaseNameSuggestionProvider {
  public PhpIntroduceConstantNameSuggestionProvider(PhpIntroduceContext context, Set<String> occupiedNames) {
    super(context, occupiedNames);
  }

  @Override
  protected void suggest() {
    // A reference yields one uppercase name, added with 2, and each name derived from a string
    // literal is added with 1; other element kinds add nothing at this step.
    PsiElement element = myIntroduceContext.getLogicalElement();
    if (element instanceof PhpReference) {
      myManager.add(PhpNameSuggestionUtil.nameByReference((PhpReference)element, PhpNameStyle.UPPERCASE), 2);
    }
    else if (element instanceof StringLiteralExpression) {
      List<String> names = PhpNameSuggestionUtil.constantNameByString((StringLiteralExpression)element);
      for (String name : names) {
        myManager.add(name, 1);
      }
    }
    // Runs for every element kind and adds an uppercase name based on where the physical element
    // sits.
    myManager.add(PhpNameSuggestionUtil.nameByPlace(myIntroduceContext.getPhysicalElement(), PhpNameStyle.UPPERCASE), 1);
  }

  @Override
  protected @NotNull String getDefaultName() {
    // Fallback name handed to the base provider.
    return "C";
  }
}
