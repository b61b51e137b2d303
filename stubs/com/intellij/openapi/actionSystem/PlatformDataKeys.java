// Stand-in for the IDE platform's PlatformDataKeys: data keys of the IDE's views.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.TreeExpander;

public class PlatformDataKeys extends PlatformCoreDataKeys {
  public static final DataKey<TreeExpander> TREE_EXPANDER = DataKey.create("treeExpander");
  public static final DataKey<com.intellij.openapi.Disposable> UI_DISPOSABLE = DataKey.create("ui.disposable");
  public static final DataKey<String> PREDEFINED_TEXT = DataKey.create("predefined.text.value");
}
