package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.Variable;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Records, for each method with a body, the parameters its body never reads, as "method FQN#parameter name" entries.
 * A body that calls func_get_args() (or its kin) uses every parameter.
 */
public class PhpUnusedMethodParametersIndex extends PhpFlatCollectionIndexBase<Collection<String>> {
  /**
   * The whole file's entries are read back under Boolean.TRUE, so this index has one key per file.
   */
  @NonNls
  public static final ID<Boolean, Collection<String>> KEY = ID.create("php.unused.method.parameters");

  private static final PhpCollectionExternalizer<String> EXTERNALIZER =
    new PhpCollectionExternalizer<>(EnumeratorStringDescriptor.INSTANCE, HashSet::new);

  /**
   * Any of these calls can read arguments without naming the parameters, so a body that makes one
   * uses every parameter. They are matched lower-cased because PHP function names are
   * case-insensitive.
   */
  private static final Set<String> ARGUMENT_FUNCTIONS = Set.of("func_get_args", "func_get_arg", "func_num_args", "get_defined_vars");

  @Override
  protected Collection<String> collectValues(@NotNull PhpFile file) {
    Set<String> entries = new HashSet<>();
    for (PhpClass phpClass : PsiTreeUtil.findChildrenOfType(file, PhpClass.class)) {
      for (Method method : phpClass.getOwnMethods()) {
        // The "#" separator makes the lookup prefix exact. For methods "A.foo" and "A.foobar", the
        // prefix "A.foo#" never matches "A.foobar#x".
        for (String name : computeUnusedParameters(method)) entries.add(method.getFQN() + "#" + name);
      }
    }
    return entries;
  }

  /** The names of the method's parameters its body does not use; a method without a body uses none. */
  public static @NotNull Collection<String> getUnusedParametersNames(@NotNull Project project, @NotNull Method method) {
    PsiFile file = method.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    // PSI with no virtual file has no index data, so the result is computed from the tree.
    if (virtualFile == null) return computeUnusedParameters(method);
    Map<Boolean, Collection<String>> data = FileBasedIndex.getInstance().getFileData(KEY, virtualFile, project);
    Collection<String> entries = data.get(Boolean.TRUE);
    // An indexed PHP file with no entry has no unused parameters. Data for other file kinds is
    // absent, so it is computed.
    if (entries == null) return data.isEmpty() && !(file instanceof PhpFile) ? computeUnusedParameters(method) : Collections.emptyList();
    String prefix = method.getFQN() + "#";
    List<String> names = new ArrayList<>();
    for (String entry : entries) {
      if (entry.startsWith(prefix)) names.add(entry.substring(prefix.length()));
    }
    return names;
  }

  private static @NotNull Collection<String> computeUnusedParameters(@NotNull Method method) {
    GroupStatement body = getBody(method);
    // Abstract and interface methods have no body and report nothing.
    if (body == null) return Collections.emptyList();
    for (FunctionReference call : PsiTreeUtil.findChildrenOfType(body, FunctionReference.class)) {
      String name = call.getName();
      if (name != null && ARGUMENT_FUNCTIONS.contains(name.toLowerCase(java.util.Locale.ROOT))) return Collections.emptyList();
    }
    Set<String> used = new HashSet<>();
    // Any variable of the same name anywhere in the body counts as a use, including writes and
    // occurrences in nested closures.
    for (Variable variable : PsiTreeUtil.findChildrenOfType(body, Variable.class)) {
      String name = variable.getName();
      if (name != null) used.add(name);
    }
    List<String> unused = new ArrayList<>();
    for (Parameter parameter : method.getParameters()) {
      if (!used.contains(parameter.getName())) unused.add(parameter.getName());
    }
    return unused;
  }

  private static @Nullable GroupStatement getBody(@NotNull Method method) {
    return PhpPsiUtil.getChildByCondition(method, GroupStatement.INSTANCEOF);
  }

  @Override
  public @NotNull ID<Boolean, Collection<String>> getName() {
    return KEY;
  }

  @Override
  public @NotNull DataExternalizer<Collection<String>> getValueExternalizer() {
    return EXTERNALIZER;
  }
}
