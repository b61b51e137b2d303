/*
 * Reports PHP `+` and `+=` expressions whose operands are typed as strings, because PHP
 * concatenates with `.` and `.=`. The visitor counts how many of the two operands have a global
 * type equal to string. One string operand gives a warning with no fix. Two string operands give a
 * warning with a quick fix that swaps the operator. Field operands can be left out of the count
 * when their type is unreliable, which depends partly on `DISABLE_FOR_MAGIC_PROPERTIES`, a flag
 * set through the options panel checkbox.
 */
package com.jetbrains.php.lang.inspections.probablyBug;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.ui.components.JBCheckBox;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.impl.MemberReferenceImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks if string concatenation is done via plus operator. Suggests to replace it with appropriate
 * concatenation operator '.'.
 */
public class PhpWrongStringConcatenationInspection extends PhpInspection {
  /**
   * The two fix instances are stateless and shared by every reported problem; their display names
   * are exposed as public constants taken from `getName()`.
   */
  private static final ReplacePlusToConcatQuickFix REPLACE_PLUS_TO_CONCAT_FIX = new ReplacePlusToConcatQuickFix();
  public static final String REPLACE_PLUS_TO_CONCAT_FIX_NAME = REPLACE_PLUS_TO_CONCAT_FIX.getName();
  private static final ReplacePlusAsgnToConcatAsgnQuickFix REPLACE_PLUS_ASGN_TO_CONCAT_ASGN_FIX = new ReplacePlusAsgnToConcatAsgnQuickFix();
  public static final String REPLACE_PLUS_ASGN_TO_CONCAT_ASGN_FIX_NAME = REPLACE_PLUS_ASGN_TO_CONCAT_ASGN_FIX.getName();

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {

      @Override
      public void visitPhpBinaryExpression(final BinaryExpression expression) {
        // Only the binary plus operator is checked; every other binary operation is ignored.
        if (PhpTokenTypes.opPLUS == expression.getOperationType()) {
          final int numberOfStrings = checkOperands(expression.getLeftOperand(), expression.getRightOperand());
          inspect(expression, numberOfStrings, isOnTheFly, holder, REPLACE_PLUS_TO_CONCAT_FIX);
        }
      }

      @Override
      public void visitPhpSelfAssignmentExpression(final SelfAssignmentExpression expression) {
        PsiElement operation = expression.getOperation();
        // A self-assignment with no operator element is skipped, since its operator type cannot be
        // tested.
        if (operation == null) return;
        if (PhpPsiUtil.isOfType(operation, PhpTokenTypes.opPLUS_ASGN)) {
          final int numberOfStrings = checkOperands(expression.getVariable(), expression.getValue());
          inspect(expression, numberOfStrings, isOnTheFly, holder, REPLACE_PLUS_ASGN_TO_CONCAT_ASGN_FIX);
        }
      }
    };
  }

  /**
   * `numberOfStrings` ranges from 0 to 2. Zero reports nothing. For example `"a" + 1` counts 1 and
   * is reported without a fix, while `"a" + "b"` counts 2 and gets `quickFix`.
   */
  private static void inspect(final PhpExpression expression, final int numberOfStrings, final boolean isOnTheFly,
                              @NotNull final ProblemsHolder holder, LocalQuickFix quickFix) {
    if (numberOfStrings >= 1) {
      String message = getInspectionMessage(isOnTheFly);
      if (numberOfStrings == 2) {
        holder.registerProblem(expression, message, quickFix);
      }
      else {
        holder.registerProblem(expression, message, LocalQuickFix.EMPTY_ARRAY);
      }
    }
  }

  @InspectionMessage
  private static String getInspectionMessage(boolean isOnTheFly) {
    // Editor highlighting and batch runs use different message keys.
    return isOnTheFly? PhpBundle.message(
      "inspection.wrong.string.concatenation.operator.problem"):
      PhpBundle.message("inspection.wrong.string.concatenation.operator.problem.batch");
  }

  /**
   * Both operands must be `PhpTypedElement`, otherwise the result is 0 even if one side is a
   * string; null operands also fail the `instanceof` test and give 0.
   */
  private int checkOperands(@Nullable PsiElement leftOperand, @Nullable PsiElement rightOperand) {
    if (leftOperand instanceof PhpTypedElement && rightOperand instanceof PhpTypedElement) {
      PhpTypedElement typedLeftOperand = (PhpTypedElement)leftOperand;
      PhpTypedElement typedRightOperand = (PhpTypedElement)rightOperand;
      Project project = leftOperand.getProject();
      int answer = 0;
      if (isString(typedLeftOperand, project)) {
        answer++;
      }
      if (isString(typedRightOperand, project)) {
        answer++;
      }
      return answer;
    }
    return 0;
  }

  private boolean isString(PhpTypedElement element, Project project) {
    if (element instanceof FieldReference) {
      if (isTypeTricky(element, project)) {
        return false;
      }
    }
    // The whole global type must equal `PhpType.STRING`, so this is an exact match rather than a
    // containment check.
    return element.getGlobalType().equals(PhpType.STRING);
  }

  /**
   * A true result means "don't trust this field's type", and `isString` then treats the field as
   * non-string. That happens when the name node is null or is a variable node, when the chain is
   * too deep, or when a magic accessor applies.
   */
  private boolean isTypeTricky(PhpTypedElement element, Project project) {
    FieldReference reference = (FieldReference)element;
    ASTNode nameNode = reference.getNameNode();
    if (nameNode != null && !PhpPsiUtil.isOfType(nameNode, PhpStubElementTypes.VARIABLE)) {
      // field $this->a
      // skip it if expression is too deep ($this->myX->myY. $foo)
      // or __get/__set is used
      PhpExpression classReference = reference.getClassReference();
      if (MemberReferenceImpl.chainIsTooDeep(classReference)) {
        return true;
      }
      // The magic-method exclusion only runs when the option is enabled; by default it is skipped.
      if (DISABLE_FOR_MAGIC_PROPERTIES && isAccessedViaMagicMethod(project, reference, classReference)) {
        return true;
      }
      return false;
    }
    return true;
  }

  private static boolean isAccessedViaMagicMethod(Project project, FieldReference reference, PhpExpression classReference) {
    // The class reference must resolve to something before its type is checked for `__get` or
    // `__set`.
    if (classReference instanceof PhpReference && ((PhpReference)classReference).multiResolve(false).length > 0) {
      PhpType type = classReference.getGlobalType();
      PhpIndex index = PhpIndex.getInstance(project);
      // Three conditions are needed: the field itself resolves to no declaration, it is accessed
      // non-statically, and the class type has `__set` when the field is written or `__get` when
      // it is read.
      if ((reference.multiResolve(false)).length == 0 &&
          reference.getReferenceType() == PhpModifier.State.DYNAMIC &&
          PhpCodeInsightUtil.hasMagicMethod(type, index, reference.isWriteAccess()? "__set" : "__get")) {
        return true;
      }
    }
    return false;
  }

  private static class ReplacePlusToConcatQuickFix implements LocalQuickFix {
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("replace.plus.to.concat.quick.fix.family.name");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // Splices `.` into the text at the operator's offset and skips one character, so the
      // operator is taken to be a single character. For example `$a + $b` has the operator at
      // offset 3 and becomes `$a . $b`. The new text is reparsed as a concatenation and replaces
      // the original expression.
      BinaryExpression binaryExpression = (BinaryExpression)descriptor.getPsiElement();
      PsiElement operation = binaryExpression.getOperation();
      if (operation == null) return;
      int operationOffset = operation.getStartOffsetInParent();
      String currentText = binaryExpression.getText();
      String newText = currentText.substring(0, operationOffset) + '.' + currentText.substring(operationOffset + 1);
      ConcatenationExpression result = PhpPsiElementFactory.createFirstFromText(project, ConcatenationExpression.class, newText);
      // The rewritten text is expected to always parse as a concatenation; the assert only fires
      // when assertions are enabled.
      assert result != null;
      binaryExpression.replace(result);
    }
  }

  private static class ReplacePlusAsgnToConcatAsgnQuickFix implements LocalQuickFix {

    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("replace.plus.asgn.to.concat.asgn.quick.fix.family.name");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      SelfAssignmentExpression selfAssignmentExpression = (SelfAssignmentExpression)descriptor.getPsiElement();
      // Only the operator token is replaced with `.=`; the variable and the value are kept
      // unchanged.
      selfAssignmentExpression.getOperation().replace(PhpPsiElementFactory.createOpConcatAsgn(project));
    }
  }

  /**
   * Public mutable setting, read each time `isTypeTricky` runs, so a change takes effect on the
   * next inspection pass.
   */
  public boolean DISABLE_FOR_MAGIC_PROPERTIES = false;

  /**
   * This is an inner class, so it reads and writes the enclosing inspection's
   * `DISABLE_FOR_MAGIC_PROPERTIES` field.
   */
  @SuppressWarnings("WeakerAccess")
  public class OptionsPanel {
    private JBCheckBox myDisableForMagicProperties;
    private JPanel myPanel;

    public OptionsPanel() {
      // Shows the checkbox with the current setting, then writes the setting back on every state
      // change, keeping the two in step.
      myDisableForMagicProperties.setSelected(DISABLE_FOR_MAGIC_PROPERTIES);
      myDisableForMagicProperties.addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          DISABLE_FOR_MAGIC_PROPERTIES = myDisableForMagicProperties.isSelected();
        }
      });
    }

    public JPanel getComponent() {
      return myPanel;
    }
  }

  @Override
  public JComponent createOptionsPanel() {
    // Each call builds a new panel, which reads the current field value.
    return new OptionsPanel().getComponent();
  }
}
