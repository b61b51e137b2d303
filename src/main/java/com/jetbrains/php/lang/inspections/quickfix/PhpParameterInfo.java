/*
 * Holds one parameter's name, its candidate type FQNs and a nullable flag, and turns the types
 * into either a PhpType or a list of type-hint strings for a scope. createType adds every FQN and
 * appends null only when something else was added. getTypeHints returns nothing when "\mixed" is
 * present but the project does not support mixed hints. Otherwise it folds plural types into
 * "\array", maps each type to a hint, and drops null results and duplicates.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpParameterInfo {
  @NotNull private final String name;
  @NotNull private final Collection<String> possibleTypesFqns;
  private final boolean nullable;

  /**
   * The collection is stored by reference, so later changes by the caller show through in
   * createType and getTypeHints.
   */
  public PhpParameterInfo(@NotNull String name, @NotNull Collection<String> possibleTypesFqns, boolean nullable) {
    this.name = name;
    this.possibleTypesFqns = possibleTypesFqns;
    this.nullable = nullable;
  }

  /**
   * No types and not nullable, so createType yields an empty type and getTypeHints an empty list.
   */
  public PhpParameterInfo(String name) {
    this(name, Collections.emptyList(), false);
  }

  @NotNull
  public String getName() {
    return name;
  }

  public boolean isNullable() {
    return nullable;
  }

  @NotNull
  public PhpType createType() {
    PhpType type = new PhpType();
    possibleTypesFqns.forEach(type::add);
    // The emptiness check stops a parameter with no known types from becoming just null. For
    // example, {"\int"} with nullable gives int|null, while an empty list stays empty.
    if (isNullable() && !type.isEmpty()) {
      type.add(PhpType.NULL);
    }
    return type;
  }

  @NotNull
  public Collection<String> getTypeHints(@NotNull Project project, @Nullable PhpPsiElement scope) {
    return getTypeHints(project, scope, possibleTypesFqns);
  }

  @NotNull
  private static Collection<String> getTypeHints(@NotNull Project project, @Nullable PhpPsiElement scope, Collection<String> fqns) {
    // The match ignores case, so "\Mixed" counts too. One mixed entry empties the whole result
    // rather than giving a partial hint.
    boolean hasMixedType = fqns.stream().anyMatch(t -> "\\mixed".equalsIgnoreCase(t));
    if (hasMixedType && !PhpLanguageFeature.MIXED_TYPE_HINT.isSupported(project)) {
      return Collections.emptyList();
    }

    return StreamEx.of(replacePluralsWithArray(fqns))
      .map(t -> getQualifiedTypeHint(project, scope, t))
      .nonNull()
      .distinct()
      .toList();
  }

  private static Collection<String> replacePluralsWithArray(@NotNull Collection<String> fqns) {
    // For example, {"\Foo[]", "\int[]"} both become "\array", and distinct keeps a single entry.
    return fqns.stream().map(f -> PhpType.isPluralType(f) ? "\\array" : f).distinct().collect(Collectors.toList());
  }

  @Nullable
  private static String getQualifiedTypeHint(Project project, @Nullable PhpPsiElement scope, String typeString) {
    // "\false" is treated as "\bool" and then goes through the same rules.
    if ("\\false".equals(typeString)) {
      return getQualifiedTypeHint(project, scope, "\\bool");
    }
    if (PhpType.isPrimitiveType(typeString) || PhpType.isResourceOrNumberType(typeString)) {
      // Primitive, resource and number types give a hint only if PhpLangUtil accepts them as a
      // parameter hint for this project; otherwise the null is filtered out by the caller.
      return PhpLangUtil.isParameterTypeHint(typeString, project) ? PhpType.toString(typeString) : null;
    }
    else if (PhpLangUtil.isPhpReservedClassName(typeString)) {
      return typeString;
    }
    return createQualifiedName(scope, typeString);
  }

  private static String createQualifiedName(@Nullable PhpPsiElement scope, @Nullable String typeString) {
    // Without a scope the string is returned as given; with one, it is made fully qualified and
    // then qualified relative to that scope.
    return scope != null && typeString != null ? PhpCodeInsightUtil.createQualifiedName(scope, PhpLangUtil.toFQN(typeString)) : typeString;
  }
}
