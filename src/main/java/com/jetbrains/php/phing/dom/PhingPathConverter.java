/*
 * Converts a Phing build-file attribute that holds a file-system path into the PSI file or
 * directory it names, and back into the attribute's raw text. fromString resolves a relative path
 * against the base directory reported by the enclosing PhingPredefinedProject, then looks up the
 * absolute result in the local file system. createReferences builds a PhingDomFileReferenceSet
 * over the same attribute and keeps only the leading references that resolve.
 */
package com.jetbrains.php.phing.dom;

import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.Converter;
import com.intellij.util.xml.CustomReferenceConverter;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.GenericDomValue;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedProject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhingPathConverter extends Converter<PsiFileSystemItem> implements CustomReferenceConverter<PsiFileSystemItem> {

  @Override
  public PsiFileSystemItem fromString(@Nullable @NonNls String s, ConvertContext context) {
    // The value is read from the enclosing DOM attribute, not from the string argument; with no
    // enclosing attribute nothing is resolved.
    GenericAttributeValue attribValue = context.getInvocationElement().getParentOfType(GenericAttributeValue.class, false);
    if (attribValue == null) return null;

    String path = attribValue.getStringValue();
    if (path == null) return null;

    File file = new File(path);
    if (!file.isAbsolute()) {
      // A relative path can only be resolved inside a PhingPredefinedProject, which supplies the
      // base directory.
      PhingPredefinedProject bfProject = getEffectiveBFProject(attribValue);
      if (bfProject == null) return null;

      // If the base directory is null, java.io.File treats the path as having no parent, so
      // getAbsolutePath resolves it against the process working directory.
      file = new File(getPathResolveRoot(bfProject), path);
    }

    // LocalFileSystem lookups expect '/' separators, so the absolute path is converted first.
    VirtualFile vFile = LocalFileSystem.getInstance().findFileByPath(FileUtil.toSystemIndependentName(file.getAbsolutePath()));
    if (vFile == null) return null;

    PsiManager psiManager = context.getPsiManager();
    // Directories and files need different PsiManager lookups.
    return vFile.isDirectory() ? psiManager.findDirectory(vFile) : psiManager.findFile(vFile);
  }

  @Nullable
  private static PhingPredefinedProject getEffectiveBFProject(GenericAttributeValue attribValue) {
    return attribValue.getParentOfType(PhingPredefinedProject.class, false);
  }

  @Nullable
  private static String getPathResolveRoot(PhingPredefinedProject PhingDomProject) {
    return PhingDomProject.getProjectBasedirPath();
  }

  @Override
  public String toString(@Nullable PsiFileSystemItem file, ConvertContext context) {
    GenericAttributeValue attribValue = context.getInvocationElement().getParentOfType(GenericAttributeValue.class, false);
    if (attribValue == null) return null;

    // The attribute's raw text is returned as is, whatever file is passed in.
    return attribValue.getRawText();
  }

  public String getErrorMessage(@Nullable String s, ConvertContext context) {
    return null;
  }

  @Override
  public PsiReference @NotNull [] createReferences(GenericDomValue<PsiFileSystemItem> genericDomValue, PsiElement element, ConvertContext context) {
    if (genericDomValue instanceof GenericAttributeValue attrib) {
      if (attrib.getRawText() != null) {
        PhingDomFileReferenceSet refSet = new PhingDomFileReferenceSet(attrib);
        List<FileReference> result = new ArrayList<>();
        // References are kept in order up to the first one that does not resolve. For example, if
        // the second segment of a path is missing, only the first segment's reference is returned,
        // even when later segments would resolve.
        for (FileReference reference : refSet.getAllReferences()) {
          if (reference.resolve() == null) {
            break;
          }
          result.add(reference);
        }
        PsiReference[] references = result.toArray(PsiReference.EMPTY_ARRAY);
        return references;
      }
    }
    PsiReference[] references = PsiReference.EMPTY_ARRAY;
    return references;
  }
}
