// Stand-in for the IDE platform's AbstractStubIndex: a stub index with lookups through StubIndex.
package com.intellij.psi.stubs;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public abstract class AbstractStubIndex<Key, Psi extends PsiElement> implements StubIndexExtension<Key, Psi> {
  @Override
  public int getVersion() { return 1; }

  public @NotNull Collection<Key> getAllKeys(@NotNull Project project) {
    return StubIndex.getInstance().getAllKeys(getKey(), project);
  }

  @SuppressWarnings("unchecked")
  public @NotNull Collection<Psi> get(@NotNull Key key, @NotNull Project project, @NotNull GlobalSearchScope scope) {
    return StubIndex.getElements(getKey(), key, project, scope, (Class<Psi>)(Class<?>)PsiElement.class);
  }
}
