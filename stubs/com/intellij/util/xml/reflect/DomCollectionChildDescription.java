// Stand-in for the IDE platform's DomCollectionChildDescription: describes a sub-tag that may occur any number of times.
package com.intellij.util.xml.reflect;

public interface DomCollectionChildDescription extends DomChildrenDescription {
}
