// Stand-in for the IDE platform's SimpleDuplicatesFinder: finds copies of a run of statements (or an expression) that differ only in
// the variables passed in as parameters and in the output variable.
package com.intellij.refactoring.extractMethod;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.refactoring.util.AbstractVariableData;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SimpleDuplicatesFinder {
  protected PsiElement myReplacement;
  private final List<PsiElement> myPattern = new ArrayList<>();
  private final Set<String> myParameters = new HashSet<>();
  private final Collection<String> myOutputVariables;
  private final Map<PsiElement, Boolean> myPatternElements = new IdentityHashMap<>();

  public SimpleDuplicatesFinder(@NotNull PsiElement statement1, @NotNull PsiElement statement2, Collection<String> outputVariables,
                                AbstractVariableData[] variableData) {
    myOutputVariables = outputVariables == null ? List.of() : outputVariables;
    for (PsiElement e = statement1; e != null; e = e.getNextSibling()) {
      if (!isSkipped(e)) myPattern.add(e);
      if (e == statement2) break;
    }
    if (variableData != null) {
      for (AbstractVariableData data : variableData) {
        if (data.originalName != null) myParameters.add(data.originalName);
        if (data.name != null) myParameters.add(data.name);
      }
    }
  }

  public void setReplacement(PsiElement replacement) {
    myReplacement = replacement;
  }

  public PsiElement getReplacement() {
    return myReplacement;
  }

  /** Marks the pattern's own elements, so that it is not found as a copy of itself. */
  public void annotatePattern() {
    for (PsiElement element : myPattern) mark(element, true);
  }

  public void deannotatePattern() {
    myPatternElements.clear();
  }

  private void mark(PsiElement element, boolean value) {
    myPatternElements.put(element, value);
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) mark(child, value);
  }

  public List<SimpleMatch> findDuplicates(@Nullable List<PsiElement> scope, @NotNull PsiElement generatedMethod) {
    List<SimpleMatch> result = new ArrayList<>();
    annotatePattern();
    if (scope != null) {
      for (PsiElement element : scope) {
        if (element != null) collect(element, generatedMethod, result);
      }
    }
    deannotatePattern();
    return result;
  }

  private void collect(PsiElement element, PsiElement generatedMethod, List<SimpleMatch> result) {
    if (element == generatedMethod || myPatternElements.containsKey(element)) return;
    SimpleMatch match = isDuplicateFragment(element);
    if (match != null) {
      result.add(match);
      return;
    }
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      collect(child, generatedMethod, result);
    }
  }

  public @Nullable SimpleMatch isDuplicateFragment(@NotNull PsiElement candidate) {
    if (myPattern.isEmpty() || myPatternElements.containsKey(candidate)) return null;
    PsiElement current = candidate;
    PsiElement last = null;
    SimpleMatch match = new SimpleMatch(candidate, candidate);
    for (PsiElement pattern : myPattern) {
      while (current != null && isSkipped(current)) current = current.getNextSibling();
      if (current == null || myPatternElements.containsKey(current)) return null;
      if (!matches(pattern, current, match)) return null;
      last = current;
      current = current.getNextSibling();
    }
    SimpleMatch result = new SimpleMatch(candidate, last);
    result.getChangedParameters().putAll(match.getChangedParameters());
    if (match.getChangedOutput() != null) result.changeOutput(match.getChangedOutput());
    return result;
  }

  private boolean matches(PsiElement pattern, PsiElement candidate, SimpleMatch match) {
    if (isVariable(pattern) && isVariable(candidate)) {
      String patternText = pattern.getText();
      String candidateText = candidate.getText();
      if (myParameters.contains(patternText)) {
        return match.changeParameter(patternText, candidateText);
      }
      if (myOutputVariables.contains(patternText) || myOutputVariables.contains(stripDollar(patternText))) {
        if (!patternText.equals(candidateText)) match.changeOutput(candidateText);
        return true;
      }
      return patternText.equals(candidateText);
    }
    if (pattern.getClass() != candidate.getClass()) return false;
    PsiElement p = firstSignificant(pattern.getFirstChild());
    PsiElement c = firstSignificant(candidate.getFirstChild());
    if (p == null || c == null) {
      return p == c && pattern.getText().equals(candidate.getText());
    }
    while (p != null && c != null) {
      if (!matches(p, c, match)) return false;
      p = firstSignificant(p.getNextSibling());
      c = firstSignificant(c.getNextSibling());
    }
    return p == null && c == null;
  }

  private static String stripDollar(String text) {
    return text.startsWith("$") ? text.substring(1) : text;
  }

  private static PsiElement firstSignificant(PsiElement element) {
    while (element != null && isSkipped(element)) element = element.getNextSibling();
    return element;
  }

  private static boolean isSkipped(PsiElement element) {
    return element instanceof PsiWhiteSpace || element instanceof PsiComment;
  }

  /** Whether the element is a variable (matched by name, or standing for a parameter). */
  protected boolean isVariable(PsiElement element) {
    return false;
  }
}
