/*
 * Defines the edge styles for PHP class diagrams as shared constants, each built once with a name
 * and a delta arrow at the target end.
 */
package com.jetbrains.php.uml;

import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.diagram.DiagramRelationshipInfoAdapter;
import com.intellij.diagram.presentation.DiagramLineType;

public final class PhpUmlRelationships {

  /**
   * No line type is set, so the builder's default line is drawn.
   */
  public static final DiagramRelationshipInfo GENERALIZATION = new DiagramRelationshipInfoAdapter.Builder()
    .setName("GENERALIZATION")
    .setTargetArrow(DiagramRelationshipInfo.DELTA)
    .create();

  /**
   * Looks the same as GENERALIZATION; only the name differs, so these edges can still be told
   * apart by their info.
   */
  public static final DiagramRelationshipInfo INTERFACE_GENERALIZATION = new DiagramRelationshipInfoAdapter.Builder()
    .setName("INTERFACE_GENERALIZATION")
    .setTargetArrow(DiagramRelationshipInfo.DELTA)
    .create();

  /**
   * Differs from GENERALIZATION in its dashed line as well as its name.
   */
  public static final DiagramRelationshipInfo REALIZATION = new DiagramRelationshipInfoAdapter.Builder()
    .setName("REALIZATION")
    .setLineType(DiagramLineType.DASHED)
    .setTargetArrow(DiagramRelationshipInfo.DELTA)
    .create();

  /**
   * Trait use: drawn in REALIZATION's style, but named apart so that it is not taken for an
   * implements link.
   */
  public static final DiagramRelationshipInfo INCLUDE = new DiagramRelationshipInfoAdapter.Builder()
    .setName("INCLUDE")
    .setLineType(DiagramLineType.DASHED)
    .setTargetArrow(DiagramRelationshipInfo.DELTA)
    .create();
}
