/*
 * Reports writes to properties that carry the Immutable attribute, on the property or on its
 * class, when the write happens outside the scope the attribute allows. For each written field
 * reference, the visitor resolves the target fields and requires all of them to carry the
 * attribute. It then reduces the attribute arguments to one declared scope and reports only when
 * every field rejects the write. The scope of a write location is found by checking first for the
 * field class's constructor, then for private or protected access from the enclosing context.
 */
package com.jetbrains.php.lang.inspections.attributes;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveResult;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpAttributesOwner;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.impl.FieldReferenceImpl;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionClassConstantArgument;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpImmutablePropertyIsWrittenInspection extends PhpInspection {

  private static final String IMMUTABLE_ATTRIBUTE_FQN = "\\JetBrains\\PhpStorm\\Immutable";

  /**
   * Used as the first argument of an attribute written without arguments, so a bare Immutable
   * means the constructor scope; only its constant name is ever read.
   */
  private static final PhpExpectedFunctionClassConstantArgument DEFAULT_WRITE_SCOPE =
    new PhpExpectedFunctionClassConstantArgument(IMMUTABLE_ATTRIBUTE_FQN, PropertyWriteScope.CONSTRUCTOR.getName(), 0, 0, null, false, true);

  /**
   * Constants run from narrowest to widest. Both the choice of declared scope and the permission
   * check compare ordinals, so this order decides which writes are reported.
   */
  public enum PropertyWriteScope {
    CONSTRUCTOR("CONSTRUCTOR_WRITE_SCOPE"),
    PRIVATE("PRIVATE_WRITE_SCOPE"),
    PROTECTED("PROTECTED_WRITE_SCOPE");

    private final String myName;

    PropertyWriteScope(String name) {
      myName = name;
    }

    String getName() {
      return myName;
    }
  }

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFieldReference(FieldReference fieldReference) {
        if (((FieldReferenceImpl)fieldReference).isWriteAccess(false)) {
          List<Field> fields = StreamEx.of(fieldReference.multiResolve(false)).map(ResolveResult::getElement)
            .select(PhpAttributesOwner.class).select(Field.class).toList();
          if (fields.isEmpty()) return;

          List<@NotNull PhpAttribute> attributes = ContainerUtil.map(fields, field -> PhpImmutablePropertyIsWrittenInspection.getImmutableAttribute(field));

          // One resolved field without the attribute, on itself or on its class, suppresses the
          // check, so an ambiguous reference is flagged only when every candidate is immutable.
          if (attributes.contains(null)) return;

          PropertyWriteScope declaredWriteScope = getDeclaredWriteScope(attributes);
          if (declaredWriteScope != null) {
            if (fields.stream().allMatch((field) -> writeAccessIsNotAllowed(fieldReference, declaredWriteScope, field))) {
              holder.registerProblem(fieldReference, PhpBundle.message("inspection.message.immutable.property.write.scope.does.not.allow.write.access.here", declaredWriteScope.getName()));
            }
          }
        }
      }

    };
  }

  /**
   * Takes each attribute's first argument, or the default when there is none, and keeps class
   * constant arguments that name a known scope. It returns the widest, since reverseSorted puts
   * the highest ordinal first; one field with PRIVATE_WRITE_SCOPE and another with a bare
   * attribute give PRIVATE. Returns null when no argument names a scope, which disables the check.
   */
  @Nullable
  private static PropertyWriteScope getDeclaredWriteScope(List<@NotNull PhpAttribute> attributes) {
    return StreamEx.of(attributes)
      .map(attribute -> ContainerUtil.getFirstItem(attribute.getArgumentsValues(), DEFAULT_WRITE_SCOPE))
      .select(PhpExpectedFunctionClassConstantArgument.class)
      .map((constant) -> getWriteScope(constant.getConstantName()))
      .nonNull()
      .reverseSorted()
      .findFirst()
      .orElse(null);
  }

  /**
   * A field without a containing class is allowed. Otherwise the write is rejected when the
   * location has no scope or one wider than declared. Declared CONSTRUCTOR (ordinal 0) against a
   * write where private access applies (PRIVATE, 1) gives 0 < 1 and is rejected, while declared
   * PROTECTED (2) allows it.
   */
  public static boolean writeAccessIsNotAllowed(FieldReference fieldReference,
                                                PropertyWriteScope writeScope,
                                                Field field) {
    PhpClass containingClass = field.getContainingClass();
    if (containingClass == null) return false;

    PropertyWriteScope placeWriteScope = getWriteScope(fieldReference, containingClass);
    return placeWriteScope == null || writeScope.compareTo(placeWriteScope) < 0;
  }

  private static @Nullable PropertyWriteScope getWriteScope(@NotNull FieldReference place, @NotNull PhpClass fieldClass) {
    Method fieldClassConstructor = fieldClass.getOwnConstructor();
    Method method = PhpPsiUtil.getParentByCondition(place, false, Method.INSTANCEOF);
    // Tested before access, so a write in the constructor counts as CONSTRUCTOR even though
    // private access also holds there; for a trait, any constructor-type method qualifies.
    if (method != null &&
        ((fieldClassConstructor != null && PhpLangUtil.equalsMethodNames(method.getFQN(), fieldClassConstructor.getFQN())) ||
         (fieldClass.isTrait() && method.getMethodType(false) == Method.MethodType.CONSTRUCTOR))) {
      return PropertyWriteScope.CONSTRUCTOR;
    }

    Collection<PhpClass> current = PhpAnnotatorVisitor.resolveCurrentScope(place, null);
    PhpModifier.Access accessibleInContextAccess = PhpAnnotatorVisitor.getStrictestAccessibleInContextReferenceAccess(place, fieldClass, current);
    if (accessibleInContextAccess == PhpModifier.Access.PRIVATE) {
      return PropertyWriteScope.PRIVATE;
    }
    if (accessibleInContextAccess == PhpModifier.Access.PROTECTED) {
      return PropertyWriteScope.PROTECTED;
    }

    // Any other access, or none, yields null, which writeAccessIsNotAllowed rejects for every
    // declared scope.
    return null;
  }

  /**
   * The field's own attribute wins over the class's; the parameter is cast to Field, so only
   * fields may be passed.
   */
  private static @Nullable PhpAttribute getImmutableAttribute(PhpAttributesOwner field) {
    PhpAttribute attribute = ContainerUtil.getFirstItem(field.getAttributes(IMMUTABLE_ATTRIBUTE_FQN));
    if (attribute != null) return attribute;

    PhpClass containingClass = ((Field)field).getContainingClass();
    return containingClass != null ? ContainerUtil.getFirstItem(containingClass.getAttributes(IMMUTABLE_ATTRIBUTE_FQN)) : null;
  }

  private static @Nullable PropertyWriteScope getWriteScope(@Nullable String constantName) {
    return ContainerUtil.find(PropertyWriteScope.values(), (scope) -> PhpLangUtil.equalsConstantNames(constantName, scope.getName()));
  }
}
