/*
 * Resolves a Phing attribute that names a PHP class in dotted form to the .php file that defines
 * it. fromString turns the dotted value into a relative path. findPhpClass then tries the build
 * file's own directory first and each PHP include-path root after it, returning the first match
 * that is a PHP file. createReferences returns every reference of a PhingPhpFileReferenceSet
 * without trimming, and PhingPhpFileReferenceSet marks them as soft.
 */
package com.jetbrains.php.phing.dom;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.Converter;
import com.intellij.util.xml.CustomReferenceConverter;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.GenericDomValue;
import com.jetbrains.php.config.library.PhpIncludePathManager;
import com.jetbrains.php.lang.psi.PhpFile;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhingPhpClassConverter extends Converter<PsiFileSystemItem> implements CustomReferenceConverter<PsiFileSystemItem> {

  @Override
  public PsiFileSystemItem fromString(@Nullable @NonNls String s, ConvertContext context) {
    GenericAttributeValue attribValue = context.getInvocationElement().getParentOfType(GenericAttributeValue.class, false);
    if (attribValue == null) return null;

    String path = attribValue.getStringValue();
    if (path == null) return null;

    // Each '.' after any leading "../" segments becomes a separator, so "tasks.MyTask" turns into
    // "tasks/MyTask" before ".php" is appended. '/' is used on every platform because the virtual
    // file system expects it.
    path = PhingPhpFileReferenceSet.convertAttributeValueToPath(path);
    // The string argument is ignored here as well; only the attribute's value is resolved.
    return findPhpClass(path, context.getProject(), context.getPsiManager(), context.getFile());
  }

  @Nullable
  public static PsiFileSystemItem findPhpClass(String path, Project project, PsiManager psiManager, PsiFile contextFile) {
    // getOriginalFile maps a copy of the build file back to the physical one, so its directory can
    // be found.
    PsiDirectory parentDirectory = contextFile.getOriginalFile().getParent();
    if (parentDirectory != null) {
      PsiFileSystemItem file = findFileWithGivenRoot(parentDirectory.getVirtualFile(), path, psiManager);
      if (file != null) return file;
    }

    // The build file's directory takes precedence, then include roots are tried in the order
    // returned; the first hit wins.
    List<VirtualFile> otherRoots = PhpIncludePathManager.getInstance(project).getRoots();
    for (VirtualFile root : otherRoots) {
      PsiFileSystemItem file = findFileWithGivenRoot(root, path, psiManager);
      if (file != null) {
        return file;
      }
    }
    return null;
  }

  @Nullable
  private static PsiFileSystemItem findFileWithGivenRoot(VirtualFile root, String relativePath, PsiManager psiManager) {
    if (root == null) {
      return null;
    }
    VirtualFile file = root.findFileByRelativePath(relativePath + ".php");
    // A directory that happens to be named like "X.php" is rejected.
    if (file == null || file.isDirectory()) {
      return null;
    }
    PsiFile psiFile = psiManager.findFile(file);
    // A matching file that the IDE does not parse as a PHP file is also rejected.
    if (!(psiFile instanceof PhpFile)) return null;
    return psiFile;
  }

  @Override
  public String toString(@Nullable PsiFileSystemItem file, ConvertContext context) {
    GenericAttributeValue attribValue = context.getInvocationElement().getParentOfType(GenericAttributeValue.class, false);
    if (attribValue == null) return null;

    return attribValue.getRawText();
  }

  @Override
  public PsiReference @NotNull [] createReferences(GenericDomValue<PsiFileSystemItem> genericDomValue, PsiElement element, ConvertContext context) {
    if (genericDomValue instanceof GenericAttributeValue attrib) {
      if (attrib.getRawText() != null) {
        PhingPhpFileReferenceSet refSet = new PhingPhpFileReferenceSet(attrib);
        // All segments are returned, including unresolved ones.
        FileReference[] allReferences = refSet.getAllReferences();
        return allReferences;
      }
    }
    PsiReference[] references = PsiReference.EMPTY_ARRAY;
    return references;
  }
}
