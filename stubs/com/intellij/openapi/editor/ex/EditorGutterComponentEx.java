// Stand-in for the IDE platform's EditorGutterComponentEx: the gutter (line numbers, markers) of an editor.
package com.intellij.openapi.editor.ex;

import javax.swing.JComponent;

public class EditorGutterComponentEx extends JComponent {
  private boolean myPaintBackground = true;

  public void setPaintBackground(boolean value) { myPaintBackground = value; }

  public boolean isPaintBackground() { return myPaintBackground; }
}
