// Stand-in for the IDE platform's StubBasedPsiElementBase: a PSI element made either from its syntax-tree node or from its stub.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.SharedImplUtil;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ArrayFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class StubBasedPsiElementBase<T extends StubElement> extends ASTDelegatePsiElement {
  private volatile T myStub;
  private volatile ASTNode myNode;
  private final IElementType myElementType;

  public StubBasedPsiElementBase(@NotNull T stub, @NotNull IStubElementType<?, ?> nodeType) {
    myStub = stub;
    myElementType = nodeType;
  }

  public StubBasedPsiElementBase(@NotNull ASTNode node) {
    myNode = node;
    myElementType = node.getElementType();
  }

  /**
   * A node-less element made from a stub throws here; the platform instead loads the file's syntax
   * tree and binds the node.
   */
  @Override
  public @NotNull ASTNode getNode() {
    ASTNode node = myNode;
    if (node == null) throw new IllegalStateException("the element was made from a stub and has no syntax-tree node: " + this);
    return node;
  }

  public void setNode(@NotNull ASTNode node) { myNode = node; }

  public @Nullable T getStub() { return myNode == null ? myStub : null; }

  public @Nullable T getGreenStub() { return myStub; }

  public void setStubIndex(@Nullable T stub) { myStub = stub; }

  /** The node type, which for a stub-based element is a stub element type. */
  public IStubElementType getElementType() {
    if (!(myElementType instanceof IStubElementType)) {
      throw new ClassCastException("not a stub type: " + myElementType + " of " + getClass().getName());
    }
    return (IStubElementType)myElementType;
  }

  /** The node type, whether or not it has stubs. */
  public @NotNull IElementType getIElementType() { return myElementType; }

  @Override
  public PsiElement getParent() {
    T stub = getStub();
    if (stub != null && stub.getParentStub() != null) return stub.getParentStub().getPsi();
    return super.getParent();
  }

  public @Nullable PsiElement getParentByStub() {
    T stub = getStub();
    return stub != null && stub.getParentStub() != null ? stub.getParentStub().getPsi() : SharedImplUtil.getParent(getNode());
  }

  @Override
  public PsiFile getContainingFile() {
    T stub = getStub();
    if (stub != null) {
      StubElement<?> root = stub;
      while (root.getParentStub() != null) root = root.getParentStub();
      PsiElement psi = root.getPsi();
      if (psi instanceof PsiFile) return (PsiFile)psi;
    }
    return super.getContainingFile();
  }

  public <S extends StubElement<Psi>, Psi extends PsiElement> Psi @NotNull [] getStubOrPsiChildren(@NotNull IStubElementType<S, ? extends Psi> elementType,
                                                                                                   @NotNull ArrayFactory<? extends Psi> f) {
    T stub = getGreenStub();
    if (stub != null && myNode == null) {
      return (Psi[])stub.getChildrenByType(elementType, f);
    }
    List<Psi> result = new ArrayList<>();
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == elementType) {
        @SuppressWarnings("unchecked") Psi psi = (Psi)child.getPsi();
        result.add(psi);
      }
    }
    Psi[] array = f.create(result.size());
    return result.toArray(array);
  }

  /** The children of the type, in an array of the given one's kind. */
  @SuppressWarnings("unchecked")
  public <S extends StubElement<Psi>, Psi extends PsiElement> Psi @NotNull [] getStubOrPsiChildren(@NotNull IStubElementType<S, ? extends Psi> elementType,
                                                                                                   Psi @NotNull [] array) {
    return getStubOrPsiChildren(elementType, (ArrayFactory<Psi>)count -> (Psi[])java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), count));
  }

  /** The children (from the stub when there is no tree) whose type is in the set. */
  @SuppressWarnings("unchecked")
  public <Psi extends PsiElement> Psi @NotNull [] getStubOrPsiChildren(@NotNull com.intellij.psi.tree.TokenSet filter,
                                                                      @NotNull ArrayFactory<? extends Psi> f) {
    List<Psi> result = new ArrayList<>();
    T stub = getGreenStub();
    if (stub != null && myNode == null) {
      for (Object child : stub.getChildrenStubs()) {
        StubElement<?> childStub = (StubElement<?>)child;
        if (filter.contains(childStub.getStubType())) result.add((Psi)childStub.getPsi());
      }
    }
    else {
      for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
        if (filter.contains(child.getElementType())) result.add((Psi)child.getPsi());
      }
    }
    Psi[] array = f.create(result.size());
    return result.toArray(array);
  }

  public <Psi extends PsiElement> @Nullable Psi getStubOrPsiChild(@NotNull IStubElementType<? extends StubElement<Psi>, ? extends Psi> elementType) {
    T stub = getGreenStub();
    if (stub != null && myNode == null) {
      for (Object child : stub.getChildrenStubs()) {
        StubElement<?> childStub = (StubElement<?>)child;
        if (childStub.getStubType() == elementType) {
          @SuppressWarnings("unchecked") Psi psi = (Psi)childStub.getPsi();
          return psi;
        }
      }
      return null;
    }
    ASTNode child = getNode().findChildByType(elementType);
    @SuppressWarnings("unchecked") Psi psi = child == null ? null : (Psi)child.getPsi();
    return psi;
  }

  public <E extends PsiElement> @Nullable E getStubOrPsiParentOfType(@NotNull Class<E> parentClass) {
    for (PsiElement parent = getParent(); parent != null && !(parent instanceof PsiFile); parent = parent.getParent()) {
      if (parentClass.isInstance(parent)) return parentClass.cast(parent);
    }
    return null;
  }

  public @Nullable PsiElement getStubOrPsiParent() { return getParent(); }

  @Override
  public String toString() { return getClass().getSimpleName() + "(" + myElementType + ")"; }
}
