// Stand-in for the IDE platform's FormWithAlignableLabelsColumn: a form whose labels line up with another's.
package com.intellij.remote.ext;

import com.intellij.ui.components.JBLabel;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface FormWithAlignableLabelsColumn {
  @NotNull List<JBLabel> getLabelsColumn();
}
