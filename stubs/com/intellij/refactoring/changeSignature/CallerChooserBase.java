// Stand-in for the IDE platform's CallerChooserBase: a dialog with the tree of a member's callers to choose which of them change too.
// Without a screen the chosen callers are those checked from the start.
package com.intellij.refactoring.changeSignature;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.PsiElement;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import javax.swing.tree.DefaultTreeModel;
import java.awt.*;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class CallerChooserBase<M extends PsiElement> extends DialogWrapper {
  private final M myMethod;
  private final Consumer<? super Set<M>> myCallback;
  private final String myFileName;
  protected final Project myProject;
  protected Tree myTree;
  private MemberNodeBase<M> myRoot;

  public CallerChooserBase(M method, Project project, String title, @Nullable Tree previousTree, String fileName,
                           Consumer<? super Set<M>> callback) {
    super(project, true);
    myMethod = method;
    myProject = project;
    myFileName = fileName;
    myCallback = callback;
    myTree = previousTree;
    setTitle(title);
    init();
  }

  public M getTopMember() {
    return myMethod;
  }

  public Tree getTree() {
    return myTree;
  }

  /** The topmost members the given one overrides, whose callers count too; null or empty for none. */
  protected M[] findDeepestSuperMethods(M method) {
    return null;
  }

  protected abstract MemberNodeBase<M> createTreeNodeFor(M method, HashSet<M> called, Runnable cancelCallback);

  protected abstract Collection<PsiElement> findElementsToHighlight(M caller, PsiElement callee);

  protected MemberNodeBase<M> getCalleeNode(MemberNodeBase<M> node) {
    return node;
  }

  protected MemberNodeBase<M> getCallerNode(MemberNodeBase<M> node) {
    return node;
  }

  protected @NotNull String getCalleeEditorTitle() {
    return "Callee";
  }

  protected @NotNull String getCallerEditorTitle() {
    return "Caller";
  }

  protected Editor createEditor() {
    return EditorFactory.getInstance().createEditor(EditorFactory.getInstance().createDocument(""), myProject);
  }

  @Override
  protected JComponent createCenterPanel() {
    if (myTree == null) {
      myRoot = createTreeNodeFor(myMethod, new HashSet<>(), () -> close(CANCEL_EXIT_CODE));
      myRoot.buildChildren();
      myTree = new Tree(new DefaultTreeModel(myRoot));
    }
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(myTree), BorderLayout.CENTER);
    return panel;
  }

  @Override
  protected void doOKAction() {
    Set<M> selected = new LinkedHashSet<>();
    if (myRoot != null) collect(myRoot, selected);
    super.doOKAction();
    myCallback.consume(selected);
  }

  @SuppressWarnings("unchecked")
  private void collect(MemberNodeBase<M> node, Set<M> into) {
    if (node.isChecked() && node != myRoot) into.add(node.getMember());
    Enumeration<?> children = node.children();
    while (children.hasMoreElements()) collect((MemberNodeBase<M>)children.nextElement(), into);
  }
}
