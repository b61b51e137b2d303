/*
 * Splits a PHP class attribute such as "../tasks.MyTask" into file references, one per segment,
 * for highlighting, completion, navigation and rename. The separator changes at myPathOffset: the
 * leading "../" segments are split on '/', and the rest on '.'. The default contexts are the build
 * file's directory plus the include-path roots, which matches the search order of
 * PhingPhpClassConverter.findPhpClass. The last reference substitutes the real file name found by
 * findPhpClass, and renames convert file names back into dotted form without ".php".
 */
package com.jetbrains.php.phing.dom;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileInfoManager;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlElement;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.xml.GenericAttributeValue;
import com.jetbrains.php.config.library.PhpIncludePathManager;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.phing.PhingBundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhingPhpFileReferenceSet extends FileReferenceSet {
  /**
   * Completion offers only directories and PHP files.
   */
  private static final Condition<PsiFileSystemItem> COMPLETION_CONDITION = item -> item.isDirectory() || item instanceof PhpFile;

  private final GenericAttributeValue myValue;
  /**
   * Index in the raw text where the dotted class part begins, after all leading "../" prefixes.
   */
  private final int myPathOffset;

  public PhingPhpFileReferenceSet(GenericAttributeValue attribValue) {
    super(attribValue.getRawText(),
          attribValue.getXmlAttributeValue(),
          ElementManipulators.getOffsetInElement(attribValue.getXmlAttributeValue()),
          null,
          attribValue.getXmlAttributeValue().getContainingFile().getViewProvider().getVirtualFile().isCaseSensitive(),
          true, null, false);
    myPathOffset = calcPathOffset(attribValue.getRawText());
    myValue = attribValue;
    // Parsing happens here, after myPathOffset is assigned, because findSeparatorLength and
    // findSeparatorOffset read it.
    reparse();
  }

  protected GenericAttributeValue getAttributeValue() {
    return myValue;
  }

  // Leading "../" segments are separated by '/', the class path after them by '.'
  @Override
  protected int findSeparatorLength(@NotNull CharSequence sequence, int atOffset) {
    // For "../a.b", myPathOffset is 3, so the '/' at offset 2 counts as a separator, and so does
    // the '.' at offset 4.
    return sequence.charAt(atOffset) == (atOffset >= myPathOffset ? '.' : '/') ? 1 : 0;
  }

  @Override
  protected int findSeparatorOffset(@NotNull CharSequence sequence, int startingFrom) {
    // Searching from 0 in "../a.b" finds '/' at offset 2; searching from 3 or later looks only for
    // '.'.
    return StringUtil.indexOf(sequence, startingFrom >= myPathOffset ? '.' : '/', startingFrom);
  }

  protected static int calcPathOffset(String path) {
    int k;
    // Counts the leading "../" prefixes: "../../x.y" gives 6, and a value with no prefix, or an
    // empty one, gives 0.
    for (k = 0; path.startsWith("../", k); k += "../".length()) {
      ;
    }
    return k;
  }

  public static String convertAttributeValueToPath(String path) {
    int k = calcPathOffset(path);
    // "../tasks.MyTask" becomes "../tasks/MyTask"; the prefix keeps its dots.
    return path.substring(0, k) + path.substring(k).replace('.', '/');
  }

  private static String convertPathToAttributeValue(String path) {
    int k = calcPathOffset(path);
    // Inverse of convertAttributeValueToPath: "../tasks/MyTask.php" becomes "../tasks.MyTask.php",
    // then the trailing ".php" is trimmed to give "../tasks.MyTask"; without that suffix nothing
    // is trimmed.
    return path.substring(0, k) + StringUtil.trimEnd(path.substring(k).replace('/', '.'), ".php");
  }

  @Override
  protected boolean isSoft() {
    // Every reference in this set is soft, so a segment that fails to resolve is not treated as a
    // hard error.
    return true;
  }

  @Override
  public FileReference createFileReference(TextRange range, int index, String text) {
    return new PhingPhpFileReference(this, range, index, text);
  }

  @Override
  @NotNull
  public XmlAttributeValue getElement() {
    XmlAttributeValue element = (XmlAttributeValue)super.getElement();
    return element;
  }

  @Override
  public boolean isAbsolutePathReference() {
    // Paths are never absolute here; every reference is resolved against the default contexts.
    return false;
  }

  @Override
  @NotNull
  public Collection<PsiFileSystemItem> computeDefaultContexts() {
    Collection<PsiFileSystemItem> result = new ArrayList<>();
    XmlElement xmlElement = getAttributeValue().ensureXmlElementExists();
    PsiFile containingFile = xmlElement.getContainingFile();

    if (containingFile != null) {
      PsiDirectory parentDirectory = containingFile.getOriginalFile().getParent();
      result.add(parentDirectory);
    }

    PsiManager psiManager = xmlElement.getManager();

    List<VirtualFile> otherRoots = PhpIncludePathManager.getInstance(xmlElement.getProject()).getRoots();
    for (VirtualFile file : otherRoots) {
      // Null or non-directory include roots, and roots with no PSI directory, are skipped.
      if (file != null && file.isDirectory()) {
        PsiDirectory psiDirectory = psiManager.findDirectory(file);
        if (psiDirectory != null) {
          result.add(psiDirectory);
        }
      }
    }
    return result;
  }

  @Override
  protected Condition<PsiFileSystemItem> getReferenceCompletionFilter() {
    return COMPLETION_CONDITION;
  }

  private static final class PhingPhpFileReference extends FileReference {
    private PhingPhpFileReference(PhingPhpFileReferenceSet fileReferenceSet, TextRange range, int index, String text) {
      super(fileReferenceSet, range, index, text);
    }

    @Override
    public String getText() {
      PhingPhpFileReferenceSet refSet = getFileReferenceSet();
      String path = refSet.getPathString();
      // Only the last segment is the class name without its extension. If findPhpClass finds the
      // file, that file's real name (e.g. "MyTask.php") is used so the segment matches it;
      // otherwise the raw segment text is kept.
      if (this == refSet.getLastReference()) {
        Project project = getElement().getProject();
        // The whole attribute path is converted and searched, not just this segment.
        PsiFileSystemItem phpClass = PhingPhpClassConverter.findPhpClass(convertAttributeValueToPath(path),
                                                                         project, PsiManager.getInstance(project),
                                                                         getElement().getContainingFile());
        if (phpClass != null) {
          VirtualFile virtualFile = phpClass.getVirtualFile();
          if (virtualFile != null) return virtualFile.getName();
        }
      }
      return super.getText();
    }

    @Override
    @NotNull
    public PhingPhpFileReferenceSet getFileReferenceSet() {
      PhingPhpFileReferenceSet fileReferenceSet = (PhingPhpFileReferenceSet) super.getFileReferenceSet();
      return fileReferenceSet;
    }

    @Override
    @NotNull
    @Nls(capitalization = Nls.Capitalization.Sentence)
    public String getUnresolvedMessagePattern() {
      if (this == getFileReferenceSet().getLastReference()) {
        // The canonical text of the segment fills both message placeholders.
        String s = PhingBundle.message("framework.class.0.in.1.php.does.not.exist", getCanonicalText(), getCanonicalText());
        return s;
      }
      String unresolvedMessagePattern = super.getUnresolvedMessagePattern();
      return unresolvedMessagePattern;
    }

    @Override
    protected Object createLookupItem(PsiElement candidate) {
      if (candidate instanceof PhpFile) {
        PsiFile psiFile = (PsiFile)candidate;
        VirtualFile virtualFile = psiFile.getVirtualFile();
        // Completion shows PHP files without their extension, matching the dotted attribute form,
        // and falls back to the PSI name when there is no virtual file.
        String name = virtualFile != null ? virtualFile.getNameWithoutExtension() : psiFile.getName();
        return FileInfoManager.getFileLookupItem(psiFile, name, psiFile.getIcon(0));
      }
      return super.createLookupItem(candidate);
    }

    @Override
    public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
      // A renamed target file such as "NewTask.php" is written back as "NewTask".
      return super.handleElementRename(convertPathToAttributeValue(newElementName));
    }

    @Override
    protected PsiElement rename(String newName) throws IncorrectOperationException {
      return super.rename(convertPathToAttributeValue(newName));
    }
  }
}
