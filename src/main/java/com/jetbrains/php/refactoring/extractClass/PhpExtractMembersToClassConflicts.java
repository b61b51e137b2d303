/*
 * Collects conflicts that block moving selected PHP class members into a new class, recording each
 * in the inherited myConflicts map under the PSI element at fault. A recursive visitor walks each
 * selected method and flags several kinds of reference: non-public constants, non-public methods
 * that stay behind, dynamically declared properties, and non-public properties of the source class
 * that would need accessors or that use write forms the accessor path cannot handle. The
 * accessor-generation flag given at construction decides which property checks apply.
 * checkConstructor separately flags constructors that cannot take the delegate property's
 * initialization, but only when some selected member is non-static.
 */
package com.jetbrains.php.refactoring.extractClass;

import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.intentions.generators.PhpAccessorsGenerator;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.impl.ClassConstImpl;
import com.jetbrains.php.lang.psi.elements.impl.FieldReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;
import com.jetbrains.php.refactoring.move.member.PhpAbstractMemberConflicts;

import java.util.Collection;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExtractMembersToClassConflicts extends PhpAbstractMemberConflicts {
  /**
   * Members chosen for extraction. This set decides which methods are scanned, and also whether a
   * referenced method or field moves along with them.
   */
  private final Collection<PhpClassMember> mySelectedMembers;
  private final PhpClass myFromClass;
  /**
   * When true, non-public properties are reached through generated accessors, so only some write
   * forms are reported. When false, existing getters and setters on the property are required
   * instead.
   */
  private final boolean myGenerateAccessors;

  public PhpExtractMembersToClassConflicts(Collection<PhpClassMember> selectedMembers, PhpClass fromClass, boolean generateAccessors) {
    mySelectedMembers = selectedMembers;
    myFromClass = fromClass;
    myGenerateAccessors = generateAccessors;
  }

  /**
   * Only Method members are scanned. Selected fields and constants contribute nothing here because
   * there is no body to walk.
   */
  public void checkNonMovedMembersInsideMovedMembers() {
    for (var it : mySelectedMembers) {
      if (it instanceof Method) {
        Method method = (Method)it;
        method.accept(new PhpRecursiveElementVisitor() {
          @Override
          public void visitPhpClassConstantReference(ClassConstantReference constantReference) {
            super.visitPhpClassConstantReference(constantReference);
            ClassConstImpl resolvedConstant = ObjectUtils.tryCast(constantReference.resolve(), ClassConstImpl.class);
            // Any private or protected constant reached from a moved method is reported, whether
            // or not it is selected. Its access level is put into the message.
            if (resolvedConstant != null && !resolvedConstant.getModifier().isPublic()) {
              myConflicts.putValue(constantReference, PhpBundle.message(
                "refactoring.extract.class.conflicts.method.0.depends.on.1.constant.2", method.getName(),
                resolvedConstant.getModifier().getAccess().toString(), resolvedConstant.getName()));
            }
          }

          @Override
          public void visitPhpFieldReference(FieldReference field) {
            super.visitPhpFieldReference(field);
            PsiElement resolvedField = field.resolve();
            // Dynamically declared properties are always reported. Fake property elements pass
            // only when their init place is the constructor.
            if (resolvedField instanceof FieldReferenceImpl.DynamicallyDeclaredField ||
                (resolvedField instanceof PhpClassImpl.MyRenamableFakePsiElement &&
                 ((PhpClassImpl.MyRenamableFakePsiElement)resolvedField).getInitPlace() != PhpClass.PhpDynamicFieldInitPlace.CONSTRUCTOR)) {
              myConflicts.putValue(field, PhpBundle.message(
                "refactoring.extract.class.conflicts.extract.class.refactoring.is.not.supported.for.dynamically.declared.properties.usages"));
            }
            // There is no early return after the dynamic-property report, so the accessor checks
            // below still run for the same reference and can add more conflicts.
            Field resolvedFieldReference = ObjectUtils.tryCast(resolvedField, Field.class);
            if (resolvedFieldReference != null && !resolvedFieldReference.getModifier().isPublic()) {
              // With accessor generation on, the messages mark two write forms as unsupported:
              // writes through array destructuring, and writes inside a nested assignment.
              if (myGenerateAccessors) {
                if (isInsideArrayDestructuringExpression(field)) {
                  myConflicts.putValue(field, PhpBundle.message(
                    "refactoring.extract.class.conflicts.using.write.access.for.non.public.properties.in.array.destructuring.expressions.is.not.supported.in.extract.class.refactoring"));
                }
                if (isInsideMultipleAssignmentExpression(field)) {
                  myConflicts.putValue(field, PhpBundle.message(
                    "refactoring.extract.class.conflicts.using.write.access.for.non.public.properties.in.multiple.assignment.expressions.in.extract.class.refactoring"));
                }
              }
              else {
                // Reads need an existing getter. readAccessFromInitialClass does not look at the
                // access kind, so the isWriteAccess test here is what restricts this branch to
                // reads.
                if (!field.isWriteAccess() && noNeededGetterFoundCase(resolvedFieldReference, method)) {
                  myConflicts.putValue(field, PhpBundle
                    .message("refactoring.extract.class.conflicts.method.0.depends.on.property.1.which.needs.getters.in.2",
                             method.getName(), resolvedFieldReference.getName(), myFromClass.getName()));
                }
                // Writes need an existing setter; isWriteAccessFromInitialClass checks the access
                // kind itself.
                if (noNeededSetterFoundCase(field, resolvedFieldReference, method)) {
                  myConflicts.putValue(field, PhpBundle
                    .message("refactoring.extract.class.conflicts.method.0.depends.on.property.1.which.needs.setters.in.2",
                             method.getName(), resolvedFieldReference.getName(), myFromClass.getName()));
                }
              }
            }
          }

          @Override
          public void visitPhpMethodReference(MethodReference reference) {
            super.visitPhpMethodReference(reference);
            Method resolvedMethod = ObjectUtils.tryCast(reference.resolve(), Method.class);
            // A private or protected method that is also selected moves together with its caller.
            // Only methods left in the source class are reported.
            if (resolvedMethod != null &&
                !resolvedMethod.getModifier().isPublic() &&
                !mySelectedMembers.contains(resolvedMethod)) {
              myConflicts.putValue(reference, PhpBundle.message("refactoring.extract.class.conflicts.method.0.depends.on.1.method.2",
                                                                method.getName(), resolvedMethod.getAccess().toString(),
                                                                resolvedMethod.getName()));
            }
          }
        });
      }
    }
  }

  /**
   * Looks for an assignment enclosing the reference and then for a further assignment enclosing
   * that one. The result is true only when both levels are found.
   */
  public static boolean isInsideMultipleAssignmentExpression(FieldReference field) {
    PsiElement multipleAssignmentExpression = PhpPsiUtil.getParentByCondition(field, AssignmentExpression.INSTANCEOF);
    AssignmentExpression parentExpression = (AssignmentExpression)PhpPsiUtil.getParentByCondition(multipleAssignmentExpression,
                                                                                                  AssignmentExpression.INSTANCEOF);
    return parentExpression != null;
  }

  public static boolean isInsideArrayDestructuringExpression(FieldReference field) {
    // [['someInt' => $this->someInt] = ['someInt' => $this->someInt + 1]] = [[]];

    MultiassignmentExpression destructuringExpression = (MultiassignmentExpression)PhpPsiUtil.getParentByCondition(field,
                                                                                                                    MultiassignmentExpression.INSTANCEOF);
    // True only when the reference is one of the destructuring targets. A property that appears
    // only on the value side does not count.
    return destructuringExpression != null && destructuringExpression.getVariables().contains(field);
  }

  /**
   * Runs its checks only when hasDynamicMembers finds a non-static selected member; if every
   * selected member is static, nothing is reported.
   */
  void checkConstructor() {
    if (hasDynamicMembers(mySelectedMembers)) {
      Method ownConstructor = myFromClass.getOwnConstructor();
      // The source class's own constructor would receive the delegate initialization. A null
      // constructor yields false here and is not reported.
      if (isConstructorWithoutBody(ownConstructor)) {
        myConflicts.putValue(ownConstructor, PhpBundle.message(
          "refactoring.extract.class.conflicts.unable.to.add.delegate.property.initialization.to.constructor"));
      }

      // we cannot initialize object's dynamic field from trait's constructor
      // because trait's constructor won't be called
      Method constructor = myFromClass.getConstructor();
      // This uses the effective constructor rather than the class's own. The containing-class test
      // catches the case where that constructor is declared in a trait.
      if (constructor != null) {
        PhpClass constructorContainingClass = constructor.getContainingClass();
        if (constructorContainingClass != null && constructorContainingClass.isTrait()) {
          myConflicts.putValue(constructor, PhpBundle.message(
            "refactoring.extract.class.conflicts.unable.to.add.delegate.property.initialization.to.constructor.trait.constructor.will.be.overridden"));
        }
      }
    }
  }

  private static boolean isConstructorWithoutBody(Method ownConstructor) {
    // A constructor that exists only as a PHPDoc method tag, or one marked abstract, has no body
    // to edit. A null argument yields false.
    return ownConstructor instanceof PhpDocMethod || (ownConstructor != null && ownConstructor.isAbstract());
  }

  /**
   * Returns true only when an unselected source-class field is used from a selected method and
   * PhpAccessorsGenerator finds no getter for it.
   */
  public boolean noNeededGetterFoundCase(@NotNull Field resolvedField, Method method) {
    if (readAccessFromInitialClass(resolvedField, method)) {
      // report 'Method ... depends on property which needs getters'

      return new PhpAccessorsGenerator(resolvedField).findGetters().length == 0;
    }
    return false;
  }

  /**
   * selected method uses a field of the initial class which is not selected
   *
   * @param resolvedField - field used in selected method
   * @param method        - selected method uses field
   */
  public boolean readAccessFromInitialClass(@NotNull Field resolvedField, @NotNull Method method) {
    // Requires three things: the field appears in the source class's getFields(), the method is
    // selected, and the field is not selected.
    return myFromClass.getFields().contains(resolvedField) && mySelectedMembers.contains(method) && !mySelectedMembers.contains(resolvedField);
  }

  public boolean noNeededSetterFoundCase(@NotNull FieldReference field, @NotNull Field resolvedField, @NotNull Method method) {
    if (isWriteAccessFromInitialClass(field, resolvedField, method)) {
      // Mirrors the getter check: a conflict arises only when no setter exists for the field.
      return new PhpAccessorsGenerator(resolvedField).findSetters().length == 0;
    }
    return false;
  }

  /**
   * selected method writes a field of the initial class which is not selected
   *
   * @param field         - field reference used in selected method
   * @param resolvedField - field resolved from field reference used in selected method
   * @param method        - selected method uses field
   */
  @Contract("_, null, _ -> false")
  public boolean isWriteAccessFromInitialClass(@NotNull FieldReference field, @Nullable Field resolvedField, @NotNull Method method) {
    // Checks the write access first, so reads return false before any collection lookup. A null
    // resolvedField also returns false, as the Contract annotation states.
    return field.isWriteAccess() &&
           resolvedField != null &&
           myFromClass.getFields().contains(resolvedField) &&
           mySelectedMembers.contains(method) &&
           !mySelectedMembers.contains(resolvedField);
  }

  static boolean hasDynamicMembers(@NotNull Collection<PhpClassMember> selectedMembersList) {
    // Any non-static member is enough, and an empty collection returns false.
    return selectedMembersList.stream().anyMatch(it -> !it.getModifier().isStatic());
  }
}
