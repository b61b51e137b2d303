/*
 * Decides which PHP string literals get SQL injected, and post-processes the injected fragments. A
 * literal qualifies only if Joomla support is enabled and the literal has no @lang doc tag. It
 * must also be a direct argument of a supported method resolved in a query class, or a direct
 * argument of a driver quote, quoteName or qn call that is itself a direct argument of such a
 * method. The static helpers walk up from the literal to the nearest parameter list and its call,
 * then resolve the call to check the containing class through JoomlaDataService.
 * patchInjectionResult then expands each fragment through
 * JoomlaInjectionInternalFragmentSubstProvider.
 */
package com.jetbrains.php.joomla.injection;

import com.intellij.lang.Language;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.ArrayUtil;
import com.jetbrains.php.injection.PhpInjectionUtil.InjectionResult;
import com.jetbrains.php.injection.PhpInjectionUtil.PhpInjectionInfo;
import com.jetbrains.php.injection.PhpInjectorBase;
import com.jetbrains.php.joomla.settings.JoomlaDataService;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JDatabaseQueryInjector extends PhpInjectorBase {

  /**
   * Kept lowercase because isSupported lowercases the method name before looking it up; query
   * methods with these names get no injection.
   */
  public static final String[] NOT_SUPPORTED_METHODS = {"charlength", "castaschar", "concatenate", "join", "leftjoin", "rightjoin", "innerjoin",
                                        "extendwhere", "andwhere", "orwhere", "minute", "hour", "nulldate"};

  @Nullable
  @Override
  public Language doGetInjectedLanguage(@NotNull final PsiElement context) {
    JoomlaDataService service = JoomlaDataService.getInstance(context.getProject());
    if (!service.isEnabled()) {
      return null;
    }
    if (!(context instanceof StringLiteralExpression)) {
      return null;
    }
    PhpDocComment comment = getDocComment(context);
    // An explicit @lang tag takes precedence, so this injector stays out.
    if (comment != null && PhpDocUtil.hasDocTagWithName(comment, "@lang")) {
      return null;
    }
    MethodReference queryUsage = getJDatabaseQueryUsage(context);
    if (queryUsage != null) {
      // The identity check requires the literal itself to be an argument; a literal nested inside
      // a concatenation in the argument list does not match.
      for (PsiElement it : queryUsage.getParameters()) {
        if (it == context) {
          return Language.findLanguageByID("SQL");
        }
      }
    }
    else {  // check for dbDriver->quote or dbDriver->quoteName usage
      // For $query->where($db->quoteName('x')), the nearest parameter list of 'x' belongs to
      // quoteName, so the query check above fails and this branch runs.
      MemberReference memberReference = getJDatabaseDriverUsage(context);
      if (memberReference != null) {
        String name = memberReference.getName();
        MethodReference driverQueryUsage = getJDatabaseQueryUsage(memberReference);
        // Name comparison here is exact and case-sensitive.
        if (driverQueryUsage != null && name != null && (name.equals("quote") || name.equals("quoteName") || name.equals("qn"))) {
          for (PsiElement it : driverQueryUsage.getParameters()) {
            // The driver call must itself be a direct argument of the query method.
            if (it == memberReference) {
              return Language.findLanguageByID("SQL");
            }
          }
        }
      }
    }
    return null;
  }

  @Nullable
  public static MethodReference getJDatabaseDriverUsage(@NotNull PsiElement context) {
    ParameterList parameterList = PhpPsiUtil.getParentByCondition(context, ParameterList.INSTANCEOF);
    if (parameterList != null) {
      // Takes the member reference above the nearest argument list; a member reference that is not
      // a method call is rejected below.
      PsiElement memberReference = PhpPsiUtil.getParentByCondition(parameterList, MemberReference.INSTANCEOF);
      if (memberReference instanceof MethodReference && isDbDriverQuote((MethodReference)memberReference)) {
        return (MethodReference)memberReference;
      }
    }
    return null;
  }

  public static boolean isDbDriverQuote(@NotNull MethodReference memberReference) {
    // An unresolved reference or a target that is not a method yields false; the containing class,
    // possibly null, goes to isDbDriverClass.
    PsiReference memberReferenceReference = memberReference.getReference();
    if (memberReferenceReference != null) {
      PsiElement resolved = memberReferenceReference.resolve();
      if (resolved instanceof Method) {
        Method method = (Method)resolved;
        PhpClass phpClass = method.getContainingClass();
        return JoomlaDataService.isDbDriverClass(phpClass);
      }
    }
    return false;
  }

  @Nullable
  public static MethodReference getJDatabaseQueryUsage(@NotNull PsiElement context) {
    ParameterList parameterList = PhpPsiUtil.getParentByCondition(context, ParameterList.INSTANCEOF);
    if (parameterList != null) {
      // The condition guarantees a MethodReference or null, so the cast cannot fail, and null is
      // handled by isQueryClassMethodReference.
      PsiElement methodReference = PhpPsiUtil.getParentByCondition(parameterList, element -> element instanceof MethodReference);
      if (isQueryClassMethodReference((MethodReference)methodReference)) {
        return (MethodReference)methodReference;
      }
    }
    return null;
  }

  public static boolean isQueryClassMethodReference(@Nullable MethodReference memberReference) {
    if (memberReference == null) {
      return false;
    }
    PsiReference memberReferenceReference = memberReference.getReference();
    if (memberReferenceReference != null) {
      PsiElement resolved = memberReferenceReference.resolve();
      if (resolved instanceof Method) {
        Method method = (Method)resolved;
        PhpClass phpClass = method.getContainingClass();
        // Both checks must hold: the method belongs to a query class and its name is not in
        // NOT_SUPPORTED_METHODS.
        if(JoomlaDataService.isQueryClass(phpClass) && isSupported(method)) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  @Nullable
  protected InjectionResult patchInjectionResult(@NotNull InjectionResult result) {
    final Language language = result.getLanguage();
    // Each fragment becomes one or more fragments, because substitute falls back to the original;
    // the remaining result fields are carried over unchanged.
    final List<PhpInjectionInfo> fragmentsSubstitutions = result.getInjectionInfos()
      .stream()
      .flatMap(info -> substitute(info, language))
      .collect(Collectors.toList());

    return new InjectionResult(
      result.isInjected(),
      fragmentsSubstitutions,
      result.containsUnparsableFragment(),
      language);
  }

  private static Stream<PhpInjectionInfo> substitute(PhpInjectionInfo info, Language language) {
    final Collection<PhpInjectionInfo> substitutions =
      JoomlaInjectionInternalFragmentSubstProvider.getInternalFragmentsSubstitutions(info, language);
    if (substitutions == null || substitutions.isEmpty()) {
      return Stream.of(info);
    }
    return substitutions.stream();
  }

  public static boolean isSupported(Method method) {
    // Case-insensitive match: for example "leftJoin" becomes "leftjoin", which is listed, so it is
    // unsupported.
    return !ArrayUtil.contains(StringUtil.toLowerCase(method.getName()), NOT_SUPPORTED_METHODS);
  }
}
