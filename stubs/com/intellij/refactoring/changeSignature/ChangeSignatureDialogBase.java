// Stand-in for the IDE platform's ChangeSignatureDialogBase: the change-signature dialog (name, return type, visibility, parameter table,
// preview, callers to propagate to), whose OK runs the language's processor. Without a screen it takes its answers as a RefactoringDialog
// does: the name, then the return type; "parameters=TEXT" replaces the parameter rows through the table's columns (rows split at
// top-level commas, each row "TYPE NAME-PART" or "NAME-PART", a row's call-site value after "::").
package com.intellij.refactoring.changeSignature;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiCodeFragment;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.ui.MethodSignatureComponent;
import com.intellij.refactoring.ui.RefactoringDialog;
import com.intellij.refactoring.ui.VisibilityPanelBase;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.Consumer;
import com.intellij.util.ui.table.JBTableRowEditor;
import com.intellij.util.ui.table.JBTableRowRenderer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.*;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ChangeSignatureDialogBase<ParamInfo extends ParameterInfo, Method extends PsiElement, Visibility,
  Descriptor extends MethodDescriptor<ParamInfo, Visibility>, ParameterTableModelItem extends ParameterTableModelItemBase<ParamInfo>,
  ParametersTableModel extends ParameterTableModelBase<ParamInfo, ParameterTableModelItem>> extends RefactoringDialog {

  protected final Descriptor myMethod;
  protected final boolean myAllowDelegation;
  protected final PsiElement myDefaultValueContext;
  protected final ParametersTableModel myParametersTableModel;
  protected EditorTextField myNameField;
  protected @Nullable EditorTextField myReturnTypeField;
  protected @Nullable PsiCodeFragment myReturnTypeCodeFragment;
  protected VisibilityPanelBase<Visibility> myVisibilityPanel;
  protected MethodSignatureComponent mySignatureArea;
  protected Set<Method> myMethodsToPropagateParameters;
  private JTable myParametersTable;

  public ChangeSignatureDialogBase(Project project, Descriptor method, boolean allowDelegation, PsiElement defaultValueContext) {
    super(project, true);
    myMethod = method;
    myAllowDelegation = allowDelegation;
    myDefaultValueContext = defaultValueContext;
    myParametersTableModel = createParametersInfoModel(method);
    myParametersTableModel.setParameterInfos(method.getParameters());
    setTitle("Change Signature");
    init();
  }

  protected abstract LanguageFileType getFileType();

  protected abstract @NotNull ParametersTableModel createParametersInfoModel(@NotNull Descriptor method);

  protected abstract BaseRefactoringProcessor createRefactoringProcessor();

  protected abstract @Nullable PsiCodeFragment createReturnTypeCodeFragment();

  protected abstract @Nullable CallerChooserBase<Method> createCallerChooser(String title, Tree treeToReuse, Consumer<? super Set<Method>> callback);

  /** Checks the entered data and writes it into the parameters; an error message, or null. */
  protected abstract @Nullable String validateAndCommitData();

  protected abstract String calculateSignature();

  protected abstract VisibilityPanelBase<Visibility> createVisibilityControl();

  protected boolean isListTableViewSupported() {
    return false;
  }

  protected abstract ParametersListTable createParametersListTable();

  protected boolean mayPropagateParameters() {
    return false;
  }

  protected boolean postponeValidation() {
    return true;
  }

  public void setParameterInfos(List<ParamInfo> parameterInfos) {
    myParametersTableModel.setParameterInfos(parameterInfos);
    updateSignature();
  }

  public List<ParamInfo> getParameters() {
    List<ParamInfo> result = new ArrayList<>();
    for (ParameterTableModelItem item : myParametersTableModel.getItems()) result.add(item.parameter);
    return result;
  }

  public String getMethodName() {
    return myNameField != null ? myNameField.getText().trim() : myMethod.getName();
  }

  protected @Nullable Visibility getVisibility() {
    return myVisibilityPanel != null ? myVisibilityPanel.getVisibility() : myMethod.getVisibility();
  }

  public JTable getTableComponent() {
    return myParametersTable;
  }

  protected MethodSignatureComponent createSignaturePreviewComponent() {
    return new MethodSignatureComponent(calculateSignature(), getProject(), getFileType());
  }

  protected void updateSignature() {
    if (mySignatureArea != null) mySignatureArea.setSignature(calculateSignature());
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel fields = new JPanel(new GridLayout(0, 1));
    if (myMethod.canChangeVisibility()) {
      myVisibilityPanel = createVisibilityControl();
      myVisibilityPanel.setVisibility(myMethod.getVisibility());
      myVisibilityPanel.addListener(e -> updateSignature());
      fields.add(myVisibilityPanel);
    }
    myNameField = new EditorTextField(myMethod.getName() == null ? "" : myMethod.getName(), getProject(), getFileType());
    myNameField.setEnabled(myMethod.canChangeName());
    fields.add(myNameField);
    if (myMethod.canChangeReturnType() != MethodDescriptor.ReadWriteOption.None) {
      myReturnTypeCodeFragment = createReturnTypeCodeFragment();
      myReturnTypeField = new EditorTextField(myReturnTypeCodeFragment == null ? "" : myReturnTypeCodeFragment.getText(), getProject(), getFileType());
      fields.add(myReturnTypeField);
    }
    myMethodsToPropagateParameters = new HashSet<>();
    myParametersTable = isListTableViewSupported() ? createParametersListTable() : new JTable(myParametersTableModel);
    JPanel panel = new JPanel(new BorderLayout());
    JPanel center = new JPanel(new BorderLayout());
    center.add(fields, BorderLayout.NORTH);
    center.add(new JScrollPane(myParametersTable), BorderLayout.CENTER);
    panel.add(center, BorderLayout.CENTER);
    mySignatureArea = createSignaturePreviewComponent();
    panel.add(mySignatureArea, BorderLayout.SOUTH);
    int selected = getSelectedIdx();
    if (selected >= 0 && selected < myParametersTable.getRowCount()) {
      myParametersTable.getSelectionModel().setSelectionInterval(selected, selected);
    }
    return panel;
  }

  /** Row selected when the dialog opens; the first parameter by default. */
  protected int getSelectedIdx() {
    return myParametersTableModel.getRowCount() > 0 ? 0 : -1;
  }

  @Override
  protected void doAction() {
    if (myParametersTable != null && myParametersTable.isEditing() && myParametersTable.getCellEditor() != null) {
      myParametersTable.getCellEditor().stopCellEditing();
    }
    String message = validateAndCommitData();
    if (message != null) {
      reportError(message);
      return;
    }
    invokeRefactoring(createRefactoringProcessor());
  }

  /** Rows of the parameter table, given as text (see the class comment). */
  public void setParametersText(@NotNull String text) {
    List<ParameterTableModelItem> items = new ArrayList<>();
    // Commas inside brackets don't split, so "int $a, array $b::[1, 2]" gives the rows "int $a"
    // and " array $b::[1, 2]".
    for (String row : splitTopLevel(text)) {
      if (row.isBlank()) continue;
      String callValue = null;
      int sep = row.indexOf("::");
      if (sep >= 0) {
        callValue = row.substring(sep + 2).trim();
        row = row.substring(0, sep);
      }
      row = row.trim();
      // The existing parameter is the one named by the identifier after the first '$'; when none
      // matches, null goes to createRowItem.
      ParamInfo existing = findParameter(row);
      ParameterTableModelItem item = myParametersTableModel.createRowItem(existing);
      int dollar = row.indexOf('$');
      int amp = row.indexOf('&');
      int dots = row.indexOf("...");
      // For example, "int &$a" gives type "int" and name "&$a", and "$b" gives type "" and name
      // "$b", since nameStart is 0.
      int nameStart = dollar;
      if (amp >= 0 && amp < nameStart) nameStart = amp;
      if (dots >= 0 && dots < nameStart) nameStart = dots;
      String type = nameStart > 0 ? row.substring(0, nameStart).trim() : "";
      String namePart = nameStart >= 0 ? row.substring(nameStart).trim() : row;
      setColumn(item, 0, type);
      setColumn(item, 1, namePart);
      // The call-site value is dropped when the row has no default-value fragment.
      if (callValue != null && item.defaultValueCodeFragment != null) setFragmentText(item.defaultValueCodeFragment, callValue);
      items.add(item);
    }
    myParametersTableModel.setItems(items);
    updateSignature();
  }

  private @Nullable ParamInfo findParameter(String row) {
    int dollar = row.indexOf('$');
    if (dollar < 0) return null;
    int end = dollar + 1;
    while (end < row.length() && Character.isJavaIdentifierPart(row.charAt(end))) end++;
    String name = row.substring(dollar + 1, end);
    for (ParamInfo info : myMethod.getParameters()) {
      if (name.equals(info.getName())) return info;
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  private void setColumn(ParameterTableModelItem item, int column, String value) {
    var columns = myParametersTableModel.getColumnInfos();
    if (column >= columns.length) return;
    var info = (com.intellij.util.ui.ColumnInfo<ParameterTableModelItem, Object>)columns[column];
    Object current = info.valueOf(item);
    if (current instanceof PsiCodeFragment) setFragmentText((PsiCodeFragment)current, value);
    else info.setValue(item, value);
  }

  /** Puts the text typed for a cell into its code fragment (as one token, which is all the text the dialog reads back). */
  private static void setFragmentText(PsiCodeFragment fragment, String text) {
    com.intellij.lang.ASTNode root = fragment.getNode();
    if (root == null) return;
    for (com.intellij.lang.ASTNode child = root.getFirstChildNode(); child != null; ) {
      com.intellij.lang.ASTNode next = child.getTreeNext();
      root.removeChild(child);
      child = next;
    }
    if (!text.isEmpty()) root.addChild(com.intellij.lang.ASTFactory.leaf(com.intellij.psi.TokenType.DUMMY_HOLDER, text));
  }

  private static List<String> splitTopLevel(String text) {
    List<String> result = new ArrayList<>();
    int depth = 0;
    StringBuilder current = new StringBuilder();
    for (char c : text.toCharArray()) {
      if (c == '(' || c == '[' || c == '{') depth++;
      if (c == ')' || c == ']' || c == '}') depth--;
      if (c == ',' && depth == 0) {
        result.add(current.toString());
        current.setLength(0);
      }
      else {
        current.append(c);
      }
    }
    result.add(current.toString());
    return result;
  }

  @Override
  protected boolean applyCommandLineAnswer(@NotNull String answer) {
    // The platform's dialog takes no text answers; here only "parameters=" is read, and any other
    // answer gives false.
    if (answer.startsWith("parameters=")) {
      setParametersText(answer.substring("parameters=".length()));
      return true;
    }
    return false;
  }

  /** The parameter table shown one row at a time through the row renderer and row editor of the language. */
  public abstract class ParametersListTable extends JTable {
    public ParametersListTable() {
      super(myParametersTableModel);
    }

    protected abstract @NotNull JBTableRowEditor getRowEditor(ParameterTableModelItemBase<ParamInfo> item);

    protected abstract JBTableRowRenderer getRowRenderer(int row);

    protected boolean isRowEmpty(int row) {
      return false;
    }

    public ParameterTableModelItem getRowItem(int row) {
      return myParametersTableModel.getItems().get(row);
    }
  }
}
