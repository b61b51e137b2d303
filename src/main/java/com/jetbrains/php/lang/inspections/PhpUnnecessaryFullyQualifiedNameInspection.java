/*
 * Flags PHP class, function, constant and PHPDoc type references that are written fully qualified
 * although the enclosing namespace (or, optionally, the file) allows a shorter name, and offers a
 * fix that shortens them. The visitor maps each visited element to its class-reference form and
 * passes it to createSimplifiedFQN. That method computes the scope-relative name and rejects it
 * when existing import aliases would make the shorter name resolve elsewhere. registerWarning then
 * highlights the redundant part of the qualifier. The quick fix rewrites every matching reference
 * in the same use scope at once, with a separate strategy for constants, functions and classes;
 * the options panel toggles the ENABLE_IN_FILE_SCOPE and IGNORE_GLOBAL_NAMESPACE flags that
 * createSimplifiedFQN reads.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.DynamicBundle;
import com.intellij.application.options.CodeStyle;
import com.intellij.codeInspection.CleanupLocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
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
import com.jetbrains.php.completion.insert.PhpReferenceInsertHandler;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.intentions.PhpImportClassIntention;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpGroupUseElement;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;

import java.awt.Insets;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import one.util.streamex.EntryStream;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnnecessaryFullyQualifiedNameInspection extends PhpFqnInspectionBase implements CleanupLocalInspectionTool {
  /**
   * Shared fix attached to the problem on the namespace qualifier; it is labelled with
   * getFixName().
   */
  private static final PhpRemoveRedundantQualifierQuickFix FIX_ON_NAMESPACE =
    new PhpRemoveRedundantQualifierQuickFix(getFixName());
  /**
   * Same fix behaviour as FIX_ON_NAMESPACE, but labelled for the informational problem registered
   * on the name itself.
   */
  private static final PhpRemoveRedundantQualifierQuickFix FIX_ON_CLASSNAME =
    new PhpRemoveRedundantQualifierQuickFix(PhpBundle.message("quickfix.remove.unnecessary.qualifier.on.class.name"));

  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpClassReference(ClassReference reference) {
        // getClassReferenceAt may return null; check tolerates that because createSimplifiedFQN
        // returns null for a null reference.
        check(PhpPsiUtil.getClassReferenceAt(reference), PhpGroupUseElement.PhpUseKeyword.CLASS);
      }

      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        check(PhpPsiUtil.getClassReferenceAt(reference), PhpGroupUseElement.PhpUseKeyword.FUNCTION);
      }

      @Override
      public void visitPhpConstantReference(ConstantReference reference) {
        check(PhpPsiUtil.getClassReferenceAt(reference), PhpGroupUseElement.PhpUseKeyword.CONSTANT);
      }

      @Override
      public void visitPhpDocType(PhpDocType type) {
        // Doc types without a qualifier have nothing to remove, and when the PHPDOC_USE_FQCN code
        // style option is on, qualified doc names are kept on purpose.
        if (!PhpCodeInsightUtil.hasQualifier(type)) return;
        if (!phpdocUseFqcn(type)) {
          PhpReference reference = PhpPsiUtil.getClassReferenceAt(type);
          String simplifiedFqn = createSimplifiedFQN(reference, PhpGroupUseElement.PhpUseKeyword.CLASS);
          if (simplifiedFqn != null) {
            registerWarning(reference, simplifiedFqn, isOnTheFly);
          }
        }
      }

      // Shared entry point for code references; a warning is registered only when a shorter name
      // exists, which also guarantees the reference is non-null.
      public void check(@Nullable PhpReference reference, PhpGroupUseElement.PhpUseKeyword keyword) {
        final String simplifiedFqn = createSimplifiedFQN(reference, keyword);
        if (simplifiedFqn != null) {
          registerWarning(reference, simplifiedFqn, isOnTheFly);
        }
      }

      private void registerWarning(@NotNull PhpReference reference, String simplifiedFqn, boolean isOnTheFly) {
        // The namespace reference child is the written qualifier; without one the name is already
        // short and nothing is reported.
        PsiElement namespaceReference = PhpPsiUtil.getChildByCondition(reference, PhpNamespaceReference.INSTANCEOF);
        if (namespaceReference != null) {
          String parentNamespace = PhpLangUtil.getParentNamespaceFQN(PhpLangUtil.toFQN(simplifiedFqn));
          // A null range makes the problem cover the whole qualifier. Otherwise the range starts
          // at the qualifier and spans its length minus the parent-namespace length of the
          // simplified name, plus one, so the part still needed in the shortened name stays
          // unmarked.
          TextRange unnecessaryQualifierRange = PhpFullyQualifiedNameUsageInspection.isShortName(simplifiedFqn) ?
                                                null :
                                                TextRange.create(0, namespaceReference.getTextLength() - parentNamespace.length() + 1);
          // An empty range means no qualifier characters would be removed, so no problem is
          // reported.
          if (unnecessaryQualifierRange == null || !unnecessaryQualifierRange.isEmpty()) {
            ProblemHighlightType highlightType = PhpFullyQualifiedNameUsageInspection.getHighlightType(reference);
            // INFORMATION-level problems are only useful in the editor, so batch runs skip them.
            if (highlightType == ProblemHighlightType.INFORMATION && !isOnTheFly) return;
            holder.registerProblem(
              namespaceReference, PhpBundle.message("inspection.unnecessary.qualifier.already.imported.message"),
              highlightType, unnecessaryQualifierRange, getQuickFixes(reference, FIX_ON_NAMESPACE)
            );
            ASTNode nameNode = reference.getNameNode();
            // The extra problem on the name lets the fix be invoked from the identifier too; it is
            // registered only in the editor and at INFORMATION level.
            if (nameNode != null && isOnTheFly) {
              // Covers the name from its second character to its end.
              TextRange unnecessaryIdentifierRange = new TextRange(1, nameNode.getTextLength());
              holder.registerProblem(
                nameNode.getPsi(), PhpBundle.message("inspection.unnecessary.qualifier.already.imported.message"),
                ProblemHighlightType.INFORMATION, unnecessaryIdentifierRange,
                getQuickFixes(reference, FIX_ON_CLASSNAME)
              );
            }
          }
        }
      }
    };
  }

  @Override
  protected @NotNull Key<? extends PhpFqnInspectionBase> getShortNameKey() {
    return SHORT_NAME_KEY;
  }

  /**
   * Reads the PHP code style of the file containing the doc type; true means PHPDoc should keep
   * fully qualified class names.
   */
  public static boolean phpdocUseFqcn(@NotNull PhpDocType type) {
    PhpCodeStyleSettings settings = CodeStyle.getCustomSettings(type.getContainingFile(), PhpCodeStyleSettings.class);
    return settings.PHPDOC_USE_FQCN;
  }

  @Nullable
  private String createSimplifiedFQN(@Nullable PhpReference reference, PhpGroupUseElement.PhpUseKeyword keyword) {
    // Resolves the shortest usable name for a fully qualified reference, or null when it must be
    // left alone. The guard clauses below drop non-importable references, names whose short part
    // is empty, global names when that option is on, and @coversDefaultClass targets.
    if (reference == null || !PhpImportClassIntention.canBeImported(reference)) return null;

    String fqn = reference.getFQN();
    if (fqn == null) return null;
    if (StringUtil.isEmpty(PhpLangUtil.toShortName(fqn))) return null;
    if (isGlobalNamespaceFqn(fqn) && IGNORE_GLOBAL_NAMESPACE) return null;
    if (inCoversDefaultClassTag(reference)) return null;

    // Only a namespace body, or the file itself when ENABLE_IN_FILE_SCOPE is set, is accepted as
    // the scope whose imports can shorten the name.
    PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(reference);

    if (!(scope instanceof PhpNamespace) && !(ENABLE_IN_FILE_SCOPE && scope instanceof PhpFile)) {
      return null;
    }

    String simplifiedFqn = createSimplifiedFqn(reference, scope);
    if (simplifiedFqn == null) return null;
    // If the scope-relative name is still fully qualified, nothing would be gained.
    if (PhpLangUtil.isFqn(simplifiedFqn)) return null;

    // Aliases that point to this same FQN are excluded, so only imports of other names can
    // conflict; keys are lowercased for case-insensitive lookup.
    Map<String, String> usedAliases = collectAliasesExceptFqn(scope, fqn, keyword);
    if (hasPartialNameConflicts(simplifiedFqn, usedAliases, fqn)) {
      return null; // make sure that namespace segment of simplified fqn do not shadow any fqn import aliases that are present
    }

    // Accepts the name in two cases. When isShortName is true, no other import may use that short
    // name; for example, "Foo" is rejected if "foo" is imported from elsewhere. When it is false,
    // the name is accepted only if another import already occupies its last segment, so a
    // qualified form is still needed.
    if (PhpFullyQualifiedNameUsageInspection.isShortName(simplifiedFqn) !=
        usedAliases.containsKey(StringUtil.toLowerCase(PhpLangUtil.toShortName(simplifiedFqn)))) {

      // For classes, an empty name or one listed in PhpReferenceInsertHandler.SPECIAL_REFERENCES
      // is never offered as a replacement.
      if (keyword == PhpGroupUseElement.PhpUseKeyword.CLASS &&
          (StringUtil.isEmpty(simplifiedFqn) || PhpReferenceInsertHandler.SPECIAL_REFERENCES.contains(simplifiedFqn))) {
        return null;
      }

      return simplifiedFqn;
    }
    return null;
  }

  /**
   * Expands the first segment of a qualified simplified name through the alias map and reports a
   * conflict if the result differs from the original. Example: simplified "Sub\Foo", alias "sub"
   * mapped to "\X\Sub" gives "\X\Sub\Foo"; against original "\A\Sub\Foo" this is a conflict. A
   * short name, or one whose first segment has no alias, never conflicts.
   */
  private static boolean hasPartialNameConflicts(String simplifiedFqn, Map<String, String> usedAliases, String originalFQN) {
    int index = simplifiedFqn.indexOf('\\');
    if (index >= 0) {
      String alias = StringUtil.toLowerCase(simplifiedFqn.substring(0, index));
      String importedFQN = usedAliases.get(alias);
      if (importedFQN != null) {
        importedFQN += simplifiedFqn.substring(index);
        return !PhpLangUtil.equalsClassNames(importedFQN, originalFQN);
      }
    }
    return false;
  }

  public static boolean inCoversDefaultClassTag(@NotNull PhpReference reference) {
    PhpDocTag docTag = PhpPsiUtil.getParentByCondition(reference, PhpDocTag.INSTANCEOF);
    return docTag != null && StringUtil.equals(docTag.getName(), "@coversDefaultClass");
  }

  /**
   * Returns null unless the reference is written fully qualified; otherwise returns the name as it
   * can be written inside the given use scope.
   */
  public static @Nullable String createSimplifiedFqn(@NotNull PhpReference reference, PhpPsiElement scopeForUseOperator) {
    final String immediateFQN = PhpCodeInsightUtil.getImmediateFQN(reference);
    return immediateFQN != null && PhpLangUtil.isFqn(immediateFQN) ?
           PhpCodeInsightUtil.createQualifiedName(scopeForUseOperator, immediateFQN) :
           null;
  }

  /**
   * Returns a fresh alias-to-FQN map for the keyword's kind of import, without entries whose FQN
   * equals fqn exactly and with lowercased alias keys.
   */
  public static @NotNull Map<String, String> collectAliasesExceptFqn(PhpPsiElement scopeForUseOperator, String fqn, PhpGroupUseElement.PhpUseKeyword keyword) {
    return EntryStream.of(PhpCodeInsightUtil.getAliasesInScope(scopeForUseOperator, keyword))
      .filterValues(aliasFQN -> !aliasFQN.equals(fqn))
      .mapKeys(StringUtil::toLowerCase)
      .toMap();
  }

  @Override
  public JComponent createOptionsPanel() {
    return new OptionsPanel().getComponent();
  }

  /**
   * Inner class whose checkbox listeners write straight into the inspection's option fields, so
   * every toggle takes effect immediately.
   */
  public class OptionsPanel {
    private JPanel myMainPanel;
    private JBCheckBox myEnableFileScopeCheckBox;
    private JBCheckBox myIgnoreGlobalNamespaceCheckBox;

    public OptionsPanel() {
      // Must run first because it creates the panel and both checkboxes that the lines below use.
      $$$setupUI$$$();
      // Initial state comes from the current option values and overrides the default set in
      // $$$setupUI$$$.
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

    private void $$$setupUI$$$() {
      myMainPanel = new JPanel();
      // A three-row grid: the file-scope checkbox, the global-namespace checkbox, then a spacer
      // that fills the remaining height.
      myMainPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
      myEnableFileScopeCheckBox = new JBCheckBox();
      myEnableFileScopeCheckBox.setSelected(false);
      $$$loadButtonText$$$(myEnableFileScopeCheckBox,
                           DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
                             .getString("inspection.unnecessary.fully.qualified.name.option.enable.file.scope"));
      myMainPanel.add(myEnableFileScopeCheckBox, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
      myMainPanel.add(new Spacer(), new GridConstraints(2, 0, 1, 1, 0, 2, 1, 6, null, null, null));
      myIgnoreGlobalNamespaceCheckBox = new JBCheckBox();
      $$$loadButtonText$$$(myIgnoreGlobalNamespaceCheckBox,
                           DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
                             .getString("inspection.unnecessary.fully.qualified.name.option.ignore.global.namespace"));
      myMainPanel.add(myIgnoreGlobalNamespaceCheckBox, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    }

    public JComponent $$$getRootComponent$$$() {
      return myMainPanel;
    }

    // Sets the button text; the first '&' not followed by another '&' marks the mnemonic character
    private void $$$loadButtonText$$$(AbstractButton button, String text) {
      StringBuffer result = new StringBuffer();
      boolean haveMnemonic = false;
      char mnemonic = '\0';
      int mnemonicIndex = -1;
      for (int i = 0; i < text.length(); i++) {
        if (text.charAt(i) == '&') {
          // Skips the '&' itself. A doubled "&&" appends one literal '&', and a trailing lone '&'
          // is dropped. Example: "Enable &file scope" gives text "Enable file scope" with mnemonic
          // 'f' at index 7.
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
      button.setText(result.toString());
      if (haveMnemonic) {
        button.setMnemonic(mnemonic);
        button.setDisplayedMnemonicIndex(mnemonicIndex);
      }
    }
  }

  /**
   * Shortens every reference in the use scope whose written FQN matches the flagged one, not only
   * the flagged reference.
   */
  private static final class PhpRemoveRedundantQualifierQuickFix extends PhpQuickFixBase {
    @Nls
    private final String myName;

    private PhpRemoveRedundantQualifierQuickFix(@Nls String name) {
      myName = name;
    }

    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return myName;
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The descriptor element is either the qualifier or the name node; both map back to the
      // owning reference here.
      final PhpReference reference = PhpPsiUtil.getClassReferenceAt(descriptor.getPsiElement());
      if (reference == null) return;
      final String fqn = PhpCodeInsightUtil.getImmediateFQN(reference);
      // Leaves the code unchanged if the reference is no longer written fully qualified or has no
      // use scope.
      if (fqn == null || !PhpLangUtil.isFqn(fqn)) return;
      PhpPsiElement scopeForUseOperator = PhpCodeInsightUtil.findScopeForUseOperator(reference);
      if (scopeForUseOperator == null) return;

      // Anything that is neither a constant nor a function reference, including PHPDoc types,
      // takes the class path.
      if (reference instanceof ConstantReference) {
        replaceConstantReference(project, scopeForUseOperator, fqn);
      }
      else if (reference instanceof FunctionReference) {
        replaceFunctionReference(project, scopeForUseOperator, fqn);
      }
      else {
        replaceClassReference(scopeForUseOperator, fqn);
      }
    }

    /**
     * Collects matching constant references, builds one replacement from the scope-relative name,
     * and swaps each one inside a named command so the change can be undone as a single step.
     */
    private void replaceConstantReference(@NotNull Project project,
                                          @NotNull PhpPsiElement scopeForUseOperator,
                                          @NotNull String originalFqn) {
      Set<ConstantReference> references = new HashSet<>();
      scopeForUseOperator.acceptChildren(new PhpReferenceInScopeCollector() {
        @Override
        public void visitPhpConstantReference(ConstantReference reference) {
          if (PhpLangUtil.equalsClassNames(originalFqn, PhpCodeInsightUtil.getImmediateFQN(reference))) {
            references.add(reference);
          }
        }
      });
      String qualifiedName = PhpCodeInsightUtil.createQualifiedName(scopeForUseOperator, originalFqn);
      ConstantReference newConstantReference = PhpPsiElementFactory.createConstantReference(project, qualifiedName);
      CommandProcessor.getInstance().executeCommand(project, () -> {
        ApplicationManager.getApplication().runWriteAction((Runnable)() -> {
          for (PhpReference reference : references) {
            reference.replace(newConstantReference);
          }
        });
      }, getFamilyName(), null);
    }

    private void replaceFunctionReference(@NotNull Project project,
                                          @NotNull PhpPsiElement scopeForUseOperator,
                                          @NotNull String originalFqn) {
      Set<FunctionReference> references = new HashSet<>();
      scopeForUseOperator.acceptChildren(new PhpReferenceInScopeCollector() {
        @Override
        public void visitPhpFunctionCall(FunctionReference reference) {
          // Calling super keeps the traversal going into the call's children, so nested matching
          // calls in arguments are collected too.
          super.visitPhpFunctionCall(reference);
          if (PhpLangUtil.equalsClassNames(originalFqn, PhpCodeInsightUtil.getImmediateFQN(reference))) {
            references.add(reference);
          }
        }
      });
      String qualifiedName = PhpCodeInsightUtil.createQualifiedName(scopeForUseOperator, originalFqn);
      // Parses a dummy call "name()" only to obtain the new qualifier and identifier nodes to copy
      // from.
      FunctionReference functionReference = PhpPsiElementFactory.createFunctionReference(project, qualifiedName + "()");
      PhpNamespaceReference newNamespaceReference = (PhpNamespaceReference)PhpPsiUtil
        .getChildByCondition(functionReference, PhpNamespaceReference.INSTANCEOF);
      PsiElement newIdentifier = PhpPsiUtil.getChildOfType(functionReference, PhpTokenTypes.IDENTIFIER);
      assert newIdentifier != null : "Failed to find identifier in '" + functionReference.getText() + "'";

      CommandProcessor.getInstance().executeCommand(project, () -> {
        ApplicationManager.getApplication().runWriteAction((Runnable)() -> {
          for (FunctionReference reference : references) {
            PsiElement identifier = PhpPsiUtil.getChildOfType(reference, PhpTokenTypes.IDENTIFIER);
            PsiElement namespaceReference = PhpPsiUtil.getChildByCondition(reference, PhpNamespaceReference.INSTANCEOF);
            if (namespaceReference != null) {
              // When the shortened name has no qualifier, the old qualifier is deleted outright;
              // otherwise it is replaced by the new one.
              if (newNamespaceReference == null) {
                namespaceReference.getParent()
                  .deleteChildRange(namespaceReference, namespaceReference);
              }
              else {
                namespaceReference.replace(newNamespaceReference);
              }
            }

            assert identifier != null : "Failed to find identifier in '" + reference.getText() + "'";
            // The identifier is replaced as well, so its text matches the shortened name produced
            // by createQualifiedName.
            identifier.replace(newIdentifier);
          }
        });
      }, getFamilyName(), null);
    }

    /**
     * Collects class references, plus doc types when PHPDOC_USE_FQCN is off (the same rule the
     * visitor applies), and rewrites them through PhpImportClassIntention inside a write action.
     */
    private static void replaceClassReference(@NotNull PhpPsiElement scopeForUseOperator, @NotNull String originalFqn) {
      Collection<PhpReference> references = new HashSet<>();
      scopeForUseOperator.acceptChildren(new PhpReferenceInScopeCollector() {
        @Override
        public void visitPhpDocType(PhpDocType phpDocType) {
          super.visitPhpDocType(phpDocType);
          if (PhpLangUtil.equalsClassNames(originalFqn, PhpCodeInsightUtil.getImmediateFQN(phpDocType))) {
            if (!phpdocUseFqcn(phpDocType)) {
              references.add(phpDocType);
            }
          }
        }

        @Override
        public void visitPhpClassReference(ClassReference classReference) {
          if (PhpLangUtil.equalsClassNames(originalFqn, PhpCodeInsightUtil.getImmediateFQN(classReference))) {
            references.add(classReference);
          }
        }
      });
      String qualifiedName = PhpCodeInsightUtil.createQualifiedName(scopeForUseOperator, originalFqn);

      ApplicationManager.getApplication().runWriteAction(() -> {
        for (PhpPsiElement reference : references) {
          PhpImportClassIntention.replaceClassReference(reference, qualifiedName);
        }
      });
    }

    /**
     * Stops descent at nested use-operator scopes, which have their own imports, and at use
     * statements other than trait imports, so import declarations themselves are never rewritten.
     */
    private static class PhpReferenceInScopeCollector extends PhpRecursiveElementVisitor {
      @Override
      public void visitPhpElement(PhpPsiElement element) {
        if (!PhpCodeInsightUtil.isScopeForUseOperator(element) &&  (!(element instanceof PhpUse) || ((PhpUse)element).isTraitImport())) {
          super.visitPhpElement(element);
        }
      }
    }
  }

  /**
   * Label shared by FIX_ON_NAMESPACE and any caller outside this class.
   */
  public static @Nls String getFixName() {
    return PhpBundle.message("quickfix.remove.unnecessary.qualifier");
  }

  /**
   * Key returned by getShortNameKey to identify this inspection.
   */
  private static final Key<PhpUnnecessaryFullyQualifiedNameInspection> SHORT_NAME_KEY =
    Key.create("PhpUnnecessaryFullyQualifiedNameInspection");
}
