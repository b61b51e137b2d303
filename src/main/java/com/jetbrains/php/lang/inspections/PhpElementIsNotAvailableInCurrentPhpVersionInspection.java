package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reports uses of functions, classes, methods and constants that the PHP version of the project does not have: their
 * declaration (as in the PHP stubs) says "&#64;since" a later version, or "&#64;removed" in this version or an earlier one.
 * Uses inside a check of the PHP version or of the element's existence are left alone.
 */
public class PhpElementIsNotAvailableInCurrentPhpVersionInspection extends PhpInspection {
  /**
   * Only major and minor are read, so "7.4.3" matches as "7.4".
   */
  private static final Pattern VERSION = Pattern.compile("(\\d+)\\.(\\d+)");
  /** Conditions that guard code meant for other PHP versions. */
  private static final Pattern VERSION_CHECK =
    Pattern.compile("PHP_VERSION|PHP_MAJOR_VERSION|PHP_MINOR_VERSION|version_compare|function_exists|method_exists|class_exists|" +
                    "interface_exists|enum_exists|defined|is_callable", Pattern.CASE_INSENSITIVE);

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        check(reference);
      }

      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        check(reference);
      }

      @Override
      public void visitPhpClassReference(ClassReference reference) {
        check(reference);
      }

      @Override
      public void visitPhpConstantReference(ConstantReference reference) {
        check(reference);
      }

      @Override
      public void visitPhpClassConstantReference(ClassConstantReference reference) {
        check(reference);
      }

      private void check(@NotNull PhpReference reference) {
        List<PhpNamedElement> targets = new ArrayList<>();
        // Resolve results that are not named declarations are dropped and do not count either way.
        for (ResolveResult result : reference.multiResolve(false)) {
          if (result.getElement() instanceof PhpNamedElement) targets.add((PhpNamedElement)result.getElement());
        }
        // Reported only when every declaration found is unavailable, since another one may be the one used.
        if (targets.isEmpty() || targets.stream().anyMatch(PhpElementIsNotAvailableInCurrentPhpVersionInspection::isAvailableInCurrentPhpVersion)) {
          return;
        }
        // Uses under a version or existence check are skipped even when every declaration is
        // unavailable.
        if (createDfaReachabilitySupplier(reference).get()) return;
        PhpNamedElement target = targets.get(0);
        String since = getVersion(target, "@since");
        // The "since" message is used when the since tag is the reason and names a version;
        // otherwise the removed tag is the reason.
        String message = notAvailableBySinceTag(target) && since != null
                         ? PhpBundle.message("inspection.php.element.available.since", target.getName(), since)
                         : PhpBundle.message("inspection.php.element.removed.in", target.getName(), String.valueOf(getVersion(target, "@removed")));
        PsiElement anchor = reference.getNameNode() != null ? reference.getNameNode().getPsi() : reference;
        holder.registerProblem(anchor, message);
      }
    };
  }

  public static boolean isAvailableInCurrentPhpVersion(@NotNull PhpNamedElement element) {
    // An element with neither tag, or with tags that name no version, counts as available.
    return !notAvailableBySinceTag(element) && !notAvailableByRemovedTag(element);
  }

  /** Whether the element's declaration says it appeared in a PHP version later than the project's. */
  public static boolean notAvailableBySinceTag(@Nullable PsiElement element) {
    int since = toNumber(getVersion(element, "@since"));
    int current = currentLevel(element);
    // An unknown version (0) on either side never makes the element unavailable. On 8.0, "@since
    // 8.1" gives 810 > 800, so it is unavailable.
    return since > 0 && current > 0 && since > current;
  }

  /** Whether the element's declaration says it was removed in the project's PHP version or an earlier one. */
  public static boolean notAvailableByRemovedTag(@Nullable PsiElement element) {
    int removed = toNumber(getVersion(element, "@removed"));
    int current = currentLevel(element);
    // Removal counts from the named version on: "@removed 8.0" gives 800 <= 800, so the element is
    // already unavailable on 8.0.
    return removed > 0 && current > 0 && removed <= current;
  }

  /**
   * Tells (when asked) whether the element is used only where the code checks the PHP version or the existence of what
   * it uses, so that declarations of other PHP versions are fine there.
   */
  public static @NotNull Supplier<Boolean> createDfaReachabilitySupplier(@NotNull PsiElement element) {
    return () -> {
      // The walk stops at the enclosing function or the file, so a check outside the function does
      // not cover code inside it. Any enclosing control statement up to there counts, not only the
      // nearest.
      for (PsiElement e = element.getParent(); e != null && !(e instanceof PsiFile) && !(e instanceof Function); e = e.getParent()) {
        if (e instanceof ControlStatement) {
          PhpPsiElement condition = ((ControlStatement)e).getCondition();
          // The condition's text is matched, not evaluated, case-insensitively and anywhere in it.
          // Code in either branch of such a check therefore counts as guarded.
          if (condition != null && VERSION_CHECK.matcher(condition.getText()).find()) return true;
        }
      }
      return false;
    };
  }

  /** The version a tag of the element's doc comment names ("8.0" from "&#64;since 8.0"), or null. */
  private static @Nullable String getVersion(@Nullable PsiElement element, @NotNull String tagName) {
    if (!(element instanceof PhpNamedElement)) return null;
    PhpDocComment comment = ((PhpNamedElement)element).getDocComment();
    if (comment == null) return null;
    // The first tag of that name that holds a version wins; later ones are not read.
    for (PhpDocTag tag : comment.getTagElementsByName(tagName)) {
      Matcher m = VERSION.matcher(StringUtil.notNullize(tag.getTagValue()));
      if (m.find()) return m.group();
    }
    return null;
  }

  /** "8.1" as 810, "7.4.3" as 740; 0 for none. */
  private static int toNumber(@Nullable String version) {
    if (version == null) return 0;
    Matcher m = VERSION.matcher(version);
    // The patch part is dropped: "8.1" gives 8*100 + 1*10 = 810.
    return m.find() ? Integer.parseInt(m.group(1)) * 100 + Integer.parseInt(m.group(2)) * 10 : 0;
  }

  /** The project's PHP version as a number (see toNumber); 0 when there is no element to ask. */
  private static int currentLevel(@Nullable PsiElement element) {
    if (element == null) return 0;
    // The element only picks the project; every element of a project gets the same level.
    return toNumber(PhpLanguageLevel.current(element.getProject()).getVersionString());
  }
}
