package com.jetbrains.php.lang.classAlias;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.indexing.FileBasedIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpClassAlias;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassAliasImpl;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpClassAliasNameIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpClassAliasToClassIndex;
import kotlin.LazyKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Looks up the class aliases of a project (declared by calls such as class_alias) by short name,
 * through the alias name index and the alias-to-class index.
 */
public final class PhpClassAliasIndex {
  private static final Key<PhpClassAliasIndex> KEY = Key.create("php.class.alias.index");

  private final Project myProject;

  private PhpClassAliasIndex(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull PhpClassAliasIndex getInstance(@NotNull Project project) {
    // The shared key is the lock, so two threads cannot each create and store an instance for the
    // same project.
    synchronized (KEY) {
      PhpClassAliasIndex index = project.getUserData(KEY);
      if (index == null) {
        index = new PhpClassAliasIndex(project);
        project.putUserData(KEY, index);
      }
      return index;
    }
  }

  /**
   * Aliases with the short name (any case) declared in the whole project.
   */
  public @NotNull Collection<PhpClassAlias> getAllAliasesByName(@NotNull String name) {
    return getAliasesByName(name, null, GlobalSearchScope.allScope(myProject));
  }

  /**
   * Aliases with the short name (any case) declared in files of the scope; with a namespace, only
   * the aliases declared in that namespace.
   */
  public @NotNull Collection<PhpClassAlias> getAliasesByName(@NotNull String name, @Nullable String namespace,
                                                            @NotNull GlobalSearchScope scope) {
    FileBasedIndex index = FileBasedIndex.getInstance();
    Set<String> aliasFqns = new LinkedHashSet<>();
    // Keys are lower-cased short names, so "\A\B" is looked up as "b"; the LinkedHashSet drops
    // alias names found in several files and keeps the first-seen order.
    for (Set<String> fqns : index.getValues(PhpClassAliasNameIndex.KEY, StringUtil.toLowerCase(PhpLangUtil.toShortName(name)), scope)) {
      aliasFqns.addAll(fqns);
    }
    List<PhpClassAlias> result = new ArrayList<>();
    for (String aliasFqn : aliasFqns) {
      // The alias's parent namespace is compared, ignoring case, with the given namespace made
      // fully qualified.
      if (namespace != null &&
          !StringUtil.equalsIgnoreCase(PhpLangUtil.getParentNamespaceFQN(aliasFqn), PhpLangUtil.toFQN(namespace))) {
        continue;
      }
      // One alias for each declaration found in the scope, so an alias declared twice appears
      // twice; returning true keeps processing.
      index.processValues(PhpClassAliasToClassIndex.KEY, StringUtil.toLowerCase(aliasFqn), null, (file, location) -> {
        result.add(new PhpClassAliasImpl(aliasFqn, location.originalFqn, myProject, file,
                                         LazyKt.lazy(() -> findDeclaration(file, location.offset))));
        return true;
      }, scope);
    }
    return result;
  }

  private @Nullable FunctionReference findDeclaration(@NotNull VirtualFile file, int offset) {
    PsiFile psiFile = PsiManager.getInstance(myProject).findFile(file);
    if (psiFile == null) return null;
    PsiElement element = psiFile.findElementAt(offset);
    // The call that holds the offset, including an element that is itself the call; null when no
    // file or call is found there.
    return PsiTreeUtil.getParentOfType(element, FunctionReference.class, false);
  }
}
