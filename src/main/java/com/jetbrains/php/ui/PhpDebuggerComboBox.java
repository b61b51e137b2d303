/*
 * A combo box with two fixed debugger entries, each a pair of display name and debugger id. The
 * renderer shows the name, while callers set and read the id.
 */
package com.jetbrains.php.ui;

import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.SimpleListCellRenderer;
import com.jetbrains.php.PhpBundle;

import java.awt.Dimension;
import java.util.Arrays;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpDebuggerComboBox extends ComboBox<Pair<String, String>> {
  final Pair<@Nls String, String> xdebugItem = Pair.create(PhpBundle.message("debug.xdebug"), "php.debugger.XDebug");
  final Pair<@Nls String, String> zendDebuggerItem = Pair.create(PhpBundle.message("debug.zend.debugger"), "php.debugger.ZendDebugger");

  public PhpDebuggerComboBox() {
    setRenderer(SimpleListCellRenderer.create("", value -> value.getFirst()));
    // The Xdebug entry is selected initially.
    setModel(new CollectionComboBoxModel<>(Arrays.asList(xdebugItem, zendDebuggerItem), xdebugItem));

    Dimension size = getPreferredSize();
    // Only the width is fixed, at 150 pixels; the computed preferred height is kept.
    size.width = 150;
    setPreferredSize(size);
  }

  /**
   * Any id other than the Xdebug one, including an unknown id, selects the Zend Debugger entry.
   */
  public void setSelectedDebuggerId(@NotNull String debuggerId) {
    if ("php.debugger.XDebug".equals(debuggerId)) {
      setSelectedItem(xdebugItem);
    }
    else {
      setSelectedItem(zendDebuggerItem);
    }
  }

  public String getSelectedDebuggerId() {
    Pair<String, String> selectedItem = (Pair<String, String>)getSelectedItem();
    // Falls back to the Xdebug id when nothing is selected, so the result is never null.
    if (selectedItem == null) {
      return xdebugItem.getSecond();
    }
    return selectedItem.getSecond();
  }
}
