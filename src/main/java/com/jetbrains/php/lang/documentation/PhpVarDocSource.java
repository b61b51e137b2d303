package com.jetbrains.php.lang.documentation;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.xml.util.XmlStringUtil;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Documentation of a named element reached through a variable at the usage site: the title shows
 * the variable with the type it has there, the rest comes from the element's own doc comment.
 */
public class PhpVarDocSource extends PhpNamedElementDocSource {
  private final Variable myVariable;

  public PhpVarDocSource(@NotNull PhpNamedElement element, @NotNull Variable variable) {
    super(element);
    myVariable = variable;
  }

  /**
   * The variable the usage-site element is part of, or null when it is not in a variable.
   */
  public static @Nullable Variable getVariable(@Nullable PsiElement originalElement) {
    // A null element gives null; an element inside a variable gives the nearest enclosing
    // variable.
    return originalElement instanceof Variable ? (Variable)originalElement
                                               : PsiTreeUtil.getParentOfType(originalElement, Variable.class);
  }

  @Override
  public @NotNull @NlsSafe String getTitle() {
    StringBuilder title = new StringBuilder();
    // The type is the one the variable has at the usage site, not the declared element's.
    String type = getReturnType(myVariable);
    if (type != null && !type.isEmpty()) title.append(type).append(' ');
    // The variable's own name is shown, not the element's.
    title.append('$').append(XmlStringUtil.escapeString(myVariable.getName(), false));
    return title.toString();
  }
}
