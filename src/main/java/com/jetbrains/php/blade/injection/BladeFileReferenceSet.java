/*
 * Builds references for Blade view names such as "mail::layouts.app". It drops everything up to
 * the last "::", splits the rest on dots, and resolves the pieces from the nearest "views"
 * directory above the containing file, or from that file when there is none. The last piece
 * resolves as a ".blade.php" file, and completion items for it have that extension trimmed.
 * Renaming turns a slash-separated path, relative to the current view's folder, back into dotted
 * form.
 */
package com.jetbrains.php.blade.injection;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileInfoManager;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.blade.BladeFileType;
import com.jetbrains.php.lang.PhpFileType;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * File references to plain Blade files. Appends the Blade extension to the last reference and strips it on lookup.
 */
public class BladeFileReferenceSet extends FileReferenceSet {

  @NonNls
  public static final String BLADE_PHP_EXTENSION = ".blade.php";
  /**
   * Accepted file types for resolution: Blade files and plain PHP files.
   */
  private static final FileType[] FILE_TYPES = new FileType[]{BladeFileType.INSTANCE, PhpFileType.INSTANCE};
  private static final String NAMESPACE_SEPARATOR = "::";

  public BladeFileReferenceSet(String str, @NotNull PsiElement element, int startInElement) {
    // The text and the start offset are both moved past the namespace, so reference ranges line up
    // with the part after "::". Case sensitivity follows the host file system.
    super(trimNamespace(str), element, getStartOffset(str, startInElement), null, SystemInfo.isFileSystemCaseSensitive, true,
          FILE_TYPES);

    // The default context is the first "views" directory found walking up from the file's parent.
    // When no such directory exists, the file itself is the context.
    addCustomization(FileReferenceSet.DEFAULT_PATH_EVALUATOR_OPTION, candidate -> {
      final PsiFile file = candidate;
      final PsiFileSystemItem viewsRoot = findViewsRoot(file.getParent());
      return Collections.singleton(viewsRoot == null ? file : viewsRoot);
    });
  }

  @Nullable
  private static PsiFileSystemItem findViewsRoot(PsiFileSystemItem item) {
    PsiFileSystemItem viewsRoot = null;
    while (item != null) {
      if (item.isDirectory() && "views".equals(item.getName())) {
        viewsRoot = item;
        break;
      }
      item = item.getParent();
    }
    return viewsRoot;
  }

  /**
   * Uses the last separator, so "mail::layouts.app" becomes "layouts.app" and "a::b::c" becomes
   * "c".
   */
  private static String trimNamespace(String str) {
    final int separatorIndex = str.lastIndexOf(NAMESPACE_SEPARATOR);
    return separatorIndex < 0 ? str : str.substring(separatorIndex + NAMESPACE_SEPARATOR.length());
  }

  /**
   * Shifts by the same amount trimNamespace cuts off. For "mail::x" at offset 1 this gives 1 + 4 +
   * 2 = 7.
   */
  private static int getStartOffset(String str, int beginningOffset) {
    final int separatorIndex = str.lastIndexOf(NAMESPACE_SEPARATOR);
    return separatorIndex < 0 ? beginningOffset : beginningOffset + separatorIndex + NAMESPACE_SEPARATOR.length();
  }

  @NotNull
  private String getCurrentPath() {
    final PsiFile file = getContainingFile();
    if (file == null) {
      return "";
    }
    final PsiFileSystemItem root = findViewsRoot(file);
    if (root == null) {
      return file.getName();
    }
    return StringUtil.notNullize(VfsUtilCore.getRelativePath(file.getVirtualFile(), root.getVirtualFile()));
  }

  @Override
  public String getSeparatorString() {
    return ".";
  }

  @Override
  public FileReference createFileReference(TextRange range, int index, String text) {
    return new BladeFileReference(this, range, index, text);
  }

  @Override
  public boolean isAbsolutePathReference() {
    return false;
  }

  @Override
  protected Condition<PsiFileSystemItem> getReferenceCompletionFilter() {
    return item -> item.isDirectory() ||
                   FileTypeRegistry.getInstance().isFileOfType(item.getVirtualFile(), BladeFileType.INSTANCE);
  }

  private final class BladeFileReference extends FileReference {

    private BladeFileReference(@NotNull final BladeFileReferenceSet fileReferenceSet,
                               final TextRange range,
                               final int index,
                               final String text) {
      super(fileReferenceSet, range, index, text);
    }

    @Override
    public String getText() {
      final FileReferenceSet refSet = getFileReferenceSet();
      // Only the last segment names a file, so "app" is resolved as "app.blade.php". Earlier
      // segments resolve as directories under their own text.
      if (this == refSet.getLastReference()) {
        return super.getText() + BLADE_PHP_EXTENSION;
      }
      return super.getText();
    }

    @Override
    protected Object createLookupItem(final PsiElement candidate) {
      final FileReferenceSet refSet = getFileReferenceSet();
      if (this == refSet.getLastReference()) {
        // A candidate for the last segment that is not a physical file is returned unchanged.
        if (candidate instanceof PsiFile && candidate.isPhysical()) {
          final PsiFile file = (PsiFile)candidate;
          String name = file.getName();
          // The item is shown as "app" rather than "app.blade.php", so accepting it inserts a
          // usable view name.
          name = StringUtil.trimEnd(name, BLADE_PHP_EXTENSION);
          return FileInfoManager._getLookupItem(file, name, file.getIcon(0));
        }
        return candidate;
      }
      return super.createLookupItem(candidate);
    }

    @Override
    protected PsiElement rename(String newName) throws IncorrectOperationException {
      // Example: current path "emails/welcome.blade.php" and new name "../layouts/base.blade.php".
      // Trimming gives pieces [.., layouts, base]. The current pieces lose the file name to become
      // [emails], and ".." pops that to []. Appending gives [layouts, base], which is joined as
      // "layouts.base".
      newName = StringUtil.trimEnd(newName, BLADE_PHP_EXTENSION);
      final List<String> newPathPieces = StringUtil.split(newName, "/");
      final String currentPath = getCurrentPath();
      final List<String> currentPathPieces = StringUtil.split(currentPath, "/");

      //remove file name
      currentPathPieces.remove(currentPathPieces.size() - 1);

      //process new path
      while (!newPathPieces.isEmpty() && "..".equals(newPathPieces.get(0))) {
        newPathPieces.remove(0);
        // A ".." that would climb past the views root is dropped instead of failing.
        if (!currentPathPieces.isEmpty()) {
          currentPathPieces.remove(currentPathPieces.size() - 1);
        }
      }
      currentPathPieces.addAll(newPathPieces);
      newName = StringUtil.join(currentPathPieces, ".");
      return super.rename(newName);
    }
  }
}
