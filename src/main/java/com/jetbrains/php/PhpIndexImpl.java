package com.jetbrains.php;

import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.Processor;
import com.intellij.util.indexing.FileBasedIndex;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeProvider4;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.stubs.PhpAvailableInLanguageLevelRangeElement;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpCaseSensitiveConstantIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.classAlias.PhpClassAliasIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpClassAliasNameIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpClassIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpConstantIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFunctionIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpInheritanceIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpInterfaceIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpNamespaceIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpPathInfo;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpUnitCoversIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpTraitIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpUseReferenceNameIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpVariableIndex;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * {@link PhpIndex} over the stub indexes of the project's PHP files, with the resolution of type signatures:
 * the signatures of the PSI ({@link PhpTypeSignatureKey}) are resolved here, the others by the type provider
 * whose key they carry ({@link PhpTypeProvider4#complete}).
 */
public class PhpIndexImpl extends PhpIndex {
  /** Deeper signature chains are not followed (they come from recursive code). */
  private static final int MAX_DEPTH = 32;

  /** The interfaces whose method gives the value of an array access on an object, with that method. */
  public static final Map<String, String> ARRAY_VALUE_PROVIDERS = Map.of("\\ArrayAccess", "offsetGet", "\\Iterator", "current",
                                                                         "\\IteratorAggregate", "getIterator");
  /** The interfaces whose method gives the key of an iteration, with that method. */
  public static final Map<String, String> ARRAY_KEY_PROVIDERS = Map.of("\\Iterator", "key");
  /** The interfaces whose method gives the value of an iteration (foreach), with that method. */
  public static final Map<String, String> ITERATOR_VALUE_PROVIDERS = Map.of("\\Iterator", "current", "\\IteratorAggregate", "getIterator");

  private final Project myProject;

  public PhpIndexImpl(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public @NotNull Project getProject() {
    return myProject;
  }

  @Override
  public @NotNull GlobalSearchScope getSearchScope() {
    return GlobalSearchScope.allScope(myProject);
  }

  public @NotNull List<PhpTypeProvider4> getTypeProviders() {
    return PhpTypeProvider4.EP_NAME.getExtensionList();
  }

  // ---------------------------------------------------------------------------------------------------
  // names

  private static @Nullable String toFqn(@Nullable String name) {
    if (name == null || name.isEmpty()) return null;
    return name.startsWith("\\") ? name : "\\" + name;
  }

  private static @NotNull String shortName(@NotNull String fqn) {
    return fqn.substring(fqn.lastIndexOf('\\') + 1);
  }

  /** The namespace of a fully qualified name with its trailing "\" ("\A\B\C" gives "\A\B\", "\C" gives "\"). */
  public static @NotNull String getNamespace(@NotNull String fqn) {
    String name = toFqn(fqn);
    return name == null ? "\\" : name.substring(0, name.lastIndexOf('\\') + 1);
  }

  private static String lower(String s) {
    return s.toLowerCase(Locale.ROOT);
  }

  private <T extends PsiElement> @NotNull Collection<T> elements(StubIndexKey<String, T> key, String name, GlobalSearchScope scope,
                                                                 Class<T> aClass) {
    return StubIndex.getElements(key, name, myProject, scope, aClass);
  }

  private <T extends PhpNamedElement> @NotNull Collection<T> byFqn(@NotNull Collection<T> candidates, @NotNull String fqn) {
    List<T> result = new ArrayList<>();
    for (T candidate : candidates) {
      if (fqn.equalsIgnoreCase(candidate.getFQN())) result.add(candidate);
    }
    return result;
  }

  // ---------------------------------------------------------------------------------------------------
  // classes

  private @NotNull Collection<PhpClass> classesByFqn(StubIndexKey<String, PhpClass> key, @Nullable String name) {
    String fqn = toFqn(name);
    if (fqn == null) return Collections.emptyList();
    return byFqn(elements(key, lower(shortName(fqn)), getSearchScope(), PhpClass.class), fqn);
  }

  @Override
  public @NotNull Collection<PhpClass> getClassesByFQN(@Nullable String fqn) {
    return classesByFqn(PhpClassIndex.KEY, fqn);
  }

  @Override
  public @NotNull Collection<PhpClass> getInterfacesByFQN(@Nullable String fqn) {
    return classesByFqn(PhpInterfaceIndex.KEY, fqn);
  }

  @Override
  public @NotNull Collection<PhpClass> getTraitsByFQN(@Nullable String fqn) {
    return classesByFqn(PhpTraitIndex.KEY, fqn);
  }

  @Override
  public @NotNull Collection<PhpClass> getAnyByFQN(@Nullable String fqn) {
    if (fqn == null || PhpType.isUnresolved(fqn) || PhpType.isPrimitiveType(fqn) || PhpType.isPluralType(fqn)) return Collections.emptyList();
    List<PhpClass> result = new ArrayList<>(getClassesByFQN(fqn));
    result.addAll(getInterfacesByFQN(fqn));
    result.addAll(getTraitsByFQN(fqn));
    // and the aliases that class_alias() and the like declare under that name
    for (PhpClass alias : PhpClassAliasIndex.getInstance(myProject).getAliasesByName(fqn, PhpLangUtil.getParentNamespaceFQN(fqn), getSearchScope())) {
      if (PhpLangUtil.equalsClassNames(alias.getFQN(), fqn)) result.add(alias);
    }
    return result;
  }

  @Override
  public @NotNull Collection<PhpClass> getClassesByName(@Nullable String name) {
    return name == null ? Collections.emptyList() : elements(PhpClassIndex.KEY, lower(name), getSearchScope(), PhpClass.class);
  }

  @Override
  public @NotNull Collection<PhpClass> getClassesByNameInScope(@Nullable String name, @NotNull GlobalSearchScope scope) {
    return name == null ? Collections.emptyList() : elements(PhpClassIndex.KEY, lower(name), scope, PhpClass.class);
  }

  @Override
  public @Nullable PhpClass getClassByName(@Nullable String name) {
    Collection<PhpClass> classes = getClassesByName(name);
    return classes.isEmpty() ? null : classes.iterator().next();
  }

  @Override
  public @NotNull Collection<PhpClass> getInterfacesByName(@Nullable String name) {
    return name == null ? Collections.emptyList() : elements(PhpInterfaceIndex.KEY, lower(name), getSearchScope(), PhpClass.class);
  }

  @Override
  public @NotNull Collection<PhpClass> getTraitsByName(@Nullable String name) {
    return name == null ? Collections.emptyList() : elements(PhpTraitIndex.KEY, lower(name), getSearchScope(), PhpClass.class);
  }

  private @NotNull Collection<String> fqnsOf(StubIndexKey<String, PhpClass> key, @Nullable PrefixMatcher matcher) {
    Set<String> result = new LinkedHashSet<>();
    for (String name : StubIndex.getInstance().getAllKeys(key, myProject)) {
      for (PhpClass phpClass : elements(key, name, getSearchScope(), PhpClass.class)) {
        if (matcher == null || matcher.prefixMatches(phpClass.getName())) result.add(phpClass.getFQN());
      }
    }
    return result;
  }

  @Override
  public @NotNull Collection<String> getAllClassFqns(@Nullable PrefixMatcher matcher) {
    return fqnsOf(PhpClassIndex.KEY, matcher);
  }

  @Override
  public @NotNull Collection<String> getAllInterfacesFqns(@Nullable PrefixMatcher matcher) {
    return fqnsOf(PhpInterfaceIndex.KEY, matcher);
  }

  public @NotNull Collection<String> getAllTraitsFqns(@Nullable PrefixMatcher matcher) {
    return fqnsOf(PhpTraitIndex.KEY, matcher);
  }

  @Override
  public @NotNull Collection<String> getClassAliasesNames() {
    return FileBasedIndex.getInstance().getAllKeys(PhpClassAliasNameIndex.KEY, myProject);
  }

  public @NotNull Collection<String> getTraitsAliasesNames() {
    Set<String> result = new LinkedHashSet<>();
    for (String alias : getClassAliasesNames()) {
      if (!getTraitsByName(alias).isEmpty()) result.add(alias);
    }
    return result;
  }

  @Override
  public @NotNull Collection<String> getInterfaceAliasesNames() {
    Set<String> result = new LinkedHashSet<>();
    for (String alias : getClassAliasesNames()) {
      if (!getInterfacesByName(alias).isEmpty()) result.add(alias);
    }
    return result;
  }

  // ---------------------------------------------------------------------------------------------------
  // hierarchy

  @Override
  public @NotNull Collection<PhpClass> getDirectSubclasses(@Nullable String fqn) {
    String name = toFqn(fqn);
    if (name == null) return Collections.emptyList();
    return elements(PhpInheritanceIndex.KEY, lower(name), getSearchScope(), PhpClass.class);
  }

  @Override
  public @NotNull Collection<PhpClass> getAllSubclasses(@Nullable String fqn) {
    List<PhpClass> result = new ArrayList<>();
    if (fqn != null) {
      processAllSubclasses(fqn, new HashSet<>(), phpClass -> {
        result.add(phpClass);
        return true;
      });
    }
    return result;
  }

  @Override
  public boolean processAllSubclasses(@NotNull String fqn, @NotNull Processor<? super PhpClass> processor) {
    return processAllSubclasses(fqn, new HashSet<>(), processor);
  }

  @Override
  public boolean processAllSubclasses(@NotNull String fqn, @NotNull Collection<PhpClass> visited, @NotNull Processor<? super PhpClass> processor) {
    for (PhpClass subclass : getDirectSubclasses(fqn)) {
      if (visited.contains(subclass)) continue;
      visited.add(subclass);
      if (!processor.process(subclass)) return false;
      if (!processAllSubclasses(subclass.getFQN(), visited, processor)) return false;
    }
    return true;
  }

  @Override
  public boolean subclassExists(@NotNull PhpClass phpClass, @NotNull Predicate<? super PhpClass> condition) {
    return !processAllSubclasses(phpClass.getFQN(), subclass -> !condition.test(subclass));
  }

  @Override
  public @NotNull Collection<PhpClass> getTraitUsages(@NotNull PhpClass trait) {
    String fqn = trait.getFQN();
    List<PhpClass> result = new ArrayList<>();
    for (StubIndexKey<String, PhpClass> key : List.of(PhpClassIndex.KEY, PhpTraitIndex.KEY)) {
      for (String name : StubIndex.getInstance().getAllKeys(key, myProject)) {
        for (PhpClass phpClass : elements(key, name, getSearchScope(), PhpClass.class)) {
          for (String used : phpClass.getTraitNames()) {
            if (fqn.equalsIgnoreCase(used)) {
              result.add(phpClass);
              break;
            }
          }
        }
      }
    }
    return result;
  }

  @Override
  public @NotNull Collection<PhpClass> getNestedTraitUsages(@NotNull PhpClass trait, @Nullable Set<PhpClass> visited) {
    List<PhpClass> result = new ArrayList<>();
    processNestedTraitUsages(trait, visited, phpClass -> {
      result.add(phpClass);
      return true;
    });
    return result;
  }

  @Override
  public boolean processNestedTraitUsages(@NotNull PhpClass trait, @Nullable Set<PhpClass> visited, @NotNull Processor<? super PhpClass> processor) {
    Set<PhpClass> seen = visited != null ? visited : new HashSet<>();
    for (PhpClass user : getTraitUsages(trait)) {
      if (!seen.add(user)) continue;
      if (!processor.process(user)) return false;
      if (user.isTrait() && !processNestedTraitUsages(user, seen, processor)) return false;
    }
    return true;
  }

  // ---------------------------------------------------------------------------------------------------
  // functions, constants, variables, namespaces, uses

  @Override
  public @NotNull Collection<Function> getFunctionsByFQN(@Nullable String name) {
    String fqn = toFqn(name);
    if (fqn == null) return Collections.emptyList();
    return byFqn(elements(PhpFunctionIndex.KEY, lower(shortName(fqn)), getSearchScope(), Function.class), fqn);
  }

  @Override
  public @NotNull Collection<Function> getFunctionsByName(@Nullable String name) {
    return name == null ? Collections.emptyList() : elements(PhpFunctionIndex.KEY, lower(name), getSearchScope(), Function.class);
  }

  @Override
  public @NotNull Collection<String> getAllFunctionNames(@Nullable PrefixMatcher matcher) {
    Set<String> result = new LinkedHashSet<>();
    for (String name : StubIndex.getInstance().getAllKeys(PhpFunctionIndex.KEY, myProject)) {
      for (Function function : getFunctionsByName(name)) {
        if (matcher == null || matcher.prefixMatches(function.getName())) result.add(function.getName());
      }
    }
    return result;
  }

  @Override
  public @NotNull Collection<Constant> getConstantsByFQN(@Nullable String name) {
    String fqn = toFqn(name);
    if (fqn == null) return Collections.emptyList();
    List<Constant> result = new ArrayList<>();
    String shortName = shortName(fqn);
    for (Constant constant : elements(PhpCaseSensitiveConstantIndex.KEY, shortName, getSearchScope(), Constant.class)) {
      if (fqn.equals(constant.getFQN()) || getNamespace(fqn).equalsIgnoreCase(getNamespace(constant.getFQN()))) result.add(constant);
    }
    result.addAll(byFqn(elements(PhpConstantIndex.KEY, lower(shortName), getSearchScope(), Constant.class), fqn));
    return result;
  }

  @Override
  public @NotNull Collection<Constant> getConstantsByName(@Nullable String name) {
    if (name == null) return Collections.emptyList();
    List<Constant> result = new ArrayList<>(elements(PhpCaseSensitiveConstantIndex.KEY, name, getSearchScope(), Constant.class));
    result.addAll(elements(PhpConstantIndex.KEY, lower(name), getSearchScope(), Constant.class));
    return result;
  }

  @Override
  public @NotNull Collection<Variable> getVariablesByName(@Nullable String name) {
    if (name == null) return Collections.emptyList();
    return elements(PhpVariableIndex.KEY, name.startsWith("$") ? name.substring(1) : name, getSearchScope(), Variable.class);
  }

  @Override
  public @NotNull Collection<String> getAllVariableNames(@Nullable PrefixMatcher matcher) {
    Set<String> result = new LinkedHashSet<>();
    for (String name : StubIndex.getInstance().getAllKeys(PhpVariableIndex.KEY, myProject)) {
      if (matcher == null || matcher.prefixMatches(name)) result.add(name);
    }
    return result;
  }

  @Override
  public @NotNull Collection<PhpNamespace> getNamespacesByName(@Nullable String name) {
    String fqn = toFqn(name);
    if (fqn == null) return Collections.emptyList();
    List<PhpNamespace> result = new ArrayList<>();
    for (String key : StubIndex.getInstance().getAllKeys(PhpNamespaceIndex.KEY, myProject)) {
      if (key.equalsIgnoreCase(fqn)) result.addAll(elements(PhpNamespaceIndex.KEY, key, getSearchScope(), PhpNamespace.class));
    }
    return result;
  }

  @Override
  public @NotNull Collection<String> getChildNamespacesByParentName(@Nullable String parentFqn) {
    String parent = parentFqn == null || parentFqn.isEmpty() ? "\\" : toFqn(parentFqn);
    if (!parent.endsWith("\\")) parent += "\\";
    Set<String> result = new LinkedHashSet<>();
    for (String namespace : getAllChildNamespacesFqns(parent)) {
      String rest = namespace.substring(parent.length());
      int separator = rest.indexOf('\\');
      result.add(separator < 0 ? rest : rest.substring(0, separator));
    }
    return result;
  }

  @Override
  public @NotNull Collection<String> getAllChildNamespacesFqns(@Nullable String parentFqn) {
    String parent = parentFqn == null || parentFqn.isEmpty() ? "\\" : toFqn(parentFqn);
    if (!parent.endsWith("\\")) parent += "\\";
    Set<String> result = new LinkedHashSet<>();
    for (String namespace : StubIndex.getInstance().getAllKeys(PhpNamespaceIndex.KEY, myProject)) {
      // every enclosing namespace of a declared one exists as well
      String[] parts = namespace.substring(1).split("\\\\");
      StringBuilder current = new StringBuilder();
      for (String part : parts) {
        current.append('\\').append(part);
        String candidate = current.toString();
        if (candidate.length() > parent.length() && lower(candidate).startsWith(lower(parent))) result.add(candidate);
      }
    }
    return result;
  }

  @Override
  public @NotNull Collection<PhpUse> getUseAliasesByReferenceName(@Nullable String name) {
    return name == null ? Collections.emptyList() : elements(PhpUseReferenceNameIndex.KEY, lower(name), getSearchScope(), PhpUse.class);
  }

  @Override
  public <T extends PhpNamedElement> @NotNull Collection<T> filterByNamespace(@NotNull Collection<T> elements, @Nullable String namespace) {
    return filterByNamespace(elements, namespace, false);
  }

  /**
   * The elements declared in the namespace; with {@code aliased}, an element whose FQN is not in the namespace
   * (an alias of it) is kept too, and when the namespace declares none, those of the global namespace are taken: PHP
   * falls back to the global function or constant of an unqualified name that its namespace lacks.
   */
  @Override
  public <T extends PhpNamedElement> @NotNull Collection<T> filterByNamespace(@NotNull Collection<T> elements, @Nullable String namespace,
                                                                             boolean aliased) {
    if (namespace == null) return elements;
    String expected = namespace.endsWith("\\") ? namespace : namespace + "\\";
    if (!expected.startsWith("\\")) expected = "\\" + expected;
    List<T> result = new ArrayList<>();
    for (T element : elements) {
      String fqn = element.getFQN();
      if (expected.equalsIgnoreCase(getNamespace(fqn)) || aliased && !lower(fqn).endsWith(lower("\\" + element.getName()))) {
        result.add(element);
      }
    }
    if (aliased && result.isEmpty()) {
      for (T element : elements) {
        if ("\\".equals(getNamespace(element.getFQN()))) result.add(element);
      }
    }
    return result;
  }

  @Override
  public @NotNull Collection<PhpClass> getCoveringTestClasses(@NotNull Project project, @NotNull String classFqn) {
    Set<PhpClass> result = new LinkedHashSet<>();
    for (Set<PhpPathInfo> tests : FileBasedIndex.getInstance().getValues(PhpUnitCoversIndex.KEY, PhpPathInfo.byClass(classFqn), getSearchScope())) {
      for (PhpPathInfo test : tests) result.addAll(getClassesByFQN(test.getClassFQN()));
    }
    return result;
  }

  @Override
  public @NotNull Collection<Method> getCoveringTestMethods(@NotNull Project project, @NotNull Method method) {
    PhpClass containingClass = method.getContainingClass();
    if (containingClass == null) return Collections.emptyList();
    Set<Method> result = new LinkedHashSet<>();
    PhpPathInfo key = PhpPathInfo.byMethod(containingClass.getFQN(), method.getName());
    for (Set<PhpPathInfo> tests : FileBasedIndex.getInstance().getValues(PhpUnitCoversIndex.KEY, key, getSearchScope())) {
      for (PhpPathInfo test : tests) {
        if (test.getMethodName() == null) continue;
        for (PhpClass testClass : getClassesByFQN(test.getClassFQN())) {
          Method testMethod = testClass.findOwnMethodByName(test.getMethodName());
          if (testMethod != null) result.add(testMethod);
        }
      }
    }
    return result;
  }

  // ---------------------------------------------------------------------------------------------------
  // signatures

  public static boolean isClassSignature(char key) {
    return PhpTypeSignatureKey.CLASS.is(key) || PhpTypeSignatureKey.POLYMORPHIC_CLASS.is(key) || PhpTypeSignatureKey.SELF_CLASS.is(key) ||
           PhpTypeSignatureKey.SELF_CLASS_IN_TRAIT.is(key);
  }

  /**
   * True when an unresolved signature may be dropped instead of being read as mixed: the ones of class
   * references, which name a class whether it is known or not.
   */
  public static boolean incompleteSignatureCanBeOmitted(@Nullable String signature) {
    return signature == null || signature.length() < 2 || signature.charAt(0) != '#' || isClassSignature(signature.charAt(1));
  }

  /**
   * A signature that resolves against the called class: a polymorphic (static) signature of the member is
   * resolved as a member of the class reference instead of the declaring class.
   */
  public static @NotNull String resolveNamePolymorphicAware(@NotNull String classRefSignature, @NotNull String polymorphicSignature) {
    if (!PhpTypeSignatureKey.POLYMORPHIC_CLASS.isSigned(polymorphicSignature)) return polymorphicSignature;
    String inner = polymorphicSignature.substring(2);
    int dot = inner.lastIndexOf('.');
    return dot < 0 ? classRefSignature : inner.substring(0, 2) + classRefSignature + inner.substring(dot);
  }

  /** True for a field that is not private and has no declared type, so its type comes only from its default value. */
  public static boolean isNonPrivateFieldWithTypeOnlyFromDefaultValue(@Nullable PsiElement element) {
    if (!(element instanceof Field field) || field.isConstant()) return false;
    return !field.getModifier().isPrivate() && field.getDeclaredType().isEmpty() && field.getDocType().isEmpty() &&
           field.getDefaultValue() != null;
  }

  /** True when the element of the bundled PHP runtime stubs exists at the project's language level. */
  public static boolean suitsPhpStormStubsLanguageLevel(@NotNull Project project, @NotNull PsiElement element) {
    if (!(element instanceof PhpAvailableInLanguageLevelRangeElement range)) return true;
    PhpLanguageLevel current = PhpLanguageLevel.current(project);
    String from = range.getAvailableInLanguageLevelFrom();
    String to = range.getAvailableInLanguageLevelTo();
    if (from != null && !current.isAtLeast(PhpLanguageLevel.from(from))) return false;
    return to == null || PhpLanguageLevel.from(to).isAtLeast(current);
  }

  @Override
  public @NotNull Collection<? extends PhpNamedElement> getBySignature(@NotNull String signature) {
    return getBySignature(signature, new HashSet<>(), 0);
  }

  @Override
  public @NotNull Collection<? extends PhpNamedElement> getBySignature(@NotNull String signature, @Nullable Set<String> visited, int depth) {
    Set<String> seen = visited != null ? visited : new HashSet<>();
    if (depth > MAX_DEPTH || signature.isEmpty()) return Collections.emptyList();
    if (signature.indexOf('|') > 0) {
      Set<PhpNamedElement> result = new LinkedHashSet<>();
      for (String part : signature.split("\\|")) result.addAll(getBySignature(part, seen, depth + 1));
      return result;
    }
    if (signature.charAt(0) != '#') return getAnyByFQN(PhpType.unpluralize(signature, PhpType.getPluralDimension(signature)));
    if (signature.length() < 3) return Collections.emptyList();
    char key = signature.charAt(1);
    String rest = signature.substring(2);
    if (isClassSignature(key)) {
      return rest.startsWith("#") ? getBySignature(rest, seen, depth + 1) : getAnyByFQN(rest);
    }
    if (PhpTypeSignatureKey.FUNCTION.is(key)) return getFunctionsByFQN(rest);
    if (PhpTypeSignatureKey.CONSTANT.is(key)) return getConstantsByFQN(rest);
    if (PhpTypeSignatureKey.METHOD.is(key) || PhpTypeSignatureKey.FIELD.is(key) || PhpTypeSignatureKey.CLASS_CONSTANT.is(key)) {
      return getMembers(key, rest, seen, depth);
    }
    if (PhpTypeSignatureKey.PARAMETER.is(key)) {
      int dot = rest.lastIndexOf('.');
      if (dot < 0) return Collections.emptyList();
      int index = parseIndex(rest.substring(dot + 1));
      List<PhpNamedElement> result = new ArrayList<>();
      for (PhpNamedElement element : getBySignature(rest.substring(0, dot), seen, depth + 1)) {
        if (element instanceof Function function && index >= 0 && index < function.getParameters().length) {
          result.add(function.getParameters()[index]);
        }
      }
      return result;
    }
    for (PhpTypeProvider4 provider : getTypeProviders()) {
      if (provider.getKey() == key) {
        Collection<? extends PhpNamedElement> elements = provider.getBySignature(rest, seen, depth + 1, myProject);
        if (elements != null && !elements.isEmpty()) return elements;
      }
    }
    return Collections.emptyList();
  }

  private static int parseIndex(String text) {
    try {
      return Integer.parseInt(text);
    }
    catch (NumberFormatException e) {
      return -1;
    }
  }

  /** The members named by "classRef.name": the class reference is resolved first, then the member looked up in its classes. */
  private @NotNull Collection<PhpNamedElement> getMembers(char key, String reference, Set<String> visited, int depth) {
    int dot = reference.lastIndexOf('.');
    if (dot <= 0) return Collections.emptyList();
    String classRef = reference.substring(0, dot);
    String memberName = reference.substring(dot + 1);
    List<PhpNamedElement> result = new ArrayList<>();
    for (PhpClass phpClass : resolveClasses(classRef, visited, depth)) {
      PhpNamedElement member;
      if (PhpTypeSignatureKey.METHOD.is(key)) {
        member = phpClass.findMethodByName(memberName);
      }
      else if (PhpTypeSignatureKey.CLASS_CONSTANT.is(key) && !PhpClassImpl.tryResolveEnumCases(phpClass, memberName).isEmpty()) {
        member = PhpClassImpl.tryResolveEnumCases(phpClass, memberName).iterator().next();
      }
      else {
        member = phpClass.findFieldByName(memberName.startsWith("$") ? memberName.substring(1) : memberName,
                                          PhpTypeSignatureKey.CLASS_CONSTANT.is(key));
      }
      if (member != null && !result.contains(member)) result.add(member);
    }
    return result;
  }

  private @NotNull Collection<PhpClass> resolveClasses(String classRef, Set<String> visited, int depth) {
    Set<PhpClass> classes = new LinkedHashSet<>();
    if (classRef.startsWith("#")) {
      PhpType classType = completeType(myProject, new PhpType().add(classRef), new HashSet<>(visited), null, depth + 1);
      for (String fqn : classType.getTypes()) classes.addAll(getAnyByFQN(fqn));
    }
    else {
      classes.addAll(getAnyByFQN(classRef));
    }
    return classes;
  }

  @Override
  public @NotNull Collection<? extends PhpNamedElement> getTypeMethods(@NotNull String classSignature, @Nullable Set<String> visited,
                                                                      @NotNull Map<String, String> providers, int depth) {
    Set<String> seen = visited != null ? visited : new HashSet<>();
    List<PhpNamedElement> result = new ArrayList<>();
    if (depth > MAX_DEPTH) return result;
    PhpType classType = completeType(myProject, new PhpType().add(classSignature), new HashSet<>(seen), null, depth + 1);
    for (String fqn : classType.getTypes()) {
      for (PhpClass phpClass : getAnyByFQN(fqn)) {
        for (Map.Entry<String, String> entry : new LinkedHashMap<>(providers).entrySet()) {
          if (PhpType.findSuper(entry.getKey(), phpClass.getFQN(), this)) {
            Method method = phpClass.findMethodByName(entry.getValue());
            if (method != null && !result.contains(method)) result.add(method);
          }
        }
      }
    }
    return result;
  }

  @Override
  public @NotNull PhpType completeType(@NotNull Project project, @NotNull PhpType type, @Nullable Set<String> visited) {
    return completeType(project, type, visited, null, 0);
  }

  /**
   * Like {@link #completeType(Project, PhpType, Set)}; {@code onSignature} sees every signature met on the way
   * and may give its resolution (a non-null result is used instead of the usual one).
   */
  public @NotNull PhpType completeType(@NotNull Project project, @NotNull PhpType type, @Nullable Set<String> visited,
                                       @Nullable java.util.function.Function<String, PhpType> onSignature) {
    return completeType(project, type, visited, onSignature, 0);
  }

  private @NotNull PhpType completeType(@NotNull Project project, @NotNull PhpType type, @Nullable Set<String> visited,
                                        @Nullable java.util.function.Function<String, PhpType> onSignature, int depth) {
    Set<String> seen = visited != null ? visited : new HashSet<>();
    PhpType result = new PhpType();
    for (String t : type.getTypesWithParametrisedParts()) {
      if (!PhpType.isUnresolved(t)) {
        result.add(t);
        continue;
      }
      if (t.charAt(0) != '#' || depth > MAX_DEPTH || !seen.add(t)) continue;
      int dimension = PhpType.getPluralDimension(t);
      String signature = PhpType.unpluralize(t, dimension);
      PhpType resolved = onSignature != null ? onSignature.apply(signature) : null;
      if (resolved == null) resolved = resolveSignature(project, signature, seen, onSignature, depth);
      result.add(resolved.pluralise(dimension));
    }
    return result;
  }

  private @NotNull PhpType resolveSignature(@NotNull Project project, @NotNull String signature, @NotNull Set<String> visited,
                                            @Nullable java.util.function.Function<String, PhpType> onSignature, int depth) {
    if (signature.length() < 3) return PhpType.EMPTY;
    char key = signature.charAt(1);
    String rest = signature.substring(2);
    if (isClassSignature(key)) {
      return rest.startsWith("#") ? completeType(project, new PhpType().add(rest), visited, onSignature, depth + 1) : PhpType.from(rest);
    }
    boolean native_ = PhpTypeSignatureKey.FUNCTION.is(key) || PhpTypeSignatureKey.CONSTANT.is(key) || PhpTypeSignatureKey.METHOD.is(key) ||
                      PhpTypeSignatureKey.FIELD.is(key) || PhpTypeSignatureKey.CLASS_CONSTANT.is(key) || PhpTypeSignatureKey.PARAMETER.is(key);
    if (!native_) {
      for (PhpTypeProvider4 provider : getTypeProviders()) {
        if (provider.getKey() != key) continue;
        PhpType completed = provider.complete(signature, project);
        if (completed != null) return completeType(project, completed, visited, onSignature, depth + 1);
        Collection<? extends PhpNamedElement> elements = provider.getBySignature(rest, visited, depth + 1, project);
        if (elements != null && !elements.isEmpty()) return typeOf(project, elements, null, visited, onSignature, depth);
      }
      return PhpType.EMPTY;
    }
    String calledClass = null;
    if (PhpTypeSignatureKey.METHOD.is(key) || PhpTypeSignatureKey.FIELD.is(key) || PhpTypeSignatureKey.CLASS_CONSTANT.is(key)) {
      int dot = rest.lastIndexOf('.');
      if (dot > 0) calledClass = rest.substring(0, dot);
    }
    return typeOf(project, getBySignature(signature, visited, depth + 1), calledClass, visited, onSignature, depth);
  }

  /** The resolved type of the elements; "static" of a member is read as the class it was called on. */
  private @NotNull PhpType typeOf(@NotNull Project project, @NotNull Collection<? extends PhpNamedElement> elements, @Nullable String calledClassRef,
                                  @NotNull Set<String> visited, @Nullable java.util.function.Function<String, PhpType> onSignature, int depth) {
    PhpType result = new PhpType();
    for (PhpNamedElement element : elements) {
      PhpType type = element.getType();
      if (calledClassRef != null) {
        String calledSignature = PhpTypeSignatureKey.CLASS.signIfUnsigned(calledClassRef);
        type = type.map(t -> {
          int dimension = PhpType.getPluralDimension(t);
          String base = PhpType.unpluralize(t, dimension);
          return PhpTypeSignatureKey.POLYMORPHIC_CLASS.isSigned(base) ? PhpType.pluralise(calledSignature, dimension) : t;
        });
      }
      result.add(completeType(project, type, new HashSet<>(visited), onSignature, depth + 1));
    }
    return result;
  }

  /**
   * Collects distinct names accepted by the prefix matcher.
   */
  public static class CollectFilteredUniquesProcessor implements Processor<String> {
    private final PrefixMatcher myMatcher;
    private final Set<String> myResults = new LinkedHashSet<>();

    public CollectFilteredUniquesProcessor(@Nullable PrefixMatcher matcher) {
      myMatcher = matcher;
    }

    @Override
    public boolean process(String name) {
      if (myMatcher == null || myMatcher.prefixMatches(name)) myResults.add(name);
      return true;
    }

    public @NotNull Set<String> getResults() {
      return myResults;
    }
  }
}
