// Stand-in for the IDE platform's DomFixedChildDescription: describes a sub-tag that occurs a fixed number of times (once).
package com.intellij.util.xml.reflect;

public interface DomFixedChildDescription extends DomChildrenDescription {
  int getCount();
}
