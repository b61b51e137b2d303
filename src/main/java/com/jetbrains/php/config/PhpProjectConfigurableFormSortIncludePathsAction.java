package com.jetbrains.php.config;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.util.Ref;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.TableUtil;
import com.intellij.util.ui.ListTableModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Extra button of the include path table: sorts the paths alphabetically, ignoring case.
 */
class PhpProjectConfigurableFormSortIncludePathsAction extends AnActionButton {
  final PhpProjectConfigurableForm form;

  PhpProjectConfigurableFormSortIncludePathsAction(PhpProjectConfigurableForm form, Supplier<String> text, Icon icon) {
    super(text, icon);
    this.form = form;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    TableUtil.stopEditing(this.form.myIncludePathTable);
    ListTableModel<Ref<String>> model = this.form.myIncludePathTable.getListTableModel();
    List<Ref<String>> items = new ArrayList<>(model.getItems());
    items.sort(Comparator.comparing(ref -> ref.get() == null ? "" : ref.get(), String.CASE_INSENSITIVE_ORDER));
    model.setItems(items);
  }
}
