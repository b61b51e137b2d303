// Stand-in for the IDE platform's HierarchyTreeStructure: the tree of a hierarchy, children built lazily per node and cached.
package com.intellij.ide.hierarchy;

import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScopesCore;
import com.intellij.psi.search.scope.packageSet.NamedScope;
import com.intellij.psi.search.scope.packageSet.NamedScopesHolder;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class HierarchyTreeStructure {
  protected HierarchyNodeDescriptor myBaseDescriptor;
  private HierarchyNodeDescriptor myRoot;
  protected final @NotNull Project myProject;

  protected HierarchyTreeStructure(@NotNull Project project, @Nullable HierarchyNodeDescriptor baseDescriptor) {
    myBaseDescriptor = baseDescriptor;
    myProject = project;
    myRoot = baseDescriptor;
  }

  public final @Nullable HierarchyNodeDescriptor getBaseDescriptor() {
    return myBaseDescriptor;
  }

  /** Makes the descriptor the base, with its ancestors as the root chain. */
  protected final void setBaseElement(@NotNull HierarchyNodeDescriptor baseElement) {
    myBaseDescriptor = baseElement;
    myRoot = baseElement;
    while (myRoot.getParentDescriptor() != null) {
      myRoot = (HierarchyNodeDescriptor)myRoot.getParentDescriptor();
    }
  }

  public final @NotNull Object getRootElement() {
    return myRoot;
  }

  public final @Nullable Object getParentElement(@NotNull Object element) {
    return element instanceof HierarchyNodeDescriptor ? ((HierarchyNodeDescriptor)element).getParentDescriptor() : null;
  }

  public final Object @NotNull [] getChildElements(@NotNull Object element) {
    if (!(element instanceof HierarchyNodeDescriptor)) return new Object[0];
    HierarchyNodeDescriptor descriptor = (HierarchyNodeDescriptor)element;
    Object[] cached = descriptor.getCachedChildren();
    if (cached == null) {
      if (!descriptor.isValid()) return new Object[0];
      cached = buildChildren(descriptor);
      descriptor.setCachedChildren(cached);
    }
    return cached;
  }

  public @NotNull NodeDescriptor<?> createDescriptor(@NotNull Object element, @Nullable NodeDescriptor<?> parentDescriptor) {
    if (element instanceof HierarchyNodeDescriptor) return (HierarchyNodeDescriptor)element;
    throw new IllegalArgumentException("not a hierarchy node: " + element);
  }

  public boolean isAlwaysShowPlus() {
    return false;
  }

  public boolean isAlwaysLeaf(@NotNull Object element) {
    return false;
  }

  /**
   * Does nothing and reports nothing to commit, unlike the platform, which commits the project's
   * documents first.
   */
  public void commit() {
  }

  public boolean hasSomethingToCommit() {
    return false;
  }

  protected abstract Object @NotNull [] buildChildren(@NotNull HierarchyNodeDescriptor descriptor);

  /** Whether the element's file lies in the scope the user picked (by name) for the base class. */
  protected boolean isInScope(@Nullable PsiElement baseClass, @NotNull PsiElement srcElement, @Nullable String scopeType) {
    PsiFile file = srcElement.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    if (virtualFile == null) return true;
    GlobalSearchScope scope;
    // Any element in the base class's file counts here, unlike the platform, which keeps only
    // elements inside the base class.
    if (HierarchyBrowserBaseEx.SCOPE_CLASS.equals(scopeType) && baseClass != null) {
      PsiFile baseFile = baseClass.getContainingFile();
      return baseFile == null || baseFile.getVirtualFile() == null || baseFile.getVirtualFile().equals(virtualFile) ||
             srcElement.getContainingFile() == baseFile;
    }
    if (HierarchyBrowserBaseEx.SCOPE_PROJECT.equals(scopeType)) {
      scope = GlobalSearchScope.projectScope(myProject);
    }
    else if (HierarchyBrowserBaseEx.SCOPE_TEST.equals(scopeType)) {
      scope = GlobalSearchScopesCore.projectTestScope(myProject);
    }
    else {
      NamedScope namedScope = NamedScopesHolder.getScope(myProject, scopeType);
      scope = namedScope == null ? null : GlobalSearchScopesCore.filterScope(myProject, namedScope);
    }
    return scope == null || scope.contains(virtualFile);
  }
}
