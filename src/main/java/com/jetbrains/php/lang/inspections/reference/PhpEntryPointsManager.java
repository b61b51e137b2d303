package com.jetbrains.php.lang.inspections.reference;

import com.intellij.codeInspection.ex.EntryPointsManager;
import com.intellij.codeInspection.reference.RefElement;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * PHP entry points of the unused-declaration analysis: the project keeps one instance (a project service) with the
 * persistent entries and class patterns, and each analysis run makes its own that starts from the project's entries.
 */
public abstract class PhpEntryPointsManager extends EntryPointsManager {
  /**
   * The project-wide instance holding the persistent entries and patterns, not the one a single
   * analysis run makes.
   */
  public static @NotNull PhpEntryPointsManager getProjectInstance(@NotNull Project project) {
    return project.getService(PhpEntryPointsManager.class);
  }

  /** Adds the element and the initializers it owns (fields with defaults, constants) as entry points. */
  public abstract void addEntryPointsForInitializers(@NotNull RefElement refElement, boolean isPersistent);

  /** Whether a class pattern of the settings names the element (a class, or a member of a matching class). */
  public abstract boolean isAcceptedByPattern(@NotNull PsiElement element);

  /**
   * Both pattern getters hand out ClassPattern values, the same type that PhpClassPatternsPanel
   * edits.
   */
  public abstract @NotNull Set<PhpEntryPointsManagerImpl.ClassPattern> getPatterns();

  public abstract @NotNull List<PhpEntryPointsManagerImpl.ClassPattern> getModifiablePatterns();

  public abstract void updatePatterns(@NotNull Collection<PhpEntryPointsManagerImpl.ClassPattern> patterns);
}
