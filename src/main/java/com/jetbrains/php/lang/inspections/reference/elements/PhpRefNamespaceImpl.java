/*
 * Reference-graph node for a PHP namespace, named by its fully qualified name and added to the
 * project entity when constructed. It builds no references of its own, is never suspicious, and
 * takes its suppression only from its owners. namespaceFromExternalName maps a namespace name back
 * to a node through the PHP index.
 */
package com.jetbrains.php.lang.inspections.reference.elements;

import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.codeInspection.reference.RefManager;
import com.intellij.codeInspection.reference.RefManagerImpl;
import com.intellij.codeInspection.reference.RefProjectImpl;
import com.intellij.codeInspection.reference.RefVisitor;
import com.intellij.openapi.application.ReadAction;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.inspections.reference.visitors.PhpRefVisitor;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpRefNamespaceImpl extends PhpRefElementImpl implements PhpRefNamespace {
  public PhpRefNamespaceImpl(PhpNamespace namespace, RefManager manager) {
    // The fully qualified name becomes the node name, and the following statement places the node
    // directly under the project entity.
    super(namespace.getFQN(), namespace, manager);
    ((RefProjectImpl)manager.getRefProject()).add(this);
  }

  @Override
  @Nullable
  public PhpNamespace getPhpElement() {
    return getPhpElement(PhpNamespace.class);
  }

  @Override
  public boolean isSuppressed(String @NotNull ... toolId) {
    // No suppression of its own is checked, and only the owners decide.
    return isSuppressedByOwners(toolId);
  }

  @Override
  public boolean isSuspicious() {
    return false;
  }

  @Override
  public void buildReferences() {

  }

  @Override
  public void accept(@NotNull RefVisitor visitor) {
    if (visitor instanceof PhpRefVisitor) {
      ReadAction.run(() -> ((PhpRefVisitor)visitor).visitRefNamespace(this));
    }
    else {
      super.accept(visitor);
    }
  }

  public static @Nullable RefEntity namespaceFromExternalName(@NotNull RefManagerImpl manager, @NotNull String name) {
    PhpIndex phpIndex = PhpIndex.getInstance(manager.getProject());
    Collection<PhpNamespace> namespaces = phpIndex.getNamespacesByName(name);
    // When several namespaces share the name, only the first one from the index is used. An empty
    // result passes null to getReferenceEx.
    return PhpRefUtil.getReferenceEx((PsiElement)ContainerUtil.getFirstItem(namespaces), manager);
  }
}
