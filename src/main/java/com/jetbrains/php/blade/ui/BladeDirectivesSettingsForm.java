/*
 * Edits the list of Blade directive injection settings as a table of directives beside a card that
 * edits the selected row. Selecting a row first writes the card's pending edits into the row
 * selected before, then loads the new row into the card. Every change in the card is written
 * straight back into that row, and validation then reruns: invalid rows turn red and the warning
 * labels appear. reset fills the table from the service sorted by name, while isModified and apply
 * work only on the filtered, modifiable entries. The constructor runs setupUI before anything
 * else, because every other method uses the components it creates.
 */
package com.jetbrains.php.blade.ui;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.ColoredTableCellRenderer;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.TableSpeedSearch;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.table.TableView;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.blade.BladeBundle;
import com.jetbrains.php.blade.injection.BladeInjectionInfo;
import com.jetbrains.php.blade.injection.BladeInjectionMappingService;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladeDirectivesSettingsForm {
    private JPanel myMainPanel;
    private JPanel myTablePanel;
    private JPanel myDirectiveSettingsCardContainer;
    private JTextField myDirectiveNameTextField;
    private JBCheckBox myParametrisedCheckBox;
    private JPanel myInjectionPanel;
    private JTextField myPrefixTextField;
    private JTextField mySuffixTextField;
    private JBLabel myCurrentDirectiveErrorLabel;
    private JBLabel myErrorLabel;
    private final TableView<InjectionDataEx> myDirectivesTable;
    private final DirectivesTableModel myDirectivesTableModel;
    /**
     * Row currently shown in the card, or null. It is cleared while the card is being filled, so
     * the document listeners fired by setText do not write half-loaded values back into a row.
     */
    private InjectionDataEx mySelectedDirective;
    /**
     * Model indices of rows that failed validation. The set is kept sorted so runValidation can
     * read the lowest and highest index as a repaint range.
     */
    private final SortedSet<Integer> myInvalidModelIndices;

    public BladeDirectivesSettingsForm() {
        // Must come first: the table, labels and card container used below are all created in
        // setupUI.
        setupUI();
        myInvalidModelIndices = new TreeSet<>();
        myDirectivesTable = new TableView<>();
        myDirectivesTable.setShowGrid(false);
        myDirectivesTableModel = new DirectivesTableModel();
        myDirectivesTable.setModelAndUpdateColumns(myDirectivesTableModel);

        myErrorLabel.setIcon(UIUtil.getBalloonWarningIcon());
        myErrorLabel.setVisible(false);

        myCurrentDirectiveErrorLabel.setIcon(UIUtil.getBalloonWarningIcon());
        myCurrentDirectiveErrorLabel.setVisible(false);

        new TableSpeedSearch(myDirectivesTable);

        // Shows the "NoDirective" card and runs an initial validation before any listener is
        // attached.
        resetFromSelectedDirective(null);

        // Selection events can fire repeatedly for the same object, so nothing happens unless the
        // selected object actually changed. mySelectedDirective still holds the old row here,
        // which is how applyDirectiveChanges saves the old row's edits before the card is loaded
        // with the new one.
        myDirectivesTable.getSelectionModel().addListSelectionListener(e -> {
            InjectionDataEx oldSelectedDirective = mySelectedDirective;
            InjectionDataEx newSelectedDirective = myDirectivesTable.getSelectedObject();
            if (oldSelectedDirective == null && newSelectedDirective == null) {
                return;
            }
            if (oldSelectedDirective == newSelectedDirective) {
                return;
            }

            applyDirectiveChanges();
            resetFromSelectedDirective(newSelectedDirective);
        });

        // The third argument makes UIUtil.setEnabled enable or disable every component inside the
        // prefix and suffix panel, not just the panel itself.
        myParametrisedCheckBox.addActionListener(e -> {
            UIUtil.setEnabled(myInjectionPanel, myParametrisedCheckBox.isSelected(), true);
        });

        setUpCustomRendererWithWarningIcon();
        registerDirectiveChangesApplier();
        createTableActions();
    }

    /**
     * Paints the directive name in column 0 in error colours when its row index is in
     * myInvalidModelIndices. The set is refreshed by runValidation.
     */
    private void setUpCustomRendererWithWarningIcon() {
        TableColumn displayTypeColumn = myDirectivesTable.getColumnModel().getColumn(0);
        displayTypeColumn.setCellRenderer(new ColoredTableCellRenderer() {
            @Override
            protected void customizeCellRenderer(
                @NotNull JTable table, Object value, boolean selected, boolean hasFocus, int row, int column
            ) {
                if (!(value instanceof String)) {
                    return;
                }
                String text = (String)value;

                if (myInvalidModelIndices.contains(row)) {
                    append(text, SimpleTextAttributes.ERROR_ATTRIBUTES);
                }
                else {
                    append(text);
                }
            }
        });
    }

    private void createTableActions() {
        ToolbarDecorator decorator = ToolbarDecorator.createDecorator(myDirectivesTable)
            .disableUpAction()
            .disableDownAction();

        // stopEditing ends any in-progress cell edit before the row list changes underneath it.
        decorator.setAddActionName(BladeBundle.message("settings.action.add.directive"))
            .setAddAction(button -> {
                myDirectivesTable.stopEditing();
                myDirectivesTableModel.addRow();
            });

        decorator.setRemoveActionName(BladeBundle.message("settings.action.remove.directive.s"))
            .setRemoveAction(button -> {
                myDirectivesTable.stopEditing();
                if (myDirectivesTableModel == null) {
                    return;
                }

                // Selection is read before removal. Afterwards the row at the first removed
                // position is selected, or the new last row if that position is gone. Example:
                // with 5 rows, removing rows 3 and 4 leaves 3 rows, so index = min(3, 2) = 2. When
                // the table becomes empty, getRowCount() - 1 is -1 and nothing is selected.
                int[] rows = myDirectivesTable.getSelectedRows();
                Collection<InjectionDataEx> elements = myDirectivesTable.getSelection();
                myDirectivesTableModel.removeAll(elements);
                int index = Math.min(rows[0], myDirectivesTableModel.getRowCount() - 1);
                if (index != -1) {
                    myDirectivesTable.setRowSelectionInterval(index, index);
                }
            })
            .setRemoveActionUpdater(e -> myDirectivesTable.getSelectedRows().length > 0);

        decorator.addExtraAction(
            new AnActionButton(
                BladeBundle.message("settings.action.reset.to.defaults"),
                BladeBundle.message("settings.action.settings.action.reset.to.defaults"),
                AllIcons.General.Reset
            ) {
                @Override
                public void actionPerformed(@NotNull AnActionEvent e) {
                    myDirectivesTable.stopEditing();
                    if (myDirectivesTableModel == null) {
                        return;
                    }

                    // Replaces every row, user-added ones included, with the entries held by the
                    // service.
                    myDirectivesTableModel.resetToDefaults();
                }
            }
        );

        myTablePanel.add(decorator.createPanel(), BorderLayout.CENTER);
    }

    /**
     * The same listener is attached to all three text fields, so any keystroke in name, prefix or
     * suffix writes the whole card back into the selected row.
     */
    private void registerDirectiveChangesApplier() {
        DocumentAdapter listener = new DocumentAdapter() {
            @Override
            protected void textChanged(@NotNull DocumentEvent e) {
                applyDirectiveChanges();
            }
        };

        myDirectiveNameTextField.getDocument().addDocumentListener(listener);
        myPrefixTextField.getDocument().addDocumentListener(listener);
        mySuffixTextField.getDocument().addDocumentListener(listener);

        // This is a second listener on the checkbox, in addition to the one in the constructor.
        // Toggling it both updates the panel state and stores the parametrized flag.
        myParametrisedCheckBox.addActionListener(e -> applyDirectiveChanges());
    }

    private void applyDirectiveChanges() {
        // Nothing is written while the card is loading, when no row is selected, or for rows that
        // cannot be edited.
        if (mySelectedDirective == null || !mySelectedDirective.isModifiable) {
            return;
        }

        // The text field shows the name without its leading '@', so it is added back here.
        // Example: typing " foo " stores "@foo". An empty field stores just "@", which validation
        // reports as a missing name.
        mySelectedDirective.setDirective('@' + StringUtil.notNullize(myDirectiveNameTextField.getText()).trim());

        boolean parametrized = myParametrisedCheckBox.isSelected();
        mySelectedDirective.setParametrized(parametrized);
        UIUtil.setEnabled(myInjectionPanel, myParametrisedCheckBox.isSelected(), true);

        mySelectedDirective.setPrefix(StringUtil.notNullize(myPrefixTextField.getText()).trim());
        mySelectedDirective.setSuffix(StringUtil.notNullize(mySuffixTextField.getText()).trim());

        // The model index of the edited row is used to repaint that row, so the table reflects the
        // new name and description at once.
        int row = myDirectivesTableModel.indexOf(mySelectedDirective);
        myDirectivesTableModel.fireTableRowsUpdated(row, row);

        runValidation();
    }

    private void resetFromSelectedDirective(@Nullable InjectionDataEx directive) {
        // Set to null before any setText call so the document listeners ignore these programmatic
        // changes. It is assigned the real row only at the end, once the card is fully loaded.
        mySelectedDirective = null;
        CardLayout cardLayout = (CardLayout)myDirectiveSettingsCardContainer.getLayout();
        if (directive == null) {
            cardLayout.show(myDirectiveSettingsCardContainer, "NoDirective");
        }
        else if (!directive.isModifiable) {
            cardLayout.show(myDirectiveSettingsCardContainer, "UnmodifiableDirective");
        }
        else {
            // substring(1) strips the '@' that applyDirectiveChanges adds back. The card names
            // shown here must match the ones registered in setupUI.
            myDirectiveNameTextField.setText(directive.getDirective().substring(1));

            myParametrisedCheckBox.setSelected(directive.isParametrized());
            UIUtil.setEnabled(myInjectionPanel, myParametrisedCheckBox.isSelected(), true);

            myPrefixTextField.setText(directive.getPrefix());
            mySuffixTextField.setText(directive.getSuffix());

            cardLayout.show(myDirectiveSettingsCardContainer, "Directive");
        }
        mySelectedDirective = directive;

        // Refreshes the per-directive error label for the newly selected row.
        runValidation();
    }

    public JComponent createComponent() {
        return myMainPanel;
    }

    /**
     * Binds the form's fields: the table panel on the left; on the right the cards "NoDirective",
     * "UnmodifiableDirective" and "Directive" (name, parametrized box, prefix and suffix); the
     * error label below.
     */
    private void setupUI() {
        myMainPanel = new JPanel(new BorderLayout(8, 4));
        myTablePanel = new JPanel(new BorderLayout());
        myMainPanel.add(myTablePanel, BorderLayout.CENTER);
        myDirectiveSettingsCardContainer = new JPanel(new CardLayout());
        myDirectiveSettingsCardContainer.add(new JBLabel(BladeBundle.message("settings.directives.no.directive")), "NoDirective");
        myDirectiveSettingsCardContainer.add(new JBLabel(BladeBundle.message("settings.directives.unmodifiable")), "UnmodifiableDirective");
        // A single-column grid stacks the label, field and checkbox vertically. The prefix and
        // suffix controls sit in their own nested panel so they can be enabled or disabled as one
        // unit.
        JPanel directive = new JPanel(new GridLayout(0, 1, 0, 4));
        myDirectiveNameTextField = new JTextField();
        myParametrisedCheckBox = new JBCheckBox(BladeBundle.message("settings.directives.parametrized"));
        myPrefixTextField = new JTextField();
        mySuffixTextField = new JTextField();
        myInjectionPanel = new JPanel(new GridLayout(0, 1, 0, 4));
        directive.add(labelFor("settings.directives.name", myDirectiveNameTextField));
        directive.add(myDirectiveNameTextField);
        directive.add(myParametrisedCheckBox);
        myInjectionPanel.add(labelFor("settings.directives.prefix", myPrefixTextField));
        myInjectionPanel.add(myPrefixTextField);
        myInjectionPanel.add(labelFor("settings.directives.suffix", mySuffixTextField));
        myInjectionPanel.add(mySuffixTextField);
        directive.add(myInjectionPanel);
        myCurrentDirectiveErrorLabel = new JBLabel();
        directive.add(myCurrentDirectiveErrorLabel);
        JPanel directiveCard = new JPanel(new BorderLayout());
        directiveCard.add(directive, BorderLayout.NORTH);
        myDirectiveSettingsCardContainer.add(directiveCard, "Directive");
        myMainPanel.add(myDirectiveSettingsCardContainer, BorderLayout.EAST);
        myErrorLabel = new JBLabel(BladeBundle.message("settings.directives.invalid"));
        myMainPanel.add(myErrorLabel, BorderLayout.SOUTH);
    }

    private static JBLabel labelFor(String key, JComponent field) {
        JBLabel label = new JBLabel(BladeBundle.message(key));
        label.setLabelFor(field);
        return label;
    }

    /**
     * Compares the filtered table rows with the filtered state rows as maps keyed by directive
     * name, so the row order in the table does not affect the result.
     */
    public boolean isModified(BladeInjectionMappingService.BladeState state) {
        List<InjectionDataEx> infos = myDirectivesTableModel.getItems();
        Map<String, BladeInjectionMappingService.InjectionData> filtered = filterData(infos);

        List<BladeInjectionMappingService.InjectionData> serviceInfos = state.getDataList();
        Map<String, BladeInjectionMappingService.InjectionData> serviceFiltered = filterData(serviceInfos);
        return !Comparing.equal(filtered, serviceFiltered);
    }

    private static Map<String, BladeInjectionMappingService.InjectionData> filterData(
        List<? extends BladeInjectionMappingService.InjectionData> infos
    ) {
        Map<String, BladeInjectionMappingService.InjectionData> result = new HashMap<>();
        for (BladeInjectionMappingService.InjectionData injectionData : infos) {
            if (injectionData instanceof InjectionDataEx injectionDataEx) {
                if (!injectionDataEx.isModifiable) {
                    continue;
                }
            }

            String directive = injectionData.getDirective();
            if (!directive.startsWith("@")) {
                continue;
            }

            if (result.containsKey(directive)) {
                continue;
            }

            result.put(directive, injectionData);
        }

        return result;
    }

    /**
     * Replaces the state's whole map with the filtered rows, each converted through
     * toInjectionInfo. Duplicate and non-editable rows therefore never reach the state.
     */
    public void apply(BladeInjectionMappingService.BladeState state) {
        List<InjectionDataEx> infos = myDirectivesTableModel.getItems();
        Map<String, BladeInjectionMappingService.InjectionData> filteredInfos = filterData(infos);

        Map<String, BladeInjectionInfo> result = new HashMap<>();
        for (Map.Entry<String, BladeInjectionMappingService.InjectionData> info : filteredInfos.entrySet()) {
            result.put(info.getKey(), info.getValue().toInjectionInfo());
        }

        state.setDataMap(result);
    }

    public void reset(BladeInjectionMappingService service) {
        Map<String, BladeInjectionInfo> infos = service.getDirectiveInfos();

        // Each service entry is wrapped so the table knows whether it is editable. The list is
        // sorted by directive name because the service map's iteration order is not used for
        // display.
        List<InjectionDataEx> list = new ArrayList<>(infos.size());
        for (Map.Entry<String, BladeInjectionInfo> entry : infos.entrySet()) {
            list.add(new InjectionDataEx(entry.getKey(), entry.getValue()));
        }

        list.sort(Comparator.comparing(BladeInjectionMappingService.InjectionData::getDirective));

        // setItems replaces every row. The validation that follows recomputes which rows are red
        // against the new list.
        myDirectivesTableModel.setItems(list);

        runValidation();
    }

    private void runValidation() {
        HashSet<Integer> invalidModelIndices = new HashSet<>();

        List<InjectionDataEx> items = myDirectivesTableModel.getItems();

        // The first pass collects every name seen more than once. All rows sharing such a name are
        // then flagged, not just the later copies.
        Set<String> directives = new HashSet<>();
        Set<String> duplicatingDirectives = new HashSet<>();
        for (BladeInjectionMappingService.InjectionData item : items) {
            String directive = item.getDirective();
            if (!directives.add(directive)) {
                duplicatingDirectives.add(directive);
            }
        }

        for (InjectionDataEx item : items) {
            if (getValidationMessage(item, duplicatingDirectives) != null) {
                invalidModelIndices.add(myDirectivesTableModel.indexOf(item));
            }
        }

        // Repaints only when the invalid set changed. The old and new sets are merged first so
        // that the range from first to last covers rows that became valid as well as rows that
        // became invalid. Example: old {2}, new {5} gives the union {2, 5}, so rows 2 to 5 are
        // repainted. Because the sets differ, the union is never empty, so first() and last()
        // always succeed.
        if (!myInvalidModelIndices.equals(invalidModelIndices)) {
            // repaint the row range covering both the previously and the newly invalid rows
            myInvalidModelIndices.addAll(invalidModelIndices);
            Integer first = myInvalidModelIndices.first();
            Integer last = myInvalidModelIndices.last();
            myInvalidModelIndices.clear();
            myInvalidModelIndices.addAll(invalidModelIndices);
            myDirectivesTableModel.fireTableRowsUpdated(first, last);
        }

        myErrorLabel.setVisible(!myInvalidModelIndices.isEmpty());

        runValidationOnCurrentDirective(duplicatingDirectives);
    }

    /**
     * A null message both clears and hides the label under the card.
     */
    private void runValidationOnCurrentDirective(Set<String> duplicatingDirectives) {
        @NlsContexts.Label String currentValidationMessage =
            mySelectedDirective != null ? getValidationMessage(mySelectedDirective, duplicatingDirectives) : null;

        myCurrentDirectiveErrorLabel.setText(currentValidationMessage);
        myCurrentDirectiveErrorLabel.setVisible(currentValidationMessage != null);
    }

    /**
     * Checks run in a fixed order and the first failure wins. Example: two rows both named "@"
     * report the duplicate message, not the missing-name one. A length of 1 means the name is only
     * the "@" prefix. A parametrized directive needs at least one of prefix or suffix to be
     * non-empty.
     */
    @Nullable
    private static @NlsContexts.Label String getValidationMessage(@NotNull BladeInjectionMappingService.InjectionData data, Set<String> duplicatingNames) {
        String directive = data.getDirective();
        if (duplicatingNames.contains(directive)) {
            return BladeBundle.message("settings.directives.validation.duplicating.settings.for.directive.0", directive);
        }

        if (directive.length() == 1) {
            return BladeBundle.message("settings.directives.validation.no.directive.name");
        }

        if (data.isParametrized() && data.getPrefix().isEmpty() && data.getSuffix().isEmpty()) {
            return BladeBundle.message("settings.directives.validation.no.injection.info");
        }

        return null;
    }

    /**
     * The column header is null, so the column shows no title. Its value is the full directive
     * including the '@'.
     */
    private static final ColumnInfo<BladeInjectionMappingService.InjectionData, String> MY_DIRECTIVE_COLUMN =
        new ColumnInfo<>(null) {
            @Override
            public @NotNull String valueOf(BladeInjectionMappingService.InjectionData data) {
                return data.getDirective();
            }

            @Override
            public Class getColumnClass() {
                return String.class;
            }
        };

    /**
     * The read-only description column, drawn in grey by a renderer created per item.
     */
    private static final ColumnInfo<InjectionDataEx, String> MY_INJECTION_COLUMN = new ColumnInfo<>(null) {
        @Override
        public boolean isCellEditable(InjectionDataEx data) {
            return false;
        }

        @Override
        public TableCellRenderer getCustomizedRenderer(InjectionDataEx o, TableCellRenderer renderer) {
            return new ColoredTableCellRenderer() {
                @Override
                protected void customizeCellRenderer(
                    @NotNull JTable table, Object value, boolean selected, boolean hasFocus, int row, int column
                ) {
                    if (value instanceof String) {
                        append((String)value, SimpleTextAttributes.GRAYED_ATTRIBUTES, o);
                    }
                }
            };
        }

        @Override
        public @Nullable String valueOf(InjectionDataEx data) {
            return data.getDescription();
        }

        @Override
        public Class getColumnClass() {
            return String.class;
        }
    };

    private final class DirectivesTableModel extends ListTableModel<InjectionDataEx> {
        private DirectivesTableModel() {
            super(MY_DIRECTIVE_COLUMN, MY_INJECTION_COLUMN);
        }

        public void addRow() {
            // A new row starts as just "@", not parametrized, with empty injection text.
            // Validation therefore flags it until the user types a name.
            InjectionDataEx item = new InjectionDataEx("@", false, "", "");
            addRow(item);

            // Selecting the new row fires the selection listener, which loads it into the card.
            // Scrolling uses the view index converted from its model index, and focus then moves
            // to the name field so the user can type straight away.
            myDirectivesTable.setSelection(Collections.singleton(item));

            int rowIndex = myDirectivesTable.convertRowIndexToView(myDirectivesTableModel.indexOf(item));
            Rectangle cellRect = myDirectivesTable.getCellRect(rowIndex, 0, false);
            myDirectivesTable.scrollRectToVisible(cellRect);

            myDirectiveNameTextField.requestFocusInWindow();
        }

        /**
         * Each row's index is looked up again just before it is removed, so earlier removals
         * shifting the indices do not matter.
         */
        public void removeAll(Collection<InjectionDataEx> items) {
            if (items == null || items.size() == 0) {
                return;
            }

            for (InjectionDataEx item : items) {
                removeRow(indexOf(item));
            }
        }

        public void resetToDefaults() {
            // Reloads the table from the service instance returned for a null argument, through
            // the same reset used when the settings page opens.
            reset(BladeInjectionMappingService.getInstance(null));
        }
    }

    /**
     * Table row that also records whether it may be edited and, for rows that cannot be, the
     * description to show.
     */
    private static final class InjectionDataEx extends BladeInjectionMappingService.InjectionData {
        private final boolean isModifiable;
        @Nullable
        private String description;

        private InjectionDataEx(@NotNull String directive, @Nullable BladeInjectionInfo injectionInfo) {
            super(directive, injectionInfo);
            // A row is editable when it has no injection info or the info is configurable.
            // Non-editable rows copy their display text from the info; the assert holds because
            // isModifiable can only be false when injectionInfo is non-null.
            this.isModifiable = injectionInfo == null || injectionInfo.isConfigurable();
            if (!isModifiable) {
                assert injectionInfo != null;
                description = injectionInfo.getUnmodifiablePresentableDescription();
            }
        }

        /**
         * Used for rows added from the toolbar, which are always editable.
         */
        private InjectionDataEx(@NotNull String directive, boolean parametrized, @NotNull String prefix, @NotNull String suffix) {
            super(directive, parametrized, prefix, suffix);
            this.isModifiable = true;
        }

        /**
         * Rows that are not parametrized show a blank description. Parametrized editable rows show
         * their prefix and suffix in quotes, e.g. prefix a and suffix b give ("a", "b").
         * Non-editable parametrized rows show the stored description instead.
         */
        private @Nullable String getDescription() {
            if (isParametrized()) {
                if (!isModifiable) {
                    return description;
                }

                return "(\"" + getPrefix() + "\", \"" + getSuffix() + "\")";
            }

            return null;
        }
    }
}
