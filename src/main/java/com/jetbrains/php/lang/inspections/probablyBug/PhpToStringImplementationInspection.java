/*
 * Reports values that PHP converts to a string when their inferred type has no __toString. The
 * visitor supplies each such element to checkImplementation, which resolves the element's global
 * type and passes it to checkType. If checkType rejects the type, a data-flow query for __toString
 * at the element's access instruction can still suppress the report. STRICT_MODE is shared with
 * the options panel: in strict mode every type in a union must be convertible, otherwise one
 * convertible type is enough.
 */
package com.jetbrains.php.lang.inspections.probablyBug;

import com.intellij.DynamicBundle;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.PhpUndefinedMethodInspection;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.awt.Insets;
import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;

public class PhpToStringImplementationInspection extends PhpInspection {
  /**
   * Read by checkType on every check and written by the options checkbox listener, so toggling the
   * box changes results without rebuilding the visitor.
   */
  public boolean STRICT_MODE = false;

  public class OptionsPanel {
    private JPanel myOptionsPanel;
    private JCheckBox myStrictModeCheckBox;

    public OptionsPanel() {
      setupUI();
      // The checkbox starts from the current field value, and the listener then copies every later
      // toggle back into STRICT_MODE.
      myStrictModeCheckBox.setSelected(STRICT_MODE);
      myStrictModeCheckBox.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          STRICT_MODE = myStrictModeCheckBox.isSelected();
        }
      });
    }

    public JPanel getComponent() {
      return myOptionsPanel;
    }

    private void setupUI() {
      JPanel panel = new JPanel();
      myOptionsPanel = panel;
      // The checkbox sits in cell (0,0), one spacer fills row 1 across both columns and another
      // fills cell (0,1), which keeps the box in the top-left corner.
      panel.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
      JCheckBox box = new JCheckBox();
      myStrictModeCheckBox = box;
      loadButtonText(box, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
        .getString("inspection.method.to.string.is.not.implemented.strict.mode"));
      panel.add(box, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));
      panel.add(new Spacer(), new GridConstraints(1, 0, 1, 2, 0, 2, 1, 6, null, null, null));
      panel.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null, null));
    }

    // Sets the button text; the first single '&' marks the mnemonic, "&&" stands for a literal '&'.
    private void loadButtonText(AbstractButton button, String text) {
      StringBuffer buffer = new StringBuffer();
      boolean haveMnemonic = false;
      char mnemonic = '\0';
      int mnemonicIndex = -1;
      // For example, "Save && &Exit" becomes the text "Save & Exit" with mnemonic 'E' at index 7:
      // "&&" appends one '&', and the next '&' records the following 'E' at the buffer length 7. A
      // lone trailing '&' is dropped by the break.
      for (int i = 0; i < text.length(); i++) {
        if (text.charAt(i) == '&') {
          i++;
          if (i == text.length()) {
            break;
          }
          if (!haveMnemonic && text.charAt(i) != '&') {
            haveMnemonic = true;
            mnemonic = text.charAt(i);
            mnemonicIndex = buffer.length();
          }
        }
        buffer.append(text.charAt(i));
      }
      button.setText(buffer.toString());
      if (haveMnemonic) {
        button.setMnemonic(mnemonic);
        button.setDisplayedMnemonicIndex(mnemonicIndex);
      }
    }
  }

  @Override
  public JComponent createOptionsPanel() {
    return new OptionsPanel().getComponent();
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpToStringImplementationVisitor() {
      @Override
      protected void checkImplementation(@NotNull PsiElement element) {
        Project project = holder.getProject();
        // filterNull drops the null type, so a nullable object is judged only by its object types.
        PhpType completedType = getToStringElementType(element).global(project).filterNull();
        PhpAccessInstruction instruction = PhpControlFlowUtil.getAccessInstruction((PhpPsiElement)element, PhpAccessInstruction.class);
        // A failed type check is reported only when there is no access instruction, or when data
        // flow does not show __toString as DEFINED at this access.
        if (!checkType(completedType, PhpIndex.getInstance(project))) {
          if (instruction == null || PhpUndefinedMethodInspection.findDfaReachability(element, "__toString", instruction) != PhpUndefinedMethodInspection.Reachability.DEFINED) {
            holder.registerProblem(element, PhpBundle.message("inspection.method.to.string.is.not.implemented", completedType));
          }
        }
      }
    };
  }

  private boolean checkType(@NotNull PhpType phpType, @NotNull  PhpIndex index) {
    // Ambiguous or incomplete types are accepted, so unresolved inference never produces a report.
    if (phpType.isAmbiguous() || !phpType.isComplete()) return true;
    for (String type : phpType.getTypes()) {
      boolean canBeConverted = PhpType.isUnresolved(type)
                               || PhpType.isPrimitiveType(type)
                               || hasToStringImplementation(index.getAnyByFQN(type));
      // In non-strict mode the first convertible type returns true, and in strict mode the first
      // non-convertible one returns false. For Foo|int, with Foo lacking __toString, non-strict
      // returns true at int and strict returns false at Foo.
      if (canBeConverted && !STRICT_MODE) return true;
      if (!canBeConverted && STRICT_MODE) return false;
    }
    // Reached only when no early return fired: strict mode means every type passed, and non-strict
    // means none did. An empty type list yields STRICT_MODE.
    return STRICT_MODE;
  }

  private static boolean hasToStringImplementation(Collection<PhpClass> classes) {
    // An FQN with no indexed class counts as convertible, so unknown classes are not reported.
    if (classes.isEmpty()) return true;
    for (PhpClass clazz : classes) {
      // Because && binds tighter than ||, an abstract class qualifies when any of its subclasses
      // declares __toString.
      if (clazz.findMethodByName("__toString") != null || clazz.isAbstract() && childWithToStringExists(clazz)) {
        return true;
      }
    }
    return false;
  }

  private static boolean childWithToStringExists(PhpClass clazz) {
    return PhpIndex.getInstance(clazz.getProject()).subclassExists(clazz, c -> c.findMethodByName("__toString") != null);
  }
}
