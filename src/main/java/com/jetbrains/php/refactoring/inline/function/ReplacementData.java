/*
 * Carries the pieces needed to replace one call with inlined code; every field is final and set
 * once by the constructor.
 */
package com.jetbrains.php.refactoring.inline.function;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.Statement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class ReplacementData {

  /**
   * Null when there is no single expression to put in place of the call.
   */
  public final @Nullable PsiElement myExpressionToInline;

  public final ArrayList<PsiElement> myFunctionStatements;

  public final Collection<Statement> myGuardingAssignemnts;

  public final Collection<PhpNamedElement> myNamedElementsToImport;

  public final Map<PhpNamedElement, String> myAliases;


  /**
   * Flag passed in by the constructor's isReturn argument.
   */
  public final boolean myIsReturn;

  /**
   * The parameter order differs from the field order: isReturn comes third, between
   * functionStatements and guardingAssignments.
   */
  public ReplacementData(
    @Nullable final PsiElement inline,
    final ArrayList<PsiElement> functionStatements,
    final boolean isReturn,
    final Collection<Statement> guardingAssignments,
    final Collection<PhpNamedElement> namedElementsToImport, final Map<PhpNamedElement, String> aliases) {
    myExpressionToInline = inline;
    myFunctionStatements = functionStatements;
    myGuardingAssignemnts = guardingAssignments;
    myIsReturn = isReturn;
    myNamedElementsToImport = namedElementsToImport;
    myAliases = aliases;
  }
}
