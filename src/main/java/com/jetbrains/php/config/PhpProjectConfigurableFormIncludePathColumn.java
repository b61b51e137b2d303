package com.jetbrains.php.config;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.ui.ColoredTableCellRenderer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.ui.ColumnInfo;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;

/**
 * The one column of the include path table: an editable path, shown with a folder icon, and in
 * error style when it names no existing file or folder.
 */
class PhpProjectConfigurableFormIncludePathColumn extends ColumnInfo<Ref<String>, String> {
  final PhpProjectConfigurableForm form;
  private final TableCellRenderer myRenderer = new ColoredTableCellRenderer() {
    @Override
    protected void customizeCellRenderer(@NotNull JTable table, Object value, boolean selected, boolean hasFocus, int row, int column) {
      if (!(value instanceof String)) return;
      String path = (String)value;
      boolean exists = !path.isEmpty() &&
                       LocalFileSystem.getInstance().findFileByPath(PhpProjectConfigurableForm.doExpandPath(path, form.myProject)) != null;
      append(path, exists ? SimpleTextAttributes.REGULAR_ATTRIBUTES : SimpleTextAttributes.ERROR_ATTRIBUTES);
      setIcon(AllIcons.Nodes.PpLibFolder);
    }
  };

  PhpProjectConfigurableFormIncludePathColumn(PhpProjectConfigurableForm form, String name) {
    super(name);
    this.form = form;
  }

  @Override
  public String valueOf(Ref<String> ref) {
    return ref.get();
  }

  @Override
  public boolean isCellEditable(Ref<String> ref) {
    return true;
  }

  @Override
  public void setValue(Ref<String> ref, String value) {
    ref.set(value);
  }

  @Override
  public TableCellRenderer getRenderer(Ref<String> ref) {
    return myRenderer;
  }
}
