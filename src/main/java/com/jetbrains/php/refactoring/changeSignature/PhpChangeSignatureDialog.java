/*
 * Runs the change-signature dialog for a PHP function or method, turning the edited name,
 * visibility, return type and parameter table into a preview, validation messages and finally a
 * refactoring processor. The parameter table model is built from the function's parameter list and
 * is shared by the row renderer, the preview and both validators. calculateSignature writes each
 * row's parsed type back into its parameter before the preview is generated, so the preview and
 * later processing see the typed values. The conflict detector chosen in the constructor is what
 * doValidate uses to check the new name.
 */
package com.jetbrains.php.refactoring.changeSignature;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.colors.EditorFontType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.util.text.Strings;
import com.intellij.psi.PsiCodeFragment;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.changeSignature.CallerChooserBase;
import com.intellij.refactoring.changeSignature.ChangeSignatureDialogBase;
import com.intellij.refactoring.changeSignature.ParameterTableModelItemBase;
import com.intellij.refactoring.ui.ComboBoxVisibilityPanel;
import com.intellij.refactoring.ui.MethodSignatureComponent;
import com.intellij.refactoring.ui.VisibilityPanelBase;
import com.intellij.ui.EditorTextFieldCellRenderer;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.Consumer;
import com.intellij.util.ui.table.EditorTextFieldJBTableRowRenderer;
import com.intellij.util.ui.table.JBTableRowEditor;
import com.intellij.util.ui.table.JBTableRowRenderer;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.refactoring.PhpFunctionCodeGenerator;
import com.jetbrains.php.refactoring.PhpNameUtil;
import com.jetbrains.php.refactoring.ui.PhpCodeComponentsFactory;
import com.jetbrains.php.refactoring.validation.PhpFunctionConflictDetector;
import com.jetbrains.php.refactoring.validation.PhpMethodConflictDetector;
import com.jetbrains.php.refactoring.validation.PhpNameConflictDetector;
import com.jetbrains.php.refactoring.validation.PhpParameterValidator;
import com.jetbrains.php.refactoring.validation.PhpReturnTypeValidator;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpChangeSignatureDialog extends ChangeSignatureDialogBase<PhpParameterInfo, Function, String, PhpMethodDescriptor, PhpParameterTableModelItem,
  PhpParameterTableModel> {
  private static Font defaultTableFont = EditorFontType.getGlobalPlainFont();

  /**
   * Stays null unless createCenterPanel builds it, which happens only for constructors;
   * initializeParameters reads null as unchecked.
   */
  @Nullable private JCheckBox myInitializeParametersCheckBox;
  private final PhpNameConflictDetector myNameConflictDetector;

  static {
    // Keeps the font name and style of the global plain editor font but fixes the size at 12.
    defaultTableFont = new Font(defaultTableFont.getFontName(), defaultTableFont.getStyle(), 12);
  }

  public PhpChangeSignatureDialog(final Project project, PhpMethodDescriptor method, PsiElement defaultValueContext) {
    super(project, method, false, defaultValueContext);

    final Function function = method.getMethod();
    // Class methods get a method-aware detector and plain functions a function detector;
    // doValidate asks it about the new name.
    myNameConflictDetector = function instanceof Method ? new PhpMethodConflictDetector((Method) function) : new PhpFunctionConflictDetector(function);
  }

  protected LanguageFileType getFileType() {
    return PhpFileType.INSTANCE;
  }

  @NotNull
  @Override
  protected PhpParameterTableModel createParametersInfoModel(@NotNull PhpMethodDescriptor method) {
    final PsiElement parameterList = PhpPsiUtil.getChildOfType(method.getMethod(), PhpElementTypes.PARAMETER_LIST);
    return new PhpParameterTableModel(parameterList, myDefaultValueContext, myProject);
  }

  @Override
  protected BaseRefactoringProcessor createRefactoringProcessor() {
    final List<PhpParameterInfo> parameters = getParameters();
    // With no return type field the processor gets null as the return type, whereas the preview in
    // calculateSignature uses an empty string.
    return new PhpChangeSignatureProcessor(
      myProject,
      myMethod,
      getVisibility(),
      getMethodName(),
      myReturnTypeField != null ? myReturnTypeField.getText() : null,
      parameters.toArray(new PhpParameterInfo[0]),
      myMethodsToPropagateParameters,
      initializeParameters(),
      true
    );
  }

  private boolean initializeParameters() {
    return myInitializeParametersCheckBox != null && myInitializeParametersCheckBox.isSelected();
  }

  @Nullable
  @Override
  protected PsiCodeFragment createReturnTypeCodeFragment() {
    return PhpPsiElementFactory.createTypeCodeFragment(
      myProject,
      StringUtil.notNullize(myMethod.getReturnTypeText()),
      myMethod.getMethod(),
      true
    );
  }

  @Override
  protected CallerChooserBase<Function> createCallerChooser(String title, Tree treeToReuse, Consumer<? super Set<Function>> callback) {
    return new PhpCallerChooser(myMethod.getMethod(), myProject, title, treeToReuse, callback);
  }

  @Nullable
  @Override
  protected String getVisibility() {
    // Plain functions have no visibility, so null is returned and calculateSignature adds no
    // modifier prefix.
    return myMethod.getMethod() instanceof Method ? super.getVisibility() : null;
  }

  protected String calculateSignature() {
    // Each row's type text is parsed in the function's namespace and stored on its parameter, so
    // the preview reflects types typed since the last refresh.
    for (final PhpParameterTableModelItem item : myParametersTableModel.getItems()) {
      final String typeText = item.typeCodeFragment.getText().trim();
      item.parameter.setType(getTypeFromPresentation(typeText, myMethod.getMethod().getNamespaceName()), typeText);
    }
    @NonNls StringBuilder builder = new StringBuilder();
    final String visibility = getVisibility();
    if (StringUtil.isNotEmpty(visibility)) {
      builder.append(visibility).append(" ");
      // The cast is reached only for class methods, because getVisibility returns null for
      // anything else; an empty "default" visibility also skips the modifiers.
      final PhpModifier modifier = ((Method)myMethod.getMethod()).getModifier();
      if (modifier.isStatic()) {
        builder.append("static ");
      }
      // Abstract is checked first, so a method flagged both abstract and final shows only
      // "abstract".
      if (modifier.isAbstract()) {
        builder.append("abstract ");
      }
      else if (modifier.isFinal()) {
        builder.append("final ");
      }
    }

    // The trailing-comma choice is taken from the function being changed, and the return type is
    // empty when the dialog has no return type field.
    final String signature = PhpFunctionCodeGenerator.PREVIEW.generate(getMethodName(), myParametersTableModel.getItems(),
                                                                       myReturnTypeField != null ? myReturnTypeField.getText() : "",
                                                                       PhpFunctionCodeGenerator.useTrailingCommaInParametersList(myMethod.getMethod()));
    builder.append(signature);
    return builder.toString();
  }

  @Override
  protected VisibilityPanelBase<String> createVisibilityControl() {
    //noinspection unchecked
    return (VisibilityPanelBase<String>)new ComboBoxVisibilityPanel(new String[]{PhpModifier.Access.PRIVATE.toString(), PhpModifier.Access.PROTECTED.toString(), PhpModifier.Access.PUBLIC.toString(), ""},
                                                                    new String[]{"private", "protected", "public", "default"});
  }

  @Override
  protected MethodSignatureComponent createSignaturePreviewComponent() {
    MethodSignatureComponent preview = PhpCodeComponentsFactory.createPhpMethodSignaturePreview(myProject);
    // The preview is filled with the current signature as soon as it is created.
    preview.setText(calculateSignature());
    return preview;
  }

  @Override
  protected JComponent createCenterPanel() {
    final JComponent panel = super.createCenterPanel();
    assert panel != null;

    // The checkbox goes in the NORTH slot of the base panel, is checked by default, and its value
    // feeds initializeParameters.
    if (showInitializeParametersCheckbox()) {
      final JPanel subPanel = new JPanel(new BorderLayout());
      myInitializeParametersCheckBox = new JCheckBox(PhpBundle.message("change.signature.initialize.new.parameters"), true);
      subPanel.add(myInitializeParametersCheckBox, BorderLayout.CENTER);
      panel.add(subPanel, BorderLayout.NORTH);
    }

    return panel;
  }

  protected boolean showInitializeParametersCheckbox() {
    return myMethod.isConstructor();
  }

  @Override
  protected boolean isListTableViewSupported() {
    return true;
  }

  @Override
  protected ParametersListTable createParametersListTable() {
    return new ParametersListTable() {
      private Map<ParameterTableModelItemBase<PhpParameterInfo>, JBTableRowEditor> myRowEditors =
        new HashMap<ParameterTableModelItemBase<PhpParameterInfo>, JBTableRowEditor>();

      @Override
      @NotNull
      protected JBTableRowEditor getRowEditor(ParameterTableModelItemBase<PhpParameterInfo> item) {
        assert item instanceof PhpParameterTableModelItem;
        final PhpParameterTableModelItem phpItem = (PhpParameterTableModelItem)item;

        // A new editor is built for the item on every call.
        return new PhpChangeSignatureDialogParameterRowEditor(this, phpItem, item);
      }

      @Override
      protected JBTableRowRenderer getRowRenderer(int row) {
        final JBTableRowRenderer rowRenderer = new EditorTextFieldJBTableRowRenderer(PhpChangeSignatureDialog.this.getProject(), PhpLanguage.INSTANCE,
                                                                                     PhpChangeSignatureDialog.this.getDisposable()) {
          @Override
          protected String getText(final JTable table, final int row) {
            // The row text is a leading space, the new parameter text and an optional padded
            // default value comment.
            final PhpParameterTableModelItem phpItem = getRowItem(row);
            final String defaultValue = phpItem.defaultValueCodeFragment.getText();
            String defaultValuePresentationTail = getDefaultValuePresentation(phpItem, defaultValue);
            return " " + phpItem.getNewParameter() + defaultValuePresentationTail;
          }

          // Pads the default value so that the "//" comments line up across rows
          @NotNull
          private String getDefaultValuePresentation(PhpParameterTableModelItem phpItem, String defaultValue) {
            if (StringUtil.isNotEmpty(defaultValue)) {
              // Example: if the longest preview text is 10 characters and this parameter's text is
              // "$a" (2), 9 spaces come before " // " and the default value.
              int numberOfSpaces = PhpChangeSignatureDialog.this.getParametersMaxLength() - phpItem.getNewParameter().length() + 1;
              return StringUtil.repeatSymbol(' ', numberOfSpaces) + " // " + defaultValue;
            }

            return "";
          }

          @NotNull
          @Override
          protected EditorTextFieldCellRenderer.RendererComponent createRendererComponent(@Nullable Project project, @Nullable Language language, boolean inheritFontFromLaF) {
            EditorTextFieldCellRenderer.RendererComponent component = super.createRendererComponent(project, language, inheritFontFromLaF);
            // Gives the renderer's editor PHP code highlighting.
            PhpCodeComponentsFactory.setPhpCodeFragmentHighlighter(component.getEditor());
            return component;
          }
        };

        return rowRenderer;
      }

      @Override
      protected boolean isRowEmpty(int row) {
        // No row is ever treated as empty.
        return false;
      }
    };
  }

  final int getParametersMaxLength() {
    // Uses the longest parameter preview text, or 0 when the table has no rows.
    return StreamEx.of(myParametersTableModel.getItems())
      .mapToInt(item -> item.getParameterPreviewText().length())
      .max().orElse(0);
  }

  /**
   * True as soon as any parameter is new, so an unchanged parameter list never offers propagation.
   */
  protected boolean mayPropagateParameters() {
    final List<PhpParameterInfo> items = getParameters();
    for (final PhpParameterInfo item : items) {
      if (item.isNew()) return true;
    }
    return false;
  }

  @Override
  protected boolean postponeValidation() {
    return false;
  }

  @Nullable
  @Override
  protected ValidationInfo doValidate() {
    // Anonymous functions have no name to check, so the conflict check is skipped for them.
    if (!myMethod.isAnonymous()) {
      final String functionValidationMessage = myNameConflictDetector.findConflicts(getMethodName());
      if (functionValidationMessage != null) {
        return new ValidationInfo(functionValidationMessage, myNameField);
      }
    }

    /* if parameter table cells are being edited, abort validation */
    if (getTableComponent().isEditing()) {
      // While a cell is being edited the return type and parameter checks are skipped and the base
      // result is returned.
      return super.doValidate();
    }

    // Checks run in order: name conflicts, then return type, then parameters; the first failure is
    // returned.
    if (myReturnTypeField != null) {
      final String returnType = myReturnTypeField.getText();
      final ValidationInfo validate = PhpReturnTypeValidator.validate(myMethod.getMethod().getProject(), returnType, myMethod.getMethod());
      if (validate != null) {
        return validate;
      }
    }

    return PhpParameterValidator.validate(myProject, myParametersTableModel.getItems(), myMethod.getMethod());
  }

  @Nullable
  @Override
  protected String validateAndCommitData() {
    final String newName = getMethodName();
    // Unlike doValidate, this checks that the name is a valid identifier rather than looking for
    // conflicts.
    if (!myMethod.isAnonymous() && !PhpNameUtil.isValidFunctionName(newName)) {
      return PhpBundle.message("validation.invalid.identifier", newName);
    }

    // Parameters are validated and committed using the function's namespace; the return type is
    // checked only if they pass.
    final ValidationInfo validationInfo = PhpParameterValidator.validateAndCommit(myProject, myParametersTableModel.getItems(),
                                                                                  myMethod.getMethod().getNamespaceName());
    return validationInfo == null ? validateReturnType() : validationInfo.message;
  }

  @Nullable
  private @NlsContexts.DialogMessage String validateReturnType() {
    if (myReturnTypeField != null) {
      final ValidationInfo validateReturn = PhpReturnTypeValidator.validate(myProject, myReturnTypeField.getText(), myMethod.getMethod());
      if (validateReturn != null) return validateReturn.message;
    }
    return null;
  }

  /**
   * Example: "?int|Foo" with namespace "\App" loses the "?" and splits into "int" and "Foo"; "int"
   * is primitive and kept, "Foo" is joined with the namespace by PhpLangUtil.concat, and NULL is
   * added because of the "?". Names starting with a backslash are kept as written, and a null
   * namespace counts as empty.
   */
  public static PhpType getTypeFromPresentation(@NotNull String typePresentation, @Nullable String namespace) {
    final boolean hasQuestionMark = typePresentation.startsWith("?");
    final String typeWithoutQuestionMark = hasQuestionMark ? typePresentation.substring(1) : typePresentation;
    final PhpType type = StreamEx.of(StringUtil.split(typeWithoutQuestionMark, "|"))
      .map(t -> t.startsWith("\\") || PhpType.isPrimitiveType(t) ? t : PhpLangUtil.concat(Strings.notNullize(namespace), t))
      .foldLeft(new PhpType(), (acc, t) -> acc.add(t));
    return hasQuestionMark ? type.add(PhpType.NULL) : type;
  }
}
