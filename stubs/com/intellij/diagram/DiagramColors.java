// Stand-in for the diagram plug-in's DiagramColors: the color keys of diagram edges.
package com.intellij.diagram;

import com.intellij.openapi.editor.colors.ColorKey;

public interface DiagramColors {
  ColorKey EDGE = ColorKey.createColorKey("DIAGRAM_EDGE");
  ColorKey GENERALIZATION_EDGE = ColorKey.createColorKey("DIAGRAM_GENERALIZATION_EDGE");
  ColorKey REALIZATION_EDGE = ColorKey.createColorKey("DIAGRAM_REALIZATION_EDGE");
}
