// Stand-in for the IDE platform's DomFileDescription: says which XML files have a DOM of a given root class (registered as dom.fileMetaData).
package com.intellij.util.xml;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.highlighting.DomElementsAnnotator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class DomFileDescription<T> {
  public static final ExtensionPointName<DomFileDescription<?>> EP_NAME = ExtensionPointName.create("com.intellij.dom.fileMetaData");

  private final Class<T> myRootElementClass;
  private final String myRootTagName;
  private final List<DomReferenceInjector> myInjectors = new ArrayList<>();
  private boolean myInitialized;

  public DomFileDescription(@NotNull Class<T> rootElementClass, @NotNull String rootTagName) {
    myRootElementClass = rootElementClass;
    myRootTagName = rootTagName;
  }

  /** Called once before the description is first used. */
  protected void initializeFileDescription() { }

  public final synchronized void ensureInitialized() {
    if (!myInitialized) {
      myInitialized = true;
      initializeFileDescription();
    }
  }

  public final void registerReferenceInjector(@NotNull DomReferenceInjector injector) { myInjectors.add(injector); }

  public @NotNull List<DomReferenceInjector> getReferenceInjectors() { return myInjectors; }

  public @NotNull Class<T> getRootElementClass() { return myRootElementClass; }

  public @NotNull String getRootTagName() { return myRootTagName; }

  /** Whether the file's root tag has this description's root tag name. */
  public boolean isMyFile(@NotNull XmlFile file, @Nullable Module module) {
    XmlTag rootTag = file.getRootTag();
    return rootTag != null && myRootTagName.equals(rootTag.getLocalName());
  }

  public @Nullable DomElementsAnnotator createAnnotator() { return null; }
}
