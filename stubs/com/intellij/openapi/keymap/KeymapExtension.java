// Stand-in for the IDE platform's KeymapExtension: contributes a group of actions to the keymap settings.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import org.jetbrains.annotations.Nullable;

public interface KeymapExtension {
  @Nullable KeymapGroup createGroup(Condition<? super AnAction> filtered, @Nullable Project project);
}
