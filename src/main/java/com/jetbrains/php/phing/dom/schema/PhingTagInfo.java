/*
 * Describes one schema tag: its attributes, named child tags, the containers whose members may
 * appear inside it, and the DOM class it is registered under. read and writeTo convert it to and
 * from an element with "attrs" and "children" children and "container" and "class" attributes.
 * registerChildrenExtensions starts DOM registration for an element's tag info: attributes first,
 * then explicit children, then every member of its containers, and each child extension is passed
 * to PhingPredefinedElement.registerTagInfo along with that child's info. Property names are
 * collected from attributes only when the DOM class is absent or defines properties.
 */
package com.jetbrains.php.phing.dom.schema;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xml.reflect.DomExtension;
import com.intellij.util.xml.reflect.DomExtensionsRegistrar;
import com.intellij.util.xml.reflect.DomGenericInfo;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedPropertyDefiningElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhingTagInfo {
  private final static Logger LOG = Logger.getInstance(PhingTagInfo.class);

  private final String myId;
  private final List<PhingAttributeInfo> myAttributes;

  private final Map<String, TagDescription> myChildTagsNameToIds;
  private final List<PhingSchema.Containers> myContainers;
  private final List<String> myPropertyNames;
  private final Class<? extends PhingPredefinedElement> myClassToRegister;

  public PhingTagInfo(final String tagName,
                      final List<PhingAttributeInfo> attributes,
                      final Map<String, TagDescription> tagNameToId,
                      final List<PhingSchema.Containers> containers,
                      @Nullable final Class<? extends PhingPredefinedElement> domClass) {
    myId = tagName;
    // The caller's list is copied and sorted by name, so registration and writeTo follow name
    // order whatever the input order is.
    final List<PhingAttributeInfo> attrList = new ArrayList<PhingAttributeInfo>(attributes);
    Collections.sort(attrList, PhingAttributeInfo.NAME_COMPARATOR);
    myAttributes = Collections.unmodifiableList(attrList);

    myChildTagsNameToIds = PhingSchema.copySortedUnmodifiable(tagNameToId);
    myContainers = Collections.unmodifiableList(new ArrayList<PhingSchema.Containers>(containers));

    // A null class falls back to PhingPredefinedElement, so myClassToRegister is never null after
    // construction.
    myClassToRegister = domClass == null ? PhingPredefinedElement.class : domClass;
    // Property names are taken from isProperty attributes, in sorted order, when no class is given
    // or the class defines properties; any other class gets an empty list.
    if (domClass == null || PhingPredefinedPropertyDefiningElement.class.isAssignableFrom(domClass)) {
      final List<String> properties = new ArrayList<String>();
      for (PhingAttributeInfo attribute : attrList) {
        if (attribute.isProperty()) {
          properties.add(attribute.getName());
        }
      }
      myPropertyNames = Collections.unmodifiableList(properties);
    }
    else {
      myPropertyNames = Collections.emptyList();
    }
  }

  public String getId() {
    return myId;
  }

  public Map<String, TagDescription> getChildTagsNameToIds() {
    return myChildTagsNameToIds;
  }

  /**
   * Returns list of attribute names which define property in context of current element.
   *
   * @return list of property-defining attribute names.
   */
  @NotNull
  public List<String> getPropertyNames() {
    return myPropertyNames;
  }

  public List<PhingSchema.Containers> getContainers() {
    return myContainers;
  }

  private void register(DomExtensionsRegistrar registrar, PhingSchema schema, final DomGenericInfo info) {
    for (PhingAttributeInfo attribute : myAttributes) {
      attribute.registerAsChildOf(registrar);
    }

    for (final Map.Entry<String, TagDescription> childTags : myChildTagsNameToIds.entrySet()) {
      final String tagName = childTags.getKey();
      final String id = childTags.getValue().getId();
      final PhingTagInfo tagInfo = schema.getTagInfo(id);
      // An unknown child id logs an error and returns at once, so the remaining children and all
      // container members are skipped; container members with unknown ids below are only skipped
      // one at a time.
      if (tagInfo == null) {
        LOG.error("Failed to find description for id " + id);
        return;
      }
      tagInfo.registerExtension(tagName, registrar, info, childTags.getValue().getAnno());
    }

    for (PhingSchema.Containers container : myContainers) {
      // Example: a tag whose containers include TASKS gets every task name in the schema
      // registered as a possible child.
      final Map<String, TagDescription> nameToDescription = container.getNameToIdMap(schema);
      for (Map.Entry<String, TagDescription> nameDescr : nameToDescription.entrySet()) {
        final PhingTagInfo phingTagInfo = schema.getTagInfo(nameDescr.getValue().getId());
        if (phingTagInfo != null) {
          phingTagInfo.registerExtension(nameDescr.getKey(), registrar, info, nameDescr.getValue().getAnno());
        }
      }
    }
  }

  @Nullable // null when the element has no tag info
  public static PhingTagInfo registerChildrenExtensions(@NotNull PhingPredefinedElement parentElement,
                                                        @NotNull DomExtensionsRegistrar registrar,
                                                        @NotNull final PhingSchema schema) {
    final PhingTagInfo info = parentElement.getPhingInfo();
    if (info != null) {
      info.register(registrar, schema, parentElement.getGenericInfo());
    }

    return info;
  }

  public void registerExtension(@NotNull final String name,
                                @NotNull final DomExtensionsRegistrar registrar,
                                final DomGenericInfo parentInfo,
                                final TagDescription.Anno anno) {
    // Registration happens only when the anno finds no description for this name under the parent,
    // so a name that already has one is left as is.
    if (anno.getDescription(parentInfo, name) == null) {
      final DomExtension domExtension = anno.register(registrar, name, myClassToRegister);
      PhingPredefinedElement.registerTagInfo(domExtension, this);
    }
  }

  public void writeTo(final Element tagElement) {
    final Element attributesRoot = new Element("attrs");
    tagElement.addContent(attributesRoot);

    for (PhingAttributeInfo attribute: myAttributes) {
      final Element attrElement = attribute.writeTo();
      attributesRoot.addContent(attrElement);
    }

    // The children element and the container attribute are left out when empty; read turns their
    // absence back into an empty map and an empty list, so the round trip still holds.
    if (!myChildTagsNameToIds.isEmpty()) {
      final Element childrenElement = new Element("children");
      tagElement.addContent(childrenElement);

      for (Map.Entry<String, TagDescription> nameToId: myChildTagsNameToIds.entrySet()) {
        childrenElement.setAttribute(nameToId.getKey(), nameToId.getValue().getStringPresentation());
      }
    }

    if (!myContainers.isEmpty()) {
      final List<String> values = new ArrayList<String>();
      for (PhingSchema.Containers container : myContainers) {
        values.add(container.getAttributeValue());
      }
      // Example: TASKS and TYPES are written as container="task,type", using the attribute tokens
      // rather than the tag names.
      tagElement.setAttribute("container", StringUtil.join(values, ","));
    }

    // Only a class other than the default is written; when "class" is absent, read passes null and
    // the constructor restores the default.
    if (myClassToRegister != null && myClassToRegister != PhingPredefinedElement.class) {
      tagElement.setAttribute("class", myClassToRegister.getName());
    }
  }

  public static PhingTagInfo read(Element tagElement) {
    final Element attrs = tagElement.getChild("attrs");
    // The tag element must have an "attrs" child; unlike "children" it is not null-checked, and
    // JDOM's getChild returns null when it is absent.
    final List<PhingAttributeInfo> attributeInfos = new ArrayList<PhingAttributeInfo>();
    //noinspection unchecked
    for (Element attribute : attrs.getChildren()) {
      attributeInfos.add(PhingAttributeInfo.readFrom(attribute));
    }

    final Element children = tagElement.getChild("children");
    final Map<String, TagDescription> childNameToId = new HashMap<String, TagDescription>();
    if (children != null) {
      //noinspection unchecked
      for (Attribute attribute : children.getAttributes()) {
        childNameToId.put(attribute.getName(), TagDescription.getFromStringPresentation(attribute.getValue()));
      }
    }

    final String id = tagElement.getName();

    final String containersString = tagElement.getAttributeValue("container");
    final List<PhingSchema.Containers> containers;
    if (!StringUtil.isEmpty(containersString)) {
      containers = new ArrayList<PhingSchema.Containers>();

      final List<String> names = StringUtil.split(containersString, ",");
      // Looping over the enum rather than over the tokens keeps enum order, drops unknown tokens
      // and collapses duplicates: "type,task,foo" yields [TASKS, TYPES].
      for (PhingSchema.Containers container : PhingSchema.Containers.values()) {
        if (names.contains(container.getAttributeValue())) {
          containers.add(container);
        }
      }
    }
    else {
      containers = Collections.emptyList();
    }

    final String registerClassString = tagElement.getAttributeValue("class");
    Class domClass = null;
    if (!StringUtil.isEmptyOrSpaces(registerClassString)) {
      try {
        domClass = Class.forName(registerClassString);
      }
      catch (ClassNotFoundException e) {
        // After the error is logged, domClass stays null, so the tag falls back to
        // PhingPredefinedElement.
        LOG.error("Failed to create class " + registerClassString, e);
      }
    }

    return new PhingTagInfo(id, attributeInfos, childNameToId, containers, domClass);
  }
}
