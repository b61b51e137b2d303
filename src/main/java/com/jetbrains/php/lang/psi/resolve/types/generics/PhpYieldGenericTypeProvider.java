/*
 * Gives a yield expression the type of its yielded argument, marked with a one-character key, and
 * resolves those marked strings back to PHP classes. For generics, each class acts as its own
 * container, and its declared types are read from its yield-style doc tags. Marked strings are
 * resolved by dropping their two-character prefix and looking the rest up by fully qualified name
 * in the index.
 */
package com.jetbrains.php.lang.psi.resolve.types.generics;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpYield;
import com.jetbrains.php.lang.psi.resolve.types.PhpCharBasedTypeKey;
import com.jetbrains.php.lang.psi.resolve.types.PhpCharTypeKey;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nullable;

public class PhpYieldGenericTypeProvider extends PhpGenericsBaseExtendedWithGenericTypeProvider<PhpClass> {
  public static final PhpCharBasedTypeKey KEY = new PhpCharTypeKey('У');

  @Override
  public char getKey() {
    return KEY.getKey();
  }

  @Override
  @Nullable
  public PhpType getType(PsiElement e) {
    // Only yield expressions get a type here; every other element yields null.
    if (e instanceof PhpYield) {
      final PsiElement argument = ((PhpYield)e).getArgument();
      // Every type of the yielded argument is signed with KEY.
      return PhpType.from(argument).map(KEY::sign);
    }
    return null;
  }

  @Override
  protected Class<PhpClass> getElementClass() {
    return PhpClass.class;
  }

  @Override
  protected PhpClass getContainingClass(PhpClass element) {
    // The element is already a class, so it is its own container.
    return element;
  }

  @Override
  protected Collection<String> getDeclaredTypes(PhpClass phpClass) {
    final PhpDocComment comment = phpClass.getDocComment();
    if (comment == null) {
      return Collections.emptyList();
    }

    // Covers each tag-name variant produced for "yield"; the types from all matching tags,
    // parametrised parts included, are merged into a set, so repeats collapse.
    return Arrays.stream(PhpGenericsTemplatesCustomDocTagValueStubProvider.getTagNamesWithSuffixes("yield"))
      .flatMap(name -> Arrays.stream(comment.getTagElementsByName(name)))
      .flatMap(t -> t.getDocType().getTypesWithParametrisedParts().stream())
      .collect(Collectors.toSet());
  }

  @Override
  @Nullable
  protected String getClassRef(String expression) {
    // drop the two-character signature prefix
    return expression.substring(2);
  }

  @Override
  protected StreamEx<? extends PhpClass> resolveTargetMembers(Project project, String expression, PhpIndex index,
                                                              Map<String, List<String>> extendedClassesToSubstitutedTemplates) {
    // The same two-character prefix is dropped and the rest made global; each resulting name is
    // looked up, and a name with no match adds nothing.
    return StreamEx.of(PhpType.from(expression.substring(2)).global(project).getTypes())
      .flatMap(fqn -> index.getAnyByFQN(fqn).stream())
      .distinct();
  }
}
