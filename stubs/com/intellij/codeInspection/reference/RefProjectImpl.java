// Stand-in for the IDE platform's RefProjectImpl: the root node of the reference graph.
package com.intellij.codeInspection.reference;

import org.jetbrains.annotations.NotNull;

public class RefProjectImpl extends RefEntityImpl {
  public RefProjectImpl(@NotNull RefManager refManager) {
    super(refManager.getProject().getName(), refManager);
  }
}
