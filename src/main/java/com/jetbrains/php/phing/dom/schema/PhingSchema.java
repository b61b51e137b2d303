/*
 * Holds a parsed Phing schema: tag infos keyed by id, the project tag's info, and one
 * name-to-description map for each container kind. read walks the root element: each child of
 * "tags" becomes a PhingTagInfo keyed by its element name, each container element's attributes map
 * a tag name to a TagDescription, and the "project" child supplies the project info. The
 * constructor copies every map into an unmodifiable map ordered case-insensitively, so all lookups
 * ignore case. Containers lets callers pick one of those maps through an enum constant.
 */
package com.jetbrains.php.phing.dom.schema;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class PhingSchema {
  private static final Logger LOG = Logger.getInstance(PhingSchema.class);

  /**
   * Each constant carries the schema element that holds its name map (getTagName) and the token
   * used for it in a tag's "container" attribute (getAttributeValue); getNameToIdMap returns the
   * matching map of a given schema.
   */
  public enum Containers {
    TASKS("tasks", "task") {
      public Map<String, TagDescription> getNameToIdMap(final PhingSchema phingSchema) {
        return phingSchema.getTaskNameToDescription();
      }
    },
    TYPES("types", "type") {
      public Map<String, TagDescription> getNameToIdMap(final PhingSchema phingSchema) {
        return phingSchema.getTypesNameToDescription();
      }
    },
    SELECTORS("selectors", "selector") {
      public Map<String, TagDescription> getNameToIdMap(final PhingSchema phingSchema) {
        return phingSchema.getSelectorsNameToDescription();
      }
    },
    CONDITIONS("conditions", "condition") {
      public Map<String, TagDescription> getNameToIdMap(final PhingSchema phingSchema) {
        return phingSchema.getConditionsNameToDescription();
      }
    };

    private final String myTagName;
    private final String myAttributeValue;

    Containers(String tagName, String attributeValue) {
      myTagName = tagName;
      myAttributeValue = attributeValue;
    }

    public String getTagName() {
      return myTagName;
    }

    public String getAttributeValue() {
      return myAttributeValue;
    }

    public abstract Map<String, TagDescription> getNameToIdMap(PhingSchema phingSchema);
  }

  /**
   * Keys that differ only in case collapse into one entry, and get("ECHO") finds an entry stored
   * as "echo"; the input map must be non-null, because TreeMap.putAll throws NullPointerException
   * on null.
   */
  public static <T> Map<String, T> copySortedUnmodifiable(final Map<String, T> tmdMap) {
    final Map<String, T> tagToNameMap = new TreeMap<String, T>(IGNORE_CASE_COMPARATOR);
    tagToNameMap.putAll(tmdMap);
    return Collections.unmodifiableMap(tagToNameMap);
  }

  private final Map<String, PhingTagInfo> myIdToTags;
  private final Map<String, TagDescription> myTaskNameToId;
  private final Map<String, TagDescription> myTypesNameToId;

  private final Map<String, TagDescription> mySelectorsNameToId;
  private final Map<String, TagDescription> myConditionsNameToId;

  private final PhingTagInfo myProjectInfo;

  public PhingSchema(PhingTagInfo projectInfo,
                     Map<String, PhingTagInfo> idToTags,
                     Map<Containers, Map<String, TagDescription>> idToNamesMaps) {
    myProjectInfo = projectInfo;
    myIdToTags = copySortedUnmodifiable(idToTags);

    // Relies on idToNamesMaps holding all four containers; read always puts an entry for each one.
    myTaskNameToId = copySortedUnmodifiable(idToNamesMaps.get(Containers.TASKS));
    myTypesNameToId = copySortedUnmodifiable(idToNamesMaps.get(Containers.TYPES));

    mySelectorsNameToId = copySortedUnmodifiable(idToNamesMaps.get(Containers.SELECTORS));
    myConditionsNameToId = copySortedUnmodifiable(idToNamesMaps.get(Containers.CONDITIONS));
  }

  public PhingTagInfo getProjectTagInfo() {
    return myProjectInfo;
  }

  @Nullable
  public PhingTagInfo getTagInfo(final String id) {
    return myIdToTags.get(id);
  }

  public Map<String, TagDescription> getTaskNameToDescription() {
    return myTaskNameToId;
  }

  public Map<String, TagDescription> getTypesNameToDescription() {
    return myTypesNameToId;
  }

  public Map<String, TagDescription> getSelectorsNameToDescription() {
    return mySelectorsNameToId;
  }

  public Map<String, TagDescription> getConditionsNameToDescription() {
    return myConditionsNameToId;
  }

  private final static Comparator<String> IGNORE_CASE_COMPARATOR = new Comparator<String>() {
    public int compare(String o1, String o2) {
      return StringUtil.compare(o1, o2, true);
    }
  };

  @NonNls private static final String TAGS_TAG = "tags";
  @NonNls private static final String PROJECT_SCHEMA_TAG = "project";

  public static PhingSchema read(final Element element) {
    final Element tags = element.getChild(TAGS_TAG);
    // assertTrue only reports the failure, so a missing element still ends in an exception when
    // tags is dereferenced below.
    LOG.assertTrue(tags != null, "Schema should contain `tags` tag");

    final Map<String, PhingTagInfo> idToTag = new HashMap<String, PhingTagInfo>();
    // Element names are the ids that TagDescription ids refer to; a repeated name overwrites the
    // earlier entry.
    for (Element tagDescription : tags.getChildren()) {
      final String id = tagDescription.getName();
      final PhingTagInfo info = PhingTagInfo.read(tagDescription);
      idToTag.put(id, info);
    }

    Map<Containers, Map<String, TagDescription>> idToNamesMap = new HashMap<Containers, Map<String, TagDescription>>();

    // Example: for TASKS this reads the "tasks" element, where an attribute such as echo="..."
    // maps the name "echo" to the description parsed from its value.
    for (Containers container : Containers.values()) {
      final Element tasks = element.getChild(container.getTagName());

      final Map<String, TagDescription> nameToId = new HashMap<String, TagDescription>();

      // Despite the message, this check covers each container element, not only "tasks".
      LOG.assertTrue(tasks != null, "Tag should have tasks");

      for (Attribute attribute : tasks.getAttributes()) {
        final String name = attribute.getName();
        final TagDescription description = TagDescription.getFromStringPresentation(attribute.getValue());
        nameToId.put(name, description);
      }
      idToNamesMap.put(container, nameToId);
    }

    final Element projectElement = element.getChild(PROJECT_SCHEMA_TAG);

    LOG.assertTrue(projectElement != null, "Schema should contain `project` tag");
    PhingTagInfo projectInfo = PhingTagInfo.read(projectElement);
    return new PhingSchema(projectInfo, idToTag, idToNamesMap);
  }
}
