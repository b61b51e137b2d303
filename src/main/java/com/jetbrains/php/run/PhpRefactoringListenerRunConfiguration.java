/*
 * Keeps path-valued run configuration settings in step when a file or directory is renamed or
 * moved by a refactoring. When the platform asks for a listener for an element backed by a virtual
 * file, each path from getPathsToUpdate is compared with that element's absolute path. A rename
 * listener is built for each stored path that equals the file or lies inside the directory. Each
 * listener writes the new location, plus the part below the renamed directory, back through its
 * PhpRefValue, and restores the old name plus that part on undo. Elements without a virtual file
 * are handed to getRefactoringPsiElementListener.
 */
package com.jetbrains.php.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RefactoringListenerProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.util.PsiUtilBase;
import com.intellij.refactoring.listeners.RefactoringElementAdapter;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.refactoring.listeners.RefactoringElementListenerComposite;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpRefactoringListenerRunConfiguration<S extends PhpRunConfigurationSettings> extends PhpRunConfiguration<S> implements RefactoringListenerProvider {
  
  protected PhpRefactoringListenerRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }
  
  @Override
  public @Nullable RefactoringElementListener getRefactoringElementListener(final PsiElement element) {
    // A null result means the element is not a file or directory, so path matching cannot apply.
    VirtualFile fileOrDir = PsiUtilBase.asVirtualFile(element);
    if (fileOrDir == null) {
      return getRefactoringPsiElementListener(element);
    }
    List<PhpRefValue<String>> pathsToUpdate = getPathsToUpdate();
    // Both sides are made absolute so that relative stored paths can be compared as strings with
    // the element's path.
    String fileOrDirPath = new File(fileOrDir.getPath()).getAbsolutePath();
    List<RefactoringElementListener> listeners = new ArrayList<RefactoringElementListener>();
    
    for (PhpRefValue<String> pathRef : pathsToUpdate) {
      String pathToUpdate = pathRef.getValue();
      // Unset paths are skipped, so they are never rewritten.
      if (StringUtil.isEmpty(pathToUpdate)) {
        continue;
      }
      String pathToUpdateAbsolutePath = new File(pathToUpdate).getAbsolutePath();
      if (fileOrDir.isDirectory()) {
        // A plain prefix test would also match a sibling: with directory /p/src, the stored path
        // /p/srcx passes here.
        if (pathToUpdateAbsolutePath.startsWith(fileOrDirPath)) {
          String suffix = pathToUpdateAbsolutePath.substring(fileOrDirPath.length());
          // The suffix must be empty or start at a separator. /p/src/web gives "/web" and is kept,
          // while /p/srcx gives "x" and is dropped; backslashes are normalised first so the test
          // also works with Windows paths.
          if (StringUtil.isEmpty(suffix) || FileUtil.toSystemIndependentName(suffix).startsWith("/")) {
            listeners.add(createRenameListener(pathRef, suffix));
          }
        }
      }
      else {
        if (Objects.equals(fileOrDirPath, pathToUpdateAbsolutePath)) {
          listeners.add(createRenameListener(pathRef, null));
        }
      }
    }

    // Returning null tells the platform that no setting depends on this element.
    if (listeners.isEmpty()) {
      return null;
    }
    if (listeners.size() == 1) {
      return listeners.get(0);
    }
    // With several matching paths, one composite listener forwards each event to every per-path
    // listener.
    RefactoringElementListenerComposite compositeListener = new RefactoringElementListenerComposite();
    for (RefactoringElementListener listener : listeners) {
      compositeListener.addListener(listener);
    }
    return compositeListener;
  }
  
  /**
   * The default ignores non-file elements; subclasses may return a listener for such elements.
   */
  protected @Nullable RefactoringElementListener getRefactoringPsiElementListener(final @NotNull PsiElement element) {
    return null;
  }

  /**
   * A null or empty suffix means the stored path is the renamed item itself; otherwise the suffix
   * is appended to the new or old location.
   */
  private static RefactoringElementAdapter createRenameListener(final @NotNull PhpRefValue<String> pathRef, final @Nullable String pathSuffix) {
    return new RefactoringElementAdapter() {

      @Override
      public void elementRenamedOrMoved(final @NotNull PsiElement newElement) {
        VirtualFile virtualFile = ((PsiFileSystemItem)newElement).getVirtualFile();
        if (virtualFile == null) {
          return;
        }
        String newFileOrDirName = FileUtil.toSystemDependentName(virtualFile.getPath());
        // Example: /p/src renamed to /p/lib with suffix "/web" stores /p/lib/web, in the
        // platform's native separator form.
        pathRef.setValue(StringUtil.isEmpty(pathSuffix) ? newFileOrDirName : newFileOrDirName + pathSuffix);
      }

      @Override
      public void undoElementMovedOrRenamed(final @NotNull PsiElement newElement, final @NotNull String oldQualifiedName) {
        // Undo rebuilds the value from the old qualified name plus the same suffix.
        pathRef.setValue(StringUtil.isEmpty(pathSuffix) ? oldQualifiedName : oldQualifiedName + pathSuffix);
      }
    };
  }
  
  /**
   * The base list holds only the working directory; subclasses can add further paths, and each
   * entry reads and writes the live settings object.
   */
  protected @NotNull List<PhpRefValue<String>> getPathsToUpdate() {
    ArrayList<PhpRefValue<String>> pathsToUpdate = new ArrayList<PhpRefValue<String>>();
    pathsToUpdate.add(new PhpRefValue<String>() {
      @Override
      public String getValue() {
        return getSettings().getWorkingDirectory();
      }

      @Override
      public void setValue(final String newValue) {
        getSettings().setWorkingDirectory(newValue);
      }
    });
    return pathsToUpdate;
  }

  /**
   * A get/set handle onto one stored setting, so the rename listeners can update it without
   * knowing where it is kept.
   */
  public interface PhpRefValue<T> {
    @Nullable T getValue();

    void setValue(@Nullable T newValue);
  }
}
