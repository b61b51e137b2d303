package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Collects the FQNs of the classes whose own __toString method throws an exception.
 */
public class PhpToStringMethodsWithExceptionThrowIndex extends PhpFlatCollectionIndexBase<Collection<String>> {
  @NonNls
  public static final ID<Boolean, Collection<String>> KEY = ID.create("php.to.string.methods.with.exception.throw");

  /**
   * Collections are read back as HashSets, so the contains checks in the lookup are hash lookups.
   */
  private static final PhpCollectionExternalizer<String> EXTERNALIZER =
    new PhpCollectionExternalizer<>(EnumeratorStringDescriptor.INSTANCE, HashSet::new);

  @Override
  protected Collection<String> collectValues(@NotNull PhpFile file) {
    Set<String> classes = new HashSet<>();
    // Finds classes at any depth of the file, including those inside namespace blocks.
    for (PhpClass phpClass : PsiTreeUtil.findChildrenOfType(file, PhpClass.class)) {
      // Stored as getFQN returns it. The lookup compares owner.getFQN(), so both sides must keep
      // the same form.
      if (throwsInToString(phpClass)) classes.add(phpClass.getFQN());
    }
    return classes;
  }

  private static boolean throwsInToString(@NotNull PhpClass phpClass) {
    for (Method method : phpClass.getOwnMethods()) {
      if ("__tostring".equalsIgnoreCase(method.getName())) {
        // Only the first __toString is checked. A throw expression anywhere inside it counts, even
        // inside a nested closure or a try block.
        return PsiTreeUtil.findChildOfType(method, PhpThrowExpression.class) != null;
      }
    }
    return false;
  }

  /**
   * Whether converting an object of the class to a string may throw: the __toString the class has (its own or an
   * inherited one) is one this index records.
   */
  public static boolean hasToStringWithExceptionThrow(@NotNull Project project, @NotNull String classFqn) {
    Set<String> owners = new HashSet<>();
    for (PhpClass phpClass : PhpIndex.getInstance(project).getAnyByFQN(classFqn)) {
      // The owner is the class that declares the __toString found. That is the FQN the index
      // records.
      Method toString = phpClass.findMethodByName("__toString");
      PhpClass owner = toString == null ? null : toString.getContainingClass();
      if (owner != null) owners.add(owner.getFQN());
    }
    // No class of that FQN has a __toString, so the index is not read.
    if (owners.isEmpty()) return false;
    // Every file's set is scanned, and the answer is true as soon as any owner appears in one of
    // them.
    for (Collection<String> classes : FileBasedIndex.getInstance().getValues(KEY, Boolean.TRUE, GlobalSearchScope.allScope(project))) {
      for (String owner : owners) {
        if (classes.contains(owner)) return true;
      }
    }
    return false;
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
