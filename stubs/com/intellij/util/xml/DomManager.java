// Stand-in for the IDE platform's DomManager: gives the DOM elements of XML files described by a DomFileDescription.
package com.intellij.util.xml;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.impl.DomManagerImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DomManager {
  public static @NotNull DomManager getDomManager(@NotNull Project project) {
    return DomManagerImpl.getInstance(project);
  }

  public abstract @NotNull Project getProject();

  /** The DOM of the file when a registered description (or the given root class) takes it, else null. */
  public abstract <T extends DomElement> @Nullable DomFileElement<T> getFileElement(@Nullable XmlFile file, @NotNull Class<T> domClass);

  public abstract <T extends DomElement> @Nullable DomFileElement<T> getFileElement(@Nullable XmlFile file);

  public abstract @Nullable DomFileDescription<?> getDomFileDescription(@Nullable XmlFile file);

  public abstract @Nullable DomElement getDomElement(@Nullable XmlTag tag);

  public abstract @Nullable GenericAttributeValue getDomElement(@Nullable XmlAttribute attribute);

  public abstract void registerFileDescription(@NotNull DomFileDescription<?> description);

  public abstract void addDomEventListener(@NotNull DomEventListener listener, @NotNull Disposable parentDisposable);

  /** Tells the listeners that the element changed. */
  public abstract void fireEvent(@NotNull com.intellij.util.xml.events.DomEvent event);

  public @Nullable DomElement getDomElementOf(@Nullable PsiElement element) {
    return DomUtil.getDomElement(element);
  }
}
