// Stand-in for the IDE platform's UndoUtil: turns undo off for documents that only receive program output.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class UndoUtil {
  private static final Set<Document> ourUndoDisabled = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

  private UndoUtil() { }

  public static void disableUndoFor(@NotNull Document document) {
    ourUndoDisabled.add(document);
  }

  public static boolean isUndoDisabledFor(@NotNull Document document) {
    return ourUndoDisabled.contains(document);
  }
}
