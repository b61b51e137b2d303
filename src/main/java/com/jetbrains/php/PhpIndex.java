package com.jetbrains.php;

import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The index of the PHP code of the opened project: its classes, interfaces, traits and enums, functions,
 * constants, namespaces, global variables and use statements by name or fully qualified name, the class
 * hierarchy, and the resolution of type signatures to the types and elements they stand for.
 * <p>
 * Class, function and namespace names are case-insensitive in PHP, so lookups by name ignore case;
 * fully qualified names start with "\" (a missing leading "\" is added).
 */
public abstract class PhpIndex {
  /**
   * A project service: one instance per project, taken from the project's service container.
   */
  public static @NotNull PhpIndex getInstance(@NotNull Project project) {
    return project.getService(PhpIndex.class);
  }

  public abstract @NotNull Project getProject();

  public abstract @NotNull GlobalSearchScope getSearchScope();

  // classes

  public abstract @NotNull Collection<PhpClass> getClassesByFQN(@Nullable String fqn);

  /**
   * Lookups accept a null name. Results are never null, and they are empty when nothing matches.
   */
  public abstract @NotNull Collection<PhpClass> getInterfacesByFQN(@Nullable String fqn);

  public abstract @NotNull Collection<PhpClass> getTraitsByFQN(@Nullable String fqn);

  /** Classes, enums, interfaces and traits with the name. */
  public abstract @NotNull Collection<PhpClass> getAnyByFQN(@Nullable String fqn);

  public abstract @NotNull Collection<PhpClass> getClassesByName(@Nullable String name);

  /**
   * Like getClassesByName, but limited to the given scope.
   */
  public abstract @NotNull Collection<PhpClass> getClassesByNameInScope(@Nullable String name, @NotNull GlobalSearchScope scope);

  /**
   * A single class or null; which one wins when several share the name is not fixed here.
   */
  public abstract @Nullable PhpClass getClassByName(@Nullable String name);

  public abstract @NotNull Collection<PhpClass> getInterfacesByName(@Nullable String name);

  public abstract @NotNull Collection<PhpClass> getTraitsByName(@Nullable String name);

  /**
   * Names only, not classes; a null matcher is accepted.
   */
  public abstract @NotNull Collection<String> getAllClassFqns(@Nullable PrefixMatcher matcher);

  public abstract @NotNull Collection<String> getAllInterfacesFqns(@Nullable PrefixMatcher matcher);

  public abstract @NotNull Collection<String> getClassAliasesNames();

  public abstract @NotNull Collection<String> getInterfaceAliasesNames();

  // hierarchy

  public abstract @NotNull Collection<PhpClass> getDirectSubclasses(@Nullable String fqn);

  /**
   * Indirect subclasses as well, unlike getDirectSubclasses.
   */
  public abstract @NotNull Collection<PhpClass> getAllSubclasses(@Nullable String fqn);

  /**
   * Hands each subclass to the processor instead of building a collection, so a false return can
   * end the walk early.
   */
  public abstract boolean processAllSubclasses(@NotNull String fqn, @NotNull Processor<? super PhpClass> processor);

  /**
   * The caller's visited set is used, so several walks can share it.
   */
  public abstract boolean processAllSubclasses(@NotNull String fqn, @NotNull Collection<PhpClass> visited,
                                               @NotNull Processor<? super PhpClass> processor);

  /**
   * True when some subclass of the class meets the condition.
   */
  public abstract boolean subclassExists(@NotNull PhpClass phpClass, @NotNull Predicate<? super PhpClass> condition);

  /** The classes and traits that use the trait directly. */
  public abstract @NotNull Collection<PhpClass> getTraitUsages(@NotNull PhpClass trait);

  /** The classes and traits that use the trait, directly or through other traits. */
  public abstract @NotNull Collection<PhpClass> getNestedTraitUsages(@NotNull PhpClass trait, @Nullable Set<PhpClass> visited);

  /**
   * Walking form of getNestedTraitUsages; visited may be null.
   */
  public abstract boolean processNestedTraitUsages(@NotNull PhpClass trait, @Nullable Set<PhpClass> visited,
                                                   @NotNull Processor<? super PhpClass> processor);

  // functions, constants, variables, namespaces, uses

  public abstract @NotNull Collection<Function> getFunctionsByFQN(@Nullable String fqn);

  public abstract @NotNull Collection<Function> getFunctionsByName(@Nullable String name);

  /**
   * Names only; a null matcher is accepted.
   */
  public abstract @NotNull Collection<String> getAllFunctionNames(@Nullable PrefixMatcher matcher);

  public abstract @NotNull Collection<Constant> getConstantsByFQN(@Nullable String fqn);

  public abstract @NotNull Collection<Constant> getConstantsByName(@Nullable String name);

  public abstract @NotNull Collection<Variable> getVariablesByName(@Nullable String name);

  public abstract @NotNull Collection<String> getAllVariableNames(@Nullable PrefixMatcher matcher);

  public abstract @NotNull Collection<PhpNamespace> getNamespacesByName(@Nullable String fqn);

  /** The names of the namespaces directly inside the parent namespace ("\" for the global one). */
  public abstract @NotNull Collection<String> getChildNamespacesByParentName(@Nullable String parentFqn);

  /** The fully qualified names of all namespaces inside the parent namespace. */
  public abstract @NotNull Collection<String> getAllChildNamespacesFqns(@Nullable String parentFqn);

  public abstract @NotNull Collection<PhpUse> getUseAliasesByReferenceName(@Nullable String name);

  public abstract <T extends PhpNamedElement> @NotNull Collection<T> filterByNamespace(@NotNull Collection<T> elements, @Nullable String namespace);

  public abstract <T extends PhpNamedElement> @NotNull Collection<T> filterByNamespace(@NotNull Collection<T> elements, @Nullable String namespace,
                                                                                      boolean aliased);

  /** The test classes that cover the class (by @covers tags, on the class or on its test methods). */
  public abstract @NotNull Collection<PhpClass> getCoveringTestClasses(@NotNull Project project, @NotNull String classFqn);

  /** The test methods that cover the method (by @covers tags naming it or its class). */
  public abstract @NotNull Collection<Method> getCoveringTestMethods(@NotNull Project project, @NotNull Method method);

  // signatures

  /** The elements that a type signature ("#C\Foo", "#M#C\Foo.bar", ...) or a fully qualified name stands for. */
  public abstract @NotNull Collection<? extends PhpNamedElement> getBySignature(@NotNull String signature);

  /**
   * visited and depth carry the recursion state through signatures that resolve to further
   * signatures.
   */
  public abstract @NotNull Collection<? extends PhpNamedElement> getBySignature(@NotNull String signature, @Nullable Set<String> visited,
                                                                               int depth);

  /** The members that the type providers name (such as offsetGet of \ArrayAccess) of the classes of a type. */
  public abstract @NotNull Collection<? extends PhpNamedElement> getTypeMethods(@NotNull String classSignature, @Nullable Set<String> visited,
                                                                               @NotNull Map<String, String> providers, int depth);

  /** Resolves every signature of the type; the resolved types are kept. */
  public abstract @NotNull PhpType completeType(@NotNull Project project, @NotNull PhpType type, @Nullable Set<String> visited);
}
