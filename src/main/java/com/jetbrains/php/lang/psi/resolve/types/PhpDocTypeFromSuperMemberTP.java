/*
 * Infers a method's return type or a parameter's type from the PhpDoc of same-named methods in the
 * class's superclasses and implemented interfaces. complete looks up the elements for a signature
 * and returns the first inherited doc type it finds. The types found across all super members are
 * merged into one PhpType.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocReturnTag;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collector;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDocTypeFromSuperMemberTP implements PhpTypeProvider4 {

  private static final char KEY = 'Ё';

  @Override
  public char getKey() {
    return KEY;
  }

  @Override
  @Nullable
  public PhpType getType(PsiElement e) {
    return null;
  }

  @Override
  @Nullable
  public PhpType complete(String expression, Project project) {
    // The text after the two-character prefix is looked up, and elements are tried in the order
    // the index returns them.
    Collection<? extends PhpNamedElement> bySignature = PhpIndex.getInstance(project).getBySignature(expression.substring(2));
    for (PhpNamedElement element : bySignature) {
      if (element instanceof Method) {
        PhpType docType = getSuperMethodDocType((Method)element);
        if (docType != null) return docType;
      }
      else if (element instanceof Parameter) {
        // The full expression is passed on because only the number after its last dot is read, as
        // the parameter index.
        PhpType parameterType = getSuperParameterDocType(element, expression);
        if (parameterType != null) return parameterType;
      }
    }
    return null;
  }

  @Nullable
  public static PhpType getSuperParameterDocType(PhpNamedElement parameter, String parameterSignature) {
    return superParameters(parameter, parameterSignature).map(PhpDocTypeFromSuperMemberTP::getDocType).nonNull().collect(toType());
  }

  public static StreamEx<Parameter> superParameters(PhpNamedElement parameter, String parameterSignature) {
    // Example: a signature ending in '.2' selects the third parameter of each super method.
    // Non-numeric text after the last dot makes parseInt throw NumberFormatException.
    final int parameterIndex = Integer.parseInt(parameterSignature.substring(parameterSignature.lastIndexOf(".") + 1));
    // A negative index, such as from '.-1', yields no super parameters.
    if (parameterIndex < 0) return StreamEx.empty();
    final Method method = PhpPsiUtil.getParentByCondition(parameter, Method.INSTANCEOF);
    if (method == null) return StreamEx.empty();
    // Super methods for which getParameter returns null add nothing to the stream.
    return superMethods(method).map(superMethod -> superMethod.getParameter(parameterIndex)).nonNull();
  }

  @Nullable
  public static PhpType getDocType(Parameter superParameter) {
    PhpDocParamTag tag = superParameter.getDocTag();
    if (tag != null) {
      return tag.getType();
    }

    Method superMethod = PhpPsiUtil.getParentByCondition(superParameter, Method.INSTANCEOF);
    PhpDocComment superDocComment = superMethod != null ? superMethod.getDocComment() : null;
    // Without a @param tag, the local type is used only when the super method's doc has
    // @inheritDoc, and then only its entries signed with this key.
    return superDocComment != null && superDocComment.hasInheritDocTag() ? getCurrentSignedType(superParameter.getLocalType()) : null;
  }

  @NotNull
  public static PhpType getCurrentSignedType(PhpType type) {
    // Example: a type holding '#', KEY, 'x' plus a plain class name keeps only the first entry.
    return type.filterOut(s -> !s.startsWith("#" + KEY));
  }

  @Nullable
  public static PhpType getDocType(Method superMethod) {
    PhpDocComment superDocComment = superMethod != null ? superMethod.getDocComment() : null;
    if (superDocComment != null) {
      final PhpDocReturnTag returnTag = superDocComment.getReturnTag();
      if (returnTag != null) {
        // An explicit @return tag takes precedence over @inheritDoc.
        return returnTag.getType();
      }
      if (superDocComment.hasInheritDocTag()) {
        return getCurrentSignedType(superMethod.getLocalType(true));
      }
    }
    return null;
  }

  @NotNull
  public static StreamEx<Method> superMethods(@NotNull Method method) {
    final PhpClass aClass = method.getContainingClass();
    if (aClass == null) {
      return StreamEx.empty();
    }
    final String methodName = method.getName();
    return superMethods(aClass, methodName);
  }

  private static StreamEx<Method> superMethods(PhpClass aClass, String methodName) {
    // Each super class or interface is searched for a method of the same name, and those without
    // one are skipped.
    return getSuperClasses(aClass).map(superClass -> superClass.findMethodByName(methodName)).nonNull();
  }

  @Nullable
  public static PhpType getSuperMethodDocType(Method method) {
    return superMethods(method).map(PhpDocTypeFromSuperMemberTP::getDocType).nonNull().collect(toType());
  }

  private static Collector<PhpType, PhpType, PhpType> toType() {
    // Merges the types into one new PhpType with add, which also serves as the combiner. An empty
    // stream gives an empty PhpType, not null.
    return Collector.of(PhpType::new, PhpType::add, PhpType::add);
  }

  private static StreamEx<PhpClass> getSuperClasses(PhpClass aClass) {
    // Interfaces come after superclasses, so superclass types are added first, and null entries
    // are dropped.
    return StreamEx.of(aClass.getSuperClasses()).append(aClass.getImplementedInterfaces()).nonNull();
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String expression, Set<String> visited, int depth, Project project) {
    return null;
  }
}
