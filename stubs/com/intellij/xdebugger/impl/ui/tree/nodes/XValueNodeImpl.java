// Stand-in for the IDE platform's XValueNodeImpl: a node of the debugger's variables tree holding one value and what it shows.
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.xdebugger.frame.XFullValueEvaluator;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class XValueNodeImpl extends DefaultMutableTreeNode implements XValueNode {
  private final String myName;
  private final XValue myValue;
  private Icon myIcon;
  private XValuePresentation myPresentation;
  private boolean myHasChildren;
  private XFullValueEvaluator myFullValueEvaluator;
  private volatile boolean myObsolete;

  /**
   * Unlike the platform's node, this does not ask the value to compute its presentation, which
   * stays null until setPresentation.
   */
  public XValueNodeImpl(@Nullable String name, @NotNull XValue value) {
    myName = name;
    myValue = value;
  }

  public @Nullable String getName() {
    return myName;
  }

  public @NotNull XValue getValueContainer() {
    return myValue;
  }

  @Override
  public void setPresentation(@Nullable Icon icon, @NotNull XValuePresentation presentation, boolean hasChildren) {
    myIcon = icon;
    myPresentation = presentation;
    myHasChildren = hasChildren;
  }

  @Override
  public void setFullValueEvaluator(@NotNull XFullValueEvaluator fullValueEvaluator) {
    myFullValueEvaluator = fullValueEvaluator;
  }

  public @Nullable Icon getIcon() {
    return myIcon;
  }

  public @Nullable XValuePresentation getValuePresentation() {
    return myPresentation;
  }

  public boolean hasChildren() {
    return myHasChildren;
  }

  public @Nullable XFullValueEvaluator getFullValueEvaluator() {
    return myFullValueEvaluator;
  }

  /** The shown value as text, or null before the value has presented itself. */
  public @Nullable String getRawValue() {
    if (myPresentation == null) return null;
    XValuePresentation.PlainTextRenderer renderer = new XValuePresentation.PlainTextRenderer();
    myPresentation.renderValue(renderer);
    return renderer.getText();
  }

  public void setObsolete() {
    myObsolete = true;
  }

  @Override
  public boolean isObsolete() {
    return myObsolete;
  }

  @Override
  public String toString() {
    return myName;
  }
}
