// Stand-in for the copyright plug-in's UpdateCopyrightsProvider: makes the updater of the copyright notice for files of a type (copyright.updater).
package com.maddyhome.idea.copyright.psi;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeExtensionPoint;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.maddyhome.idea.copyright.CopyrightProfile;
import com.maddyhome.idea.copyright.options.LanguageOptions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class UpdateCopyrightsProvider {
  public static final ExtensionPointName<FileTypeExtensionPoint<UpdateCopyrightsProvider>> EP_NAME =
    ExtensionPointName.create("com.intellij.copyright.updater");

  /** The provider registered for the file type, or null. */
  public static @Nullable UpdateCopyrightsProvider forFileType(@NotNull FileType fileType) {
    for (FileTypeExtensionPoint<UpdateCopyrightsProvider> ep : EP_NAME.getExtensionList()) {
      if (fileType.getName().equals(ep.filetype)) return ep.getInstance();
    }
    return null;
  }

  public abstract UpdateCopyright createInstance(Project project, Module module, VirtualFile file, FileType base, CopyrightProfile options);

  public LanguageOptions getDefaultOptions() { return new LanguageOptions(); }
}
