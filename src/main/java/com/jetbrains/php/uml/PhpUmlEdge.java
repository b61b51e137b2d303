/*
 * Diagram edge between two PSI-backed nodes that adds nothing of its own: source, target and
 * relationship kind are all passed to DiagramEdgeBase.
 */
package com.jetbrains.php.uml;

import com.intellij.diagram.DiagramEdgeBase;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class PhpUmlEdge extends DiagramEdgeBase<PsiElement> {

  public PhpUmlEdge(DiagramNode<PsiElement> from, DiagramNode<PsiElement> to,
                    @NotNull DiagramRelationshipInfo relationship) {
    super(from, to, relationship);
  }
}
