// Stand-in for the IDE platform's TextFieldWithHistory: an editable combo box whose list holds the texts entered before.
package com.intellij.ui;

import com.intellij.openapi.ui.ComboBox;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JTextField;
import java.util.ArrayList;
import java.util.List;

public class TextFieldWithHistory extends ComboBox<String> {
  private int myHistorySize = 5;
  private final DefaultComboBoxModel<String> myModel = new DefaultComboBoxModel<>();

  public TextFieldWithHistory() {
    setModel(myModel);
    setEditable(true);
  }

  public @NotNull String getText() {
    Object item = getEditor().getItem();
    return item == null ? "" : item.toString();
  }

  public void setText(@Nullable String text) {
    getEditor().setItem(text == null ? "" : text);
  }

  public @NotNull JTextField getTextEditor() {
    return (JTextField)getEditor().getEditorComponent();
  }

  public void setHistorySize(int size) {
    myHistorySize = size;
  }

  public void setHistory(@NotNull List<String> history) {
    String text = getText();
    myModel.removeAllElements();
    for (String item : history) {
      if (myModel.getSize() >= myHistorySize) break;
      myModel.addElement(item);
    }
    setText(text);
  }

  public @NotNull List<String> getHistory() {
    List<String> history = new ArrayList<>();
    for (int i = 0; i < myModel.getSize(); i++) history.add(myModel.getElementAt(i));
    return history;
  }

  /** Puts the current text first in the history (once), keeping at most the history size. */
  public void addCurrentTextToHistory() {
    String text = getText();
    if (text.isEmpty()) return;
    List<String> history = getHistory();
    history.remove(text);
    history.add(0, text);
    setHistory(history);
  }
}
