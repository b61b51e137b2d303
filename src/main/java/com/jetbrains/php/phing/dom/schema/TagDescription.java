/*
 * Pairs a child tag name with how often it may occur, either once or as a repeated collection.
 * That choice then picks both the DOM child-description lookup and the kind of extension
 * registered. The string form keeps the name bare for collections and appends ":single" for
 * one-off tags, and getFromStringPresentation turns that string back into a TagDescription.
 */
package com.jetbrains.php.phing.dom.schema;

import com.intellij.util.xml.XmlName;
import com.intellij.util.xml.reflect.DomChildrenDescription;
import com.intellij.util.xml.reflect.DomExtension;
import com.intellij.util.xml.reflect.DomExtensionsRegistrar;
import com.intellij.util.xml.reflect.DomGenericInfo;

import org.jetbrains.annotations.NotNull;

public class TagDescription {
    private final String myId;
    private final Anno myAnno;

    /**
     * Each constant maps to a pair of DOM calls: SubTag uses the fixed-number child lookup and
     * registration, and SubTagList uses the collection ones, so callers switch behaviour just by
     * holding the constant.
     */
    public enum Anno {
        SubTag {
            public DomChildrenDescription getDescription(DomGenericInfo info, String tagName) {
                return info.getFixedChildDescription(tagName);
            }

            public DomExtension register(@NotNull DomExtensionsRegistrar registrar, String tagName, Class tagNameElementClass) {
                return registrar.registerFixedNumberChildExtension(new XmlName(tagName), tagNameElementClass);
            }
        },
        SubTagList {
            public DomChildrenDescription getDescription(DomGenericInfo info, String tagName) {
                return info.getCollectionChildDescription(tagName);
            }

            public DomExtension register(@NotNull DomExtensionsRegistrar registrar, String tagName, Class tagNameElementClass) {
                return registrar.registerCollectionChildrenExtension(new XmlName(tagName), tagNameElementClass);
            }
        };

        public abstract DomChildrenDescription getDescription(DomGenericInfo info, String tagName);

        public abstract DomExtension register(@NotNull DomExtensionsRegistrar registrar, String tagName, Class tagNameElementClass);
    }

    public TagDescription(String id, Anno anno) {
        myId = id;
        myAnno = anno;
    }

    public String getId() {
        return myId;
    }

    public Anno getAnno() {
        return myAnno;
    }

    public String getStringPresentation() {
        // For example, id "fileset" gives "fileset:single" with SubTag and plain "fileset" with
        // SubTagList.
        return myAnno == Anno.SubTagList ? myId : myId + ":single";
    }

    public static TagDescription getFromStringPresentation(String presentation) {
        // Any colon marks a single tag, and the id is cut at the first colon, so "a:b:single"
        // parses to id "a"; the suffix check runs only when assertions are enabled.
        if (presentation.contains(":")) {
            assert presentation.endsWith(":single");
            return new TagDescription(presentation.substring(0, presentation.indexOf(":")), Anno.SubTag);
        } else {
            return new TagDescription(presentation, Anno.SubTagList);
        }
    }
}
