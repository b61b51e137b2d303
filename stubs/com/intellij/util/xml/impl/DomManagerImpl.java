// Stand-in for the IDE platform's DomManager implementation: finds the description of an XML file (dom.fileMetaData extensions and
// registered ones), makes the DOM elements of its tags and attributes on demand and keeps them per tag.
package com.intellij.util.xml.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomEventListener;
import com.intellij.util.xml.DomFileDescription;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.events.DomEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DomManagerImpl extends DomManager {
  private static final Map<Project, DomManagerImpl> ourManagers = new WeakHashMap<>();

  private final Project myProject;
  private final List<DomFileDescription<?>> myDescriptions = new CopyOnWriteArrayList<>();
  private final List<DomEventListener> myListeners = new CopyOnWriteArrayList<>();
  private final Map<XmlFile, DomFileElementImpl<?>> myFileElements = new WeakHashMap<>();
  private final Map<XmlTag, DomElement> myTagElements = new WeakHashMap<>();

  private DomManagerImpl(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull DomManagerImpl getInstance(@NotNull Project project) {
    synchronized (ourManagers) {
      return ourManagers.computeIfAbsent(project, DomManagerImpl::new);
    }
  }

  public static @NotNull ConvertContext createConvertContext(@NotNull DomElement element) {
    return new DomConvertContext(element);
  }

  @Override
  public @NotNull Project getProject() { return myProject; }

  @Override
  public void registerFileDescription(@NotNull DomFileDescription<?> description) { myDescriptions.add(description); }

  private @NotNull List<DomFileDescription<?>> getDescriptions() {
    List<DomFileDescription<?>> result = new ArrayList<>(myDescriptions);
    result.addAll(DomFileDescription.EP_NAME.getExtensionList());
    return result;
  }

  @Override
  public @Nullable DomFileDescription<?> getDomFileDescription(@Nullable XmlFile file) {
    if (file == null || file.getRootTag() == null) return null;
    for (DomFileDescription<?> description : getDescriptions()) {
      description.ensureInitialized();
      if (description.isMyFile(file, null)) return description;
    }
    return null;
  }

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public <T extends DomElement> @Nullable DomFileElement<T> getFileElement(@Nullable XmlFile file) {
    if (file == null) return null;
    XmlTag rootTag = file.getRootTag();
    if (rootTag == null) return null;
    synchronized (this) {
      DomFileElementImpl<?> element = myFileElements.get(file);
      if (element != null && element.getRootTag() == rootTag) return (DomFileElement<T>)element;
    }
    DomFileDescription description = getDomFileDescription(file);
    if (description == null) return null;
    synchronized (this) {
      DomFileElementImpl<?> element = myFileElements.get(file);
      if (element == null || element.getRootTag() != rootTag) {
        element = new DomFileElementImpl(this, file, rootTag, description);
        myFileElements.put(file, element);
        myTagElements.put(rootTag, element.getRootElement());
      }
      return (DomFileElement<T>)element;
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T extends DomElement> @Nullable DomFileElement<T> getFileElement(@Nullable XmlFile file, @NotNull Class<T> domClass) {
    DomFileElement<?> element = getFileElement(file);
    if (element == null || !domClass.isInstance(element.getRootElement())) return null;
    return (DomFileElement<T>)element;
  }

  @Override
  public @Nullable DomElement getDomElement(@Nullable XmlTag tag) {
    if (tag == null) return null;
    synchronized (this) {
      DomElement cached = myTagElements.get(tag);
      if (cached != null) return cached;
    }
    XmlTag parentTag = tag.getParentTag();
    if (parentTag == null) {
      PsiFile file = tag.getContainingFile();
      DomFileElement<?> fileElement = file instanceof XmlFile ? getFileElement((XmlFile)file) : null;
      return fileElement != null && fileElement.getRootElement().getXmlTag() == tag ? fileElement.getRootElement() : null;
    }
    DomElement parent = getDomElement(parentTag);
    if (parent == null) return null;
    DomChildDescriptionImpl description = DomInvocationHandler.getHandler(parent).getInfo().findTagDescription(tag.getLocalName());
    if (description == null) return null;
    synchronized (this) {
      DomElement element = myTagElements.get(tag);
      if (element == null) {
        DomInvocationHandler handler = new DomInvocationHandler(this, parent, tag, description);
        element = handler.createProxy(DomChildDescriptionImpl.rawClass(description.getType()));
        myTagElements.put(tag, element);
      }
      return element;
    }
  }

  @Override
  public @Nullable GenericAttributeValue getDomElement(@Nullable XmlAttribute attribute) {
    if (attribute == null) return null;
    DomElement parent = getDomElement(attribute.getParent());
    if (parent == null) return null;
    DomChildDescriptionImpl description = (DomChildDescriptionImpl)parent.getGenericInfo().getAttributeChildDescription(attribute.getLocalName());
    return description == null ? null : description.getDomAttributeValue(parent);
  }

  @Override
  public void addDomEventListener(@NotNull DomEventListener listener, @NotNull Disposable parentDisposable) {
    myListeners.add(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  @Override
  public void fireEvent(@NotNull DomEvent event) {
    for (DomEventListener listener : myListeners) {
      listener.eventOccured(event);
    }
  }
}
