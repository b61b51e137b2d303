// Stand-in for the IDE platform's FileTemplateUtil: creates a file in a directory from a template.
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

public final class FileTemplateUtil {
  private FileTemplateUtil() { }

  /** Writes the merged template as FILE_NAME (given the template's extension when the name has none) into the directory. */
  public static @NotNull PsiElement createFromTemplate(@NotNull FileTemplate template, @Nullable String fileName, @Nullable Properties props,
                                                       @NotNull PsiDirectory directory, @Nullable ClassLoader classLoader) throws Exception {
    Properties properties = props != null ? props : new Properties();
    String name = fileName != null ? fileName : properties.getProperty("NAME", template.getName());
    if (!template.getExtension().isEmpty() && !name.endsWith("." + template.getExtension())) {
      name += "." + template.getExtension();
    }
    properties.setProperty("NAME", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
    // Ignores classLoader and never reformats, unlike the platform, which merges with Velocity and
    // reformats when the template asks.
    String text = template.getText(properties);
    File file = new File(directory.getVirtualFile().getPath(), name);
    if (file.exists()) throw new IOException("File already exists: " + file);
    Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
    VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file);
    PsiElement created = virtualFile == null ? null : PsiManager.getInstance(directory.getProject()).findFile(virtualFile);
    if (created == null) throw new IOException("Cannot open created file " + file);
    return created;
  }
}
