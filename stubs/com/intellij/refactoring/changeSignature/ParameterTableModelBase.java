// Stand-in for the IDE platform's ParameterTableModelBase: the change-signature parameter table (rows made by the subclass).
package com.intellij.refactoring.changeSignature;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiCodeFragment;
import com.intellij.psi.PsiElement;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import java.util.ArrayList;
import java.util.List;

public abstract class ParameterTableModelBase<P extends ParameterInfo, TableItem extends ParameterTableModelItemBase<P>>
  extends ListTableModel<TableItem> {
  protected final PsiElement myTypeContext;
  protected final PsiElement myDefaultValueContext;

  @SuppressWarnings("unchecked")
  public ParameterTableModelBase(PsiElement typeContext, PsiElement defaultValueContext, ColumnInfo... columnInfos) {
    super((ColumnInfo<TableItem, ?>[])columnInfos);
    myTypeContext = typeContext;
    myDefaultValueContext = defaultValueContext;
  }

  protected abstract TableItem createRowItem(@Nullable P parameterInfo);

  public void addRow() {
    addRow(createRowItem(null));
  }

  public void setParameterInfos(List<? extends P> parameterInfos) {
    List<TableItem> items = new ArrayList<>();
    for (P parameterInfo : parameterInfos) items.add(createRowItem(parameterInfo));
    setItems(items);
  }

  public abstract static class ColumnInfoBase<P extends ParameterInfo, TableItem extends ParameterTableModelItemBase<P>, Aspect>
    extends ColumnInfo<TableItem, Aspect> {
    private TableCellRenderer myRenderer;
    private TableCellEditor myEditor;

    public ColumnInfoBase(String name) {
      super(name);
    }

    @Override
    public final TableCellEditor getEditor(TableItem o) {
      if (myEditor == null) myEditor = doCreateEditor(o);
      return myEditor;
    }

    @Override
    public final TableCellRenderer getRenderer(TableItem item) {
      if (myRenderer == null) myRenderer = doCreateRenderer(item);
      return myRenderer;
    }

    protected abstract TableCellRenderer doCreateRenderer(TableItem item);

    protected abstract TableCellEditor doCreateEditor(TableItem item);
  }

  /** The parameter's type, edited as a code fragment. */
  public static class TypeColumn<P extends ParameterInfo, TableItem extends ParameterTableModelItemBase<P>>
    extends ColumnInfoBase<P, TableItem, PsiCodeFragment> {
    protected final Project myProject;
    private final FileType myFileType;

    public TypeColumn(Project project, FileType fileType) {
      this(project, fileType, "Type");
    }

    public TypeColumn(Project project, FileType fileType, String title) {
      super(title);
      myProject = project;
      myFileType = fileType;
    }

    @Override
    public PsiCodeFragment valueOf(TableItem item) {
      return item.typeCodeFragment;
    }

    @Override
    public boolean isCellEditable(TableItem item) {
      return true;
    }

    /**
     * This renderer and the editor below are plain Swing ones, unlike the platform's, which show
     * and edit the type as a code fragment.
     */
    @Override
    protected TableCellRenderer doCreateRenderer(TableItem item) {
      return new javax.swing.table.DefaultTableCellRenderer();
    }

    @Override
    protected TableCellEditor doCreateEditor(TableItem item) {
      return new javax.swing.DefaultCellEditor(new javax.swing.JTextField());
    }
  }

  /** The value passed at the call sites for a new parameter, edited as a code fragment. */
  public static class DefaultValueColumn<P extends ParameterInfo, TableItem extends ParameterTableModelItemBase<P>>
    extends ColumnInfoBase<P, TableItem, PsiCodeFragment> {
    protected final Project myProject;
    private final FileType myFileType;

    public DefaultValueColumn(Project project, FileType fileType) {
      this(project, fileType, "Default value");
    }

    public DefaultValueColumn(Project project, FileType fileType, String title) {
      super(title);
      myProject = project;
      myFileType = fileType;
    }

    @Override
    public boolean isCellEditable(TableItem item) {
      return item.parameter.getOldIndex() == -1;
    }

    @Override
    public PsiCodeFragment valueOf(TableItem item) {
      return item.defaultValueCodeFragment;
    }

    /**
     * This renderer and the editor below are plain Swing ones, unlike the platform's, which show
     * and edit the value as a code fragment.
     */
    @Override
    protected TableCellRenderer doCreateRenderer(TableItem item) {
      return new javax.swing.table.DefaultTableCellRenderer();
    }

    @Override
    protected TableCellEditor doCreateEditor(TableItem item) {
      return new javax.swing.DefaultCellEditor(new javax.swing.JTextField());
    }
  }
}
