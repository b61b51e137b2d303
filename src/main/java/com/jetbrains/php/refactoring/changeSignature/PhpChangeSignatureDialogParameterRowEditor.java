package com.jetbrains.php.refactoring.changeSignature;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiCodeFragment;
import com.intellij.refactoring.changeSignature.ParameterTableModelItemBase;
import com.intellij.ui.EditorTextField;
import com.intellij.util.ui.table.JBTableRow;
import com.intellij.util.ui.table.JBTableRowEditor;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.refactoring.PhpFunctionCodeGenerator;

import javax.swing.*;
import java.awt.*;

import org.jetbrains.annotations.NotNull;

/**
 * Edits one row of the change-signature table: the type, the name part ("&...$name = default")
 * and the value call sites pass.
 */
class PhpChangeSignatureDialogParameterRowEditor extends JBTableRowEditor {
  final PhpChangeSignatureDialog.ParametersListTable table;
  final PhpParameterTableModelItem phpItem;
  final ParameterTableModelItemBase<PhpParameterInfo> item;
  private EditorTextField myTypeField;
  private EditorTextField myNameField;
  private EditorTextField myDefaultValueField;

  PhpChangeSignatureDialogParameterRowEditor(PhpChangeSignatureDialog.ParametersListTable table,
                                     PhpParameterTableModelItem phpItem,
                                     ParameterTableModelItemBase<PhpParameterInfo> item) {
    this.table = table;
    this.phpItem = phpItem;
    this.item = item;
  }

  @Override
  public void prepareEditor(JTable table, int row) {
    setLayout(new GridLayout(1, 3));
    myTypeField = createField(phpItem.typeCodeFragment, 0);
    myNameField = new EditorTextField(PhpFunctionCodeGenerator.getParameterNameWithInitializer(phpItem.parameter, phpItem.parameter.getName()),
                                      phpItem.typeCodeFragment.getProject(), PhpFileType.INSTANCE);
    myNameField.addDocumentListener(new DocumentListener() {
      @Override
      public void documentChanged(@NotNull DocumentEvent e) {
        // The name part is parsed as a parameter; text that does not parse leaves the row as it was.
        Parameter parameter = PhpPsiElementFactory.createFromText(phpItem.typeCodeFragment.getProject(), Parameter.class,
                                                                  "<?php function f(" + myNameField.getText() + ") {}");
        if (parameter != null) phpItem.updateParameterNamePart(parameter);
        fireDocumentChanged(e, 1);
      }
    });
    myDefaultValueField = createField(phpItem.defaultValueCodeFragment, 2);
    add(myTypeField);
    add(myNameField);
    add(myDefaultValueField);
  }

  private EditorTextField createField(PsiCodeFragment fragment, int column) {
    Document document = PsiDocumentManager.getInstance(fragment.getProject()).getDocument(fragment);
    EditorTextField field = document != null ? new EditorTextField(document, fragment.getProject(), PhpFileType.INSTANCE)
                                             : new EditorTextField(fragment.getText(), fragment.getProject(), PhpFileType.INSTANCE);
    field.addDocumentListener(new DocumentListener() {
      @Override
      public void documentChanged(@NotNull DocumentEvent e) {
        fireDocumentChanged(e, column);
      }
    });
    return field;
  }

  @Override
  public JBTableRow getValue() {
    return new PhpChangeSignatureDialogParameterRow(this);
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return myNameField;
  }

  @Override
  public JComponent[] getFocusableComponents() {
    return new JComponent[]{myTypeField, myNameField, myDefaultValueField};
  }
}
