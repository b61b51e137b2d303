// Stand-in for the diagram plug-in's ChangeTracker: nodes, members and relationships changed between two versions of a file.
package com.intellij.diagram;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiFilter;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

public abstract class ChangeTracker<N extends PsiElement, E extends PsiElement, R extends PsiElement> {
  public enum EdgeType { EXTENDS, IMPLEMENTS }

  /** A changed relationship, by the qualified names of its ends. */
  public static class RelationshipInfo {
    public static final RelationshipInfo[] EMPTY = new RelationshipInfo[0];
    public final String from;
    public final String to;
    public final EdgeType type;
    public final FileStatus status;

    public RelationshipInfo(String from, String to, EdgeType type, FileStatus status) {
      this.from = from;
      this.to = to;
      this.type = type;
      this.status = status;
    }
  }

  private final Project myProject;
  private final PsiFile myBefore;
  private final PsiFile myAfter;

  protected ChangeTracker(Project project, @Nullable PsiFile before, @Nullable PsiFile after) {
    myProject = project;
    myBefore = before;
    myAfter = after;
  }

  public Project getProject() { return myProject; }

  public @Nullable PsiFile getBefore() { return myBefore; }

  public @Nullable PsiFile getAfter() { return myAfter; }

  public abstract PsiFilter<N>[] getNodeFilters();

  public abstract PsiFilter<E>[] getNodeContentFilters();

  public abstract PsiFilter<R>[] getRelationshipFilters();

  public abstract String getQualifiedName(N node, VirtualFile containingFile);

  public abstract Map<N, FileStatus> getNodeElements();

  public abstract RelationshipInfo[] getRelationships();

  public abstract E findElementByFQN(Project project, String fqn);

  public String getPresentableName(E e) { return e instanceof PsiNamedElement ? ((PsiNamedElement)e).getName() : e.getText(); }

  /** The member's type as text; none here. */
  public @Nullable String getType(E member) { return null; }
}
