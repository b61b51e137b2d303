/*
 * Offers an "import class" intention for a qualified class reference whose short name already
 * clashes with an alias in the enclosing use scope. The user picks an alias in a dialog, or tests
 * get a fixed one. Then apply collects every matching reference in that scope, inserts a use
 * statement and rewrites the references in a single write action. apply and collectUsedAliases are
 * static and shared with other callers. They take a use keyword, so constant and function
 * references can be imported the same way.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.FileModificationService;
import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.JBUI;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.inspections.PhpUnnecessaryFullyQualifiedNameInspection;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpGroupUseElement;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;
import com.jetbrains.php.refactoring.PhpAliasImporter;
import com.jetbrains.php.refactoring.PhpNameUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpImportClassIntention extends PsiElementBaseIntentionAction {

  /**
   * Lower-cases alias names so that set lookups ignore case; every caller also lower-cases the
   * name it looks up.
   */
  private static final Function<String,String> NAME_UNIFIER = StringUtil::toLowerCase;

  /**
   * Returns false so that invoke can show a modal dialog first; apply then opens its own write
   * action for the PSI edits.
   */
  @Override
  public boolean startInWriteAction() {
    return false;
  }

  /**
   * Both checks must hold: the reference must sit where imports are supported, and it must carry a
   * namespace qualifier.
   */
  public static boolean canBeImported(@NotNull PhpReference classReference) {
    return PhpCodeInsightUtil.isImportSupported(classReference) && PhpCodeInsightUtil.hasQualifier(classReference);
  }

  @Override
  @NotNull
  public String getFamilyName() {
    return getNameText();
  }

  /**
   * Each guard returns false before setText runs, so the text is set only when the intention is
   * offered.
   */
  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!PhpWorkaroundUtil.isIntentionAvailable(element)) {
      return false;
    }
    final PhpReference classReference = PhpPsiUtil.getClassReferenceAt(element);

    if (!(classReference instanceof ClassReference || classReference instanceof PhpDocType)) {
      return false;
    }

    @SuppressWarnings("unchecked")
    PhpDocTag docTag = PhpPsiUtil.getParentByCondition(classReference, PhpDocTag.INSTANCEOF);
    // A class named in a @coversDefaultClass doc tag is never offered for import.
    if (docTag != null && StringUtil.equals(docTag.getName(), "@coversDefaultClass")) { // Intention is not available in @coversDefaultClass
      return false;
    }

    if (!canBeImported(classReference)) {
      return false;
    }

    PhpPsiElement scopeForUseOperator = PhpCodeInsightUtil.findScopeForUseOperator(classReference);
    if (scopeForUseOperator == null) {
      return false;
    }

    String fqn = PhpCodeInsightUtil.getImmediateFQN(classReference);
    if (fqn == null || !PhpLangUtil.isFqn(fqn)) {
      return false;
    }

    // Special class names are excluded because they have no namespace to import from.
    if (PhpLangUtil.isClassNameSpecial(PhpLangUtil.toName(fqn))) {
      return false;
    }

    Set<String> usedAliases = collectUsedAliases(scopeForUseOperator, PhpGroupUseElement.PhpUseKeyword.CLASS);
    
    // Only offered when the short name is already taken in this scope (compared lower-cased), so
    // importing needs an alias. For example, with Foo\Bar referenced and a use of Other\Bar
    // present, "bar" is in the set and the intention shows.
    if (!usedAliases.contains(StringUtil.toLowerCase(PhpLangUtil.toShortName(fqn)))) {
      return false;
    }

    setText(getNameText());

    return true;
  }

  /**
   * Re-resolves the reference and scope instead of reusing isAvailable's results; any null along
   * the way silently ends the action.
   */
  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    PhpReference classReference = PhpPsiUtil.getClassReferenceAt(element);
    if (classReference == null) {
      return;
    }

    final String fqn = PhpCodeInsightUtil.getImmediateFQN(classReference);
    if (fqn == null) {
      return;
    }

    PhpPsiElement scopeForUseOperator = PhpCodeInsightUtil.findScopeForUseOperator(classReference);
    if (scopeForUseOperator == null) {
      return;
    }

    Set<String> usedAliases = collectUsedAliases(scopeForUseOperator, PhpGroupUseElement.PhpUseKeyword.CLASS);
    String name = PhpLangUtil.toShortName(fqn);

    // Tests skip the dialog and always use the short name plus "Alias", e.g. "BarAlias".
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      apply(project, scopeForUseOperator, fqn, name + "Alias", getText(), PhpGroupUseElement.PhpUseKeyword.CLASS);
    }
    else {
      PhpImportClassDialog dialog = new PhpImportClassDialog(project, fqn, usedAliases);
      if (dialog.showAndGet()) {
        String alias = dialog.getAlias();
        // If the chosen alias matches the short name, null is passed so the use statement is
        // written without an alias clause.
        apply(project, scopeForUseOperator, fqn, PhpLangUtil.equalsClassNames(alias, name) ? null : alias, getText(), PhpGroupUseElement.PhpUseKeyword.CLASS);
      }
    }
  }

  /**
   * Only the alias keys of the scope's alias map are used. They are lower-cased into a new set, so
   * two aliases differing only in case collapse to one entry.
   */
  public static Set<String> collectUsedAliases(@NotNull PhpPsiElement scopeHolder, PhpGroupUseElement.PhpUseKeyword... keywords) {
    Set<String> aliases = PhpCodeInsightUtil.getAliasesInScope(scopeHolder, keywords).keySet();
    return ContainerUtil.map2Set(ArrayUtilRt.toStringArray(aliases), NAME_UNIFIER);
  }

  /**
   * The scope's children are scanned first and the file is changed only afterwards. If the file
   * can't be prepared for writing, or the final name is already in use, it returns without any
   * change.
   */
  public static void apply(@NotNull Project project,
                           @NotNull PhpPsiElement scopeForUseOperator,
                           @NotNull String originalFqn,
                           @Nullable String alias,
                           String text,
                           @NotNull PhpGroupUseElement.PhpUseKeyword useKeyword) {
    final Set<PhpReference> references = new HashSet<>();
    final Set<PhpDocType> phpDocTypes = new HashSet<>();

    // acceptChildren visits the scope's descendants but not the scope element itself.
    scopeForUseOperator.acceptChildren(new PhpRecursiveElementVisitor() {
      @Override
      public void visitPhpElement(PhpPsiElement element) {
        // Nested elements that open their own use scope are not entered, so references there keep
        // their qualified form.
        if (!PhpCodeInsightUtil.isScopeForUseOperator(element)) {
          super.visitPhpElement(element);
        }
      }

      @Override
      public void visitPhpDocType(PhpDocType phpDocType) {
        super.visitPhpDocType(phpDocType);
        if (useKeyword != PhpGroupUseElement.PhpUseKeyword.CLASS) {
          return;
        }
        // Doc types are skipped when they resolve to another FQN, or when the inspection reports
        // that this doc type must keep its fully qualified name.
        if (!PhpLangUtil.equalsClassNames(originalFqn, PhpCodeInsightUtil.getImmediateFQN(phpDocType)) ||
            PhpUnnecessaryFullyQualifiedNameInspection.phpdocUseFqcn(phpDocType)) {
          return;
        }
        phpDocTypes.add(phpDocType);
      }

      // Doesn't call super, so the visitor doesn't descend below a class reference.
      @Override
      public void visitPhpClassReference(ClassReference classReference) {
        if (useKeyword != PhpGroupUseElement.PhpUseKeyword.CLASS) {
          return;
        }
        addReference(classReference, originalFqn, references);
      }

      @Override
      public void visitPhpConstantReference(ConstantReference reference) {
        if (useKeyword != PhpGroupUseElement.PhpUseKeyword.CONSTANT) {
          return;
        }
        addReference(reference, originalFqn, references);
      }

      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        // Calls super first so that references inside the call's arguments are visited too.
        super.visitPhpFunctionCall(reference);
        if (useKeyword != PhpGroupUseElement.PhpUseKeyword.FUNCTION) {
          return;
        }
        addReference(reference, originalFqn, references);
      }
    });

    PsiFile file = scopeForUseOperator.getContainingFile();
    if (file != null && FileModificationService.getInstance().prepareFileForWrite(file)) {
      // The name that will be bound: the alias if given, otherwise the short name of the FQN.
      var name = alias != null ? alias : PhpLangUtil.toShortName(originalFqn);
      // Rechecked right before writing, because the caller's alias set may be stale; a clash
      // aborts the whole import.
      if (collectUsedAliases(scopeForUseOperator, useKeyword).contains(StringUtil.toLowerCase(name))) {
        return;
      }

      ApplicationManager.getApplication().runWriteAction(() -> {
        // StringUtil.nullize turns an empty keyword value into null before it is passed to the
        // importer.
        PhpAliasImporter.insertUseStatementWithKeyword(
          StringUtil.nullize(useKeyword.getValue()),
          originalFqn,
          alias,
          scopeForUseOperator
        );

        for (PhpReference reference : references) {
          replaceClassReference(reference, alias);
        }

        PhpCodeStyleSettings settings = CodeStyle.getCustomSettings(file, PhpCodeStyleSettings.class);
        // Doc types are rewritten only when the code style doesn't ask for fully qualified names
        // in PHPDoc; otherwise they keep their original text.
        if (!settings.PHPDOC_USE_FQCN) {
          for (PhpDocType phpDocType : phpDocTypes) {
            replaceClassReference(phpDocType, alias);
          }
        }
      });
    }
  }

  /**
   * Keeps a reference only if it is importable and resolves to the same FQN under class-name
   * comparison; the set ignores repeated visits.
   */
  private static void addReference(PhpReference reference, @NotNull String originalFqn, Set<PhpReference> references) {
    if (!canBeImported(reference)) {
      return;
    }
    if (!PhpLangUtil.equalsClassNames(originalFqn, PhpCodeInsightUtil.getImmediateFQN(reference))) {
      return;
    }
    references.add(reference);
  }

  /**
   * Despite the parameter name, newFqn is the alias to write in place of the reference. Null means
   * no alias, so only the namespace part is handled.
   */
  public static void replaceClassReference(@NotNull PhpPsiElement classReference, @Nullable String newFqn) {
    if (newFqn == null) {
      replaceNamespaceReference(classReference, null);
      return;
    }

    Project project = classReference.getProject();
    if (classReference instanceof PhpDocType) {
      // A doc type can carry an array suffix after its name, and each branch keeps it.
      ASTNode nameNode = ((PhpDocType)classReference).getNameNode();
      if (nameNode == null) {
        // With no name node, the new doc type is built from newFqn, pluralised to the array
        // dimension counted from the old text.
        PhpDocType type = PhpPsiElementFactory.createPhpDocType(project,
                                                                PhpType.pluralise(newFqn, PhpType.getPluralDimension(classReference.getText())));
        classReference.replace(type);
        return;
      }
      // Keeps everything after the name node. For example, "\Foo\Bar[]" with alias "Baz" becomes
      // "Baz[]".
      String restOfDocType = classReference.getText().substring(nameNode.getPsi().getTextRangeInParent().getEndOffset());
      classReference.replace(PhpPsiElementFactory.createPhpDocType(project, newFqn + restOfDocType));
    }
    else {
      ClassReference newReference = PhpPsiElementFactory.createClassReference(project, newFqn);

      classReference.replace(newReference);
    }
  }

  private static void replaceNamespaceReference(@NotNull PhpPsiElement classReference, @Nullable String newNamespaceQualifiedName) {
    // Looks up the first namespace-reference descendant and hands it, with the new qualified name,
    // to the shared edit utility.
    PhpNamespaceReference namespaceReference = PsiTreeUtil.findChildOfType(classReference, PhpNamespaceReference.class);

    PhpCodeEditUtil.replaceNamespaceReference(classReference, newNamespaceQualifiedName, namespaceReference);
  }

  @IntentionName
  @IntentionFamilyName
  @NlsContexts.Command
  public static String getNameText() {
    return PhpBundle.message("intention.import.class");
  }

  /**
   * Modal dialog that asks for an alias and blocks OK while the alias is invalid or already used
   * in the scope.
   */
  private static class PhpImportClassDialog extends DialogWrapper {

    private static final String DIMENSION_SERVICE_KEY = "#com.jetbrains.php.lang.intentions.PhpImportClassDialog#";

    private final JTextField myAliasTextField;
    private final String myFqn;
    /**
     * Holds lower-cased aliases from collectUsedAliases; doValidate compares the lower-cased input
     * against them.
     */
    private Set<String> myUsedAliases;

    protected PhpImportClassDialog(@Nullable Project project,
                                   @NotNull String fqn,
                                   @NotNull Set<String> aliases) {
      super(project);

      myFqn = fqn;
      myUsedAliases = aliases;

      // Prefilled with the short name. isAvailable only offers the action when that name is taken,
      // so the initial value fails validation until it is edited.
      myAliasTextField = new JTextField(PhpLangUtil.toShortName(myFqn));
      myAliasTextField.setPreferredSize(new Dimension(400, myAliasTextField.getPreferredSize().height));

      myUsedAliases = aliases;

      setTitle(getNameText());

      // DialogWrapper.init must run after the field exists, because it builds the panels that
      // place that field.
      init();
    }

    /**
     * The north panel holds the whole content, so there is no center panel.
     */
    @Override
    @Nullable
    protected JComponent createCenterPanel() {
      return null;
    }

    @Override
    protected JComponent createNorthPanel() {
      JPanel panel = new JPanel(new GridBagLayout());
      GridBagConstraints gbConstraints = new GridBagConstraints();

      gbConstraints.insets = JBUI.insetsBottom(4);
      gbConstraints.weighty = 0;
      gbConstraints.weightx = 1;
      gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gbConstraints.fill = GridBagConstraints.BOTH;

      JLabel aliasLabel = new JLabel(PhpBundle.message("intention.import.class.alias.name"));
      panel.add(aliasLabel, gbConstraints);

      gbConstraints.insets = JBUI.insetsBottom(8);
      gbConstraints.gridwidth = 2;
      gbConstraints.fill = GridBagConstraints.BOTH;
      gbConstraints.weightx = 1;
      gbConstraints.gridx = 0;
      gbConstraints.weighty = 1;

      panel.add(myAliasTextField, gbConstraints);

      return panel;
    }

    /**
     * Whitespace around the input is trimmed before it is validated or returned.
     */
    private String getAlias() {
      return myAliasTextField.getText().trim();
    }

    /**
     * Returns false so that validation runs while the user types, not only when OK is pressed.
     */
    @Override
    protected boolean postponeValidation() {
      return false;
    }

    @Nullable
    @Override
    protected ValidationInfo doValidate() {
      String alias = getAlias();
      if (!PhpNameUtil.isValidClassName(alias)) {
        return new ValidationInfo(PhpBundle.message("validation.invalid.alias", alias), myAliasTextField);
      }

      if (myUsedAliases.contains(StringUtil.toLowerCase(alias))) {
        return new ValidationInfo(PhpBundle.message("intention.import.class.alias.already.exists"), myAliasTextField);
      }

      return null;
    }

    @Override
    @Nullable
    public JComponent getPreferredFocusedComponent() {
      return myAliasTextField;
    }

    @Override
    @Nullable
    protected String getDimensionServiceKey() {
      return DIMENSION_SERVICE_KEY;
    }
  }
}
