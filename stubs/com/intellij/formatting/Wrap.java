// Stand-in for the IDE platform's Wrap: where the formatter may break a line before a block.
package com.intellij.formatting;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Wrap {
  private final WrapType myType;
  private final boolean myWrapFirstElement;
  private final Wrap myParentWrap;
  private final boolean myIgnoreParentWraps;
  private boolean myWrapped;

  protected Wrap(@NotNull WrapType type, boolean wrapFirstElement, @Nullable Wrap parentWrap, boolean ignoreParentWraps) {
    myType = type;
    myWrapFirstElement = wrapFirstElement;
    myParentWrap = parentWrap;
    myIgnoreParentWraps = ignoreParentWraps;
  }

  public static @NotNull Wrap createWrap(@NotNull WrapType type, boolean wrapFirstElement) {
    return new Wrap(type, wrapFirstElement, null, false);
  }

  /** A wrap of the given type; the legacy wrap constants of the code style settings are turned into types. */
  public static @NotNull Wrap createWrap(int type, boolean wrapFirstElement) {
    return createWrap(toType(type), wrapFirstElement);
  }

  /** A wrap that also makes the parent wrap break when it breaks itself. */
  public static @NotNull Wrap createChildWrap(@NotNull Wrap parentWrap, @NotNull WrapType wrapType, boolean wrapFirstElement) {
    return new Wrap(wrapType, wrapFirstElement, parentWrap, false);
  }

  static @NotNull WrapType toType(int setting) {
    if ((setting & 0x02) != 0) return WrapType.ALWAYS;
    if ((setting & 0x04) != 0) return WrapType.CHOP_DOWN_IF_LONG;
    if ((setting & 0x01) != 0) return WrapType.NORMAL;
    return WrapType.NONE;
  }

  public @NotNull WrapType getType() { return myType; }

  public boolean isWrapFirstElement() { return myWrapFirstElement; }

  public @Nullable Wrap getParentWrap() { return myParentWrap; }

  /**
   * Does nothing in this stub, so isIgnoreParentWraps stays false; the platform's Wrap then
   * ignores its parent wraps.
   */
  public void ignoreParentWraps() { }

  public boolean isIgnoreParentWraps() { return myIgnoreParentWraps; }

  /** Marks the wrap (and its parent) as broken: every later block it covers also starts a new line for chop-down wraps. */
  public void markWrapped() {
    myWrapped = true;
    if (myParentWrap != null && !myIgnoreParentWraps) myParentWrap.markWrapped();
  }

  public boolean isWrapped() { return myWrapped; }
}
