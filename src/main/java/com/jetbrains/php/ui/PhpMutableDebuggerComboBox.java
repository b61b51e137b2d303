/*
 * Keeps a combo box's entries in step with the debuggers a PHP setup reports as loaded, each entry
 * pairing a display label with a debugger id. updateAvailableItems rebuilds the model only when
 * the loaded id set differs from the one remembered in myLoadedDebuggerIds, and shows the single
 * placeholder entry when no debuggers are found; getSelectedDebuggerId reads the id back, giving
 * null for the placeholder.
 */
package com.jetbrains.php.ui;

import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.SimpleListCellRenderer;
import com.intellij.util.SmartList;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.phpInfo.PhpInfo;
import com.jetbrains.php.debug.PhpDebugUtil;

import java.awt.Dimension;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Combo-box with mutable list of items.
 * Shows the debuggers loaded in the PHP setup, or a single "not installed" item when there are none.
 */
public class PhpMutableDebuggerComboBox extends ComboBox<Pair<String, String>> {
  /**
   * Placeholder entry with an empty id; getSelectedDebuggerId recognises it by identity rather
   * than by content.
   */
  private static final Pair<String, String> emptyItem = Pair.create(PhpBundle.message("debug.not.installed"), "");

  private static final List<Pair<String, String>> noItems = new SmartList<>(emptyItem);

  private static final Pair<String, String> xdebugItem = Pair.create(PhpBundle.message("debug.xdebug"), "php.debugger.XDebug");

  private static final Pair<String, String> zendDebuggerItem = Pair.create(PhpBundle.message("debug.zend.debugger"), "php.debugger.ZendDebugger");

  /**
   * Id set the current model was built from; it starts empty to match the placeholder model set in
   * the constructor.
   */
  private Set<String> myLoadedDebuggerIds = new HashSet<>();

  public PhpMutableDebuggerComboBox() {
    setRenderer(SimpleListCellRenderer.create("", pair -> pair.first));
    setModel(new CollectionComboBoxModel<>(noItems));
    // Fixes the width at 150 pixels while keeping the height the combo box computes for itself.
    final Dimension dimension = new Dimension(150, getPreferredSize().height);
    setPreferredSize(dimension);
  }

  public void updateAvailableItems(@Nullable PhpInfo phpInfo, @Nullable String selectedDebuggerId) {
    if (phpInfo != null && !phpInfo.getDebuggers().isEmpty()) {
      final Set<String> loadedDebuggerIds = PhpDebugUtil.getLoadedDebuggerIds(phpInfo);
      // Skipping an equal set leaves the current model, and so the user's selection, untouched on
      // repeated calls.
      if (!loadedDebuggerIds.equals(myLoadedDebuggerIds)) {
        myLoadedDebuggerIds = loadedDebuggerIds;
        final List<Pair<String, String>> found = new SmartList<>();
        for (String loadedDebuggerId : loadedDebuggerIds) {
          found.add(getItemById(loadedDebuggerId));
        }
        final Pair<String, String> selectedItem;
        // A requested id is used only if it is loaded, so requesting ZendDebugger with only XDebug
        // loaded selects XDebug, the first found item.
        if (StringUtil.isNotEmpty(selectedDebuggerId) && loadedDebuggerIds.contains(selectedDebuggerId)) {
          selectedItem = getItemById(selectedDebuggerId);
        }
        else {
          selectedItem = found.get(0);
        }
        setModel(new CollectionComboBoxModel<>(found, selectedItem));
      }
    }
    else if (!myLoadedDebuggerIds.isEmpty()) {
      // Reached only when a debugger list was shown before, so repeated calls without debuggers
      // keep the existing placeholder model.
      myLoadedDebuggerIds.clear();
      setModel(new CollectionComboBoxModel<>(noItems));
    }
  }

  @NotNull
  private static Pair<String, String> getItemById(@NotNull String debuggerId) {
    // Returns the shared constant items, so model entries compare by identity.
    if (StringUtil.equals(xdebugItem.second, debuggerId)) {
      return xdebugItem;
    }
    if (StringUtil.equals(zendDebuggerItem.second, debuggerId)) {
      return zendDebuggerItem;
    }

    assert false;
    return null;
  }

  @Nullable
  public String getSelectedDebuggerId() {
    final Object selectedItem = getSelectedItem();
    // Identity comparison works because the placeholder model holds this very emptyItem constant.
    return selectedItem == null || selectedItem == emptyItem ? null : ((Pair<String, String>)selectedItem).second;
  }
}
