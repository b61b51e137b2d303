// Stand-in for the IDE platform's RefElementImpl: a reference graph node for a PSI element, recording references in and out, reachability and entry-point state.
package com.intellij.codeInspection.reference;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class RefElementImpl extends RefEntityImpl implements RefElement {
  private static final int IS_ENTRY_MASK = 1;
  private static final int IS_PERMANENT_ENTRY_MASK = 2;
  private static final int IS_REACHABLE_MASK = 4;
  private static final int IS_INITIALIZED_MASK = 8;
  private static final int IS_DELETED_MASK = 16;

  private final SmartPsiElementPointer<?> myID;
  private final Set<RefElement> myOutReferences = new LinkedHashSet<>();
  private final Set<RefElement> myInReferences = new LinkedHashSet<>();
  private String[] mySuppressions;

  protected RefElementImpl(@NotNull String name, @NotNull RefElement owner) {
    super(name, owner.getRefManager());
    myID = null;
  }

  protected RefElementImpl(@NotNull PsiFile file, @NotNull RefManager manager) {
    this(file.getName(), file, manager);
  }

  protected RefElementImpl(@NotNull String name, @NotNull PsiElement element, @NotNull RefManager manager) {
    super(name, manager);
    myID = SmartPointerManager.getInstance(manager.getProject()).createSmartPsiElementPointer(element);
  }

  @Override
  public boolean isValid() {
    if (checkFlag(IS_DELETED_MASK)) return false;
    PsiElement element = getPsiElement();
    return element != null && element.isValid();
  }

  @Override
  public @Nullable RefModule getModule() {
    RefEntity owner = getOwner();
    while (owner != null && !(owner instanceof RefModule)) owner = owner.getOwner();
    return (RefModule)owner;
  }

  @Override
  public PsiElement getPsiElement() { return myID == null ? null : myID.getElement(); }

  @Override
  public SmartPsiElementPointer<?> getPointer() { return myID; }

  public @Nullable PsiFile getContainingFile() {
    PsiElement element = getPsiElement();
    return element == null ? null : element.getContainingFile();
  }

  public @Nullable TextRange getTextRange() {
    PsiElement element = getPsiElement();
    return element == null ? null : element.getTextRange();
  }

  @Override
  public boolean isReachable() { return checkFlag(IS_REACHABLE_MASK); }

  public void setReachable(boolean reachable) { setFlag(reachable, IS_REACHABLE_MASK); }

  @Override
  public boolean isReferenced() { return !getInReferences().isEmpty(); }

  public boolean hasSuspiciousCallers() {
    for (RefElement refCaller : getInReferences()) {
      if (((RefElementImpl)refCaller).isSuspicious()) return true;
    }
    return false;
  }

  public boolean isSuspicious() { return !isReachable(); }

  @Override
  public synchronized @NotNull Collection<RefElement> getOutReferences() { return new ArrayList<>(myOutReferences); }

  @Override
  public synchronized @NotNull Collection<RefElement> getInReferences() { return new ArrayList<>(myInReferences); }

  public synchronized void addInReference(RefElement refElement) { myInReferences.add(refElement); }

  public synchronized void addOutReference(RefElement refElement) { myOutReferences.add(refElement); }

  public synchronized void removeInReference(RefElement refElement) { myInReferences.remove(refElement); }

  public synchronized void removeOutReference(RefElement refElement) { myOutReferences.remove(refElement); }

  @Override
  public boolean isEntry() { return checkFlag(IS_ENTRY_MASK); }

  @Override
  public boolean isPermanentEntry() { return checkFlag(IS_PERMANENT_ENTRY_MASK); }

  public void setEntry(boolean entry) { setFlag(entry, IS_ENTRY_MASK); }

  public void setPermanentEntry(boolean permanentEntry) { setFlag(permanentEntry, IS_PERMANENT_ENTRY_MASK); }

  @Override
  public @Nullable RefElement getContainingEntry() { return this; }

  @Override
  public boolean isInitialized() { return checkFlag(IS_INITIALIZED_MASK); }

  public void setInitialized(boolean initialized) { setFlag(initialized, IS_INITIALIZED_MASK); }

  /** Sets up what the node knows without building references (links to related nodes); called once, when the node is made. */
  protected void initialize() { }

    /** Builds the references out of this element; done once, when the graph is built. */
  public void buildReferences() { }

  /** Drops this element from the graph: the references to and from it and its place under its owner. */
  public void referenceRemoved() {
    setFlag(true, IS_DELETED_MASK);
    for (RefElement refCallee : getOutReferences()) {
      if (refCallee instanceof RefElementImpl impl) impl.removeInReference(this);
    }
    for (RefElement refCaller : getInReferences()) {
      if (refCaller instanceof RefElementImpl impl) impl.removeOutReference(this);
    }
    WritableRefEntity owner = getOwner();
    if (owner != null) owner.removeChild(this);
  }

  /** Records the ids of the inspections suppressed on this element. */
  public void addSuppression(@NotNull String text) {
    mySuppressions = text.split("[, ]");
  }

  /** Whether one of the inspections is suppressed on this element or one of its owners. */
  @Override
  public boolean isSuppressed(String @NotNull ... toolIds) {
    if (mySuppressions != null) {
      for (String suppression : mySuppressions) {
        for (String id : toolIds) {
          if (suppression.trim().equals(id) || suppression.trim().equals("ALL")) return true;
        }
      }
    }
    RefEntity owner = getOwner();
    return owner instanceof RefElementImpl impl && impl.isSuppressed(toolIds);
  }

  @Override
  public @NotNull String getExternalName() { return getQualifiedName(); }
}
