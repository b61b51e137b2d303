// Stand-in for the IDE platform's MemberChooserObject: one entry of a member chooser (a class member, or the class holding members).
package com.intellij.codeInsight.generation;

import org.jetbrains.annotations.NotNull;

public interface MemberChooserObject {
  @NotNull String getText();
}
