// Stand-in for the IDE platform's DomFileElement implementation: the DOM of one XML file, parent of its root element.
package com.intellij.util.xml.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomElementVisitor;
import com.intellij.util.xml.DomFileDescription;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.reflect.AbstractDomChildrenDescription;
import com.intellij.util.xml.reflect.DomGenericInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

public class DomFileElementImpl<T extends DomElement> implements DomFileElement<T> {
  private final DomManagerImpl myManager;
  private final XmlFile myFile;
  private final XmlTag myRootTag;
  private final DomFileDescription<T> myDescription;
  private final DomChildDescriptionImpl myRootDescription;
  private final DomGenericInfoImpl myInfo = new DomGenericInfoImpl();
  private final Map<Key<?>, Object> myUserData = new HashMap<>();
  private final T myRootElement;

  @SuppressWarnings("unchecked")
  DomFileElementImpl(@NotNull DomManagerImpl manager, @NotNull XmlFile file, @NotNull XmlTag rootTag, @NotNull DomFileDescription<T> description) {
    myManager = manager;
    myFile = file;
    myRootTag = rootTag;
    myDescription = description;
    myRootDescription = (DomChildDescriptionImpl)myInfo.registerFixedNumberChildExtension(
      new com.intellij.util.xml.XmlName(description.getRootTagName()), description.getRootElementClass());
    myRootElement = (T)new DomInvocationHandler(manager, this, rootTag, myRootDescription).createProxy(description.getRootElementClass());
  }

  @NotNull XmlTag getRootTag() { return myRootTag; }

  @Override
  public @NotNull XmlFile getFile() { return myFile; }

  @Override
  public @NotNull T getRootElement() { return myRootElement; }

  @Override
  public @NotNull DomFileDescription<T> getFileDescription() { return myDescription; }

  @Override
  public XmlTag getXmlTag() { return null; }

  @Override
  public @Nullable XmlElement getXmlElement() { return myFile; }

  @Override
  public XmlTag ensureTagExists() { return myRootTag; }

  @Override
  public XmlElement ensureXmlElementExists() { return myFile; }

  @Override
  public DomElement getParent() { return null; }

  @Override
  @SuppressWarnings("unchecked")
  public <E extends DomElement> E getParentOfType(Class<E> requiredClass, boolean strict) {
    return !strict && requiredClass.isInstance(this) ? (E)this : null;
  }

  @Override
  public @NotNull DomGenericInfo getGenericInfo() { return myInfo; }

  @Override
  public @NotNull AbstractDomChildrenDescription getChildDescription() { return myRootDescription; }

  @Override
  public @NotNull String getXmlElementName() { return ""; }

  @Override
  public @NotNull String getXmlElementNamespace() { return ""; }

  @Override
  public void accept(DomElementVisitor visitor) { visitor.visitDomElement(this); }

  @Override
  public void acceptChildren(DomElementVisitor visitor) { myRootElement.accept(visitor); }

  @Override
  public @NotNull DomManager getManager() { return myManager; }

  @Override
  public boolean isValid() { return myFile.isValid() && myFile.getRootTag() == myRootTag; }

  @Override
  public boolean exists() { return true; }

  @Override
  public @Nullable Project getProject() { return myManager.getProject(); }

  @Override
  @SuppressWarnings("unchecked")
  public synchronized <V> @Nullable V getUserData(@NotNull Key<V> key) { return (V)myUserData.get(key); }

  @Override
  public synchronized <V> void putUserData(@NotNull Key<V> key, @Nullable V value) { myUserData.put(key, value); }
}
