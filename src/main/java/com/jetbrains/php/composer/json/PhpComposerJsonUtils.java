package com.jetbrains.php.composer.json;

import com.intellij.json.JsonDialectUtil;
import com.intellij.json.psi.JsonArray;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpComposerJsonUtils {
  @NonNls private static final List<String> PACKAGES_SECTIONS =
    ContainerUtil.newArrayList("require", "require-dev", "suggest", "replace", "conflict", "provide");
  @NonNls private static final List<String> PSR_SECTIONS = ContainerUtil.newArrayList("psr-0", "psr-4");
  @NonNls private static final List<String> AUTOLOAD_SECTIONS = ContainerUtil.newArrayList("autoload", "autoload-dev");
  @NonNls private static final List<String> FILE_SUPPORTED_SECTIONS = ContainerUtil.concat(
    AUTOLOAD_SECTIONS,
    ContainerUtil.newArrayList(
      "scripts",
      "readme",
      "include-path",
      "bin",
      "vendor-dir",
      "bin-dir",
      "data-dir",
      "cache-dir",
      "cache-files-dir",
      "cache-repo-dir",
      "target-dir",
      "cache-vcs-dir",
      "archive-dir",
      "archive",
      "capath",
      "cafile"
    )
  );

  /**
   * True only for standard-dialect JSON in a file named exactly "composer.json", case included.
   */
  public static boolean insideComposerJson(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    return JsonDialectUtil.isStandardJson(element) && file != null && "composer.json".equals(file.getName());
  }

  /**
   * The nearest property, which can be the element itself, is the package entry. Its own enclosing
   * property must be one of the package sections, so keys nested deeper do not count.
   */
  public static boolean insidePackagesSection(@Nullable PsiElement element) {
    JsonProperty packageEntry = PsiTreeUtil.getParentOfType(element, JsonProperty.class, false);
    JsonProperty section = PsiTreeUtil.getParentOfType(packageEntry, JsonProperty.class);
    return section != null && PACKAGES_SECTIONS.contains(section.getName());
  }

  public static boolean insideAutoLoadSection(@Nullable PsiElement element) {
    return insideSection(element, AUTOLOAD_SECTIONS);
  }

  public static boolean insidePsrSection(@Nullable PsiElement element) {
    return insideSection(element, PSR_SECTIONS);
  }

  public static boolean insideLicenseSection(@Nullable PsiElement element) {
    return insideSection(element, "license");
  }

  public static boolean insideStabilitySection(@Nullable PsiElement element) {
    return insideSection(element, "minimum-stability");
  }

  public static boolean insideScriptsSection(@Nullable PsiElement element) {
    return insideSection(element, "scripts");
  }

  /**
   * Walks up through every enclosing property, so a match at any depth counts. The element itself
   * is skipped even when it is a property.
   */
  public static boolean insideSection(@Nullable PsiElement element, @NonNls @NotNull String name) {
    element = PsiTreeUtil.getParentOfType(element, JsonProperty.class);
    while (element != null) {
      if (name.equals(((JsonProperty)element).getName())) {
        return true;
      }
      element = PsiTreeUtil.getParentOfType(element, JsonProperty.class);
    }
    return false;
  }

  private static boolean insideSection(@Nullable PsiElement element, @NotNull List<String> names) {
    element = PsiTreeUtil.getParentOfType(element, JsonProperty.class);
    while (element != null) {
      if (names.contains(((JsonProperty)element).getName())) {
        return true;
      }
      element = PsiTreeUtil.getParentOfType(element, JsonProperty.class);
    }
    return false;
  }

  /**
   * Inside autoload, file paths are allowed everywhere except under psr-0 and psr-4. Outside
   * autoload they are always allowed.
   */
  public static boolean allowFiles(@Nullable PsiElement element) {
    if (insideAutoLoadSection(element)) {
      return !insidePsrSection(element);
    }
    return true;
  }

  public static boolean insideFilesSupportedSections(@Nullable PsiElement element) {
    if (element == null) {
      return false;
    }
    // Only values count: keys such as the section names themselves are excluded.
    return insideSection(element, FILE_SUPPORTED_SECTIONS) && !insidePropertyKey(element);
  }

  /**
   * Checks if passed string literal is a property value literal or an array element.
   *
   * @param literal string literal to check
   * @return true if passed literal is the value of its property or an element of an array
   */
  static boolean isValueLiteral(@NotNull JsonStringLiteral literal) {
    PsiElement parent = literal.getParent();
    return parent instanceof JsonProperty ? literal.equals(((JsonProperty)parent).getValue()) : parent instanceof JsonArray;
  }

  /**
   * Returns true if provided string literal element is used as the name of its property,
   * or if its parent is neither a property nor an array.
   *
   * @param literal element to check
   * @return true if literal is treated as a property key
   */
  public static boolean isKeyLiteral(@Nullable JsonStringLiteral literal) {
    if (literal == null) {
      return false;
    }
    PsiElement parent = literal.getParent();
    return parent instanceof JsonProperty ? literal.equals(((JsonProperty)parent).getNameElement()) : !(parent instanceof JsonArray);
  }

  /**
   * Returns true unless provided element is inside a string literal that is a property value or an array element.
   *
   * @param element element to check
   * @return true if element is treated as a part of a property key element of a json file
   */
  public static boolean insidePropertyKey(@Nullable PsiElement element) {
    if (element == null) {
      return false;
    }
    // The element itself may be the literal. With no enclosing literal, parent is null, so the
    // result is true. Elements outside any string therefore count as key parts.
    JsonStringLiteral literal = PsiTreeUtil.getParentOfType(element, JsonStringLiteral.class, false);
    PsiElement parent = literal != null ? literal.getParent() : null;
    return parent instanceof JsonProperty ? literal.equals(((JsonProperty)parent).getNameElement()) : !(parent instanceof JsonArray);
  }
}
