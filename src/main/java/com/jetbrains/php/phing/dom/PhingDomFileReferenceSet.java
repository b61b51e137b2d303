/*
 * Splits a Phing file attribute into file references and picks the directories they resolve
 * against. The path is the raw attribute text with forward slashes and one trailing slash cut.
 * Each segment becomes a soft PhingDomFileReference. An absolute path resolves from local roots, a
 * phing task from its dir, an import from its file's directory, other elements from the project
 * basedir, and otherwise from the default contexts.
 */
package com.jetbrains.php.phing.dom;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.ManagingFS;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.util.xml.GenericAttributeValue;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedImportTask;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedPhingTask;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedProject;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class PhingDomFileReferenceSet extends FileReferenceSet {
  /**
   * The DOM attribute is kept so that references can resolve properties and so base directories
   * can be found from its enclosing element.
   */
  private final GenericAttributeValue myValue;

  public PhingDomFileReferenceSet(GenericAttributeValue attribValue) {
    this(attribValue, attribValue.getRawText(), 0);
  }

  private PhingDomFileReferenceSet(GenericAttributeValue attribValue, String pathSubstring, int beginOffset) {
    // Offset: where the value starts inside the attribute element, plus beginOffset. Case
    // sensitivity follows the virtual file of the file holding the attribute.
    super(cutTrailingSlash(FileUtil.toSystemIndependentName(pathSubstring)), attribValue.getXmlAttributeValue(),
          ElementManipulators.getOffsetInElement(attribValue.getXmlAttributeValue()) + beginOffset, null,
          attribValue.getXmlAttribute().getContainingFile().getViewProvider().getVirtualFile().isCaseSensitive());
    myValue = attribValue;
  }

  public GenericAttributeValue getAttributeValue() {
    return myValue;
  }

  private static String cutTrailingSlash(String path) {
    // Only one slash is removed: "a//" becomes "a/".
    return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
  }

  @Override
  protected boolean isSoft() {
    // Soft references are not reported as errors when they fail to resolve.
    return true;
  }

  @Override
  public FileReference createFileReference(TextRange range, int index, String text) {
    return new PhingDomFileReference(this, range, index, text);
  }

  @NotNull
  @Override
  public XmlAttributeValue getElement() {
    return (XmlAttributeValue)super.getElement();
  }

  @NlsSafe
  @Override
  public String getPathString() {
    // Uses the attribute's string value rather than its raw text; isAbsolutePathReference below
    // relies on this.
    return myValue.getStringValue();
  }

  @Override
  public boolean isAbsolutePathReference() {
    // Besides the base check, any path the OS treats as absolute, such as "C:/x", also counts.
    if (super.isAbsolutePathReference()) {
      return true;
    }
    final String pathString = getPathString();
    return pathString != null && FileUtil.isAbsolute(pathString);
  }

  @NotNull
  @Override
  public Collection<PsiFileSystemItem> computeDefaultContexts() {
    final PhingPredefinedElement element = myValue.getParentOfType(PhingPredefinedElement.class, false);
    PhingPredefinedProject containingProject = element != null ? element.findPhingProject() : null;

    if (containingProject != null) {
      // An absolute path resolves from the local file-system roots instead of any project
      // directory.
      if (isAbsolutePathReference()) {
        return toFileSystemItems(ManagingFS.getInstance().getLocalRoots());
      }
      VirtualFile root = null;
      if (element instanceof PhingPredefinedPhingTask) {
        // A phing task resolves against its dir attribute, but only when that value resolves to a
        // directory.
        PsiFileSystemItem value = ((PhingPredefinedPhingTask)element).findDir().getValue();
        if (value instanceof PsiDirectory) {
          root = value.getVirtualFile();
        }
      }
      if (root == null) {
        String basedir;
        // An import resolves against the directory of the file that contains the project; other
        // elements use the project basedir.
        if (element instanceof PhingPredefinedImportTask) {
          basedir = containingProject.getContainingFileDir();
        }
        else {
          basedir = containingProject.getProjectBasedirPath();
        }
        if (basedir != null) {
          root = LocalFileSystem.getInstance().findFileByPath(basedir);
        }
      }

      if (root != null) {
        return toFileSystemItems(root);
      }
    }

    // Used when there is no project or when no base directory is found.
    return super.computeDefaultContexts();
  }
}
