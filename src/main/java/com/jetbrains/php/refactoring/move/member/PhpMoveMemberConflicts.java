/*
 * Checks for conflicts when PHP class members are moved from a source class to a target class. The
 * static helpers serve the move dialog: getValidationResult gathers name, interface, clash,
 * inheritance and visibility messages and joins them into one message. The instance methods work
 * on the selected members and the source and target classes given to the constructor. They record
 * conflicts through myConflicts and getConflicts(), inherited from PhpAbstractMemberConflicts and
 * keyed by PSI element, for usages, for references inside a moved method body, for overriding
 * subclasses and for name clashes. Name clashes are sorted by alreadyContainsMember into NONE,
 * HIDE or DUPLICATE, and alreadyContainsMethodMessage turns that result into text.
 */
package com.jetbrains.php.refactoring.move.member;

import com.intellij.openapi.util.NlsContexts;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.RefactoringUIUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.hierarchy.PhpHierarchyUtils;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.parsing.expressions.Expression;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;
import com.jetbrains.php.refactoring.PhpMemberDocVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMoveMemberConflicts extends PhpAbstractMemberConflicts {
  /**
   * Members being moved; references that resolve to one of these are not reported as inaccessible,
   * since they travel with the method.
   */
  protected final Collection<PhpClassMember> mySelectedMembers;
  protected final PhpClass myFromClass;
  protected final PhpClass myTargetClass;

  public PhpMoveMemberConflicts(
    Collection<PhpClassMember> selectedMembers,
    PhpClass fromClass,
    PhpClass targetClass) {
    super();
    mySelectedMembers = selectedMembers;
    myFromClass = fromClass;
    myTargetClass = targetClass;
  }

  /**
   * Stops at the first member that is not public and returns only that member's message; returns
   * null when all members are public or the collection is empty.
   */
  @Nullable
  protected static String validateMemberInfo(Collection<? extends PhpClassMember> selectedMembers) {
    for (PhpClassMember selectedMemberInfo : selectedMembers) {
      if (!selectedMemberInfo.getModifier().isPublic()) {
        return PhpBundle.message("refactoring.move.members.member.will.change.visibility.to.public", selectedMemberInfo.getName());
      }
    }

    return null;
  }

  /**
   * Class-name validation always runs, but the interface-constant check and the per-member checks
   * need exactly one destination class. When inTimeValidation is false, only the name and
   * interface checks contribute.
   */
  @NlsContexts.DialogMessage
  @Nullable
  protected static String getValidationResult(
    @NotNull Collection<? extends PhpClass> classes,
    @NotNull String destClassText,
    @NotNull PhpClass fromClass,
    @NotNull Collection<? extends PhpClassMember> selectedMembers,
    boolean inTimeValidation) {
    List<String> validationResults = new ArrayList<>();

    String validateClassNames = PhpMoveMemberDialog.validateClassNames(fromClass, destClassText, classes);
    if (validateClassNames != null) {
      validationResults.add(validateClassNames);
    }

    if (classes.size() == 1) {
      PhpClass toClass = classes.iterator().next();
      String constToInterface = constToInterface(selectedMembers, toClass);
      if (constToInterface != null) {
        validationResults.add(constToInterface);
      }
    }

    if (inTimeValidation) {
      if (classes.size() == 1) {
        final PhpClass toClass = classes.iterator().next();
        for (PhpClassMember selectedMemberInfo : selectedMembers) {
          String alreadyContainsMethodMessage = alreadyContainsMethodMessage(toClass, fromClass, selectedMemberInfo);
          // The clash message is added only while no other message has been collected, so at most
          // one clash is reported and only when nothing earlier failed.
          if (alreadyContainsMethodMessage != null && validationResults.isEmpty()) {
            validationResults.add(alreadyContainsMethodMessage);
          }
          if (selectedMemberInfo instanceof Method) {
            Method method = (Method)selectedMemberInfo;
            final PhpClass superClass = fromClass.getSuperClass();
            final PhpClass[] superInterfaces = fromClass.getImplementedInterfaces();
            final PhpClass[] traits = fromClass.getTraits();
            // Only methods that override something in the source class's hierarchy are checked;
            // the loops below record which implemented interface or used trait declares that base
            // method, keeping the last match.
            final Method baseMethod = PhpHierarchyUtils.findMethodInSuperClasses(fromClass, method);
            PhpClass implementedInterface = null;
            PhpClass implementedTrait = null;
            if (baseMethod != null) {
              for (PhpClass superInterface : superInterfaces) {
                final PhpClass containingClass = baseMethod.getContainingClass();
                if (containingClass != null && containingClass.equals(superInterface)) {
                  implementedInterface = superInterface;
                }
              }
              for (PhpClass trait : traits) {
                final PhpClass containingClass = baseMethod.getContainingClass();
                if (containingClass != null && containingClass.equals(trait)) {
                  implementedTrait = trait;
                }
              }
              // An abstract base method is reported against the source class's direct superclass,
              // and only when a superclass exists.
              if (superClass != null && baseMethod.isAbstract()) {
                validationResults.add(
                  PhpBundle.message("refactoring.move.members.method.implements.abstract.method",
                                    RefactoringUIUtil.getDescription(method, false),
                                    RefactoringUIUtil.getDescription(superClass, true)));
              }
              if (implementedInterface != null) {
                validationResults.add(
                  PhpBundle.message("refactoring.move.members.method.implements.method.in",
                                    RefactoringUIUtil.getDescription(method, false),
                                    RefactoringUIUtil.getDescription(implementedInterface, true)));
              }
              if (implementedTrait != null) {
                validationResults.add(
                  PhpBundle.message("refactoring.move.members.method.implements.method.in",
                                    RefactoringUIUtil.getDescription(method, false),
                                    RefactoringUIUtil.getDescription(implementedTrait, true)));
              }
            }
          }
        }
      }
      // The public-visibility result is appended whether or not it is null and regardless of how
      // many destination classes there are.
      validationResults.add(validateMemberInfo(selectedMembers));
    }
    return createMessage(validationResults);
  }

  /**
   * Interfaces may hold only constants, so any selected member that is not a constant makes an
   * interface target invalid.
   */
  @Nullable
  private static String constToInterface(
    Collection<? extends PhpClassMember> selectedMembers,
    PhpClass toClass) {
    if (toClass.isInterface() && !PhpMoveMemberDialog.constantsOnly(selectedMembers)) {
      return PhpBundle.message("refactoring.move.members.only.constants.can.be.moved.to.interface");
    }
    return null;
  }

  /**
   * Two independent checks run per usage, so one usage can produce both a callback conflict and a
   * late-static-binding conflict. Usages whose element is null are skipped.
   */
  public void checkUsagesForConflicts(UsageInfo @NotNull [] usages) {
    for (UsageInfo usage : usages) {
      final PsiElement element = usage.getElement();
      if (element != null) {
        // A usage found inside a string literal is a callback-style reference that cannot be
        // rewritten, so it is reported with the text of the enclosing statement or parameter.
        if (element instanceof StringLiteralExpression) {
          PhpPsiElement statement = getStatementOrParameter(element);
          String message = PhpBundle.message("refactoring.move.members.unable.to.resolve.usage.callback.found",
                                             statement != null ? statement.getText() : "",
                                             RefactoringUIUtil.getDescription(element, true));
          myConflicts.putValue(element, message);
        }
        PsiElement child = element.getFirstChild();
        // A usage qualified by static:: resolves by late static binding, so its target class
        // cannot be known; the conflict is keyed on the class reference rather than the usage.
        if (child instanceof ClassReference && PhpPsiUtil.isOfType(child.getFirstChild(), PhpTokenTypes.kwSTATIC)) {
          // The element's own text is shown when it is an Expression, otherwise its parent's text.
          PsiElement statement = element instanceof Expression ? element : element.getParent();
          String message = PhpBundle.message("refactoring.move.members.unable.to.resolve.usage.late.static.binding.detected",
                                             statement == null ? "" : statement.getText(),
                                             RefactoringUIUtil.getDescription(element, true));
          myConflicts.putValue(child, message);
        }
      }
    }
  }

  /**
   * Finds the nearest ancestor that is a Statement or a Parameter, for showing context in the
   * callback message.
   */
  @Nullable
  private static PhpPsiElement getStatementOrParameter(@NotNull PsiElement element) {
    return (PhpPsiElement)PhpPsiUtil.getParentByCondition(element, false, theElement -> theElement instanceof Statement || theElement instanceof Parameter);
  }

  /**
   * Adds a conflict for self used inside an anonymous source class, because self would no longer
   * point to that class after the move. The comparison ignores case because PHP keywords are
   * case-insensitive, and the check is skipped if the base processing already recorded a conflict
   * for this reference.
   */
  @Override
  public void processClassReference(ClassReference classRef) {
    super.processClassReference(classRef);
    String name = classRef.getName();
    if (name != null && myFromClass.isAnonymous() && name.equalsIgnoreCase("self") && getConflicts().get(classRef).isEmpty()) {
      getConflicts().putValue(classRef, PhpBundle.message("refactoring.move.members.self.from.anonymous.class", classRef.getText(),
                                                          RefactoringUIUtil.getDescription(classRef, true)));
    }
  }

  /**
   * Scans a method before it moves: its doc comment goes to PhpMemberDocVisitor, and every field,
   * constant, method and class reference in its body goes to the checks below.
   */
  public void checkInternalReferences(@NotNull Method method) {
    final MultiMap<String, PhpReference> usedMembers = new MultiMap<>();

    final PhpDocComment comment = method.getDocComment();
    if (comment != null) {
      comment.accept(new PhpMemberDocVisitor(myConflicts));
    }

    // Each override handles its reference and then calls super so the recursive visitor keeps
    // descending into child elements.
    method.accept(new PhpRecursiveElementVisitor() {
      @Override
      public void visitPhpFieldReference(@NotNull final FieldReference fieldReference) {
        processMemberReference(fieldReference);
        super.visitPhpFieldReference(fieldReference);
      }

      @Override
      public void visitPhpClassConstantReference(final ClassConstantReference constantReference) {
        processMemberReference(constantReference);
        super.visitPhpClassConstantReference(constantReference);
      }

      @Override
      public void visitPhpClassReference(final ClassReference classRef) {
        // Qualified so the outer class's override, including the anonymous-class self check,
        // handles class references.
        PhpMoveMemberConflicts.this.processClassReference(classRef);
        super.visitPhpClassReference(classRef);
      }

      @Override
      public void visitPhpMethodReference(final MethodReference reference) {
        processMemberReference(reference);
        super.visitPhpMethodReference(reference);
      }

      // Handles two cases: an unresolved reference ending in the class keyword, as in
      // static::class, and a resolved reference that may use static:: or point to a member the
      // target cannot reach.
      private void processMemberReference(@NotNull final MemberReference reference) {
        final PhpExpression classRef = reference.getClassReference();
        final PsiElement resolvedMember = reference.resolve();
        final PsiElement lastChild = reference.getLastChild();
        if (resolvedMember == null && PhpPsiUtil.isOfType(lastChild, PhpTokenTypes.kwCLASS)) {
          // The conflict is attached to the static keyword token itself, and only if nothing is
          // already recorded for it.
          final PsiElement firstChild = classRef != null ? PhpPsiUtil.getChildOfType(classRef, PhpTokenTypes.kwSTATIC) : null;
          if (firstChild != null && getConflicts().get(firstChild).isEmpty()) {
            getConflicts().putValue(
              firstChild,
              PhpBundle.message("refactoring.move.members.late.static.binding.detected", reference.getText(),
                                RefactoringUIUtil.getDescription(reference, true))
            );
          }
        }
        if (resolvedMember != null) {
          // The class that declares the resolved member, found by walking up its parents;
          // isAccessible uses it to decide protected access.
          final PhpClass resolvedClass = (PhpClass)PhpPsiUtil.getParentByCondition(resolvedMember, PhpClass.INSTANCEOF);
          if (classRef != null) {
            final String name = classRef.getName();
            if (name != null) {
              if (name.equalsIgnoreCase("static") && getConflicts().get(classRef).isEmpty()) {
                getConflicts().putValue(
                  PhpPsiUtil.getChildOfType(classRef, PhpTokenTypes.kwSTATIC),
                  PhpBundle.message("refactoring.move.members.late.static.binding.detected", reference.getText(),
                                    RefactoringUIUtil.getDescription(resolvedMember, true))
                );
              }
              // Members that are moved along with this method are skipped, because they will sit
              // in the target class too.
              boolean contains = false;
              for (PhpClassMember info : mySelectedMembers) {
                if (info.equals(resolvedMember)) {
                  contains = true;
                  break;
                }
              }
              // For example, a reference to a private field of the source class that is not being
              // moved gives a not-accessible conflict naming the target class.
              if (!contains && (resolvedMember instanceof PhpClassMember) &&
                  !isAccessible(myTargetClass, (PhpClassMember)resolvedMember, resolvedClass)) {
                getConflicts().putValue(reference, PhpBundle.message("refactoring.move.members.is.not.accessible",
                                                                     reference.getText(),
                                                                     RefactoringUIUtil.getDescription(myTargetClass,
                                                                                                      true)));
              }
            }
          }
        }
      }
    });

    // Keys are class-reference texts such as parent or a class name; references to members that
    // move along are skipped, and the rest are checked with checkMemberAccess.
    for (Map.Entry<String, Collection<PhpReference>> referenceToMember : usedMembers.entrySet()) {
      for (PhpReference memberReference : referenceToMember.getValue()) {
        if (shouldBeMoved(memberReference)) {
          continue;
        }

        PhpClassMember member = (PhpClassMember)memberReference.resolve();

        if (member != null) {
          String message = checkMemberAccess(referenceToMember.getKey(), member);
          if (message != null) {
            getConflicts().putValue(memberReference, message);
          }
        }
      }
    }
  }

  /**
   * Private members are never accessible from another class. Protected members are accessible only
   * when the declaring class is the target or one of its superclasses; for example, a protected
   * member of A is accessible from target B when B extends A. Public members are always
   * accessible.
   */
  public static boolean isAccessible(PhpClass targetClass, PhpClassMember member, PhpClass resolvedClass) {
    if (member.getModifier().isPrivate()) {
      return false;
    }
    if (member.getModifier().isProtected()) {
      return resolvedClass.equals(targetClass) ||
             PhpClassHierarchyUtils.isSuperClass(resolvedClass, targetClass, true);
    }
    return true;
  }

  /**
   * True when a selected member has the same name and the reference resolves into a class whose
   * fully qualified name matches the source class; the reference is resolved again on each loop
   * pass.
   */
  private boolean shouldBeMoved(@NotNull PhpReference member) {
    for (PhpClassMember info : mySelectedMembers) {
      PsiElement element = member.resolve();

      String referenceClassFQN = PhpMoveMemberProcessor.getClass(element).getFQN();

      if (PhpLangUtil.equalsMethodNames(info.getName(), member.getNameCS()) &&
          PhpLangUtil.equalsClassNames(referenceClassFQN, myFromClass.getFQN())) {
        return true;
      }
    }
    return false;
  }

  /**
   * A parent:: qualifier always gives the softer may-not-be-accessible message. Any other
   * qualifier that does not name the source class gives the stronger message, but only for a
   * member that is not public. For example, with source class Foo, key Foo returns null, while key
   * Bar with a protected member returns the warning.
   */
  @Nullable
  protected String checkMemberAccess(@NotNull String classReference, @NotNull PhpClassMember member) {
    if (PhpLangUtil.equalsClassNames("parent", classReference)) {
      return PhpBundle.message("refactoring.pull.up.may.not.be.accessible.in.the.target.class", RefactoringUIUtil.getDescription(member, true));
    }
    else if ((!PhpLangUtil.equalsClassNames(classReference, myFromClass.getNameCS())) && (!member.getModifier().isPublic())) {
      return PhpBundle.message("refactoring.pull.up.will.not.be.accessible.in.the.target.class", RefactoringUIUtil.getDescription(member, true));
    }
    return null;
  }

  /**
   * Reports each selected member that some subclass of the target, other than the source class,
   * already declares with the same name.
   */
  public void checkFinalMethods(@NotNull PhpClass targetClass) {
    for (PhpClassMember member : mySelectedMembers) {
      PhpClass subClass = isAlreadyImplemented(myFromClass, targetClass, member);
      if (subClass != null) {
        getConflicts().putValue(member, PhpBundle.message("refactoring.move.member.method.is.overridden.in.a.sublclass",
                                                          RefactoringUIUtil.getDescription(member, false),
                                                          RefactoringUIUtil.getDescription(subClass, false)));
      }
    }
  }

  /**
   * Records a clash for each selected member, using the same rules as the dialog's in-time check.
   */
  public void checkAlreadyDefinedMembers(@NotNull PhpClass targetClass) {
    for (PhpClassMember member : mySelectedMembers) {
      String message = alreadyContainsMethodMessage(targetClass, myFromClass, member);

      if (message != null) {
        getConflicts().putValue(member, message);
      }
    }
  }

  /**
   * Maps the clash kind to text: DUPLICATE and HIDE each have their own message, and NONE returns
   * null.
   */
  public static String alreadyContainsMethodMessage(PhpClass targetClass, PhpClass fromClass, PhpPsiElement member) {
    MethodNameConflictType containsMember = alreadyContainsMember(targetClass, member, fromClass);
    if (containsMember == MethodNameConflictType.DUPLICATE) {
      return RefactoringBundle.message("0.already.contains.a.1", RefactoringUIUtil.getDescription(targetClass, false),
                                       RefactoringUIUtil.getDescription(member, false));
    }
    else if (containsMember == MethodNameConflictType.HIDE) {
      return PhpBundle.message("refactoring.move.members.0.will.be.hidden.in.1", RefactoringUIUtil.getDescription(member, false),
                               RefactoringUIUtil.getDescription(targetClass, false));
    }
    return null;
  }

  /**
   * A found member hides the moved one when it is not private and is declared somewhere other than
   * the source class, or has no containing class.
   */
  public static boolean hidesMember(PhpClassMember foundMember, PhpClass fromClass) {
    PhpClass aClass = foundMember.getContainingClass();
    return !foundMember.getModifier().isPrivate() &&
           (aClass == null ||
            !aClass.equals(fromClass));
  }

  /**
   * DUPLICATE wins over HIDE when the target declares the member itself. When nothing was found,
   * the result is NONE.
   */
  @NotNull
  private static MethodNameConflictType checkContains(PhpClassMember foundMember, PhpClassMember foundOwnMember, PhpClass fromClass) {
    MethodNameConflictType answer = MethodNameConflictType.NONE;

    if (foundMember != null) {
      if (hidesMember(foundMember, fromClass)) {
        answer = MethodNameConflictType.HIDE;
      }

      if (foundOwnMember != null) {
        answer = MethodNameConflictType.DUPLICATE;
      }
    }
    return answer;
  }

  /**
   * Fields are looked up separately as constants or properties according to the moved field's
   * isConstant flag; methods are looked up by name. Both the inherited lookup and the own-member
   * lookup feed checkContains.
   */
  public static MethodNameConflictType alreadyContainsMember(PhpClass targetClass, PhpPsiElement member, PhpClass fromClass) {
    MethodNameConflictType answer = MethodNameConflictType.NONE;
    String memberName = member.getName();
    if (member instanceof Field) {
      Field foundField = targetClass.findFieldByName(memberName, ((Field)member).isConstant());
      Field foundOwnField = targetClass.findOwnFieldByName(memberName, ((Field)member).isConstant());
      answer = checkContains(foundField, foundOwnField, fromClass);
    }
    if (member instanceof Method) {
      Method foundMethod = targetClass.findMethodByName(memberName);
      Method foundOwnMethod = targetClass.findOwnMethodByName(memberName);
      answer = checkContains(foundMethod, foundOwnMethod, fromClass);
    }
    // Evaluated as A || (B && C): if the source is a superclass of the target, the target already
    // inherits the member, so every clash is cleared. If the source is a trait used by the target,
    // only HIDE is cleared and DUPLICATE stays.
    if (PhpClassHierarchyUtils.isSuperClass(fromClass, targetClass, true) ||
        (chekIfFromClassIsTraitInTargetClass(targetClass, fromClass) &&
         answer != MethodNameConflictType.DUPLICATE)) {
      answer = MethodNameConflictType.NONE;
    }
    return answer;
  }

  /**
   * True only for a trait source that appears among the target's used traits.
   */
  private static boolean chekIfFromClassIsTraitInTargetClass(PhpClass targetClass, PhpClass fromClass) {
    return fromClass.isTrait() && ArrayUtil.contains(fromClass, targetClass.getTraits());
  }

  /**
   * Ordered by severity: NONE means no clash, HIDE means an inherited member would be shadowed,
   * and DUPLICATE means the target declares a member of the same name itself.
   */
  enum MethodNameConflictType {
    NONE,
    HIDE,
    DUPLICATE
  }

  /**
   * Only methods are checked; for fields the result is always null. When several subclasses match,
   * the last one in iteration order is returned.
   */
  @Nullable
  public static PhpClass isAlreadyImplemented(@NotNull PhpClass fromClass,
                                              @NotNull PhpClass targetClass,
                                              @NotNull PhpPsiElement member) {
    PhpClass answer = null;
    String memberName = member.getName();
    if (member instanceof Method) {
      Collection<PhpClass> subclasses = PhpClassHierarchyUtils.getAllSubclasses(targetClass);
      for (PhpClass subclass : subclasses) {
        if (!subclass.equals(fromClass) &&
            subclass.findOwnMethodByName(memberName) != null) {
          answer = subclass;
        }
      }
    }
    return answer;
  }
}
