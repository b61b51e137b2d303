/*
 * Base dialog for choosing which callers to include in a safe delete of a PHP named element. It
 * builds a tree in which each node's parent is its caller. The root, the element being deleted, is
 * always checked and cannot be unchecked. Subclasses supply the node objects. The callee preview
 * editor gets PHP syntax highlighting.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.ide.highlighter.HighlighterFactory;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.changeSignature.CallerChooserBase;
import com.intellij.refactoring.changeSignature.MemberNodeBase;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.Consumer;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public abstract class PhpSafeDeleteCallerChooserBase<T extends PhpNamedElement> extends CallerChooserBase<T> {

  public PhpSafeDeleteCallerChooserBase(T method,
                                        Project project,
                                        @NlsContexts.DialogTitle String title,
                                        Consumer<? super Set<T>> callback) {
    // The null argument and the `dummy.php` name are passed straight to the base chooser; the same
    // file name is reused for the highlighter.
    super(method, project, title, null, "dummy.php", callback);
  }

  @Override
  protected Collection<PsiElement> findElementsToHighlight(T caller, PsiElement callee) {
    // No ranges are highlighted in the preview, whatever the caller and callee.
    return Collections.emptyList();
  }

  @Override
  protected MemberNodeBase<T> createTreeNodeFor(T nodeMethod, HashSet<T> called, Runnable cancelCallback) {
    MemberNodeBase<T> node = createNode(nodeMethod, called, cancelCallback);

    // Locking the top member's node as checked and disabled keeps the element being deleted in the
    // result set.
    if (getTopMember().equals(nodeMethod)) {
      node.setEnabled(false);
      node.setChecked(true);
    }

    return node;
  }

  /**
   * Subclasses create the concrete node for a member. Top-member locking is applied afterwards by
   * createTreeNodeFor.
   */
  protected abstract MemberNodeBase<T> createNode(T nodeMethod, HashSet<T> called, Runnable cancelCallback);

  @Override
  protected MemberNodeBase<T> getCalleeNode(MemberNodeBase<T> node) {
    // A node stands for the callee itself, and its tree parent is its caller. The cast below
    // relies on every parent being a MemberNodeBase, so it fails on a root whose parent is some
    // other tree node.
    return node;
  }

  @Override
  protected MemberNodeBase<T> getCallerNode(MemberNodeBase<T> node) {
    return (MemberNodeBase<T>)node.getParent();
  }

  @Override
  protected @NotNull @Nls String getCalleeEditorTitle() {
    return PhpBundle.message("referenced.calls");
  }

  @Override
  protected Editor createEditor() {
    // The base editor's highlighter is replaced with one built for a light PHP file flagged as an
    // injected fragment, so the preview shows PHP highlighting.
    Editor editor = super.createEditor();
    LightVirtualFile file = new LightVirtualFile("dummy.php");
    file.putUserData(PhpFileType.INJECTED_FRAGMENT, true);
    ((EditorEx)editor).setHighlighter(HighlighterFactory.createHighlighter(myProject, file));
    return editor;
  }
}
