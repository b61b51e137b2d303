/*
 * Offers to change a property's declared type to a given super type, and renders a PHP type as
 * declaration text. The constructor turns the super type into that text once, for the fix name.
 * applyFix passes the type itself, not the text, to updateType on the field found from the problem
 * element. getDeclaredTypeString normalizes the type's parts into short or scope-qualified names,
 * then returns null when the result cannot be declared at the project's language level.
 */
package com.jetbrains.php.lang.inspections.quickfix.type;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;

import java.util.Collection;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpChangeFieldTypeToMatchSuperQuickFix extends PhpQuickFixBase {
  private final PhpType mySuperType;
  private final String myTypeStr;

  public PhpChangeFieldTypeToMatchSuperQuickFix(Field field, PhpType globalizedSuperType) {
    mySuperType = globalizedSuperType;
    myTypeStr = getDeclaredTypeString(field.getProject(), mySuperType, field);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @Override
  public @NotNull String getFamilyName() {
    return PhpBundle.message("quickfix.change.field.type.to.match.super");
  }

  /**
   * Prefers a name with the type text. A null or empty text with an empty super type means the
   * type is removed, and any other case falls back to the family name.
   */
  @Override
  public @NotNull String getName() {
    if (StringUtil.isNotEmpty(myTypeStr)) {
      return PhpBundle.message("quickfix.change.field.type.to.match.super.0", myTypeStr);
    }
    if (mySuperType.isEmpty()) {
      return PhpBundle.message("quickfix.change.field.type.to.match.super.remove");
    }
    return getFamilyName();
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    Field field = getTargetField(descriptor.getStartElement());
    if (field == null) {
      return;
    }

    field.updateType(mySuperType);
  }

  /**
   * Takes the element's parent if it is a field; otherwise returns the first field among the
   * parent's children, or null.
   */
  static @Nullable Field getTargetField(@Nullable PsiElement element) {
    if (element == null) {
      return null;
    }

    PsiElement parent = element.getParent();
    if (parent instanceof Field) {
      return (Field)parent;
    }

    return (Field)PhpPsiUtil.getChildByCondition(parent, Field.INSTANCEOF);
  }

  public static @Nullable String getDeclaredTypeString(@NotNull Project project, @NotNull PhpType declaredType, @Nullable PsiElement element) {
    if (declaredType.getTypes().contains("\\false") && declaredType.size() == 1) {
      // A single `false` type is always replaced with `bool`
      return PhpType.BOOLEAN.toString();
    }

    boolean isNullable = declaredType.isNullable();
    // A type whose only part is null cannot be declared, so it yields null.
    if (isNullable && declaredType.size() == 1) return null;

    Collection<String> normalizedTypes = getNormalizedTypeStrings(project, declaredType, element);
    boolean unionTypesSupported = PhpLanguageFeature.UNION_TYPES.isSupported(project);
    // Null means nothing is left after normalizing, or the result is a union the language level
    // cannot express. A nullable pair still passes without union support, because it is written as
    // ?T below.
    if (normalizedTypes.isEmpty() ||
        normalizedTypes.size() == 2 && !isNullable && !unionTypesSupported /* union types are not supported by the language */ ||
        normalizedTypes.size() > 2 && !unionTypesSupported) {
      return null;
    }

    // A class part X paired with null gives "?" followed by X, in either order and even when
    // unions are supported.
    if (normalizedTypes.size() == 2 && isNullable) {
      return "?" + ContainerUtil.getFirstItem(ContainerUtil.filter(normalizedTypes, ts -> !PhpType.isNull(PhpLangUtil.toFQN(ts))));
    }
    return StringUtil.join(normalizedTypes, "|");
  }

  private static @NotNull Collection<String> getNormalizedTypeStrings(@NotNull Project project, @NotNull PhpType declaredType,
                                                                      @Nullable PsiElement element) {
    // remove the `self` type and append a literal `self` instead
    PhpType declaredTypeWithoutSelf = declaredType.filterOut(PhpTypeSignatureKey.SELF_CLASS::isSigned);
    // Array-of-class parts then collapse into one array entry before de-duplication, so Foo[] and
    // Bar[] become a single part.
    PhpType globalType = declaredTypeWithoutSelf.global(project).filterUnknown();
    List<String> normalizedTypes = StreamEx.of(globalType.getTypes())
      .map(t -> PhpType.isPluralType(t) ? "\\array" : t) // class[] types are replaced with `array`
      .distinct()
      .map(t -> getNormalizedTypeString(t, element))
      .toList();

    // A smaller type after filtering shows that self was present; it is appended last as the
    // literal self.
    boolean hasSelf = declaredTypeWithoutSelf.size() != declaredType.size();
    return hasSelf ? ContainerUtil.append(normalizedTypes, "self") : normalizedTypes;
  }

  /**
   * Uses the short string form, then qualifies a fully qualified name relative to the element's
   * use scope when both exist.
   */
  @NotNull
  private static String getNormalizedTypeString(@NotNull String typeString, @Nullable PsiElement element) {
    // use the "short" form of the type
    typeString = PhpType.toString(typeString);
    if (element == null) return typeString;

    PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(element);
    return scope != null && PhpLangUtil.isFqn(typeString) ? PhpCodeInsightUtil.createQualifiedName(scope, typeString) : typeString;
  }
}
