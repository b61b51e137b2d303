/*
 * Proposes names for an extracted variable. PHP superglobals and their aliases are added to the
 * given occupied names. suggest() adds a name based on where the element sits with weight 1, names
 * from its type, and a name from its value with weight 2. "var" is the fallback name.
 */
package com.jetbrains.php.refactoring.introduce.introduceVariable;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.refactoring.PhpNameSuggestionUtil;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseNameSuggestionProvider;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class PhpIntroduceVariableNameSuggestionProvider extends PhpIntroduceBaseNameSuggestionProvider {

  public PhpIntroduceVariableNameSuggestionProvider(PhpIntroduceContext introduceContext, Set<? extends PhpNamedElement> occupiedNames) {
    super(introduceContext, occupiedNames);
    Collections.addAll(myOccupiedNames, PhpLangUtil.SUPERGLOBALS);
    Collections.addAll(myOccupiedNames, PhpLangUtil.SUPERGLOBALS_ALIASES);
  }

  @Override
  protected void suggest() {
    PsiElement element = myIntroduceContext.getPhysicalElement();
    myManager.add(PhpNameSuggestionUtil.variableNameByPlace(element), 1);
    // Requires the physical element to be a PhpTypedElement, or this cast throws.
    suggestVariableByType((PhpTypedElement)element);
    myManager.add(PhpNameSuggestionUtil.variableNameByValue(element), 2);
  }

  @NotNull
  @Override
  protected String getDefaultName() {
    return "var";
  }
}
