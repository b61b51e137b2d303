// Stand-in for the IDE platform's FileChooserDescriptorFactory: the common kinds of file chooser descriptors.
package com.intellij.openapi.fileChooser;

import org.jetbrains.annotations.NotNull;

public final class FileChooserDescriptorFactory {
  private FileChooserDescriptorFactory() { }

  public static @NotNull FileChooserDescriptor createSingleFileDescriptor() { return new FileChooserDescriptor(true, false, true, true, false, false); }

  public static @NotNull FileChooserDescriptor createSingleFileNoJarsDescriptor() { return new FileChooserDescriptor(true, false, false, false, false, false); }

  public static @NotNull FileChooserDescriptor createMultipleFilesNoJarsDescriptor() { return new FileChooserDescriptor(true, false, false, false, false, true); }

  public static @NotNull FileChooserDescriptor createSingleFolderDescriptor() { return new FileChooserDescriptor(false, true, false, false, false, false); }

  /** One file, or (on systems where applications are bundles) one application folder. */
  public static @NotNull FileChooserDescriptor createSingleFileOrExecutableAppDescriptor() { return new FileChooserDescriptor(true, false, false, false, false, false); }

  public static @NotNull FileChooserDescriptor createSingleFileOrFolderDescriptor() { return new FileChooserDescriptor(true, true, false, false, false, false); }
}
