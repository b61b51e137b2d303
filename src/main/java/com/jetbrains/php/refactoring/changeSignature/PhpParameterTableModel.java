/*
 * Backs the parameter table of the PHP change-signature dialog with a model whose rows each wrap a
 * PhpParameterInfo together with two PHP code fragments, one holding the type text and one the
 * default value. Both fragments are resolved against contexts passed to the constructor. Three
 * columns are set up: type, parameter name part and default value. Editing the name part re-parses
 * the typed text as a PHP parameter and copies it into the row item, and the cell then shows text
 * regenerated from that item's info.
 */
package com.jetbrains.php.refactoring.changeSignature;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiCodeFragment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;
import com.intellij.refactoring.changeSignature.ParameterTableModelBase;
import com.intellij.refactoring.ui.StringTableCellEditor;
import com.intellij.ui.ColoredTableCellRenderer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.ui.ColumnInfo;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.psi.PhpExpressionCodeFragmentImpl;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.stubs.PhpFileElementType;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpParameterTableModel extends ParameterTableModelBase<PhpParameterInfo, PhpParameterTableModelItem> {
  private final Project myProject;

  public PhpParameterTableModel(PsiElement typeContext, PsiElement defaultValueContext, Project project) {
    // The columns are built from the project argument because the super call has to come before
    // myProject is assigned.
    super(typeContext, defaultValueContext, getColumns(project));
    myProject = project;
  }

  @Override
  protected PhpParameterTableModelItem createRowItem(@Nullable PhpParameterInfo element) {
    // A null element gets a fresh PhpParameterInfo built with -1, so every row wraps a non-null
    // info.
    if (element == null) {
      element = new PhpParameterInfo(-1);
    }
    // notNullize turns a missing type text into an empty string, so the type fragment starts empty
    // rather than failing, and it resolves against the type context kept by the superclass.
    final PsiCodeFragment typeCodeFragment = PhpPsiElementFactory
      .createTypeCodeFragment(myProject, StringUtil.notNullize(element.getTypeText()), myTypeContext, true);

    // The default value fragment is built by createCodeFragment below and resolves against the
    // default value context.
    final PsiCodeFragment defaultValueCodeFragment = createCodeFragment(myProject, StringUtil.notNullize(element.getDefaultValue()), myDefaultValueContext);

    return new PhpParameterTableModelItem(element, typeCodeFragment, defaultValueCodeFragment);
  }

  /**
   * The order of the adds is the column order in the table, left to right: type, name part,
   * default value.
   */
  private static ColumnInfo[] getColumns(Project project) {
    final Collection<ColumnInfo> result = new ArrayList<ColumnInfo>();
    result.add(new PhpTypeColumn(project));
    result.add(new PhpParameterNamePartColumn(project));
    result.add(new PhpDefaultValueColumn(project));
    return result.toArray(new ColumnInfo[0]);
  }

  @NotNull
  public static PsiCodeFragment createCodeFragment(@NotNull final Project project,
                                                   @NotNull final CharSequence text,
                                                   @Nullable final PsiElement context) {
    // The fragment's name only carries the PHP file type's default extension.
    @NonNls final String name = "fragment." + PhpFileType.INSTANCE.getDefaultExtension();
    @SuppressWarnings({"deprecation"})
    final GlobalSearchScope resolveScope = ProjectScope.getAllScope(project);
    final PhpExpressionCodeFragmentImpl fragment = new PhpExpressionCodeFragmentImpl(project, name, text, context, true);
    fragment.forceResolveScope(resolveScope);
    // The fragment's content is parsed with the PHP file element type.
    fragment.setContentElementType(PhpFileElementType.FILE);
    return fragment;
  }

  private static class PhpTypeColumn extends ParameterTableModelBase.TypeColumn<PhpParameterInfo, PhpParameterTableModelItem> {
    PhpTypeColumn(@NotNull Project project) {
      super(project, PhpFileType.INSTANCE);
    }
  }

  private static class PhpDefaultValueColumn
    extends ParameterTableModelBase.DefaultValueColumn<PhpParameterInfo, PhpParameterTableModelItem> {
    PhpDefaultValueColumn(@NotNull Project project) {
      super(project, PhpFileType.INSTANCE);
    }

    @Override
    public boolean isCellEditable(PhpParameterTableModelItem phpParameterTableModelItem) {
      // Always true, so the default value of every row can be edited, whatever the parameter.
      return true;
    }
  }

  private static class PhpParameterNamePartColumn
    extends ParameterTableModelBase.ColumnInfoBase<PhpParameterInfo, PhpParameterTableModelItem, String> {
    @NotNull
    private final Project myProject;

    PhpParameterNamePartColumn(@NotNull Project project) {
      super(PhpBundle.message("change.signature.column.name.parameter"));
      myProject = project;
    }

    @Override
    public boolean isCellEditable(PhpParameterTableModelItem phpParameterTableModelItem) {
      return true;
    }

    @Override
    public void setValue(PhpParameterTableModelItem item, String value) {
      // The typed text is wrapped in a dummy function declaration so the parser yields a
      // Parameter. For example, typing "&$x = 1" gives a by-reference parameter x with initializer
      // 1. When no Parameter comes back, the edit is dropped and the row keeps its old values.
      Parameter parameter = PhpPsiElementFactory.createFromText(myProject, Parameter.class, "<?php function f(" + value + ") {}");
      if (parameter != null) {
        item.updateParameterNamePart(parameter);
      }
    }

    @Override
    public String valueOf(PhpParameterTableModelItem item) {
      // The cell shows text regenerated from the parameter info, not the raw string the user
      // typed.
      return item.getParameterNamePartPreviewText();
    }

    @Override
    protected TableCellRenderer doCreateRenderer(PhpParameterTableModelItem item) {
      return new ColoredTableCellRenderer() {
        @Override
        public void customizeCellRenderer(@NotNull JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
          // A null value paints nothing.
          if (value == null) return;
          if (isSelected || hasFocus) {
            // For a selected or focused cell, the renderer takes on the table's cell state and
            // paints without a focus border.
            acquireState(table, true, false, row, column);
            getCellState().updateRenderer(this);
            setPaintFocusBorder(false);
          }
          // The text is appended in plain style with no explicit colour.
          append((String)value, new SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, null));
        }
      };
    }

    @Override
    protected TableCellEditor doCreateEditor(PhpParameterTableModelItem item) {
      // The name part is edited as a plain string and only parsed in setValue.
      return new StringTableCellEditor(myProject);
    }
  }
}
