/*
 * Shows references collected on paste in a table so the user picks which ones to import and can,
 * for each one, swap in an alias that already exists in the target scope. The constructor stores
 * its inputs and derives a common noun. It then calls init, which builds the table through
 * createCenterPanel, and selects every row. On OK, the selected rows replace myReferences, and
 * each chosen alias is written into the caller's replacements map keyed by FQN;
 * getSelectedElements returns the result. Two ColumnInfo classes render the reference column and
 * an editable alias combo, and both share a per-row wrapper that holds the user's choice.
 */
package com.jetbrains.php.actions.copyPaste.importReferences;

import com.intellij.CommonBundle;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBoxTableRenderer;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.table.JBTable;
import com.intellij.ui.table.TableView;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.ListTableModel;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpGroupUseElement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpImportReferencesDialog extends DialogWrapper {

  private final String myCommonElementsName;
  /**
   * Not final: before OK it holds every reference passed in, and doOKAction replaces it with only
   * the selected subset.
   */
  @NotNull private Collection<PhpReferenceInfo> myReferences;
  private final Map<PhpReferenceInfo, Collection<String>> myPossibleAliases;
  /**
   * Owned by the caller and filled in doOKAction with FQN-to-alias entries, so the caller reads
   * the choices from its own map.
   */
  private final Map<String, String> myAliasFromTargetScopeReplacements;

  private JBTable myTable;
  private ListTableModel<PhpReferenceInfoWithPossibleAliases> myModel;

  public PhpImportReferencesDialog(@Nullable Project project,
                                   @NotNull Collection<PhpReferenceInfo> references,
                                   Map<PhpReferenceInfo, Collection<String>> possibleAliases,
                                   Map<String, String> aliasFromTargetScopeReplacements) {
    super(project);
    myReferences = references;
    myPossibleAliases = possibleAliases;
    myAliasFromTargetScopeReplacements = aliasFromTargetScopeReplacements;

    // Computed before init because createCenterPanel uses it in the header label, and the title
    // uses it too.
    myCommonElementsName = getElementsCommonName();
    // init runs createCenterPanel, which assigns myTable and myModel, so it must come before the
    // row selection below.
    init();
    setTitle(PhpBundle.message("import.references.on.paste.dialog.title", StringUtil.capitalize(myCommonElementsName)));
    // Preselects every row, so all references are imported unless the user deselects some.
    myTable.getSelectionModel().setSelectionInterval(0, myReferences.size() - 1);
  }

  @NotNull
  private String getElementsCommonName() {
    // Collects the distinct keywords; getOnlyItem gives null unless exactly one kind is present.
    // Example: a class plus a function gives two keywords, null, and "Elements".
    Set<PhpGroupUseElement.PhpUseKeyword> keywords = myReferences.stream()
      .map(PhpReferenceInfo::getKeyword)
      .collect(Collectors.toSet());
    PhpGroupUseElement.PhpUseKeyword onlyKeyword = ContainerUtil.getOnlyItem(keywords);

    if (onlyKeyword == PhpGroupUseElement.PhpUseKeyword.CLASS) {
      return "classes";
    }
    if (onlyKeyword == PhpGroupUseElement.PhpUseKeyword.FUNCTION) {
      return "functions";
    }
    if (onlyKeyword == PhpGroupUseElement.PhpUseKeyword.CONSTANT) {
      return "constants";
    }
    return "Elements";
  }

  @Nullable
  @Override
  protected JComponent createCenterPanel() {
    final JPanel panel = new JPanel(new BorderLayout(10, 4));

    myModel = new ListTableModel<>(new PhpReferenceInfoColumnInfo(), new PhpPossibleAliasesColumnInfo());
    // Each reference is wrapped with its aliases; a reference missing from the map gets an empty
    // set, which makes its alias cell blank and non-editable.
    myModel.setItems(ContainerUtil.map(myReferences, reference -> {
      return new PhpReferenceInfoWithPossibleAliases(reference, myPossibleAliases.getOrDefault(reference, Collections.emptySet()));
    }));
    myTable = new TableView<>(myModel);
    panel.add(ScrollPaneFactory.createScrollPane(myTable), BorderLayout.CENTER);
    panel.add(
      new JBLabel(PhpBundle.message("import.references.on.paste.dialog.message", myCommonElementsName), UIUtil.ComponentStyle.SMALL,
                  UIUtil.FontColor.BRIGHTER), BorderLayout.NORTH);

    final JPanel buttonPanel = new JPanel(new VerticalFlowLayout());

    final JButton okButton = new JButton(CommonBundle.getOkButtonText());
    getRootPane().setDefaultButton(okButton);
    buttonPanel.add(okButton);

    final JButton cancelButton = new JButton(CommonBundle.getCancelButtonText());
    buttonPanel.add(cancelButton);

    // JBUI.size scales the 500 by 400 preferred size for the screen's scaling.
    panel.setPreferredSize(JBUI.size(500, 400));

    return panel;
  }


  @Override
  protected void doOKAction() {
    // Selected row indices are used directly as indexes into the model's item list.
    int[] rows = myTable.getSelectedRows();
    myReferences = new ArrayList<>(rows.length);
    for (int row : rows) {
      PhpReferenceInfoWithPossibleAliases e = myModel.getItems().get(row);
      myReferences.add(e.myOriginalReferenceInfo);
      // Rows left at the no-alias option add nothing to the map, and entries already in it are not
      // removed.
      if (e.mySelectedAlias != null) {
        myAliasFromTargetScopeReplacements.put(e.myOriginalReferenceInfo.getFqn(), e.mySelectedAlias);
      }
    }
    // The superclass closes the dialog with the OK exit code after the selection has been stored.
    super.doOKAction();
  }

  @Override
  protected String getDimensionServiceKey() {
    // Key under which DialogWrapper remembers this dialog's size and position between openings.
    return "#com.jetbrains.php.actions.copyPaste.importReferences.PhpImportReferencesDialog";
  }

  public Collection<PhpReferenceInfo> getSelectedElements() {
    return myReferences;
  }

  /**
   * Row wrapper: mySelectedAlias starts null, is written by the alias column's setValue and is
   * read in doOKAction.
   */
  private static final class PhpReferenceInfoWithPossibleAliases {

    private final PhpReferenceInfo myOriginalReferenceInfo;
    private final Collection<String> myPossibleAliasesFromScope;
    private @Nullable String mySelectedAlias;

    private PhpReferenceInfoWithPossibleAliases(PhpReferenceInfo originalReferenceInfo,
                                                Collection<String> possibleAliasesFromScope) {
      myOriginalReferenceInfo = originalReferenceInfo;
      myPossibleAliasesFromScope = possibleAliasesFromScope;
      mySelectedAlias = null;
    }
  }

  private static final class PhpReferenceInfoColumnInfo extends ColumnInfo<PhpReferenceInfoWithPossibleAliases, String> {
    private PhpReferenceInfoColumnInfo() {
      super(PhpBundle.message("reference"));
    }

    @Override
    public @Nullable String valueOf(PhpReferenceInfoWithPossibleAliases referenceInfo) {
      return referenceInfo.myOriginalReferenceInfo.getFqn();
    }

    @Override
    public @Nullable TableCellRenderer getRenderer(PhpReferenceInfoWithPossibleAliases referenceInfo) {
      // Builds a new renderer on each call. It shows the presentable FQN, adds the alias in
      // parentheses and italics when the reference carries one, and picks an icon by keyword.
      // Example: an aliased reference B shows as its FQN followed by (B), in italics.
      return new DefaultTableCellRenderer() {
        @Override
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
          // The superclass call applies the selection colors and state first, and the text, font
          // and icon are then overridden.
          super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
          setText(getReferenceText());
          if (referenceInfo.myOriginalReferenceInfo.getAliasName() != null) {
            setFont(getFont().deriveFont(Font.ITALIC));
          }
          setIcon(getIcon(referenceInfo));
          return this;
        }

        private @NotNull @NlsSafe String getReferenceText() {
          String text = PhpLangUtil.toPresentableFQN(referenceInfo.myOriginalReferenceInfo.getFqn());
          if (referenceInfo.myOriginalReferenceInfo.getAliasName() != null) {
            return text + " (" + referenceInfo.myOriginalReferenceInfo.getAliasName() + ")";
          }
          return text;
        }

        private Icon getIcon(PhpReferenceInfoWithPossibleAliases referenceInfo) {
          // CLASS and any other keyword share the class icon.
          switch (referenceInfo.myOriginalReferenceInfo.getKeyword()) {
            case CONSTANT:
              return PhpIcons.CONSTANT;
            case FUNCTION:
              return PhpIcons.FUNCTION;
            case CLASS:
            default:
              return PhpIcons.CLASS;
          }
        }
      };
    }
  }

  private static final class PhpPossibleAliasesColumnInfo extends ColumnInfo<PhpReferenceInfoWithPossibleAliases, String> {

    /**
     * Sentinel shown as the first combo option for keeping the original name; setValue maps it
     * back to null.
     */
    private static final String NO_ALIAS = "<no alias>";
    private static final String[] EMPTY_STRINGS = new String[] {};

    private PhpPossibleAliasesColumnInfo() {
      super(PhpBundle.message("replace.with.alias.from.target.scope"));
    }

    @Override
    public @Nullable TableCellRenderer getRenderer(PhpReferenceInfoWithPossibleAliases info) {
      // Options are NO_ALIAS followed by the row's aliases, and a click count of 1 opens the combo
      // on a single click; the editor below builds the same list.
      return new ComboBoxTableRenderer(
        ArrayUtil.prepend(NO_ALIAS, info.myPossibleAliasesFromScope.toArray(EMPTY_STRINGS))).withClickCount(1);
    }

    @Override
    public @Nullable TableCellEditor getEditor(PhpReferenceInfoWithPossibleAliases info) {
      return new ComboBoxTableRenderer(
        ArrayUtil.prepend(NO_ALIAS, info.myPossibleAliasesFromScope.toArray(EMPTY_STRINGS))).withClickCount(1);
    }

    @Override
    public void setValue(PhpReferenceInfoWithPossibleAliases aliases, String value) {
      if (value.equals(NO_ALIAS)) {
        aliases.mySelectedAlias = null;
      }
      else {
        aliases.mySelectedAlias = value;
      }
    }

    @Nullable
    @Override
    public String valueOf(PhpReferenceInfoWithPossibleAliases info) {
      // Rows without candidate aliases show an empty cell; other rows show the chosen alias, or
      // NO_ALIAS while none is chosen.
      if (info.myPossibleAliasesFromScope.isEmpty()) {
        return null;
      }
      else {
        return StringUtil.notNullize(info.mySelectedAlias, NO_ALIAS);
      }
    }

    @Override
    public boolean isCellEditable(PhpReferenceInfoWithPossibleAliases aliases) {
      // Matches valueOf: only rows that have candidate aliases can be edited.
      return !aliases.myPossibleAliasesFromScope.isEmpty();
    }
  }
}
