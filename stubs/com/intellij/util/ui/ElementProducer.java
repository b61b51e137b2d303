// Stand-in for the IDE platform's ElementProducer: makes a new row element for a table.
package com.intellij.util.ui;

public interface ElementProducer<E> {
  E createElement();

  boolean canCreateElement();
}
