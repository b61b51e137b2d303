// Stand-in for the IDE platform's GUI-designer runtime GridLayoutManager: a grid layout, laid out here through java.awt.GridBagLayout.
package com.intellij.uiDesigner.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager2;

public final class GridLayoutManager implements LayoutManager2 {
  private final int myRowCount;
  private final int myColumnCount;
  private final Insets myMargin;
  private final int myHGap;
  private int myVGap;
  private final GridBagLayout myDelegate = new GridBagLayout();

  public GridLayoutManager(int rowCount, int columnCount) { this(rowCount, columnCount, new Insets(0, 0, 0, 0), -1, -1, false, false); }

  public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap) {
    this(rowCount, columnCount, margin, hGap, vGap, false, false);
  }

  /**
   * The same-size flags are ignored here, so each column and row keeps its own size; the
   * platform's GridLayoutManager makes them all equal when asked.
   */
  public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap, boolean sameSizeHorizontally, boolean sameSizeVertically) {
    myRowCount = rowCount;
    myColumnCount = columnCount;
    myMargin = margin == null ? new Insets(0, 0, 0, 0) : (Insets)margin.clone();
    myHGap = hGap < 0 ? 10 : hGap;
    myVGap = vGap < 0 ? 5 : vGap;
  }

  public int getRowCount() { return myRowCount; }

  public int getColumnCount() { return myColumnCount; }

  public Insets getMargin() { return (Insets)myMargin.clone(); }

  public int getHGap() { return myHGap; }

  public int getVGap() { return myVGap; }

  public void setVGap(int vGap) { myVGap = vGap; }

  @Override
  public void addLayoutComponent(Component comp, Object constraints) {
    // Missing or other constraints become a default cell at row 0, column 0; the platform's class
    // throws IllegalArgumentException instead.
    GridConstraints c = constraints instanceof GridConstraints g ? g : new GridConstraints();
    GridBagConstraints bag = new GridBagConstraints();
    bag.gridx = c.getColumn();
    bag.gridy = c.getRow();
    bag.gridwidth = Math.max(1, c.getColSpan());
    bag.gridheight = Math.max(1, c.getRowSpan());
    bag.fill = switch (c.getFill()) {
      case GridConstraints.FILL_HORIZONTAL -> GridBagConstraints.HORIZONTAL;
      case GridConstraints.FILL_VERTICAL -> GridBagConstraints.VERTICAL;
      case GridConstraints.FILL_BOTH -> GridBagConstraints.BOTH;
      default -> GridBagConstraints.NONE;
    };
    int anchor = c.getAnchor();
    boolean north = (anchor & GridConstraints.ANCHOR_NORTH) != 0, south = (anchor & GridConstraints.ANCHOR_SOUTH) != 0;
    boolean east = (anchor & GridConstraints.ANCHOR_EAST) != 0, west = (anchor & GridConstraints.ANCHOR_WEST) != 0;
    bag.anchor = north ? (west ? GridBagConstraints.NORTHWEST : east ? GridBagConstraints.NORTHEAST : GridBagConstraints.NORTH)
               : south ? (west ? GridBagConstraints.SOUTHWEST : east ? GridBagConstraints.SOUTHEAST : GridBagConstraints.SOUTH)
               : west ? GridBagConstraints.WEST : east ? GridBagConstraints.EAST : GridBagConstraints.CENTER;
    // extra room goes to the cells that want to grow; those that only can grow share it where none wants it, the others where
    // none can grow (the grid fills its container)
    bag.weightx = weight(c.getHSizePolicy());
    bag.weighty = weight(c.getVSizePolicy());
    bag.insets = new Insets(bag.gridy == 0 ? myMargin.top : myVGap / 2, (bag.gridx == 0 ? myMargin.left : myHGap / 2) + c.getIndent() * 10,
                            bag.gridy + bag.gridheight >= myRowCount ? myMargin.bottom : myVGap / 2,
                            bag.gridx + bag.gridwidth >= myColumnCount ? myMargin.right : myHGap / 2);
    if (c.myPreferredSize.width >= 0 || c.myPreferredSize.height >= 0) {
      Dimension preferred = comp.getPreferredSize();
      comp.setPreferredSize(new Dimension(c.myPreferredSize.width >= 0 ? c.myPreferredSize.width : preferred.width,
                                          c.myPreferredSize.height >= 0 ? c.myPreferredSize.height : preferred.height));
    }
    myDelegate.addLayoutComponent(comp, bag);
  }

  private static double weight(int sizePolicy) {
    return (sizePolicy & GridConstraints.SIZEPOLICY_WANT_GROW) != 0 ? 1 : (sizePolicy & GridConstraints.SIZEPOLICY_CAN_GROW) != 0 ? 1e-4 : 1e-8;
  }

  @Override
  public void addLayoutComponent(String name, Component comp) { addLayoutComponent(comp, new GridConstraints()); }

  @Override
  public void removeLayoutComponent(Component comp) { myDelegate.removeLayoutComponent(comp); }

  @Override
  public Dimension preferredLayoutSize(Container parent) { return myDelegate.preferredLayoutSize(parent); }

  @Override
  public Dimension minimumLayoutSize(Container parent) { return myDelegate.minimumLayoutSize(parent); }

  @Override
  public Dimension maximumLayoutSize(Container target) { return myDelegate.maximumLayoutSize(target); }

  @Override
  public float getLayoutAlignmentX(Container target) { return myDelegate.getLayoutAlignmentX(target); }

  @Override
  public float getLayoutAlignmentY(Container target) { return myDelegate.getLayoutAlignmentY(target); }

  @Override
  public void invalidateLayout(Container target) { myDelegate.invalidateLayout(target); }

  @Override
  public void layoutContainer(Container parent) { myDelegate.layoutContainer(parent); }
}
