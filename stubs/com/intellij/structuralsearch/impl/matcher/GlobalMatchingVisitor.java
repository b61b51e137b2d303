// Stand-in for the IDE platform's GlobalMatchingVisitor: compares a pattern node with a code node (here: same node type, children matched in order, leaves by text).
package com.intellij.structuralsearch.impl.matcher;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;

import java.util.ArrayList;
import java.util.List;

public class GlobalMatchingVisitor {
  public boolean match(PsiElement pattern, PsiElement matched) {
    if (pattern == null || matched == null) return pattern == matched;
    if (pattern.getNode() != null && matched.getNode() != null &&
        pattern.getNode().getElementType() != matched.getNode().getElementType()) {
      return false;
    }
    List<PsiElement> patternChildren = significantChildren(pattern);
    List<PsiElement> matchedChildren = significantChildren(matched);
    if (patternChildren.isEmpty() || matchedChildren.isEmpty()) {
      // Leaves match only on equal text. Unlike structural search, no pattern variable here stands
      // for other code.
      return patternChildren.isEmpty() && matchedChildren.isEmpty() && pattern.getText().equals(matched.getText());
    }
    if (patternChildren.size() != matchedChildren.size()) return false;
    for (int i = 0; i < patternChildren.size(); i++) {
      if (!match(patternChildren.get(i), matchedChildren.get(i))) return false;
    }
    return true;
  }

  private static List<PsiElement> significantChildren(PsiElement element) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!(child instanceof PsiWhiteSpace) && !(child instanceof PsiComment)) result.add(child);
    }
    return result;
  }
}
