// Stand-in for the IDE platform's GraphicsConfig.
package com.intellij.openapi.ui;

import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;

/** Remembers the state of a Graphics2D when created and puts it back on {@link #restore()}. */
public class GraphicsConfig {
  private final Graphics2D myG;
  private final RenderingHints myHints;
  private final Composite myComposite;
  private final Stroke myStroke;
  private final Paint myPaint;

  public GraphicsConfig(Graphics g) {
    myG = (Graphics2D)g;
    myHints = (RenderingHints)myG.getRenderingHints().clone();
    myComposite = myG.getComposite();
    myStroke = myG.getStroke();
    myPaint = myG.getPaint();
  }

  public Graphics2D getG() {
    return myG;
  }

  public void restore() {
    myG.setRenderingHints(myHints);
    myG.setComposite(myComposite);
    myG.setStroke(myStroke);
    myG.setPaint(myPaint);
  }
}
