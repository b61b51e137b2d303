/*
 * Finds PHP code that duplicates an extract-method fragment by taking the generic finder's
 * structural matches and dropping those that cannot be replaced by a call. A match is rejected
 * when its start element is, or sits inside, a parameter, a PHPDoc comment, a use list or a
 * written access. When both the pattern and the match are a single variable, their names must also
 * agree. match() checks one candidate with pattern annotations applied only around that check.
 */
package com.jetbrains.php.refactoring.extractMethod;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.extractMethod.SimpleDuplicatesFinder;
import com.intellij.refactoring.extractMethod.SimpleMatch;
import com.intellij.refactoring.util.AbstractVariableData;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.RWAccess;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSimpleDuplicatesFinder extends SimpleDuplicatesFinder {
  /**
   * Pattern fragment whose start and end statements are compared with a single-variable match in
   * isReplaceable.
   */
  private final PhpExtractMethodCodeFragment myFragment;

  public PhpSimpleDuplicatesFinder(@NotNull PhpExtractMethodCodeFragment fragment, AbstractVariableData[] inputVariablesData, Collection<String> outputVariables) {
    super(fragment.getStartStatement(), fragment.getEndStatement(), outputVariables, inputVariablesData);
    myFragment = fragment;
  }

  @Override
  public List<SimpleMatch> findDuplicates(@Nullable List<PsiElement> scope, @NotNull PsiElement generatedMethod) {
    List<SimpleMatch> duplicates = super.findDuplicates(scope, generatedMethod);
    // Passing false makes the search include the start element itself, so a match that is a
    // Parameter, or lies inside one, is dropped.
    return ContainerUtil.filter(duplicates, element -> PhpPsiUtil.getParentByCondition(element.getStartElement(), false, Parameter.INSTANCEOF) == null);
  }

  public @Nullable SimpleMatch match(@NotNull PhpExtractMethodCodeFragment candidate) {
    // annotatePattern must run before isDuplicateFragment and deannotatePattern after it, so the
    // pattern is annotated only for this one comparison; only the candidate's start statement is
    // passed.
    annotatePattern();
    SimpleMatch match = isDuplicateFragment(candidate.getStartStatement());
    deannotatePattern();
    return match;
  }

  @Override
  @Nullable
  public SimpleMatch isDuplicateFragment(@NotNull PsiElement candidate) {
    SimpleMatch fragment = super.isDuplicateFragment(candidate);
    if (fragment == null) {
      return null;
    }

    // A structural match that isReplaceable rejects is reported as null, the same as no match.
    if (!isReplaceable(fragment)) {
      return null;
    }

    return fragment;
  }

  /**
   * An element counts as a variable when it is a Variable itself or its parent is a Variable, which
   * covers the name token of the variable.
   */
  protected boolean isVariable(PsiElement element){
    return element instanceof Variable || element.getParent() instanceof Variable;
  }

  private boolean isReplaceable(SimpleMatch fragment) {
    // Walks up from the start element, itself included; a match inside `function f($a)`, a doc
    // comment, a `use` list, or the written side of `$a = 1` cannot become a call.
    PsiElement nonReplaceableContext = PhpPsiUtil.getParentByCondition(fragment.getStartElement(), false, (Condition<PsiElement>)context -> (context instanceof Parameter) ||
                                                                      (context instanceof PhpDocComment) ||
                                                                      (context instanceof PhpUseList) ||
                                                                      (context instanceof RWAccess && ((RWAccess)context).isWriteAccess()));
    if (nonReplaceableContext != null) {
      return false;
    }

    // For single-variable patterns a structural match alone is not enough: pattern `$x` accepts a
    // match `$x` but rejects `$y`.
    if (fragment.getStartElement() == fragment.getEndElement() &&
        myFragment.getStartStatement() == myFragment.getEndStatement() &&
        fragment.getStartElement() instanceof Variable &&
        myFragment.getStartStatement() instanceof Variable) {
      return (((Variable)fragment.getStartElement()).getName()).equals(((Variable)myFragment.getStartStatement()).getName());
    }

    return true;
  }
}
