// Stand-in for the IDE platform's SmartRefElementPointerImpl: a node's type and external name, resolved through the manager.
package com.intellij.codeInspection.reference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SmartRefElementPointerImpl implements SmartRefElementPointer {
  private final boolean myIsPersistent;
  private final String myType;
  private final String myFQName;
  private RefEntity myRefElement;

  public SmartRefElementPointerImpl(@NotNull RefEntity ref, boolean isPersistent) {
    myIsPersistent = isPersistent;
    myRefElement = ref;
    myFQName = ref.getExternalName();
    myType = ref.getRefManager().getType(ref);
  }

  public SmartRefElementPointerImpl(@NotNull String type, @NotNull String fqName) {
    myIsPersistent = true;
    myType = type;
    myFQName = fqName;
  }

  @Override
  public boolean isPersistent() { return myIsPersistent; }

  @Override
  public @NotNull String getType() { return myType; }

  @Override
  public @NotNull String getFQName() { return myFQName; }

  @Override
  public @Nullable RefEntity getRefElement() { return myRefElement; }

  @Override
  public void freeReference() { myRefElement = null; }

  @Override
  public void writeExternal(@NotNull org.jdom.Element parentNode) {
    org.jdom.Element element = new org.jdom.Element("entry_point");
    element.setAttribute("TYPE", myType);
    element.setAttribute("FQNAME", myFQName);
    parentNode.addContent(element);
  }

  @Override
  public boolean resolve(@NotNull RefManager manager) {
    if (myRefElement != null) return myRefElement.isValid();
    myRefElement = manager.getReference(myType, myFQName);
    return myRefElement != null;
  }
}
