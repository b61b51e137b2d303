/*
 * Flags PHP class, constant and function references, and PHPDoc types, that are written with a
 * namespace qualifier although a use import could replace it, and offers quick fixes that add that
 * import. A PHP element visitor sends every reference through one chain of checks. The chain
 * rejects names that cannot be imported, global names when that option is set, scopes other than a
 * namespace (or a file, if enabled), name conflicts, names that are already short, and names
 * hidden by an existing alias. A passing reference gets one problem on its namespace part and, on
 * the fly, an informational one on its name. The ENABLE_IN_FILE_SCOPE and IGNORE_GLOBAL_NAMESPACE
 * flags read by the checks are written by the options panel's checkbox listeners.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.DynamicBundle;
import com.intellij.codeInspection.CleanupLocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.inspections.quickfix.PhpBaseImportQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.intentions.PhpImportClassIntention;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpGroupUseElement;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.awt.Insets;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFullyQualifiedNameUsageInspection extends PhpFqnInspectionBase implements CleanupLocalInspectionTool {
  /**
   * Shared fix instances that differ only in family name: one is attached to the namespace part
   * and the other to the name part, and both import the same reference.
   */
  private static final PhpImportQualifierQuickFix FIX_ON_NAMESPACE =
    new PhpImportQualifierQuickFix(PhpBundle.message("replace.qualifier.with.an.import"));
  private static final PhpImportQualifierQuickFix FIX_ON_CLASSNAME =
    new PhpImportQualifierQuickFix(PhpBundle.message("quickfix.remove.unnecessary.qualifier.on.class.name"));
  /**
   * Returned by getShortNameKey for the base class.
   */
  private static final Key<PhpFullyQualifiedNameUsageInspection> SHORT_NAME_KEY = Key.create("PhpFullyQualifiedNameUsageInspection");

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpClassReference(final ClassReference classReference) {
        // Each visit method resolves the reference at the element and passes the use keyword kind,
        // which selects the conflict and alias tables checked later; a null reference is rejected
        // inside fqnShouldBeImported.
        check(PhpPsiUtil.getClassReferenceAt(classReference), PhpGroupUseElement.PhpUseKeyword.CLASS);
      }

      @Override
      public void visitPhpConstantReference(ConstantReference reference) {
        check(PhpPsiUtil.getClassReferenceAt(reference), PhpGroupUseElement.PhpUseKeyword.CONSTANT);
      }

      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        check(PhpPsiUtil.getClassReferenceAt(reference), PhpGroupUseElement.PhpUseKeyword.FUNCTION);
      }

      @Override
      public void visitPhpDocType(PhpDocType type) {
        // PHPDoc types accepted by phpdocUseFqcn are left alone before any other check; all other
        // doc types are checked as class names.
        if (PhpUnnecessaryFullyQualifiedNameInspection.phpdocUseFqcn(type)) {
          return;
        }

        if (fqnShouldBeImported(type, PhpGroupUseElement.PhpUseKeyword.CLASS)) {
          registerWarning(type, holder, isOnTheFly);
        }
      }

      private void check(PhpReference reference, final PhpGroupUseElement.PhpUseKeyword useKeywordType) {
        if (!fqnShouldBeImported(reference, useKeywordType)) {
          return;
        }

        registerWarning(reference, holder, isOnTheFly);
      }

      // Returns true only when every check below passes; the first failing check returns false, so
      // the scope and alias lookups run only for references that already look importable.
      private boolean fqnShouldBeImported(@Nullable PhpReference reference, final PhpGroupUseElement.PhpUseKeyword useKeywordType) {
        if (reference == null || !PhpImportClassIntention.canBeImported(reference)) {
          return false;
        }

        String fqn = reference.getFQN();
        if (fqn == null || !PhpLangUtil.isFqn(fqn)) {
          return false;
        }

        // Names in the global namespace are skipped only while the ignore option is on; otherwise
        // they go through the remaining checks like any other name.
        if (isGlobalNamespaceFqn(fqn) && IGNORE_GLOBAL_NAMESPACE) {
          return false;
        }

        if (PhpUnnecessaryFullyQualifiedNameInspection.inCoversDefaultClassTag(reference)) {
          return false;
        }

        // The scope is where the use statement would be inserted; a namespace always qualifies,
        // while a file qualifies only with ENABLE_IN_FILE_SCOPE set.
        PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(reference);
        if (scope == null) {
          return false;
        }
        else if (!(scope instanceof PhpNamespace) && !(ENABLE_IN_FILE_SCOPE && scope instanceof PhpFile)) {
          return false;
        }

        // The immediate FQN, not getFQN, is the name that would be imported, so it drives the
        // conflict, short-name and alias checks that follow.
        String refFqn = PhpCodeInsightUtil.getImmediateFQN(reference);
        if (refFqn == null || !PhpLangUtil.isFqn(refFqn)) {
          return false;
        }

        PhpCodeInsightUtil.ImportElementType elementType = getElementType(useKeywordType);
        if (PhpCodeInsightUtil.hasNameConflicts(scope, refFqn, elementType)) {
          return false;
        }

        String qualifiedName = PhpCodeInsightUtil.createQualifiedName(scope, refFqn);
        // If the name, relative to the scope, already equals its own short form, an import would
        // shorten nothing, so no problem is reported.
        if (isShortName(qualifiedName)) {
          return false;
        }

        // Aliases for the element's own FQN are left out, so an existing import of this same name
        // does not suppress the report; the short name is lower-cased before the lookup.
        Map<String, String> aliases = PhpUnnecessaryFullyQualifiedNameInspection.collectAliasesExceptFqn(scope, fqn, useKeywordType);
        String shortNameLower = StringUtil.toLowerCase(PhpLangUtil.toShortName(refFqn));
        return !aliases.containsKey(shortNameLower);
      }

      // Maps the use keyword kind to the import type for the conflict check; any other kind throws
      // IllegalStateException.
      private PhpCodeInsightUtil.ImportElementType getElementType(PhpGroupUseElement.PhpUseKeyword useKeywordType) {
        switch (useKeywordType) {
          case CONSTANT:
            return PhpCodeInsightUtil.ImportElementType.CONSTANT;
          case FUNCTION:
            return PhpCodeInsightUtil.ImportElementType.FUNCTION;
          case CLASS:
            return PhpCodeInsightUtil.ImportElementType.CLASS;
          default:
            throw new IllegalStateException();
        }
      }
    };
  }

  @NotNull
  @Override
  protected Key<? extends PhpFqnInspectionBase> getShortNameKey() {
    return SHORT_NAME_KEY;
  }

  /**
   * Let's register full warning on namespace use part and warning intent on full reference
   * so it would be possible to quickly remove reference qualifier and see what's left
   */
  private void registerWarning(PhpReference reference, @NotNull ProblemsHolder holder, boolean isOnTheFly) {
    // The namespace-qualifier child is the anchor for the main problem; a reference without one
    // registers nothing.
    PsiElement e = PhpPsiUtil.getChildByCondition(reference, PhpNamespaceReference.INSTANCEOF);
    if (e == null) {
      return;
    }

    final ProblemHighlightType highlightType = getHighlightType(reference);

    // Informational problems are only useful in the editor, so batch runs drop the whole warning
    // here.
    if (highlightType == ProblemHighlightType.INFORMATION && !isOnTheFly) {
      return;
    }

    holder.registerProblem(e, getProblem(), highlightType, getQuickFixes(reference, FIX_ON_NAMESPACE));

    ASTNode name = reference.getNameNode();
    if (name != null && isOnTheFly) {
      // The range runs from offset 1 to the end of the name text, so for a five-character name
      // node it covers offsets 1 to 5 and leaves out the first character.
      TextRange range = new TextRange(1, name.getTextLength());
      holder.registerProblem(name.getPsi(), getProblem(), ProblemHighlightType.INFORMATION, range, getQuickFixes(reference, FIX_ON_CLASSNAME));
    }
  }

  /**
   * True when the name equals its short form, which holds for a name given without any qualifier.
   */
  public static boolean isShortName(String name) {
    return StringUtil.equals(name, PhpLangUtil.toShortName(name));
  }

  @NotNull
  static ProblemHighlightType getHighlightType(@NotNull PhpReference reference) {
    if (!PhpCodeInsightUtil.isFullyQualified(reference)) {
      return ProblemHighlightType.INFORMATION;
    }

    if (PhpPsiUtil.getParentByCondition(reference, false, PhpDocType.INSTANCEOF, Statement.INSTANCEOF) != null) {
      return ProblemHighlightType.WEAK_WARNING;
    }

    return ProblemHighlightType.LIKE_UNUSED_SYMBOL;
  }

  private static final class PhpImportQualifierQuickFix extends PhpQuickFixBase {
    @Nls private final String myName;

    private PhpImportQualifierQuickFix(@Nls String name) {
      myName = name;
    }

    @Override
    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    public String getFamilyName() {
      return myName;
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The reference is resolved again from the descriptor's element; any null along the way
      // (reference, FQN or scope) makes the fix do nothing.
      PhpReference classReference = PhpPsiUtil.getClassReferenceAt(descriptor.getPsiElement());
      if (classReference == null) {
        return;
      }

      String fqn = PhpCodeInsightUtil.getImmediateFQN(classReference);
      if (fqn == null) {
        return;
      }

      PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(classReference);
      if (scope == null) {
        return;
      }

      // The keyword taken from the reference decides whether the import is written as a class,
      // function or constant use.
      PhpImportClassIntention.apply(project, scope, fqn, null, getFamilyName(), PhpBaseImportQuickFix.getKeyword(classReference));
    }
  }

  public class OptionsPanel {
    private JPanel myMainPanel;
    private JBCheckBox myEnableFileScopeCheckBox;
    private JBCheckBox myIgnoreGlobalNamespaceCheckBox;

    /**
     * The checkboxes are created by setupUi, then set from the current flags; each listener writes
     * the flag back on every state change of the button model.
     */
    public OptionsPanel() {
      setupUi();
      myEnableFileScopeCheckBox.setSelected(ENABLE_IN_FILE_SCOPE);
      myEnableFileScopeCheckBox.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          ENABLE_IN_FILE_SCOPE = myEnableFileScopeCheckBox.isSelected();
        }
      });

      myIgnoreGlobalNamespaceCheckBox.setSelected(IGNORE_GLOBAL_NAMESPACE);
      myIgnoreGlobalNamespaceCheckBox.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          IGNORE_GLOBAL_NAMESPACE = myIgnoreGlobalNamespaceCheckBox.isSelected();
        }
      });
    }

    public JPanel getComponent() {
      return myMainPanel;
    }

    private void setupUi() {
      myMainPanel = new JPanel();
      // A three-row, one-column grid: rows 0 and 1 hold the checkboxes and row 2 holds a spacer
      // that pushes them to the top.
      myMainPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));

      myEnableFileScopeCheckBox = new JBCheckBox();
      // This initial value is replaced by the constructor with the current ENABLE_IN_FILE_SCOPE
      // value.
      myEnableFileScopeCheckBox.setSelected(false);
      loadButtonText(myEnableFileScopeCheckBox,
                     DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
                       .getString("inspection.fully.qualified.name.usage.option.enable.file.scope"));
      myMainPanel.add(myEnableFileScopeCheckBox, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));

      myMainPanel.add(new Spacer(), new GridConstraints(2, 0, 1, 1, 0, 2, 1, 6, null, null, null));

      myIgnoreGlobalNamespaceCheckBox = new JBCheckBox();
      loadButtonText(myIgnoreGlobalNamespaceCheckBox,
                     DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
                       .getString("inspection.fully.qualified.name.usage.name.option.ignore.global.namespace"));
      myMainPanel.add(myIgnoreGlobalNamespaceCheckBox, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    }

    public JComponent $$$getRootComponent$$$() {
      return myMainPanel;
    }

    /**
     * Sets the button text, treating the first single '&' as the mnemonic marker.
     */
    private void loadButtonText(AbstractButton button, String text) {
      // Each '&' is dropped and the next character is kept, so "&&" yields one literal '&' and a
      // trailing '&' is discarded. Only the first '&' followed by another character sets the
      // mnemonic. For example, "&Enable" gives the text "Enable" with mnemonic 'E' at index 0,
      // while "A&&B" gives "A&B" with no mnemonic.
      StringBuffer result = new StringBuffer();
      boolean hasMnemonic = false;
      char mnemonic = '\0';
      int mnemonicIndex = -1;
      for (int index = 0; index < text.length(); index++) {
        if (text.charAt(index) == '&') {
          index++;
          if (index == text.length()) {
            break;
          }
          if (!hasMnemonic && text.charAt(index) != '&') {
            hasMnemonic = true;
            mnemonic = text.charAt(index);
            // The mnemonic index is the length of the text built so far, so it points at the kept
            // character in the final label rather than at its place in the source string.
            mnemonicIndex = result.length();
          }
        }
        result.append(text.charAt(index));
      }
      button.setText(result.toString());
      if (hasMnemonic) {
        button.setMnemonic(mnemonic);
        button.setDisplayedMnemonicIndex(mnemonicIndex);
      }
    }
  }

  @Override
  public JComponent createOptionsPanel() {
    // Each call builds a fresh panel bound to the same flags.
    return new OptionsPanel().getComponent();
  }

  @InspectionMessage
  private static String getProblem() {
    // The same message is used for both problems registered by registerWarning.
    return PhpBundle.message("inspection.fully.qualified.name.usage");
  }
}
