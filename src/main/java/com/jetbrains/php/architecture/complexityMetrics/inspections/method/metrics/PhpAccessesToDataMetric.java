/*
 * Collects the class members (fields and constants) that methods reach, split into those found in
 * the method's own class and foreign ones. `calculateAccessesToForeignData` walks a method's
 * control flow and handles three instruction kinds. These are field access by variable, field
 * access in object context, and calls to methods whose names look like accessors, mapped to a
 * field by `getAccessedField`. The constructors fill two shared sets, so a member reached from
 * several methods counts once. The three getters derive their figures from those sets, and further
 * calls to `calculateAccessesToForeignData` keep adding to them.
 */
package com.jetbrains.php.architecture.complexityMetrics.inspections.method.metrics;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.architecture.complexityMetrics.inspections.clazz.PhpComplexClassInspection;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldInObjectContextInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.refactoring.PhpNameUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpAccessesToDataMetric {
  /**
   * Prefix of boolean accessor names, checked by `getPossibleFieldNames` alongside `get` and
   * `set`.
   */
  public static final String IS = "is";
  /**
   * A set of all foreign class members (fields or constant) accessed by given class
   */
  private final Set<PhpClassMember> myForeignMembers;
  /**
   * A set of all source class members (fields or constant) accessed by given class.
   */
  private final Set<PhpClassMember> mySourceClassMembers;


  public PhpAccessesToDataMetric(@NotNull final PhpClass phpClass) {
    myForeignMembers = new HashSet<>();
    mySourceClassMembers = new HashSet<>();
    // Only the class's own methods that pass `isMemberToConsider` contribute; all of them feed the
    // same two sets.
    for (Method method : phpClass.getOwnMethods()) {
      if (PhpComplexClassInspection.isMemberToConsider(method)) {
        calculateAccessesToForeignData(method);
      }
    }
  }

  public PhpAccessesToDataMetric(Method method) {
    myForeignMembers = new HashSet<>();
    mySourceClassMembers = new HashSet<>();
    calculateAccessesToForeignData(method);
  }

  public int getAccessToForeignDataMetric() {
    return myForeignMembers.size();
  }

  /**
   * Share of accessed members that belong to the source class; 1 if no member is accessed.
   */
  public double getLocalityOfAttributeAccesses() {
    final int totalNumberOfFieldAccess = myForeignMembers.size() + mySourceClassMembers.size();
    // No recorded access is treated as fully local instead of dividing by zero.
    if (totalNumberOfFieldAccess == 0) {
      return 1D;
    }
    // Three foreign members and one source member give 1 / 4 = 0.25.
    return (double)mySourceClassMembers.size() / totalNumberOfFieldAccess;
  }

  public int getForeignDataProviders() {
    // Counts distinct owning classes, so two foreign fields of one class plus one of another give
    // 2.
    return myForeignMembers.stream().map(e -> e.getContainingClass()).collect(Collectors.toSet()).size();
  }

  /**
   * Counts all foreign accessed fields and stores then in a {@code Set} for future reference {@code myForeignMembers}
   * A foreign class member is a field or a constant accessed by the given method which doesn't exist in {@code containingClass}
   *
   * @param method Method whose accessed fields and constants are collected
   */
  public void calculateAccessesToForeignData(@NotNull final Method method) {
    final PhpClass myContainingClass = method.getContainingClass();
    if (myContainingClass == null) {
      // Without a containing class there is nothing to compare against, so nothing is recorded.
      return;
    }
    PhpControlFlowUtil.processFlow(method.getControlFlow(), new PhpInstructionProcessor() {

      @Override
      public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
        FieldReference fieldReference = instruction.getFieldReference();
        if (fieldReference != null) {
          PsiElement resolvedElement = fieldReference.resolve();

          // Fields declared only in doc-comment `@property` tags are skipped.
          if ((resolvedElement instanceof Field) && !(resolvedElement instanceof PhpDocProperty)) {
            Field field = (Field)resolvedElement;
            // Foreignness is decided by looking up the same name and constant-ness in the
            // containing class, not by identity, so a same-named field found there counts as a
            // source member.
            boolean isForeignField = myContainingClass.findFieldByName(field.getName(), field.isConstant()) == null;
            if (isForeignField) {
              myForeignMembers.add(field);
            }
            else {
              mySourceClassMembers.add(field);
            }
          }
        }
        return super.processAccessFieldByVariableInstruction(instruction);
      }

      @Override
      public boolean processAccessFieldInObjectContextInstruction(PhpAccessFieldInObjectContextInstruction instruction) {
        FieldReference fieldReference = (FieldReference)instruction.getAnchor();
        Field field = (Field)fieldReference.resolve();
        // An unresolved reference yields null and is skipped, as are doc-comment properties.
        if (field != null && !(field instanceof PhpDocProperty)) {
          boolean isForeignField = myContainingClass.findFieldByName(field.getName(), field.isConstant()) == null;
          if (isForeignField) {
            myForeignMembers.add(field);
          }
          else {
            mySourceClassMembers.add(field);
          }
        }
        return super.processAccessFieldInObjectContextInstruction(instruction);
      }

      @Override
      public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
        PsiElement anchor = instruction.getAnchor();
        // Only method calls are considered; other call anchors pass straight through.
        if (anchor instanceof MethodReference) {
          MethodReference methodReference = (MethodReference)anchor;
          Method resolvedMethod = (Method)methodReference.resolve();
          if (resolvedMethod != null) {
            // Check if any of the potential fields match an accessed field of resolvedMethod
            final Field accessedField = getAccessedField(resolvedMethod);
            if (accessedField != null && !(accessedField instanceof PhpDocProperty)) {
              // Here foreignness depends on whether the called method is among the containing
              // class's methods, not on a field-name lookup.
              boolean isForeignField = !myContainingClass.getMethods().contains(resolvedMethod);
              if (isForeignField) {
                myForeignMembers.add(accessedField);
              }
              else {
                mySourceClassMembers.add(accessedField);
              }
            }
          }
        }
        // Returning the superclass result lets flow processing continue past every handled
        // instruction.
        return super.processPhpCallInstruction(instruction);
      }
    });
  }

  /**
   * Calculates the name of the field that is being accessed by a getter or a setter method
   *
   * @param possibleAccessorMethod the method that may be an accessor
   * @return possible names of the field
   */
  public static Collection<String> getPossibleFieldNames(Method possibleAccessorMethod) {
    String name = null;
    String methodName = possibleAccessorMethod.getName();
    // The three prefixes begin differently, so at most one of them matches; a name with none of
    // them leaves `name` null and gives an empty list.
    if (methodName.startsWith("get")) {
      name = methodName.substring("get".length());
    }
    if (methodName.startsWith("set")) {
      name = methodName.substring("set".length());
    }
    if (methodName.startsWith(PhpAccessesToDataMetric.IS)) {
      name = methodName.substring(PhpAccessesToDataMetric.IS.length());
    }

    // The camel-case candidate comes first, then the underscore-joined one; `getAccessedField`
    // tries them in this order.
    List<String> possibleFieldNames = new ArrayList<>();
    if (name != null) {
      List<String> splitName = PhpNameUtil.splitName(name);
      String wordsDelimitedWithUnderScore = String.join("_", splitName);
      possibleFieldNames.add(createCamelCaseName(wordsDelimitedWithUnderScore));
      possibleFieldNames.add(wordsDelimitedWithUnderScore);
    }
    return possibleFieldNames;
  }

  private static String createCamelCaseName(String wordsDelimitedWithUnderScore) {
    String camelCaps = PhpCodeUtil.camelCaps(wordsDelimitedWithUnderScore);
    // Lowercases the first character of the camel-caps result; an empty input is returned
    // unchanged, which keeps `charAt(0)` from failing.
    return wordsDelimitedWithUnderScore.length() > 0 ? Character.toLowerCase(camelCaps.charAt(0)) + camelCaps.substring(1) : camelCaps;
  }

  @Nullable
  public static Field getAccessedField(final Method resolvedMethod) {
    PhpClass resolvedMethodContainingClass = resolvedMethod.getContainingClass();
    if (resolvedMethodContainingClass == null) {
      return null;
    }
    Collection<String> possibleFieldNames = getPossibleFieldNames(resolvedMethod);
    for (String possibleFieldName : possibleFieldNames) {
      // For each candidate name a non-constant field wins over a constant of the same name, before
      // the next candidate is tried.
      Field nonConstantField = resolvedMethodContainingClass.findFieldByName(possibleFieldName, false);
      if (nonConstantField != null) {
        return nonConstantField;
      }
      Field constantField = resolvedMethodContainingClass.findFieldByName(possibleFieldName, true);
      if (constantField != null) {
        return constantField;
      }
    }
    return null;
  }
}
