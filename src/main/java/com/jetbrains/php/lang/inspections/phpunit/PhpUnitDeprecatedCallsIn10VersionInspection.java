/*
 * Reports calls to nine deprecated PHPUnit assertion methods and offers a quick fix that renames
 * each call to its replacement. DEPRECATED_CALLS drives everything. Its keys decide which assert
 * types count as supported, and its values are returned as the specialized method names. The quick
 * fix also looks up the new name for the matched key there. Every match gets the same message, and
 * calls are reported whatever their argument count.
 */
package com.jetbrains.php.lang.inspections.phpunit;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.phpunit.quickfix.AssertParameter;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports these deprecated calls and suggests their replacements: <br/>
 * <ul>
 *     <li>{@code assertIsNotReadable(...)} instead of {@code assertNotIsReadable(...)}</li>
 *     <li>{@code assertIsNotWritable(...)} instead of {@code assertNotIsWritable(...)}</li>
 *     <li>{@code assertDirectoryDoesNotExist(...)} instead of {@code assertDirectoryNotExists(...)}</li>
 *     <li>{@code assertDirectoryIsNotReadable(...)} instead of {@code assertDirectoryNotIsReadable(...)}</li>
 *     <li>{@code assertDirectoryIsNotWritable(...)} instead of {@code assertDirectoryNotIsWritable(...)}</li>
 *     <li>{@code assertFileDoesNotExist(...)} instead of {@code assertFileNotExists(...)}</li>
 *     <li>{@code assertFileIsNotReadable(...)} instead of {@code assertFileNotIsReadable(...)}</li>
 *     <li>{@code assertMatchesRegularExpression(...)} instead of {@code assertRegExp(...)}</li>
 *     <li>{@code assertDoesNotMatchRegularExpression(...)} instead of {@code assertNotRegExp(...)}</li>
 * </ul>
 */
public class PhpUnitDeprecatedCallsIn10VersionInspection extends PhpUnitAssertInspectionBase {
  /**
   * Keys are deprecated names and values are their replacements. Map.of rejects duplicate keys and
   * nulls when the class initializes. It also accepts at most ten pairs, so one more entry still
   * fits, but an eleventh needs Map.ofEntries.
   */
  private static final Map<String, String> DEPRECATED_CALLS = Map.of(
    "assertNotIsReadable", "assertIsNotReadable",
    "assertNotIsWritable", "assertIsNotWritable",
    "assertDirectoryNotExists", "assertDirectoryDoesNotExist",
    "assertDirectoryNotIsReadable", "assertDirectoryIsNotReadable",
    "assertDirectoryNotIsWritable", "assertDirectoryIsNotWritable",
    "assertFileNotExists", "assertFileDoesNotExist",
    "assertFileNotIsReadable", "assertFileIsNotReadable",
    "assertRegExp", "assertMatchesRegularExpression",
    "assertNotRegExp", "assertDoesNotMatchRegularExpression"
  );

  @Override
  protected boolean isSupportedAssertType(@NotNull AssertType assertType) {
    // The lookup is case-sensitive, so assertType.getValue() must equal a deprecated name exactly.
    return DEPRECATED_CALLS.containsKey(assertType.getValue());
  }

  @Override
  protected Collection<String> getSpecializedAssertMethodNames() {
    // These are the replacement names, not the deprecated keys.
    return DEPRECATED_CALLS.values();
  }

  @Override
  protected @NotNull String getMessage(PsiElement[] parameters, String descriptionParameters) {
    // Both arguments are ignored, so every deprecated call shares one message.
    return PhpBundle.message("inspection.message.function.deprecated.will.be.removed.in.phpunit");
  }

  @Override
  protected boolean suitableNumberOfParameters(PsiElement[] parameters) {
    // Always true, so no call is skipped for having too few or too many arguments.
    return true;
  }

  @Override
  protected @Nullable LocalQuickFix getAssertEqualsQuickFix(@NotNull Set<AssertParameter> nonDefaultParametersSet,
                                                            @NotNull AssertType assertType) {
    // The parameter set is ignored; the fix depends only on which deprecated name matched.
    return new MyReplaceWithExistingMethodQuickFix(assertType);
  }

  private static class MyReplaceWithExistingMethodQuickFix implements LocalQuickFix {

    private final String myNewMethodName;

    private MyReplaceWithExistingMethodQuickFix(@NotNull AssertType assertType) {
      // Resolved once per fix; for example, assertRegExp yields assertMatchesRegularExpression. A
      // name outside the keys would leave this null.
      myNewMethodName = DEPRECATED_CALLS.get(assertType.getValue());
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.suggested.call.in.phpunit");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // Replaces the problem's start element with a new IDENTIFIER token holding the new name and
      // leaves the arguments untouched. The result is a renamed call only when the problem was
      // registered on the method name.
      descriptor.getStartElement().replace(PhpPsiElementFactory.createFromText(project, PhpTokenTypes.IDENTIFIER, myNewMethodName));
    }

    @Override
    public @NotNull String getName() {
      return PhpBundle.message("quickfix.phpunit.replace.current.method.with.alternative", myNewMethodName);
    }
  }
}
