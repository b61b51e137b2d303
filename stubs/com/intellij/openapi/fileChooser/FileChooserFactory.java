// Stand-in for the IDE platform's FileChooserFactory: file choosers and path completion in text fields (this host completes no paths while typing).
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTextField;

public class FileChooserFactory {
  private static final FileChooserFactory INSTANCE = new FileChooserFactory();

  public static @NotNull FileChooserFactory getInstance() {
    return INSTANCE;
  }

  /** Path completion while typing in the field; without an editor popup here, the field stays a plain text field. */
  public void installFileCompletion(@NotNull JTextField field, @NotNull FileChooserDescriptor descriptor, boolean showHidden,
                                    @Nullable Disposable parent) {
  }
}
