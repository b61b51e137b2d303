// Stand-in for the IDE platform's SmartRefElementPointer: a stored name of a reference graph node that can be found again.
package com.intellij.codeInspection.reference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SmartRefElementPointer {
  String FILE = "file";
  String MODULE = "module";
  String PROJECT = "project";
  String DIR = "dir";

  boolean isPersistent();

  @NotNull String getType();

  @NotNull String getFQName();

  @Nullable RefEntity getRefElement();

  boolean resolve(@NotNull RefManager manager);

  void freeReference();

  /** Adds an "entry_point" element naming the pointed node (its type and external name) to the parent. */
  void writeExternal(@NotNull org.jdom.Element parentNode);
}
