// Stand-in for com.intellij.ide.macro.MacroManager: the known macros (built-in and EP macro) and their expansion in strings.
package com.intellij.ide.macro;

import com.intellij.openapi.actionSystem.DataContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MacroManager {
  private static final MacroManager INSTANCE = new MacroManager();

  public static @NotNull MacroManager getInstance() { return INSTANCE; }

  public @NotNull Collection<Macro> getMacros() {
    Map<String, Macro> macros = new LinkedHashMap<>();
    // Only this one macro is built in here; the platform registers many more built-in macros.
    macros.put("ProjectFileDir", new ProjectFileDirMacro());
    for (Macro macro : Macro.EP_NAME.getExtensionList()) macros.put(macro.getName(), macro);
    return new ArrayList<>(macros.values());
  }

  /**
   * The string with each $Name$ of a known macro replaced by its expansion (empty when the macro gives
   * nothing); unknown names stay as they are.
   */
  public @Nullable String expandMacrosInString(@Nullable String str, boolean firstQueueExpand, @NotNull DataContext dataContext)
    throws Macro.ExecutionCancelledException {
    // firstQueueExpand is ignored here; every known macro expands in one pass.
    if (str == null) return null;
    List<Macro> macros = new ArrayList<>(getMacros());
    StringBuilder result = new StringBuilder();
    int index = 0;
    while (index < str.length()) {
      int start = str.indexOf('$', index);
      if (start < 0) break;
      Macro found = null;
      for (Macro macro : macros) {
        String designation = "$" + macro.getName() + "$";
        if (str.startsWith(designation, start)) {
          found = macro;
          break;
        }
      }
      if (found == null) {
        result.append(str, index, start + 1);
        index = start + 1;
        continue;
      }
      result.append(str, index, start);
      String expanded = found.expand(dataContext);
      result.append(expanded == null ? "" : expanded);
      index = start + found.getName().length() + 2;
    }
    result.append(str.substring(Math.min(index, str.length())));
    return result.toString();
  }
}
