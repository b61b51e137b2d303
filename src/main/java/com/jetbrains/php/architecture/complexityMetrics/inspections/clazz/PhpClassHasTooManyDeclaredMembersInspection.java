/*
 * Reports PHP classes that declare more own properties or methods than two configurable limits,
 * and offers an extract-class quick fix. The visitor skips interfaces and test classes, filters
 * the own fields and methods through two conditions, and passes their counts to getWarningMessage,
 * which picks one of three messages or returns null. The quick fix preselects members by
 * clustering them and opens the extract-members dialog outside a write action. OptionsPanel writes
 * the two public limit fields directly, so edits act on the inspection instance that created the
 * panel. createJaccardDistance is a public helper that builds a Jaccard distance over class-member
 * entity sets.
 */
package com.jetbrains.php.architecture.complexityMetrics.inspections.clazz;

import com.intellij.DynamicBundle;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.ui.components.fields.IntegerField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.architecture.complexityMetrics.PhpArchitectureBundle;
import com.jetbrains.php.architecture.complexityMetrics.quickFixes.extractClass.ClassClusteringProvider;
import com.jetbrains.php.architecture.complexityMetrics.quickFixes.extractClass.JaccardDistance;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.type.PhpMissingFieldTypeInspection;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.phpunit.PhpUnitUtil;
import com.jetbrains.php.refactoring.PhpMemberInfo;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureUsageSearcher;
import com.jetbrains.php.refactoring.extractClass.PhpExtractClassHandler;
import com.jetbrains.php.refactoring.extractClass.PhpExtractMembersToClassDialog;

import java.awt.Insets;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpClassHasTooManyDeclaredMembersInspection extends PhpInspection {
  private static final int MAX_NUMBER_OF_PROPERTIES = 20;
  private static final int MAX_NUMBER_OF_METHODS = 15;
  /**
   * This field is public and mutable; the options panel writes into it on every edit, and the
   * default is 20.
   */
  public int myMaxNumberOfProperties = MAX_NUMBER_OF_PROPERTIES;
  public int myMaxNumberOfMethods = MAX_NUMBER_OF_METHODS;

  @Nullable
  @Override
  public JComponent createOptionsPanel() {
    return new OptionsPanel().getComponent();
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpClass(PhpClass clazz) {
        // Skipped classes still reach the super call below, so traversal is not cut short.
        if (!isSkipped(clazz)) {
          PsiElement nameIdentifier = clazz.getNameIdentifier();
          // The problem is anchored on the class name, so a class without a name identifier is
          // never reported.
          if (nameIdentifier != null) {
            // Only the fields that pass isPropertyToConsider are counted.
            Collection<Field> ownFields = ContainerUtil.filter(clazz.getOwnFields(), isPropertyToConsider());
            String warningMessage = getWarningMessage(ownFields,
                                                      ContainerUtil.filter(clazz.getOwnMethods(), isMethodToConsider()));
            if (warningMessage != null) {
              holder.registerProblem(nameIdentifier, warningMessage, getExtractClassQuickFix(clazz));
            }
          }
        }
        // The super call keeps the default visiting behaviour after this class is checked.
        super.visitPhpClass(clazz);
      }
    };
  }

  @NotNull
  private static Condition<Field> isPropertyToConsider() {
    // Fields declared in PHPDoc, constants, and fields that override a parent-class field are not
    // counted as the class's own properties.
    return field -> !(field instanceof PhpDocProperty)
                    && !field.isConstant()
                    && !PhpMissingFieldTypeInspection.overridesFieldOfParentClass(field);
  }

  @NotNull
  private static Condition<Method> isMethodToConsider() {
    // PHPDoc-declared methods and magic methods are not counted, and neither is any method for
    // which a deepest super method is found.
    return (method) -> !(method instanceof PhpDocMethod)
                       && !PhpLangUtil.isMagicMethod(method.getName())
                       && PhpChangeSignatureUsageSearcher.findDeepestSuperMethod(method, false) == null;
  }

  @Nullable
  @NlsSafe
  @InspectionMessage
  private String getWarningMessage(@NotNull Collection<Field> ownProperties, @NotNull Collection<Method> ownMethods) {
    // Both limits are inclusive. With the defaults, 20 properties and 15 methods give null, 21
    // properties and 10 methods give the properties message, and 21 properties with 16 methods
    // give the combined message.
    if (ownProperties.size() <= myMaxNumberOfProperties && ownMethods.size() <= myMaxNumberOfMethods) return null;
    if (ownProperties.size() > myMaxNumberOfProperties && ownMethods.size() > myMaxNumberOfMethods) {
      return PhpArchitectureBundle.message("inspection.message.class.has.too.many.own.properties.0.and.methods.1", ownProperties.size(), ownMethods.size());
    }
    if (ownProperties.size() > myMaxNumberOfProperties) {
      return PhpArchitectureBundle.message("inspection.message.class.has.too.many.own.properties", ownProperties.size());
    }

    // This line is reached only when the method count alone is over its limit.
    return PhpArchitectureBundle.message("inspection.message.class.has.too.many.own.methods", ownMethods.size());
  }

  public static @NotNull JaccardDistance<PhpClassMember> createJaccardDistance(List<PhpClassMember> classMembers) {
    // The members are wrapped in an entity-set matrix, and the distance is computed over the sets
    // it produces.
    PhpClassMembersEntitySetMatrix phpClassMembersEntitySetMatrix = new PhpClassMembersEntitySetMatrix(classMembers);
    return new JaccardDistance<>(phpClassMembersEntitySetMatrix.getEntitySets());
  }

  private static boolean isSkipped(PhpClass clazz) {
    // Interfaces and PHPUnit test classes are never reported.
    return clazz.isInterface() || PhpUnitUtil.isTestClass(clazz);
  }

  @NotNull
  public static LocalQuickFix getExtractClassQuickFix(@NotNull PhpClass containingClass) {
    return new LocalQuickFix() {
      @Override
      public boolean startInWriteAction() {
        // The fix opens a modal dialog, which must not be shown inside a write action.
        return false;
      }

      @NotNull
      @IntentionFamilyName
      @Override
      public String getFamilyName() {
        return PhpArchitectureBundle.message("quickfix.name.extract.class");
      }

      @Override
      public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
        // The preselection is a best cluster computed separately from the full member list that
        // the next line fetches.
        Set<PhpClassMember> preselectedMembers = getSelectedMembers(containingClass);
        List<PhpClassMember> membersList = PhpExtractClassHandler.getClassMembers(containingClass);
        List<PhpMemberInfo> items = PhpExtractClassHandler.createClassMembersInfo(membersList, preselectedMembers);

        PhpExtractMembersToClassDialog dialog = new PhpExtractMembersToClassDialog(items, false);
        dialog.show();
      }

      // The class's members are filtered for clustering, and the best cluster found among them is
      // returned as the set of members to preselect.
      public Set<PhpClassMember> getSelectedMembers(PhpClass clazz) {
        List<PhpClassMember> phpClassMembers = PhpExtractClassHandler.getClassMembers(clazz);
        phpClassMembers = ClassClusteringProvider.filterClassMembers(phpClassMembers);
        return ClassClusteringProvider.doClusteringAndGetTheBestCluster(phpClassMembers);
      }
    };
  }

  /**
   * OptionsPanel is a non-static inner class, so its listeners write the limits of the enclosing
   * inspection instance.
   */
  public class OptionsPanel {
    private IntegerField myMaximumNumberOfMethodsField;
    private IntegerField myMaximumNumberOfPropertiesField;
    private JPanel myPanel;

    public OptionsPanel() {
      setupUI();

      // The value is set before the listener is attached, so seeding the field does not write back
      // into the limit.
      myMaximumNumberOfMethodsField.setValue(myMaxNumberOfMethods);
      // The listener ignores newValue and reads the field's value instead, copying it into the
      // method limit.
      myMaximumNumberOfMethodsField.getValueEditor().addListener(newValue -> myMaxNumberOfMethods = myMaximumNumberOfMethodsField.getValue());

      myMaximumNumberOfPropertiesField.setValue(myMaxNumberOfProperties);
      myMaximumNumberOfPropertiesField.getValueEditor().addListener(newValue -> myMaxNumberOfProperties = myMaximumNumberOfPropertiesField.getValue());
    }

    private void setupUI() {
      myPanel = new JPanel();
      // This is a 3 by 3 grid. Rows 0 and 1 each hold a label, a field and a horizontal spacer,
      // and row 2 holds a vertical spacer that spans all columns and pushes the content to the
      // top.
      myPanel.setLayout(new GridLayoutManager(3, 3, new Insets(0, 0, 0, 0), -1, -1));
      myMaximumNumberOfPropertiesField = new IntegerField();
      myPanel.add(myMaximumNumberOfPropertiesField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
      myPanel.add(new Spacer(), new GridConstraints(2, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
      final JLabel label1 = new JLabel();
      // The label text is read from the bundle and may carry an '&' mnemonic marker, which
      // loadLabelText handles.
      loadLabelText(label1, DynamicBundle.getBundle("messages/PhpArchitectureBundle", OptionsPanel.class).getString("inspection.options.maximum.number.of.fields"));
      myPanel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
      myPanel.add(new Spacer(), new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
      myMaximumNumberOfMethodsField = new IntegerField();
      myPanel.add(myMaximumNumberOfMethodsField, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
      myPanel.add(new Spacer(), new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
      final JLabel label2 = new JLabel();
      loadLabelText(label2, DynamicBundle.getBundle("messages/PhpArchitectureBundle", OptionsPanel.class).getString("inspection.options.maximum.number.of.methods"));
      myPanel.add(label2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    public JComponent getComponent() {
      return myPanel;
    }

    /**
     * This returns the same panel as getComponent.
     */
    public JComponent $$$getRootComponent$$$() {
      return myPanel;
    }

    // Strips '&' markers from the text and applies the first marked character as the mnemonic
    private void loadLabelText(final JLabel label, String text) {
      StringBuffer result = new StringBuffer();
      boolean haveMnemonic = false;
      char mnemonic = '\0';
      int mnemonicIndex = -1;
      for (int i = 0; i < text.length(); i++) {
        // For "Max &fields", the '&' at index 4 moves i to 'f', which becomes the mnemonic at
        // result index 4, and the label shows "Max fields". For "A&&B", the second '&' is appended
        // as a literal and no mnemonic is set. A trailing '&' is dropped by the break.
        if (text.charAt(i) == '&') {
          i++;
          if (i == text.length()) break;
          if (!haveMnemonic && text.charAt(i) != '&') {
            haveMnemonic = true;
            mnemonic = text.charAt(i);
            mnemonicIndex = result.length();
          }
        }
        result.append(text.charAt(i));
      }
      label.setText(result.toString());
      if (haveMnemonic) {
        label.setDisplayedMnemonic(mnemonic);
        label.setDisplayedMnemonicIndex(mnemonicIndex);
      }
    }
  }
}
