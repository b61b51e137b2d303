/*
 * Walks PHP declarations and passes each candidate for the unused-symbol check to the consumer as
 * a pair: the element to check and the element to anchor a report on. Classes qualify only when
 * named and without direct subclasses in the index. Methods and fields qualify only when named,
 * not private and not overridden. Functions qualify unless they are closures, and constants always
 * qualify. A field matched by a same-named doc property in its class is passed as that property,
 * with the field's own name identifier.
 */
package com.jetbrains.php.lang.inspections.deadcode.local;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnusedSymbolsFilterVisitor extends PhpElementVisitor {
  /**
   * Stops at the first member it is given, so processOverridingMembers returns true only when no
   * overriding member exists.
   */
  @NotNull private static final PhpClassHierarchyUtils.HierarchyClassMemberProcessor FALSE_PROCESSOR = (member, sub, base) -> false;

  @NotNull protected final BiConsumer<PsiElement, PsiElement> myConsumer;

  public PhpUnusedSymbolsFilterVisitor(@NotNull BiConsumer<PsiElement, PsiElement> consumer) {
    myConsumer = consumer;
  }

  @Override
  public void visitPhpClass(PhpClass clazz) {
    PsiElement nameIdentifier = clazz.getNameIdentifier();

    // A class with direct subclasses is skipped, since being extended is a use.
    if (nameIdentifier != null && PhpIndex.getInstance(clazz.getProject()).getDirectSubclasses(clazz.getFQN()).isEmpty()) {
      myConsumer.accept(clazz, nameIdentifier);
    }
  }

  @Override
  public void visitPhpMethod(Method method) {
    PsiElement nameIdentifier = method.getNameIdentifier();

    if (isValidClassMember(method, nameIdentifier)) {
      myConsumer.accept(method, nameIdentifier);
    }
  }

  @Override
  public void visitPhpField(Field field) {
    PsiElement nameIdentifier = field.getNameIdentifier();

    if (isValidClassMember(field, nameIdentifier)) {
      Field mirrorField = getMirror(field);
      if (mirrorField != null) { // case for @property
        myConsumer.accept(mirrorField, nameIdentifier);
      }
      else {
        myConsumer.accept(field, nameIdentifier);
      }
    }

  }

  @Override
  public void visitPhpFunction(Function function) {
    if (!function.isClosure()) {
      myConsumer.accept(function, function.getNameIdentifier());
    }
  }

  @Override
  public void visitPhpConstant(Constant constant) {
    myConsumer.accept(constant, constant.getNameIdentifier());
  }

  private static boolean isValidClassMember(@NotNull PhpClassMember classMember, PsiElement nameIdentifier) {
    return nameIdentifier != null && !classMember.getModifier().isPrivate()
           && PhpClassHierarchyUtils.processOverridingMembers(classMember, FALSE_PROCESSOR);
  }


  @Nullable
  public static Field getMirror(@NotNull Field classMember) {
    PhpClass phpClass = classMember.getContainingClass();

    // Class constants are also Field instances; they get null here, so the caller reports the
    // constant itself.
    if (phpClass != null && !classMember.isConstant()) {
      Field fieldByName = phpClass.findOwnFieldByName(classMember.getName(), false);
      // The identity check excludes the field itself, so only a separate doc property with the
      // same name counts; if the lookup finds the same field, null is returned.
      if (fieldByName != classMember && fieldByName instanceof PhpDocProperty) { //have property phpdoc for php field
        return fieldByName;
      }
    }
    return null;
  }
}
