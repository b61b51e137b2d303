/*
 * Picks edge colours for PHP class diagrams. A solid line with a delta arrowhead between two
 * interfaces gets the realization colour, and every other edge is left to the base class.
 */
package com.jetbrains.php.uml;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramColorManagerBase;
import com.intellij.diagram.DiagramColors;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.diagram.presentation.DiagramLineType;
import com.intellij.openapi.editor.colors.ColorKey;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUmlColorManager extends DiagramColorManagerBase {

  @Nullable
  public ColorKey getEdgeColorKey(@NotNull DiagramBuilder builder, @NotNull DiagramEdge edge) {
    // For example, interface B extending interface A, drawn solid with a delta arrow, gets
    // REALIZATION_EDGE; the same arrow between two classes keeps the default colour. Ends that are
    // not PhpClass count as not interfaces.
    return isInterface(edge.getSource().getIdentifyingElement()) &&
           isInterface(edge.getTarget().getIdentifyingElement()) &&
           edge.getRelationship().getTargetArrow() == DiagramRelationshipInfo.DELTA &&
           edge.getRelationship().getLineType() == DiagramLineType.SOLID ? DiagramColors.REALIZATION_EDGE : super.getEdgeColorKey(builder, edge);
  }
  
  private static boolean isInterface(Object element) {
    return element instanceof PhpClass && ((PhpClass)element).isInterface();
  }
}
