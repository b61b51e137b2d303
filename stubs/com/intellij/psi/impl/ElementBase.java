// Stand-in for the IDE platform's ElementBase: the icon flags of PSI elements.
package com.intellij.psi.impl;

import com.intellij.openapi.util.Iconable;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/**
 * Final here; the platform's is an abstract base.
 */
public final class ElementBase {
  /** Marks an icon of an element that cannot be written. */
  public static final int FLAGS_LOCKED = 0x800;

  private ElementBase() {
  }

  /** The flags to draw the element's icon with: asking for the read status adds the lock for read-only elements. */
  public static int transformFlags(@NotNull PsiElement element, @Iconable.IconFlags int flags) {
    int result = flags;
    if ((flags & Iconable.ICON_FLAG_READ_STATUS) != 0 && !element.isWritable()) result |= FLAGS_LOCKED;
    return result;
  }
}
