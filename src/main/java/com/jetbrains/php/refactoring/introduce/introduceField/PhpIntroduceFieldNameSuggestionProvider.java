package com.jetbrains.php.refactoring.introduce.introduceField;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.refactoring.PhpNameSuggestionUtil;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseNameSuggestionProvider;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Names for an introduced field: from where the value is used, its type and the value itself,
 * avoiding the names of the class's fields.
 */
public class PhpIntroduceFieldNameSuggestionProvider extends PhpIntroduceBaseNameSuggestionProvider {
  public PhpIntroduceFieldNameSuggestionProvider(PhpIntroduceContext introduceContext, Collection<String> occupiedNames) {
    super(introduceContext, occupiedNames);
  }

  @Override
  protected void suggest() {
    PsiElement element = myIntroduceContext.getPhysicalElement();
    // Names are suggested from the place first, then from the type, then from the value. The
    // number is the weight passed with each suggestion.
    myManager.add(PhpNameSuggestionUtil.variableNameByPlace(element), 1);
    if (element instanceof PhpTypedElement) suggestVariableByType((PhpTypedElement)element);
    myManager.add(PhpNameSuggestionUtil.variableNameByValue(element), 2);
  }

  @NotNull
  @Override
  protected String getDefaultName() {
    return "field";
  }
}
