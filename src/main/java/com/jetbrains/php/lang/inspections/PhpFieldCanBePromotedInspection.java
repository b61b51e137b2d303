/*
 * Reports constructor assignments that copy a parameter into a same-named field which could
 * instead be a PHP 8 promoted constructor parameter, and offers a quick fix that does the
 * conversion. The visitor pairs each non-promoted constructor parameter with a compatible own
 * field via findMatchingField. It then asks the redundant-assignment inspection for the
 * assignments that copy those parameters into fields, and keeps only the ones that stand alone in
 * a statement and that every path from the constructor entry passes through. Each hit is reported
 * on the statement, the parameter and the field, all sharing one fix instance. The fix calls
 * findMatchingField again when invoked.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpExitPointInstruction;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.FieldImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.PhpMoveClassMemberBase;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFieldCanBePromotedInspection extends PhpInspection {

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMethod(Method method) {
        if (method.getMethodType(false) != Method.MethodType.CONSTRUCTOR) return;

        PhpClass clazz = method.getContainingClass();
        if (clazz == null) return;

        // The quick fix calls the same helper, so the report and the fix match parameters against
        // the same set of fields.
        Collection<Field> fields = getOwnFields(clazz);

        //noinspection RedundantTypeArguments
        Map<Parameter, Field> possiblePromotedFieldsParameters =
          StreamEx.of(method.getParameters())
            .filter(Predicate.not(Parameter::isPromotedField))
            .<Parameter, Field>mapToEntry(Function.identity(), p -> findMatchingField(fields, p))
            .nonNullValues()
            .toMap();

        // The map holds only parameters that are not yet promoted and whose findMatchingField
        // result is non-null; parameters with no matching field are dropped by nonNullValues.
        if (possiblePromotedFieldsParameters.isEmpty()) return;

        // Keys are the field-write instructions whose reachability is tested; values are their
        // assignments, which are used later to find the parameter and the statement to delete.
        Map<PhpAccessFieldByVariableInstruction, AssignmentExpression> instructionsToCheck = new HashMap<>();
        PhpRedundantAssignmentToPromotedFieldInspection.processAssignmentsDuplicatingPromotedField(
          method,
          possiblePromotedFieldsParameters.keySet(),
          (instruction, assignment) -> {
            PsiElement parent = assignment.getParent();
            // A statement with exactly one child holds only this assignment, so the fix can delete
            // the whole statement without losing other code.
            boolean isOneStatementAssignment = parent instanceof Statement && parent.getChildren().length == 1;
            if (isOneStatementAssignment) {
              instructionsToCheck.put(instruction, assignment);
            }
          });

        for (PhpAccessFieldByVariableInstruction instructionToCheck : instructionsToCheck.keySet()) {
          // Starts true and is cleared if the walk from the constructor entry reaches an exit
          // point before meeting this instruction, meaning some path skips the assignment, for
          // example when it sits inside an if branch.
          Ref<Boolean> alwaysReachable = Ref.create(true);
          PhpControlFlowUtil.processSuccessors(method.getControlFlow().getEntryPoint(), false, new PhpInstructionProcessor() {
            @Override
            public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
              // Returning false ends the walk along this path once the assignment is reached, so
              // exits that come after it do not count.
              if (instructionToCheck == instruction) return false;
              return super.processAccessFieldByVariableInstruction(instruction);
            }

            @Override
            public boolean processExitPointInstruction(PhpExitPointInstruction instruction) {
              // One path that reaches an exit without the assignment is enough to rule the
              // assignment out, so the walk stops here.
              alwaysReachable.set(false);
              return false;
            }
          });

          if (alwaysReachable.get()) {
            AssignmentExpression assignment = instructionsToCheck.get(instructionToCheck);
            // The parameter is recovered from the assigned value rather than taken from the map,
            // and it must be one of the map's keys for the field lookup below to succeed.
            Parameter parameter = getAssignedParameter(assignment);
            if (parameter == null) continue;
            Field field = possiblePromotedFieldsParameters.get(parameter);
            if (field == null) continue;

            PhpConvertToPromotedFieldQuickFix fix;
            PhpClassFieldsList list = field.getParentList();
            // The doc-comment variant is chosen only when the field is the sole member of its
            // declaration and has a doc comment, which is removed together with the field; both
            // variants run the same invoke.
            if (list != null && list.getFields().size() == 1 && field.getDocComment() != null) {
              fix = new PhpConvertToPromotedFieldAndRemoveDocCommentQuickFix(parameter, assignment);
            }
            else {
              fix = new PhpConvertToPromotedFieldQuickFix(parameter, assignment);
            }

            // The same fix object is attached to all three places, so applying it from any of them
            // performs a single conversion.
            holder.registerProblem(assignment.getParent(),
                                   PhpBundle.message("inspection.message.field.assignment.can.be.converted.to.promoted.field"),
                                   new LocalQuickFix[]{fix});
            holder.registerProblem(parameter,
                                   PhpBundle.message("inspection.message.field.assignment.can.be.converted.to.promoted.field"),
                                   new LocalQuickFix[]{fix});
            holder.registerProblem(field,
                                   PhpBundle.message("inspection.message.field.assignment.can.be.converted.to.promoted.field"),
                                   new LocalQuickFix[]{fix});
          }
        }
      }
    };
  }

  private static @NotNull Collection<Field> getOwnFields(PhpClass clazz) {
    return ContainerUtil.filter(clazz.getOwnFields(), FieldImpl.class::isInstance);
  }

  /**
   * Returns the own field that a parameter could be promoted into, or null. The field's name must
   * match under PhpLangUtil.equalsFieldNames, and the field must not be static, must not be a
   * renamable fake element, and must have the same declared type as the parameter.
   */
  private static Field findMatchingField(Collection<Field> fields, Parameter p) {
    Field field = ContainerUtil.find(fields, f -> PhpLangUtil.equalsFieldNames(p.getName(), f.getName()));
    if (field == null ||
        field.getModifier().isStatic() ||
        field instanceof PhpClassImpl.MyRenamableFakePsiElement) return null;
    if (!field.getDeclaredType().equals(p.getDeclaredType())) return null;
    PsiElement parameterDefaultValue = p.getDefaultValue();
    PsiElement fieldDefaultValue = field.getDefaultValue();
    // When the parameter has a default, the field must have no default or an equivalent one,
    // because only one default survives the conversion.
    if (parameterDefaultValue != null) {
      if (fieldDefaultValue == null || PhpPsiUtil.areElementsEquivalent(parameterDefaultValue, fieldDefaultValue)) return field;
    }
    else {
      // When the parameter has no default, the fix copies the field's default onto it, which is
      // allowed only if no required parameter follows. Example: for __construct(int $a, int $b)
      // and a field int $a = 1, the next parameter $b is required, so null is returned; with $b =
      // 2 or ...$b, the field matches.
      Parameter nextParameter = PhpPsiUtil.getNextSiblingByCondition(p, Parameter.INSTANCEOF);
      if (fieldDefaultValue == null || nextParameter == null || nextParameter.isOptional() || nextParameter.isVariadic()) return field;
    }
    return null;
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    // Promoted constructor parameters exist only from PHP 8.0, so the inspection is off at lower
    // language levels.
    return PhpLanguageLevel.PHP800;
  }

  private static @Nullable Parameter getAssignedParameter(AssignmentExpression assignment) {
    // The first result of the local resolve is used, and null is returned unless that result is a
    // Parameter.
    Variable value = (Variable)assignment.getValue();
    if (value == null) return null;
    return ObjectUtils.tryCast(ContainerUtil.getFirstItem(value.resolveLocal()), Parameter.class);
  }

  /**
   * LocalQuickFixOnPsiElement stores the parameter and the assignment and passes them back to
   * invoke as its start and end elements.
   */
  private static class PhpConvertToPromotedFieldQuickFix extends LocalQuickFixOnPsiElement {

    private PhpConvertToPromotedFieldQuickFix(Parameter parameter, AssignmentExpression assignment) {
      super(parameter, assignment);
    }

    @IntentionFamilyName
    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.convert.to.promoted.field");
    }

    @Override
    public @IntentionName @NotNull String getText() {
      // Delegates to getFamilyName, so the subclass override changes the displayed text as well.
      return getFamilyName();
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @NotNull PsiElement parameterElement,
                       @NotNull PsiElement assignmentElement) {
      AssignmentExpression assignment = (AssignmentExpression)assignmentElement;
      Parameter parameter = (Parameter)parameterElement;
      // A parameter that is already promoted means the fix has already been applied, so there is
      // nothing left to convert.
      if (parameter.isPromotedField()) return;
      Method method = PhpPsiUtil.getParentByCondition(assignment, Method.INSTANCEOF);
      if (method == null) return;
      PhpClass containingClass = method.getContainingClass();
      if (containingClass == null) return;

      // The field is looked up again because the code may have changed since the report; if no
      // field matches any more, the parameter is still promoted as public and the assignment is
      // removed.
      Field field = findMatchingField(getOwnFields(containingClass), parameter);
      if (field != null) {
        PsiElement fieldDefaultValue = field.getDefaultValue();
        // Only the field's default is copied; if the parameter has its own default,
        // findMatchingField has already required the field to have no default or an equivalent
        // one.
        if (fieldDefaultValue != null && parameter.getDefaultValue() == null) {
          insertDefaultValue(parameter, fieldDefaultValue);
        }
        // The field's access level and readonly flag carry over, so private readonly int $x
        // becomes a private readonly promoted parameter.
        insertVisibilityModifier(parameter, field.getModifier().getAccess(), field.isReadonly());
        addNotPresentAttributes(project, parameter, field);
        PhpMoveClassMemberBase.removeFieldWithPhpDoc(field);
      }
      else {
        insertVisibilityModifier(parameter, PhpModifier.Access.PUBLIC, false);
      }
      // The parent is the one-assignment statement that the visitor checked, so the whole
      // statement is removed.
      assignment.getParent().delete();
    }

    /**
     * Copies each field attribute that has no equivalent on the parameter, inserting it as a new
     * attribute list at the front of the parameter. The parameter's attributes are read once
     * before the loop, so attributes copied in this call are not compared against each other.
     */
    public void addNotPresentAttributes(@NotNull Project project, Parameter parameter, Field field) {
      Collection<@NotNull PhpAttribute> parameterAttributes = parameter.getAttributes();
      for (PhpAttribute attribute : field.getAttributes()) {
        if (!ContainerUtil.exists(parameterAttributes, attr -> PhpPsiUtil.areElementsEquivalent(attribute, attr))) {
          parameter.addBefore(PhpPsiElementFactory.createAttributesList(project, attribute.getText()), parameter.getFirstChild());
        }
      }
    }

    private static void insertVisibilityModifier(Parameter parameter, PhpModifier.Access access, boolean isReadonly) {
      // The modifier goes before the type declaration if there is one, otherwise before the name,
      // so int $x becomes public int $x.
      PsiElement insertBefore = parameter.getNameIdentifier();
      assert insertBefore != null;
      PsiElement typeDeclaration = PhpPsiUtil.getPrevSiblingByCondition(insertBefore, PhpTypeDeclaration.class::isInstance);
      if (typeDeclaration != null) {
        insertBefore = typeDeclaration;
      }
      // The modifier token is obtained by parsing a throwaway function signature and taking its
      // visibility-modifier token.
      PsiElement modifier = PhpPsiElementFactory.createFromText(parameter.getProject(), PhpTokenTypes.tsVISIBILITY_MODIFIERS, String
        .format("function f(%s $a) {}", access.toString()));
      modifier = parameter.addBefore(modifier, insertBefore);
      // Inserting "readonly" keyword right after visibility modifier
      if (isReadonly) {
        PsiElement readonly =
          PhpPsiElementFactory.createFromText(parameter.getProject(), PhpTokenTypes.IDENTIFIER, "readonly");
        parameter.addAfter(readonly, modifier);
      }
    }

    private static void insertDefaultValue(Parameter parameter, PsiElement value) {
      // The equals token is taken from a parsed throwaway assignment and appended to the
      // parameter, and the field's default value is placed after it, so $x becomes $x = 5.
      PsiElement eq = parameter.add(PhpPsiElementFactory.createFromText(parameter.getProject(), PhpTokenTypes.opASGN, "$a = 2;"));
      parameter.addAfter(value, eq);
    }
  }

  /**
   * Performs the same conversion as its parent; only the family name differs, telling the user
   * that the field's doc comment is removed as well.
   */
  private class PhpConvertToPromotedFieldAndRemoveDocCommentQuickFix extends PhpConvertToPromotedFieldQuickFix {

    private PhpConvertToPromotedFieldAndRemoveDocCommentQuickFix(Parameter parameter, AssignmentExpression assignment) {
      super(parameter, assignment);
    }

    @IntentionFamilyName
    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.convert.to.promoted.field.remove.doc.comment");
    }
  }
}
