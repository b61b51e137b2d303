/*
 * Recognises PhpSpec methods and classes and maps a spec class back to the class it describes.
 * Both checks rely on the namespace prefixes from PhpSpecSettingsManager, matched through
 * findMatchingPrefix.
 */
package com.jetbrains.php.phpspec;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Method;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSpecUtil {

  /**
   * Suffix shared with PhpSpecTestCreateInfo and PhpSpecTestDescriptor for naming and finding
   * specs.
   */
  public static final String SPEC_SUFFIX = "Spec";
  private static final String LET = "let";
  private static final String IT_PREFIX = "it_";
  private static final String ITS_PREFIX = "its_";
  public static final String PHPSPEC_RUNNER = "phpspec.php";

  public static boolean isSpecTestMethod(@NotNull Method method) {
    String methodName = method.getName();
    return StringUtil.isNotEmpty(methodName) && methodName.startsWith(IT_PREFIX) || methodName.startsWith(ITS_PREFIX);
  }

  public static boolean isSpecMethod(@NotNull Method method) {
    return isSpecTestMethod(method) || PhpLangUtil.equalsMethodNames(method.getName(), LET);
  }

  public static boolean isSpecTestClass(@NotNull final Project project, @NotNull final String fqn) {
    String shortName = PhpLangUtil.toShortName(fqn);
    // Both conditions are required: the short name must end in Spec and the parent namespace must
    // fall under a configured prefix.
    if (StringUtil.isEmpty(shortName) || !shortName.endsWith(SPEC_SUFFIX)) {
      return false;
    }
    String namespaceName = PhpLangUtil.toName(PhpLangUtil.getParentQualifiedName(fqn));
    return findMatchingPrefix(project, namespaceName) != null;
  }

  @NotNull
  public static String toMockedClass(@NotNull final Project project, @NotNull final String specClass) {
    String specClassFqn = PhpLangUtil.toName(specClass);

    String matchingPrefix = findMatchingPrefix(project, specClassFqn);
    // For example, with prefix spec, spec\App\FooSpec first loses spec and then its Spec suffix,
    // giving \App\Foo before toFQN.
    String classNameWithoutPrefix = matchingPrefix == null ? specClassFqn : StringUtil.trimStart(specClassFqn, matchingPrefix);

    String classBase = StringUtil.trimEnd(classNameWithoutPrefix, SPEC_SUFFIX);
    return PhpLangUtil.toFQN(classBase);
  }

  @Nullable
  private static String findMatchingPrefix(@NotNull final Project project, @NotNull String namespaceName) {
    // A prefix matches only a whole namespace segment: spec matches spec or spec\App but not
    // specs\App. The first match in getPrefixes order wins, and null means no prefix applies.
    int namespaceNameLength = namespaceName.length();
    return PhpSpecSettingsManager
      .getInstance(project)
      .getPrefixes()
      .stream()
      .filter(nsp -> namespaceName.startsWith(nsp) && (namespaceNameLength == nsp.length() || namespaceName.charAt(nsp.length()) == '\\'))
      .findFirst()
      .orElse(null);
  }
}
