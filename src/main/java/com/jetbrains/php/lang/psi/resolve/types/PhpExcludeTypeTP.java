/*
 * Resolves exclusion signatures: a type signature, the "∆" separator, a one-character exclusion
 * code and optionally an argument after it. complete() strips plural dimensions, builds the
 * exclusion through getExclusion(), globalises the type before the separator, filters out every
 * type the exclusion rejects, and re-pluralises the result. getBySignature() resolves only the
 * part before the separator, either as a nested signature or as a fully qualified name. The two
 * nested classes are the exclusions that carry an argument; every other code is handed to
 * PhpType.fromCode.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExcludeTypeTP implements PhpTypeProvider4 {
  public static final Logger LOG = Logger.getInstance(PhpExcludeTypeTP.class);
  public static final PhpCharBasedTypeKey KEY = new PhpCharTypeKey('-');

  @Override
  public char getKey() {
    return KEY.getKey();
  }

  @Override
  public @Nullable PhpType getType(PsiElement element) {
    return null;
  }

  @Override
  public @Nullable PhpType complete(String expression, Project project) {
    // Plural dimensions are removed first so the separator search and filtering work on element
    // types; for example, a dimension of 1 is reapplied once by pluralise() at the end.
    int pluralDimension = PhpType.getPluralDimension(expression);
    expression = PhpType.unpluralize(expression, pluralDimension);

    int separatorIndex = expression.lastIndexOf("∆");
    // An index of 0 means nothing precedes the separator, and -1 means there is no separator, so
    // both are rejected with a warning.
    if (separatorIndex <= 0) {
      LOG.warn("Invalid exclusion signature: " + expression);
      return null;
    }
    PhpType.PhpTypeExclusion excludeCode = getExclusion(expression, separatorIndex);
    // Text after the code character is only used by the two nested exclusions, so in internal mode
    // any other code with trailing text is reported.
    if (separatorIndex + 2 < expression.length() &&
        ApplicationManager.getApplication().isInternal() &&
        !(excludeCode instanceof PhpTypesOutsideClassHierarchyExclusion) &&
        !(excludeCode instanceof PhpPrimitiveTypeExclusion)) {
      LOG.warn("Non-optimal exclusion signature: " + expression);
    }

    assert excludeCode != null : expression;
    return new PhpType()
      .add(expression.substring(2, separatorIndex))
      .global(project)
      .filterOut(type -> excludeCode.isNotApplicableType(project, type))
      .pluralise(pluralDimension);
  }

  /**
   * Reads exactly one character after the separator as the code, compared case-insensitively, and
   * passes the rest of the string to the matching exclusion.
   */
  private static @Nullable PhpType.PhpTypeExclusion getExclusion(String expression, int separatorIndex) {
    String code = expression.substring(separatorIndex + 1, separatorIndex + 2);
    if (code.equalsIgnoreCase(PhpTypesOutsideClassHierarchyExclusion.CODE)) {
      return new PhpTypesOutsideClassHierarchyExclusion(expression.substring(separatorIndex + 2));
    }
    else if (code.equalsIgnoreCase(PhpPrimitiveTypeExclusion.CODE)) {
      return new PhpPrimitiveTypeExclusion(expression.substring(separatorIndex + 2));
    }
    return PhpType.fromCode(code);
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String expression,
                                                              Set<String> visited,
                                                              int depth,
                                                              Project project) {
    int separatorIndex = expression.lastIndexOf("∆");
    if (separatorIndex <= 0) {
      LOG.warn("Invalid exclusion signature: " + expression);
      return null;
    }
    // Unlike complete(), the prefix is kept here, so a leading '#' marks a nested signature and
    // anything else is looked up as a fully qualified name.
    String classRef = expression.substring(0, separatorIndex);
    PhpIndex index = PhpIndex.getInstance(project);
    return StringUtil.startsWithChar(classRef, '#') ? index.getBySignature(classRef, visited, depth) : index.getAnyByFQN(classRef);
  }

  @Override
  public boolean emptyResultIsComplete() {
    return true;
  }

  public static class PhpPrimitiveTypeExclusion implements PhpType.PhpTypeExclusion {
    private final String myPrimitiveType;
    /**
     * getCode() concatenates this code with the type, matching the layout getExclusion() parses.
     */
    private static final String CODE = "a";

    public PhpPrimitiveTypeExclusion(String type) {
      myPrimitiveType = type;
    }

    @Override
    public boolean isNotApplicableType(@Nullable Project project, @NotNull String type) {
      // When the excluded type is an array, every array and plural type is rejected as well, not
      // only an exact match.
      if (PhpType.isArray(myPrimitiveType)) {
        return PhpType.isArray(type) || PhpType.isPluralType(type);
      }
      return type.equalsIgnoreCase(myPrimitiveType);
    }

    @Override
    public String getCode() {
      return CODE + myPrimitiveType;
    }
  }

  /**
   * Rejects class types that cannot be instances of myInstanceofClassFqn, neither directly nor
   * through any subclass.
   */
  public static class PhpTypesOutsideClassHierarchyExclusion implements PhpType.PhpTypeExclusion {
    private final String myInstanceofClassFqn;
    private static final String CODE = "c";

    public PhpTypesOutsideClassHierarchyExclusion(String fqn) {
      myInstanceofClassFqn = fqn;
    }

    @Override
    public boolean isNotApplicableType(@Nullable Project project, @NotNull String type) {
      if (project == null) {
        // Without a project no index is available, so only types that can never be instances of a
        // class are rejected.
        return PhpType.isNotExtendablePrimitiveType(type) || PhpType.isArray(type) || PhpType.isPluralType(type);
      }

      HashSet<PhpClass> visited = new HashSet<>();
      Collection<PhpClass> classes = PhpIndex.getInstance(project).getAnyByFQN(type);
      // Types not found in the index are kept rather than excluded.
      if (classes.isEmpty()) {
        return false;
      }
      if (superExists(project, classes, visited)) {
        return false;
      }

      // A subclass of the type may still extend the target, so subclasses are scanned and the scan
      // stops at the first match; only when none matches is the type excluded.
      Ref<Boolean> superExistsInSubclasses = new Ref<>(false);
      Collection<PhpClass> instanceOfClasses = new HashSet<>(PhpIndex.getInstance(project).getAnyByFQN(myInstanceofClassFqn));
      PhpIndex.getInstance(project).processAllSubclasses(type, instanceOfClasses, subclass -> {
        if (superExists(project, Collections.singleton(subclass), visited)) {
          superExistsInSubclasses.set(true);
          return false;
        }
        return true;
      });
      return !superExistsInSubclasses.get();
    }

    private boolean superExists(@NotNull Project project, Collection<PhpClass> subclasses, Collection<PhpClass> visited) {
      PhpIndex index = PhpIndex.getInstance(project);
      // visited is shared across all calls made for one type, so classes already checked in the
      // hierarchy are not walked twice.
      return ContainerUtil.exists(subclasses, c -> PhpType.findSuper(myInstanceofClassFqn, c.getFQN(), index, visited));
    }

    @Override
    public String getCode() {
      return CODE + myInstanceofClassFqn;
    }

    @Override
    public boolean filterOnlyUnresolved() {
      return false;
    }
  }
}
