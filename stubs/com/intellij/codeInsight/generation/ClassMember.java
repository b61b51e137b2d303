// Stand-in for the IDE platform's ClassMember: a member entry of a member chooser, grouped under its parent entry.
package com.intellij.codeInsight.generation;

public interface ClassMember extends MemberChooserObject {
  ClassMember[] EMPTY_ARRAY = new ClassMember[0];

  MemberChooserObject getParentNodeDelegate();
}
