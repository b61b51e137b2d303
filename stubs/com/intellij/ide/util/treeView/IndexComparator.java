// Stand-in for the IDE platform's IndexComparator: orders node descriptors by the index the structure gave them.
package com.intellij.ide.util.treeView;

import java.util.Comparator;

public final class IndexComparator implements Comparator<NodeDescriptor<?>> {
  public static final IndexComparator INSTANCE = new IndexComparator();

  private IndexComparator() { }

  @Override
  public int compare(NodeDescriptor<?> d1, NodeDescriptor<?> d2) { return Integer.compare(d1.getIndex(), d2.getIndex()); }
}
