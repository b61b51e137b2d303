// Stand-in for the IDE platform's AlphaComparator: orders tree nodes by weight, then by shown name.
package com.intellij.ide.util.treeView;

import java.util.Comparator;

public class AlphaComparator implements Comparator<NodeDescriptor<?>> {
  public static final AlphaComparator INSTANCE = new AlphaComparator();

  protected AlphaComparator() {
  }

  @Override
  public int compare(NodeDescriptor<?> d1, NodeDescriptor<?> d2) {
    int weights = Integer.compare(d1.getWeight(), d2.getWeight());
    if (weights != 0) return weights;
    String s1 = d1.toString();
    String s2 = d2.toString();
    if (s1 == null) return s2 == null ? 0 : -1;
    if (s2 == null) return 1;
    return s1.compareToIgnoreCase(s2);
  }
}
