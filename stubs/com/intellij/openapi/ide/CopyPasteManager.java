// Stand-in for the IDE platform's CopyPasteManager: the clipboard (the system one when there is a screen, else one of this process).
package com.intellij.openapi.ide;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public class CopyPasteManager {
  private static final CopyPasteManager INSTANCE = new CopyPasteManager();
  private final Clipboard myOwnClipboard = new Clipboard("stand-in");

  public static @NotNull CopyPasteManager getInstance() {
    return INSTANCE;
  }

  private @NotNull Clipboard clipboard() {
    if (GraphicsEnvironment.isHeadless()) return myOwnClipboard;
    try {
      return Toolkit.getDefaultToolkit().getSystemClipboard();
    }
    catch (IllegalStateException | SecurityException e) {
      return myOwnClipboard;
    }
  }

  public void setContents(@NotNull Transferable content) {
    clipboard().setContents(content, null);
  }

  public @Nullable Transferable getContents() {
    return clipboard().getContents(this);
  }

  /** The clipboard's content in the flavor, or null when it holds none of it. */
  @SuppressWarnings("unchecked")
  public <T> @Nullable T getContents(@NotNull DataFlavor flavor) {
    Transferable contents = getContents();
    if (contents == null || !contents.isDataFlavorSupported(flavor)) return null;
    try {
      return (T)contents.getTransferData(flavor);
    }
    catch (Exception e) {
      return null;
    }
  }
}
