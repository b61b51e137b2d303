/*
 * Reports private, typed, non-readonly promoted constructor properties that no method of their
 * class ever modifies or unsets, and offers a quick fix that adds the readonly modifier. For each
 * constructor, the visitor gathers these candidates into a map keyed by name. It then walks the
 * control flow of each of the class's own methods. removePropertiesWrittenInMethod deletes an
 * entry as soon as it finds a write that resolves to that exact field. The visitor and the
 * instruction processor share this mutable map, and once it is empty both loops stop early.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldInObjectContextInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpImplicitPromotedFieldAssignmentInstructionImpl;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.inspections.classes.PhpHierarchyChecksInspection;
import com.jetbrains.php.lang.inspections.controlFlow.dfa.PhpInferredArrayEmptinessProcessor;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFieldNamesAssignedByTheConstructorIndex;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Map;
import java.util.function.Function;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPropertyCanBeReadonlyInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMethod(Method method) {
        // Only constructors are inspected, because promoted properties are declared in the
        // constructor's parameter list.
        if (method.getMethodType(false) != Method.MethodType.CONSTRUCTOR) {
          return;
        }
        PhpClass clazz = method.getContainingClass();
        if (clazz == null) {
          return;
        }
        // A promoted parameter is itself a Field, which makes the cast valid. Untyped properties
        // are dropped because PHP only allows readonly on typed properties. If two entries have
        // the same name, the first one is kept.
        Map<String, Field> privatePromotedProperties = StreamEx.of(method.getParameters())
          .filter(Parameter::isPromotedField)
          .filter(p -> p.getTypeDeclaration() != null)
          .map(p -> (Field)p)
          .filter(f -> f.getModifier().isPrivate() && !f.isReadonly())
          .toMap(PhpNamedElement::getName, Function.identity(), (f1, f2) -> f1);
        if (privatePromotedProperties.isEmpty()) {
          return;
        }

        // The constructor is one of the class's own methods, so a later write in its body also
        // disqualifies a property.
        for (Method ownMethod : clazz.getOwnMethods()) {
          if (privatePromotedProperties.isEmpty()) {
            return;
          }

          // Methods declared only in doc comments have no body to walk, so they are not analysed.
          if (!(ownMethod instanceof PhpDocMethod)) {
            removePropertiesWrittenInMethod(ownMethod, privatePromotedProperties);
          }
        }

        // Each entry left here was never modified anywhere in the class, so it is reported on its
        // name identifier; a field with no identifier is skipped.
        for (Field field : privatePromotedProperties.values()) {
          PsiElement nameIdentifier = field.getNameIdentifier();
          if (nameIdentifier == null) {
            continue;
          }
          holder.registerProblem(
            nameIdentifier,
            PhpBundle.message("inspection.message.property.can.be.readonly"),
            PhpHierarchyChecksInspection.PhpAddReadonlyModifierQuickFix.INSTANCE
          );
        }
      }
    };
  }

  /**
   * Shrinks the shared map in place; nothing is returned. The result is whatever remains in the
   * map after walking this method's control flow from its entry point.
   */
  private static void removePropertiesWrittenInMethod(Method method, Map<String, Field> privatePromotedProperties) {
    PhpEntryPointInstruction entryPoint = method.getControlFlow().getEntryPoint();
    PhpControlFlowUtil.processSuccessors(
      entryPoint,
      false,
      new PhpControlFlowUtil.PhpClosureVisitingInstructionProcessor() {
        @Override
        public boolean processInstruction(PhpInstruction instruction) {
          // Returning false stops the traversal early, since an empty map leaves no candidate to
          // disprove.
          if (privatePromotedProperties.isEmpty()) {
            return false;
          }
          return super.processInstruction(instruction);
        }

        @Override
        public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
          if (!super.processAccessFieldByVariableInstruction(instruction)) {
            return false;
          }
          // This synthetic instruction models the assignment made by promotion itself; counting it
          // would remove every candidate.
          if (instruction instanceof PhpImplicitPromotedFieldAssignmentInstructionImpl) {
            return true;
          }
          processFieldAccess(instruction, instruction.getFieldName(), instruction.getFieldReference(), privatePromotedProperties);
          return true;
        }

        @Override
        public boolean processAccessFieldInObjectContextInstruction(PhpAccessFieldInObjectContextInstruction instruction) {
          if (!super.processAccessFieldInObjectContextInstruction(instruction)) {
            return false;
          }
          processFieldAccess(instruction, instruction.getFieldName(), instruction.getFieldReference(), privatePromotedProperties);
          return true;
        }

        @Override
        public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
          if (!super.processArrayAccessInstruction(instruction)) {
            return false;
          }
          // Catches writes such as $this->items[] = $x, where the field access is nested inside an
          // array access.
          PhpAccessFieldByVariableInstruction access = PhpFieldNamesAssignedByTheConstructorIndex.findFieldReadNestedInArrayAccess(instruction);
          if (access != null) {
            processFieldAccess(instruction, access.getFieldName(), access.getFieldReference(), privatePromotedProperties);
          }
          return true;
        }

        private void processFieldAccess(
          PhpAccessInstruction instruction,
          CharSequence name,
          FieldReference reference,
          Map<String, Field> privatePromotedProperties
        ) {
          PhpAccessInstruction.Access access = instruction.getAccess();
          // An entry is removed only for an unset or a modifying access whose reference resolves
          // to that same Field object, so $other->id on another class's property with the same
          // name keeps the entry.
          if (privatePromotedProperties.containsKey(name)
              && (access.isUnset()
                  || PhpInferredArrayEmptinessProcessor.isModifyingAccess(instruction.getAnchor(), access))) {
            Field targetPromotedProperty = privatePromotedProperties.get(name);
            if (ContainerUtil.exists(reference.multiResolveStrict(Field.class), field -> field == targetPromotedProperty)) {
              privatePromotedProperties.remove(name);
            }
          }
        }
      });
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    // Readonly properties need PHP 8.1.
    return PhpLanguageLevel.PHP810;
  }
}
