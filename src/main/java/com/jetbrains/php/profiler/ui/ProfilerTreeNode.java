/*
 * Tree node that carries a typed, possibly null payload, kept apart from the user object of
 * DefaultMutableTreeNode.
 */
package com.jetbrains.php.profiler.ui;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jetbrains.annotations.Nullable;

public abstract class ProfilerTreeNode<K> extends DefaultMutableTreeNode {
  private final K myObject;

  protected ProfilerTreeNode(final @Nullable K object) {
    myObject = object;
  }

  public @Nullable K getObject() {
    return myObject;
  }
}
