/*
 * Reports PHP class references, both in code and in PHPDoc types, and leaves the decision on what
 * counts as a problem to a subclass. A single visitor first drops names that are not class uses at
 * their position: variables, primitive types, type keywords the project's language level allows,
 * and namespaces named in use statements. It then passes every multi-resolve candidate to
 * checkClassResolveResult. The static helpers decide which keywords are legal in field, return and
 * parameter declarations. An options panel binds a checkbox to DONT_INSPECT_DOCS, which the doc
 * visitor reads on every visit.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.DynamicBundle;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpFieldType;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;

public abstract class PhpUndefinedClassInspectionBase extends PhpInspection {
  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpDocType(final PhpDocType type) {
        // When DONT_INSPECT_DOCS is true the visitor returns here, so a change to the checkbox
        // takes effect on the next pass.
        if (isInspectDocs()) return;

        ASTNode nameNode = type.getNameNode();
        // Without a name node there is no element to highlight, so the type is ignored.
        if (nameNode == null) return;

        String name = type.getName();
        assert name != null;

        PhpType phpType = type.getGlobalType();
        if (PhpType.isArray(phpType) && PsiTreeUtil.findChildOfType(type, PhpDocType.class) != null) {
          return; // arrays with a nested doc type are left to the nested type
        }

        // "Foo[]" is checked as "Foo". Names starting with '$' are variables. A global type made
        // only of primitive, resource or number types is not a class.
        name = StringUtil.trimEnd(name, "[]");
        if (StringUtil.startsWithChar(name, '$') || isPrimitiveType(phpType)) return;
        PsiElement nameElement = nameNode.getPsi();
        // multiResolve returns every candidate, so the subclass can tell no match from several
        // matches.
        ResolveResult[] resolveResults = ((PsiPolyVariantReference)type.getReference()).multiResolve(false);
        checkClassResolveResult(type, name, nameElement, resolveResults, holder, isOnTheFly);
      }

      @Override
      public void visitPhpClassReference(ClassReference reference) {
        ASTNode nameNode = reference.getNameNode();
        if (nameNode == null) {
          return;
        }
        String name = reference.getName();
        assert name != null;
        if (StringUtil.startsWithChar(name, '$')) return;

        PsiElement referenceParent = reference.getParent();
        Project project = reference.getProject();
        // A name that the language level accepts as a type hint at this declaration's kind of
        // position is a keyword, not a class.
        if (referenceParent instanceof PhpTypeDeclaration
            && isSuitableTypeDeclarationForPosition(project, (PhpTypeDeclaration)referenceParent, name)) {
          return;
        }
        else if ((PhpType.isPrimitiveType(name) || PhpType.isResourceOrNumberType(name))
                 && ((referenceParent instanceof PhpTypeDeclaration
                      && primitiveTypesMightBeInTypeDeclaration((PhpTypeDeclaration)referenceParent, name))
                     || PhpPsiUtil.getParentByCondition(reference, true, PhpDocComment.INSTANCEOF) != null)) {
          return;
        }

        PsiElement nameElement = nameNode.getPsi();
        // In a use statement the name may be a namespace rather than a class. Nothing is reported
        // if the index knows child namespaces under "fqn\" or a namespace with exactly this FQN.
        if (referenceParent instanceof PhpUse) {
          String fqn = reference.getFQN();
          PhpIndex index = PhpIndex.getInstance(project);
          if (index.getChildNamespacesByParentName(fqn + "\\").size() > 0) return;
          if (index.getNamespacesByName(fqn).size() > 0) return;
        }

        ResolveResult[] resolveResults = ((PsiPolyVariantReference)reference.getReference()).multiResolve(false);

        checkClassResolveResult(reference, name, nameElement, resolveResults, holder, isOnTheFly);
      }
    };
  }

  /**
   * The visitor calls this after all filtering, passing the name with "[]" trimmed for doc types,
   * the element to highlight, and all resolve candidates; an empty array means nothing was found.
   */
  protected abstract void checkClassResolveResult(PhpReference reference,
                                                  String name,
                                                  PsiElement nameElement,
                                                  ResolveResult[] resolveResults,
                                                  @NotNull ProblemsHolder holder, boolean isOnTheFly);

  /**
   * Returns false for an empty type, so such a doc type is still checked. Every member type, after
   * unpluralize, must be primitive, resource or number; a single class type among them makes the
   * result false.
   */
  private static boolean isPrimitiveType(PhpType type) {
    return !type.isEmpty() && type.getTypes().stream().map(PhpType::unpluralize)
      .allMatch(ts -> PhpType.isPrimitiveType(ts) || PhpType.isResourceOrNumberType(ts));
  }

  private static boolean primitiveTypesMightBeInTypeDeclaration(PhpTypeDeclaration typeDeclaration, String name) {
    PhpType phpType = new PhpType().add(name);

    // void is accepted only when the project supports void return types. The declaration's
    // position is not checked here. Otherwise the false/null rule decides.
    if (PhpType.VOID.equals(phpType) && PhpLanguageFeature.RETURN_VOID.isSupported(typeDeclaration.getProject())) {
      return true;
    }

    return isFalseOrNullCanBeUsedInTypeDeclaration(typeDeclaration, name);
  }

  public static boolean isFalseOrNullCanBeUsedInTypeDeclaration(@NotNull PhpTypeDeclaration typeDeclaration, @NotNull String name) {
    PhpType phpType = new PhpType().add(name);
    // false and null are accepted when the declaration holds more than one class reference, as in
    // "Foo|null", or when the project supports union types on its own.
    if ((PhpType.FALSE.equals(phpType) || PhpType.NULL.equals(phpType))
        && (typeDeclaration.getClassReferences().size() > 1 || PhpLanguageFeature.UNION_TYPES.isSupported(typeDeclaration.getProject()))) {
      return true;
    }

    return false;
  }

  public static boolean isSuitableTypeDeclarationForPosition(Project project, @NotNull PhpTypeDeclaration position, String typeDecl) {
    // Field types use the parameter rules without callable. Return types use the return rules. Any
    // other declaration falls back to the parameter rules.
    if (position instanceof PhpFieldType) {
      return isFieldTypeHint(project, typeDecl);
    }
    else if (position instanceof PhpReturnType) {
      return PhpLangUtil.isReturnTypeHint(typeDecl, project) &&
             // "static" is accepted only inside a class
             (!"static".equalsIgnoreCase(typeDecl) || PhpPsiUtil.getParentByCondition(position, PhpClass.INSTANCEOF) != null);
    }
    else {
      return PhpLangUtil.isParameterTypeHint(typeDecl, project);
    }
  }

  /**
   * Written by the options checkbox and read through isInspectDocs; true means PHPDoc types are
   * not checked.
   */
  public boolean DONT_INSPECT_DOCS = false;

  /**
   * Returns the skip flag unchanged: true makes visitPhpDocType return before checking.
   */
  public boolean isInspectDocs() {
    return DONT_INSPECT_DOCS;
  }

  @Override
  public JComponent createOptionsPanel() {
    // Each call builds a new panel bound to this inspection instance's flag.
    return new OptionsPanel().getComponent();
  }

  private static boolean isFieldTypeHint(@NotNull Project project, @NotNull String name) {
    // A field accepts the same hints as a parameter, except a name whose FQN is a callable type.
    return !PhpType.isCallableType(PhpLangUtil.toFQN(name)) && PhpLangUtil.isParameterTypeHint(name, project);
  }

  /**
   * It is an inner, non-static class so that its listener can write the enclosing inspection's
   * DONT_INSPECT_DOCS.
   */
  public class OptionsPanel {
    private JPanel myOptionsPanel;
    private JCheckBox myDontInspectDocs;

    {
      // The instance initializer runs before the constructor body, so the checkbox exists by the
      // time the constructor sets its state.
      setupUI();
    }

    public OptionsPanel() {
      // setupUI leaves the box unchecked, so it is synced here with the current flag.
      myDontInspectDocs.setSelected(DONT_INSPECT_DOCS);

      ChangeListener cl = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent event) {
          DONT_INSPECT_DOCS = myDontInspectDocs.isSelected();
        }
      };
      // A listener on the button model fires on each state change and copies the selection into
      // the flag at once.
      myDontInspectDocs.getModel().addChangeListener(cl);
    }

    public JPanel getComponent() {
      return myOptionsPanel;
    }

    private void setupUI() {
      final JPanel panel1 = new JPanel();
      myOptionsPanel = panel1;
      // The grid has two rows: the checkbox at the top left, and below it a vertical spacer that
      // takes the extra height and keeps the box at the top.
      panel1.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
      final Spacer spacer1 = new Spacer();
      panel1.add(spacer1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1,
                                              GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                              null, null, null, 0, false));
      final JCheckBox checkBox1 = new JCheckBox();
      myDontInspectDocs = checkBox1;
      checkBox1.setSelected(false);
      loadButtonText(checkBox1, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class).
        getString("inspection.undefined.class.ignore.phpdoc"));
      panel1.add(checkBox1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                GridConstraints.SIZEPOLICY_FIXED, null, null, null,
                                                0, false));
    }

    public JComponent $$$getRootComponent$$$() {
      return myOptionsPanel;
    }

    private void loadButtonText(AbstractButton component, String text) {
      // Strips '&' markers. The first '&' before a non-'&' character marks the mnemonic, "&&"
      // gives a literal '&', and a trailing '&' is dropped. For example, "Skip &docs" gives the
      // text "Skip docs", mnemonic 'd' and index 5, since "Skip " has length 5 when the mark is
      // met.
      StringBuffer result = new StringBuffer();
      boolean haveMnemonic = false;
      char mnemonic = '\0';
      int mnemonicIndex = -1;
      for (int i = 0; i < text.length(); i++) {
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
      component.setText(result.toString());
      if (haveMnemonic) {
        component.setMnemonic(mnemonic);
        component.setDisplayedMnemonicIndex(mnemonicIndex);
      }
    }
  }
}
