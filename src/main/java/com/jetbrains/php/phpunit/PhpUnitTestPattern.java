/*
 * Describes one PHPUnit test target: a class FQN, an optional method name, the file path, and an
 * optional data-set label. The getters map to attributes of a composite_test_pattern XML element.
 * create builds a pattern from a class or method PSI element and normalizes the data set through
 * parseDataSet. equals and hashCode cover all four fields, so two patterns are equal only when
 * class, method, path and data set all match. getPresentation renders the pattern as text for
 * display.
 */
package com.jetbrains.php.phpunit;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Objects;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Tag("composite_test_pattern")
public class PhpUnitTestPattern {
  public static final PhpUnitTestPattern[] EMPTY_ARRAY = new PhpUnitTestPattern[]{};
  private @NotNull String myClassFqn;
  private @Nullable String myMethodName;
  private @Nullable String myContainingFileAbsolutePath;
  private @Nullable String myDataSet;

  public PhpUnitTestPattern() {
    myClassFqn = "";
  }

  public PhpUnitTestPattern(@NotNull String classFqn,
                            @Nullable String methodName,
                            @Nullable String containingFileAbsolutePath,
                            @Nullable String dataSet) {
    myClassFqn = classFqn;
    myMethodName = methodName;
    myContainingFileAbsolutePath = containingFileAbsolutePath;
    myDataSet = dataSet;
  }

  public PhpUnitTestPattern(@NotNull String classFqn,
                            @Nullable String methodName,
                            @Nullable String containingFileAbsolutePath) {
    this(classFqn, methodName, containingFileAbsolutePath, null);
  }

  @Attribute("class_fqn")
  public @NotNull String getClassFqn() {
    return myClassFqn;
  }

  @Attribute("method_name")
  public @Nullable @NlsSafe String getMethodName() {
    return myMethodName;
  }

  @Attribute("file_path")
  public @Nullable String getContainingFileAbsolutePath() {
    return myContainingFileAbsolutePath;
  }

  @Attribute("dataset")
  public @Nullable String getDataSet() {
    return myDataSet;
  }

  public void setClassFqn(@NotNull String classFqn) {
    myClassFqn = classFqn;
  }

  public void setMethodName(@Nullable String methodName) {
    myMethodName = methodName;
  }

  public void setContainingFileAbsolutePath(@Nullable String containingFileAbsolutePath) {
    myContainingFileAbsolutePath = containingFileAbsolutePath;
  }

  public void setDataSet(@Nullable String dataSet) {
    myDataSet = dataSet;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    PhpUnitTestPattern pattern = (PhpUnitTestPattern)o;
    return Objects.equals(myClassFqn, pattern.myClassFqn) &&
           Objects.equals(myMethodName, pattern.myMethodName) &&
           Objects.equals(myContainingFileAbsolutePath, pattern.myContainingFileAbsolutePath) &&
           Objects.equals(myDataSet, pattern.myDataSet);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myClassFqn, myMethodName, myContainingFileAbsolutePath, myDataSet);
  }

  /**
   * Returns null for elements that are not named PHP elements, and for named elements that are
   * neither classes nor methods. A class pattern ignores dataSet. A method must have a containing
   * class, which the assert requires.
   */
  public static @Nullable PhpUnitTestPattern create(@Nullable PsiElement element, @Nullable String dataSet) {
    if (element instanceof PhpNamedElement) {
      String path = element.getContainingFile().getVirtualFile().getPath();
      if (element instanceof PhpClass) {
        return new PhpUnitTestPattern(((PhpClass)element).getPresentableFQN(), null, path);
      }
      else if (element instanceof Method) {
        PhpClass aClass = ((Method)element).getContainingClass();
        assert aClass != null;
        // The raw data set is normalized here, so stored method patterns always hold the parsed
        // form.
        return new PhpUnitTestPattern(aClass.getPresentableFQN(), ((Method)element).getName(), path, parseDataSet(dataSet));
      }
    }
    return null;
  }

  /**
   * Examples: null or blank gives null, "#3" and "\"a\"" are returned as given, "12" gives "#12",
   * while "012", "-1" and "my set" are wrapped in double quotes with inner quotes escaped. A digit
   * string too large for an int fails parsing, gets -1, and is quoted too.
   */
  public static @Nullable String parseDataSet(@Nullable String dataSet) {
    if (StringUtil.isEmptyOrSpaces(dataSet)) {
      return null;
    }
    if (StringUtil.startsWithChar(dataSet, '#') || isDoubleQuoted(dataSet)) {
      return dataSet;
    }
    if (!StringUtil.startsWithChar(dataSet, '0') && StringUtil.parseInt(dataSet, -1) >= 0) {
      // If `dataSet` consists only of decimal digits and not starts with zero.
      return "#" + dataSet;
    }
    return StringUtil.wrapWithDoubleQuote(StringUtil.escapeQuotes(dataSet));
  }

  private static boolean isDoubleQuoted(@NotNull String dataSet) {
    // The string needs at least two characters, both of them double quotes, so a lone '"' is not
    // treated as quoted.
    return dataSet.length() > 1 && dataSet.charAt(0) == '"' && dataSet.charAt(0) == dataSet.charAt(dataSet.length() - 1);
  }

  public static PhpUnitTestPattern create(@Nullable PhpNamedElement element) {
    return create(element, null);
  }

  @Override
  public @Nls String toString() {
    return getPresentation();
  }

  public @Nls @NotNull String getPresentation() {
    // For example, class Foo with method bar gives "Foo.bar"; with no method, the class FQN alone.
    @NlsSafe String fqn = StringUtil.isNotEmpty(myMethodName) ? myClassFqn + "." + myMethodName : myClassFqn;
    // The data set is shown only when a method name is present, since a class pattern cannot name
    // one.
    return myDataSet != null && StringUtil.isNotEmpty(myMethodName) ? PhpBundle.message("with.data.set.0", fqn, myDataSet) : fqn;
  }
}
