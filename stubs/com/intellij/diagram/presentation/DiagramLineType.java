// Stand-in for the diagram plug-in's DiagramLineType: how an edge's line is drawn.
package com.intellij.diagram.presentation;

public enum DiagramLineType { SOLID, DASHED, DOTTED }
