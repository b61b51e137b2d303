/*
 * When a PHP reference resolves to several declarations, narrows them to those that seem to belong
 * to the same project as the reference. Candidates are first reduced to ones sharing a content
 * root with the referencing file, then split by whether they sit under a "vendor" directory, with
 * two private helpers picking the nearest vendor. Whenever a check cannot decide, the untouched
 * input collection is returned. Candidate pairs each element with its virtual file so the path
 * checks can use it directly.
 */
package com.jetbrains.php;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.config.library.PhpRuntimeLibraryRootsProvider;
import com.jetbrains.php.lang.psi.PhpMultipleDeclarationFilter;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class PhpMultiProjectDeclarationFilter implements PhpMultipleDeclarationFilter {
  @Override
  public <E extends PhpNamedElement> Collection<E> filter(@NotNull PsiElement point, Collection<E> candidates) {
    // The registry flag defaults to true, so the filter runs unless it is switched off.
    if (!Registry.is("php.use.multiproject.ref.resolver", true)) return candidates;
    if (candidates.size() == 1) return candidates;
    if (point.getContainingFile() == null) return candidates;
    PsiFile file = point.getContainingFile();
    if (file.getVirtualFile() == null) return candidates;
    // Candidates with no containing file or virtual file are dropped from the list; they survive
    // only through the fallbacks that return the whole input.
    Collection<Candidate<E>> candidatesList = ContainerUtil.mapNotNull(
      candidates,
      candidate -> candidate.getContainingFile() != null && candidate.getContainingFile().getVirtualFile() != null
                   ? new Candidate<>(candidate, candidate.getContainingFile().getVirtualFile()) :
                   null);
    Project project = file.getProject();
    Set<VirtualFile> stubRoots = PhpRuntimeLibraryRootsProvider.getLibraryRoots(project);
    //bailout in case php stubs
    if (ContainerUtil.exists(candidatesList, candidate -> VfsUtilCore.isUnder(candidate.file, stubRoots))) return candidates;

    VirtualFile referenceVF = file.getVirtualFile();
    Collection<Candidate<E>> currentProjectCandidates =
      ContainerUtil.filter(candidatesList, candidate -> {
        boolean isInTheSameRoot = false;
        //only content roots are considered
        VirtualFile[] contentRoots = ProjectRootManager.getInstance(project).getContentRoots();
        for (VirtualFile contentRoot : contentRoots) {
          // Both files must sit under the same root; with strict set to false, a file equal to the
          // root also counts.
          if (VfsUtilCore.isAncestor(contentRoot, candidate.file, false) && VfsUtilCore.isAncestor(contentRoot, referenceVF, false)) {
            isInTheSameRoot = true;
            break;
          }
        }

        return isInTheSameRoot;
      });
    // No candidate shares a root with the reference, so the whole input is kept.
    if (currentProjectCandidates.isEmpty()) return candidates; //no multiproject best move to default

    if (currentProjectCandidates.size() == 1) return getNamedElements(currentProjectCandidates);

    Collection<Candidate<E>> closestCandidates;
    // The reference check needs a "/vendor/" path segment, while the candidate filter below
    // accepts any path containing "vendor", so "/vendors/" or "/myvendor/" also match.
    if (referenceVF.getPath().contains("/vendor/")) {
      closestCandidates = ContainerUtil.filter(currentProjectCandidates, candidate -> candidate.file.getPath().contains("vendor"));
      // Keeps only candidates whose nearest "vendor" directory is the reference's own; this result
      // is returned as is.
      closestCandidates = getClosestResultForVendorFromVendors(referenceVF, closestCandidates);
    }
    else {
      closestCandidates = ContainerUtil.filter(currentProjectCandidates, candidate -> !candidate.file.getPath().contains("vendor"));

      // Outside vendor, project code is preferred, and vendor copies are considered only when no
      // project candidate exists.
      if (closestCandidates.isEmpty()) {
        closestCandidates = getCandidatesFromTopVendor(project, referenceVF, currentProjectCandidates);
      }
    }

    return getNamedElements(closestCandidates);
  }

  private static <K extends PhpNamedElement> Collection<K> getNamedElements(Collection<Candidate<K>> candidates) {
    return ContainerUtil.map(candidates, candidate -> candidate.element);
  }


  private static @NotNull <K extends PhpNamedElement> Collection<Candidate<K>> getClosestResultForVendorFromVendors(
    @NotNull VirtualFile referenceFile, @NotNull Collection<Candidate<K>> candidates) {
    VirtualFile parentVendorForReference = VfsUtilCore.findContainingDirectory(referenceFile, "vendor");
    // Holds because the caller only gets here when the reference path contains a "/vendor/"
    // segment, so some ancestor directory is named vendor.
    assert parentVendorForReference != null;
    List<Candidate<K>> list = ContainerUtil.filter(candidates, candidate -> {
      VirtualFile parentVendor = VfsUtilCore.findContainingDirectory(candidate.file, "vendor");
      return parentVendorForReference.equals(parentVendor);
    });
    return list;
  }

  private static @NotNull <K extends PhpNamedElement> Collection<Candidate<K>> getCandidatesFromTopVendor(@NotNull Project project,
                                                                                                         @NotNull VirtualFile referenceFile,
                                                                                                         @NotNull Collection<Candidate<K>> candidates) {
    // Every file or directory named "vendor" in the project's whole scope is counted.
    Collection<VirtualFile> vendors = FilenameIndex.getVirtualFilesByName("vendor",
                                                                          GlobalSearchScope.everythingScope(project));

    // With fewer than two vendor entries there is nothing to choose between.
    if (vendors.size() < 2) return candidates; //nothing to do here
    Collection<Candidate<K>> closestCandidates = ContainerUtil.filter(candidates, candidate -> {
      VirtualFile vendorOfCandidate = VfsUtilCore.findContainingDirectory(candidate.file, "vendor");
      // For example, with reference /a/app/src/X.php, a candidate in /a/app/vendor/lib is kept
      // because /a/app contains the reference, while one in /a/other/vendor/lib is dropped.
      return vendorOfCandidate != null && VfsUtilCore.isAncestor(vendorOfCandidate.getParent(), referenceFile, false);
    });
    if (closestCandidates.isEmpty()) {
      // Rather than return nothing, all candidates are kept when none matched.
      closestCandidates = candidates;
    }
    return closestCandidates;
  }

  private static final class Candidate<E extends PhpNamedElement> {
    public VirtualFile file;
    public E element;

    private Candidate(E element, VirtualFile file) {
      this.element = element;
      this.file = file;
    }
  }
}
