/*
 * Base for Phing DOM elements, giving subclasses lookups of attributes and child tags by name
 * through the element's generic DOM info, each returning null when the name is not described. It
 * also offers a lazy iterator over defined child tags that yields only Phing elements, and it
 * finds the enclosing project element. It ties schema tag info to elements: registerTagInfo stores
 * that info on a DOM extension under a shared key, and getPhingInfo reads it back from the
 * element's child description. When a project element has no attached info, getPhingInfo falls
 * back to the schema service.
 */
package com.jetbrains.php.phing.dom.predefined;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomUtil;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.reflect.DomAttributeChildDescription;
import com.intellij.util.xml.reflect.DomCollectionChildDescription;
import com.intellij.util.xml.reflect.DomExtension;
import com.intellij.util.xml.reflect.DomFixedChildDescription;
import com.jetbrains.php.phing.dom.schema.PhingSchemaService;
import com.jetbrains.php.phing.dom.schema.PhingTagInfo;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.Nullable;

/**
 * This is a super-class for all predefined Phing dom elements.
 * @see PhingPredefinedProject
 * @see PhingPredefinedTarget
 */
public abstract class PhingPredefinedElement implements DomElement {
  /**
   * Shared key linking registerTagInfo and getPhingInfo; both sides must use this same key for the
   * info to be found.
   */
  private static final Key<PhingTagInfo> KEY = Key.create("phingTagSchemaInfo");

  public @Nullable GenericDomValue<String> findId() {
    return findAttributeValue("id");
  }

  public final Iterator<PhingPredefinedElement> getBFChildrenIterator() {
    // Only tags are listed, not attributes; an empty list yields the shared empty iterator.
    final List<DomElement> children = DomUtil.getDefinedChildren(this, true, false);
    if (children.isEmpty()) return Collections.emptyIterator();

    return new Iterator<>() {
      final Iterator<DomElement> it = children.iterator();
      // Holds an element that was found but not yet returned, so repeated hasNext calls advance
      // the underlying iterator only once.
      private DomElement myUnprocessedElement;

      @Override
      public boolean hasNext() {
        findNextPhingElement();
        return myUnprocessedElement != null;
      }

      @Override
      public PhingPredefinedElement next() {
        findNextPhingElement();
        if (myUnprocessedElement == null) throw new NoSuchElementException();
        PhingPredefinedElement phingElement = (PhingPredefinedElement)myUnprocessedElement;
        myUnprocessedElement = null;
        return phingElement;
      }

      private void findNextPhingElement() {
        if (myUnprocessedElement != null) return;
        while (it.hasNext()) {
          myUnprocessedElement = it.next();
          if (myUnprocessedElement instanceof PhingPredefinedElement) break;
        }
        // When the loop runs out without a match, the last non-Phing child would otherwise stay
        // pending, so it is cleared to end the iteration.
        if (!(myUnprocessedElement instanceof PhingPredefinedElement)) myUnprocessedElement = null;
      }

      @Override
      public void remove() { throw new UnsupportedOperationException("remove");}
    };
  }

  public final @Nullable PhingPredefinedProject findPhingProject() {
    // Non-strict lookup, so a project element finds itself.
    PhingPredefinedProject parentProject = getParentOfType(PhingPredefinedProject.class, false);
    if (parentProject != null) return parentProject;
    return null;
  }

  protected @Nullable GenericAttributeValue findAttributeValue(String attributeName) {
    DomAttributeChildDescription<?> description = getGenericInfo().getAttributeChildDescription(attributeName);
    // Null when the generic info has no attribute of that name, e.g. findAttributeValue("id") on
    // an element whose DOM has no id attribute.
    return description == null ? null : description.getDomAttributeValue(this);
  }

  protected @Nullable List<? extends PhingPredefinedElement> findChildren(String tagName) {
    DomCollectionChildDescription description = getGenericInfo().getCollectionChildDescription(tagName);
    return description == null ? null : description.getValues(this);
  }

  protected @Nullable PhingPredefinedElement findChild(String tagName) {
    DomFixedChildDescription description = getGenericInfo().getFixedChildDescription(tagName);
    if (description == null) return null;
    List<? extends DomElement> values = description.getValues(this);
    // Only the first value of the fixed child is returned, cast to a Phing element; when there is
    // no value the result is null.
    return values.isEmpty() ? null : (PhingPredefinedElement)values.get(0);
  }

  public @Nullable PhingTagInfo getPhingInfo() {
    final PhingTagInfo attached = getChildDescription().getUserData(KEY);
    // A project element without attached info falls back to the schema's project tag info, which
    // is looked up through the IDE project that owns the tag.
    if (attached == null && this instanceof PhingPredefinedProject) {
      final Project project = getXmlTag().getProject();
      final PhingSchemaService service = PhingSchemaService.getInstance(project);
      return service.getSchema().getProjectTagInfo();
    }
    return attached;
  }

  public static void registerTagInfo(DomExtension extension, PhingTagInfo tagInfo) {
    extension.putUserData(KEY, tagInfo);
  }
}
