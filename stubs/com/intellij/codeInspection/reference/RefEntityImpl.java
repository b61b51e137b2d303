// Stand-in for the IDE platform's RefEntityImpl: a reference graph node with a name, an owner, children and flag bits.
package com.intellij.codeInspection.reference;

import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

public abstract class RefEntityImpl extends UserDataHolderBase implements WritableRefEntity {
  private final String myName;
  private final RefManager myManager;
  private final List<RefEntity> myChildren = new ArrayList<>();
  private WritableRefEntity myOwner;
  private long myFlags;

  protected RefEntityImpl(@NotNull String name, @NotNull RefManager manager) {
    myName = name;
    myManager = manager;
  }

  @Override
  public @NotNull String getName() { return myName; }

  @Override
  public @NotNull String getQualifiedName() { return myName; }

  @Override
  public synchronized @NotNull List<RefEntity> getChildren() { return new ArrayList<>(myChildren); }

  @Override
  public @Nullable WritableRefEntity getOwner() { return myOwner; }

  @Override
  public void setOwner(@Nullable WritableRefEntity owner) { myOwner = owner; }

  @Override
  public synchronized void add(@NotNull RefEntity child) {
    if (!myChildren.contains(child)) myChildren.add(child);
    if (child instanceof WritableRefEntity writable) writable.setOwner(this);
  }

  @Override
  public synchronized void removeChild(@NotNull RefEntity child) {
    myChildren.remove(child);
  }

  @Override
  public @NotNull RefManagerImpl getRefManager() { return (RefManagerImpl)myManager; }

  @Override
  public @NotNull String getExternalName() { return getQualifiedName(); }

  @Override
  public boolean isValid() { return true; }

  @Override
  public @Nullable Icon getIcon(boolean expanded) { return null; }

  @Override
  public void accept(@NotNull RefVisitor refVisitor) { refVisitor.visitElement(this); }

  public synchronized boolean checkFlag(long mask) { return (myFlags & mask) != 0; }

  public synchronized void setFlag(boolean value, long mask) {
    myFlags = value ? myFlags | mask : myFlags & ~mask;
  }

  @Override
  public String toString() { return getName(); }
}
