// Stand-in for the IDE platform's DiffRequest: what a diff viewer shows, under a title.
package com.intellij.diff.requests;

import org.jetbrains.annotations.Nullable;

public abstract class DiffRequest {
  public abstract @Nullable String getTitle();
}
