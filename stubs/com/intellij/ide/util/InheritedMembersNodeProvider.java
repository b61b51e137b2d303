// Stand-in for the IDE platform's InheritedMembersNodeProvider: the file structure toggle that adds inherited members.
package com.intellij.ide.util;

import com.intellij.ide.util.treeView.smartTree.ActionPresentation;
import com.intellij.ide.util.treeView.smartTree.ActionPresentationData;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.openapi.actionSystem.Shortcut;
import org.jetbrains.annotations.NotNull;

public abstract class InheritedMembersNodeProvider<T extends TreeElement> implements FileStructureNodeProvider<T> {
  public static final String ID = "SHOW_INHERITED";

  @Override
  public @NotNull String getCheckBoxText() { return "Show Inherited"; }

  @Override
  public Shortcut @NotNull [] getShortcut() { return new Shortcut[0]; }

  @Override
  public @NotNull ActionPresentation getPresentation() { return new ActionPresentationData(getCheckBoxText(), null, null); }

  @Override
  public @NotNull String getName() { return ID; }
}
