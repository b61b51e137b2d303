/*
 * Collects the PHP files that hold Behat context classes. It starts from the provider's context
 * interface, then walks its subclasses recursively, adding every indexed element that shares each
 * subclass's FQN. It gathers the traits those classes use and adds their files at the end. All
 * files go into one set, optionally narrowed by a file filter.
 */
package com.jetbrains.php.behat;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BehatContextSearcher {
  private static final int MAX_TRAIT_INVESTIGATION_DEPTH = 10;

  @NotNull private final Project myProject;
  @Nullable private final Condition<? super PsiFile> myFileFilter;
  /**
   * The set is kept across calls and returned directly, so a second findContextFiles call adds to
   * the same set the caller already holds.
   */
  @NotNull private final Set<PsiFile> myContextFiles;

  public BehatContextSearcher(@NotNull Project project) {
    this(project, null);
  }

  public BehatContextSearcher(@NotNull Project project, @Nullable Condition<? super PsiFile> fileFilter) {
    myProject = project;
    myFileFilter = fileFilter;
    myContextFiles = new HashSet<PsiFile>();
  }

  @NotNull
  public Set<PsiFile> findContextFiles() {
    final Set<PhpClass> traits = new HashSet<PhpClass>();
    final ContextInterfaceProvider contextProvider = ContextInterfaceProvider.chooseContextProvider(myProject);

    final PhpClass contextInterface = contextProvider.getContextInterface(myProject);
    if (contextInterface != null) {
      findFilesByContextClass(contextInterface, traits);
    }
    for (PhpClass trait : traits) {
      if (trait.isValid()) { // do not search subclasses for traits
        addFile(trait);
      }
    }
    return myContextFiles;
  }

  private void findFilesByContextClass(@NotNull PhpClass clazz, @NotNull Set<PhpClass> traits) {
    if (clazz.isValid()) {
      addFile(clazz);
      findFilesBySubclasses(clazz, traits);
    }
  }

  private void findFilesBySubclasses(@NotNull PhpClass clazz, @NotNull Set<PhpClass> traits) {
    if (!clazz.isValid()) {
      return;
    }
    final Collection<PhpClass> subclasses = PhpClassHierarchyUtils.getAllSubclasses(clazz);
    for (PhpClass subclass : subclasses) {
      if (subclass.isValid()) {
        final Project project = clazz.getProject();
        // Every indexed element with the subclass's FQN is added, so duplicate definitions in
        // different files all contribute their files and traits.
        Collection<? extends PhpClass> allSubClasses = PhpIndex.getInstance(project).getAnyByFQN(subclass.getFQN());
        for (PhpClass aClass : allSubClasses) {
          addFile(aClass);
          collectTraits(aClass, traits, 0);
        }
        // The set ignores files that are reached again through this recursion.
        findFilesBySubclasses(subclass, traits);
      }
    }
  }

  /**
   * Follows trait-uses-trait chains, recursing only into elements that are traits, up to depth 10.
   * The contains check stops cycles. For example, if a class uses A and A uses B, A is added at
   * depth 0 and B at depth 1.
   */
  private static void collectTraits(@NotNull PhpClass clazz, @NotNull Set<? super PhpClass> allTraits, int depth) {
    final PhpClass[] traits = clazz.getTraits();
    for (PhpClass trait : traits) {
      if (!allTraits.contains(trait)) {
        allTraits.add(trait);
        if (depth < MAX_TRAIT_INVESTIGATION_DEPTH && trait.isTrait()) {
          collectTraits(trait, allTraits, depth + 1);
        }
      }
    }
  }

  private void addFile(@NotNull PhpClass trait) {
    final PsiFile file = trait.getContainingFile();
    // With no filter, every file is kept.
    if (myFileFilter == null || myFileFilter.value(file)) {
      myContextFiles.add(file);
    }
  }
}
