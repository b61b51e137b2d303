/*
 * Extends file reference handling to composer.json: it claims files named exactly composer.json,
 * gives them one resolution context and adds a create-directory quick fix to file references that
 * sit inside composer.json. registerFixes and getContexts work independently; both return empty
 * collections rather than null when they have nothing to offer.
 */
package com.jetbrains.php.composer.json;

import com.intellij.codeInsight.daemon.quickFix.CreateDirectoryPathFix;
import com.intellij.codeInsight.daemon.quickFix.FileReferenceQuickFixProvider;
import com.intellij.codeInsight.daemon.quickFix.NewFileLocation;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper;
import com.intellij.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ComposerFileReferenceHelper extends FileReferenceHelper {
  @NotNull
  @Override
  public List<? extends LocalQuickFix> registerFixes(@NotNull FileReference reference) {
    // References outside composer.json get no fixes from this helper.
    if (!PhpComposerJsonUtils.insideComposerJson(reference.getElement())) return Collections.emptyList();
    List<LocalQuickFix> result = new ArrayList<>();
    NewFileLocation location = FileReferenceQuickFixProvider.getNewFileLocation(reference, reference.getFileNameToCreate(), true);
    // No location means nothing is added and the list stays empty; otherwise it holds exactly one
    // CreateDirectoryPathFix.
    ObjectUtils.consumeIfNotNull(location, l -> result.add(new CreateDirectoryPathFix(reference.getElement(), location)));
    return result;
  }

  @Override
  public boolean isMine(@NotNull Project project, @NotNull VirtualFile file) {
    // The match is exact and case-sensitive, so a name such as Composer.json is not claimed.
    return file.getName().equals("composer.json");
  }

  @NotNull
  @Override
  public Collection<PsiFileSystemItem> getContexts(@NotNull Project project, @NotNull VirtualFile file) {
    PsiFileSystemItem psiFileSystemItem = getPsiFileSystemItem(project, file);
    // The context is the single item from the inherited getPsiFileSystemItem, or no context at all
    // when that lookup returns null.
    Collection<PsiFileSystemItem> psiFileSystemItems = psiFileSystemItem == null ? Collections.emptyList() : Collections.singleton(psiFileSystemItem);
    return psiFileSystemItems;
  }
}
