/*
 * Backs the PHP project settings page with a tabbed Swing form. The form covers the interpreter
 * and language level, the include path list, the runtime extension tree with the default stubs
 * path, and analysis options: call-tree depth, skipping constant parameters, unchecked exceptions
 * and custom format functions. The settings framework drives it through ConfigurableForm: reset()
 * copies stored project configuration into the widgets, isModified() compares the widgets with
 * that configuration setting by setting, and apply() writes widget state back. The constructor
 * must run $$$setupUI$$$ first, because every listener, table and panel it wires up is created
 * there or in createUIComponents. The extension tree is rebuilt from the project's runtime library
 * roots when apply or reset finds that the form's stubs path differs from the stored one.
 */
package com.jetbrains.php.config;

import com.google.common.collect.ImmutableMap;
import com.intellij.DynamicBundle;
import com.intellij.icons.AllIcons;
import com.intellij.ide.HelpTooltip;
import com.intellij.ide.util.TreeChooser;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.ui.MessageDialogBuilder;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.ui.AnActionButtonUpdater;
import com.intellij.ui.CheckboxTree;
import com.intellij.ui.CheckedTreeNode;
import com.intellij.ui.ColoredTableCellRenderer;
import com.intellij.ui.ContextHelpLabel;
import com.intellij.ui.HideableTitledPanel;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.IdeBorderFactory.PlainSmallWithIndent;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.TableUtil;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.JBTabbedPane;
import com.intellij.ui.table.TableView;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.TreeTraversal;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.JBDimension;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.ListTableModel;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.tree.TreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.composer.ComposerConfigurationDialog;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersPhpInfoCacheImpl;
import com.jetbrains.php.config.library.PhpExtensionsDetectorKt;
import com.jetbrains.php.config.library.PhpIncludePathManager;
import com.jetbrains.php.config.library.PhpRuntimeLibraryRootsProvider;
import com.jetbrains.php.config.phpInfo.PhpInfo;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.lang.inspections.PhpThrownExceptionsAnalyzer;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.util.ConfigurableForm;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Most widget fields are assigned inside $$$setupUI$$$ or createUIComponents rather than at their
 * declaration, so they are null until the constructor's first statement has run.
 */
public class PhpProjectConfigurableForm implements ConfigurableForm {
  private JPanel myMainPanel;
  private JBTabbedPane myTabbedPane;
  private JPanel myIncludePathPanel;
  /**
   * Created in createUIComponents; the constructor gives it myDefaultStubsPanel as its collapsible
   * content.
   */
  private HideableTitledPanel myAdvancedSettingsPanel;
  private JPanel myDefaultStubsPanel;
  private TextFieldWithBrowseButton myDefaultStubsPath;
  private PhpLanguageLevelComboBox myLanguageLevelComboBox;
  private JPanel myInterpreterPanel;
  private JBScrollPane myExtensionTreePanel;
  /**
   * A CheckboxTree under a root node whose children are category nodes and whose grandchildren are
   * extension leaves; getExtensions, setExtensions and openPhpRuntimeTab all treat every leaf as
   * one extension named by its user object.
   */
  private final CheckboxTree myExtensionTree;
  final CheckedTreeNode myExtensionTreeRoot;
  JBLabel myExtensionsValidationLabel;
  private JButton mySyncExtensionsWithInterpreterButton;
  private JPanel myThrowsTagAnalysis;
  /**
   * Filled with the Integers 0 to 3 in order, so a selected index always equals the selected depth
   * value, which reset and the item listener depend on.
   */
  private JComboBox<Integer> myCallTreeAnalysisDepth;
  private JPanel myUncheckedExceptionsPanel;
  /**
   * Each row wraps a class FQN in a mutable Ref so the cell editor can replace the string in place
   * through ColumnInfo.setValue.
   */
  private final TableView<Ref<String>> myUncheckedExceptionsTable = new TableView<>();
  /**
   * Rows are PhpCustomFormatFunction objects rendered by a custom renderer; the add and edit
   * actions in createCustomFormatFunctionPanel change its model.
   */
  private final TableView<PhpCustomFormatFunction> myCustomFormatFunctionsTable = new TableView<>();
  /**
   * Created in createUIComponents with a link that opens the Composer settings dialog; validate()
   * shows it only while Composer sync controls the language level.
   */
  private ContextHelpLabel myLanguageLevelHelpLabel;
  private JPanel myIncludeAnalysis;
  private TextFieldWithBrowseButton myDocumentRootPath;
  private HideableTitledPanel myThrowsTagAnalysisHideableContainer;
  private HideableTitledPanel myCustomFormatFunctionsHideableContainer;
  private JPanel myCustomFormatFunctionsPanel;
  private JBCheckBox mySkipConstantParams;


  private final PhpInterpreterConfigurationForm myInterpreterConfigurationForm;

  /**
   * Kept in a field so setCallTreeAnalysisDepthIndexWithoutEvent can detach and reattach this same
   * instance around programmatic selection changes.
   */
  private ItemListener myCallTreeAnalysisDepthItemListener;

  static final String IMPORT_ALL_ITEM = new String();
  /**
   * Include path rows, each a Ref<String>; getIncludePath and isModified unwrap them in row order,
   * so row order is part of the saved setting.
   */
  final TableView<Ref<String>> myIncludePathTable = new TableView<>();

  @NotNull
  final Project myProject;

  public PhpProjectConfigurableForm(@NotNull final Project project, boolean restrictSizes, Disposable parentDisposable) {
    // Must run before any other statement: it creates myMainPanel, the tabs and the inner panels
    // that every following line uses.
    $$$setupUI$$$();
    myProject = project;
    // The interpreter sub-form is built from the project's workspace configuration state and owns
    // the interpreter combo box used by the sync and restrictSizes code below.
    PhpProjectWorkspaceConfiguration.State projectConfig = PhpProjectConfigurationFacade.getInstance(myProject).getProjectConfiguration();
    myInterpreterConfigurationForm = PhpInterpreterFormProvider.createForm(project, projectConfig);
    // Replaces the one-cell GridLayoutManager set in $$$setupUI$$$ so the interpreter form can
    // fill the panel through BorderLayout.CENTER.
    myInterpreterPanel.setLayout(new BorderLayout());
    myInterpreterPanel.add(myInterpreterConfigurationForm.getMainComponent(), BorderLayout.CENTER);
    // A single column with an empty name; the header is removed next, so the empty-text message is
    // the only hint shown when no path exists.
    myIncludePathTable.setModelAndUpdateColumns(new ListTableModel<>(new PhpProjectConfigurableFormIncludePathColumn(this, "")));
    myIncludePathTable.setShowGrid(false);
    myIncludePathTable.setTableHeader(null);
    myIncludePathTable.getEmptyText().setText(PhpBundle.message("PhpProjectConfigurable.provide.include.path"));

    ToolbarDecorator toolbarDecorator = ToolbarDecorator.createDecorator(myIncludePathTable, null);

    toolbarDecorator.setAddAction(new PhpProjectConfigurableFormAddIncludePathAction(this, project));

    // Moving rows only makes sense while the view follows model order: any sort key with an order
    // other than UNSORTED disables move up and down, and a missing sorter or missing key list
    // leaves both enabled.
    AnActionButtonUpdater moveUpDownUpdater = e -> {
      RowSorter<? extends TableModel> sorter = myIncludePathTable.getRowSorter();
      if (sorter == null) return true;
      List<? extends RowSorter.SortKey> keys = sorter.getSortKeys();
      if (keys == null) return true;
      for (RowSorter.SortKey key : keys) {
        //noinspection ConstantConditions
        if (key.getSortOrder() != SortOrder.UNSORTED) return false;
      }
      return true;
    };
    toolbarDecorator.setMoveUpActionUpdater(moveUpDownUpdater);
    toolbarDecorator.setMoveDownActionUpdater(moveUpDownUpdater);

    // Extra toolbar button that sorts the include paths; it receives this form so it can reorder
    // the rows.
    toolbarDecorator.addExtraAction(new PhpProjectConfigurableFormSortIncludePathsAction(this, () -> "", AllIcons.ObjectBrowser.Sorted));

    myIncludePathPanel.add(toolbarDecorator.createPanel(), BorderLayout.CENTER);

    // Root of the extension tree; buildExtensionTree clears and refills its children, so this node
    // object stays the same for the form's lifetime.
    myExtensionTreeRoot = new CheckedTreeNode("PHP Runtime");
    myExtensionTree = new PhpProjectConfigurableFormExtensionTree(this, new PhpProjectConfigurableFormExtensionTreeRenderer(this), myExtensionTreeRoot);

    myExtensionTree.setRootVisible(true);

    myExtensionTreePanel.setViewportView(myExtensionTree);
    // Fills the tree before expanding it; expanding to depth 1 leaves each category visible with
    // its extension leaves collapsed under it.
    buildExtensionTree();
    TreeUtil.expand(myExtensionTree, 1);
    // The validation label starts hidden with a warning icon and the core-extensions note; the
    // checkbox listener registered just below receives this form.
    myExtensionsValidationLabel.setVisible(false);
    myExtensionsValidationLabel.setIcon(UIUtil.getBalloonWarningIcon());
    myExtensionsValidationLabel.setText(PhpBundle.message(
      "html.note.core.extensions.are.part.of.the.php.core.and.cannot.be.left.out.of.a.php.binary.with.compilation.options.html"));
    myExtensionTree.addCheckboxTreeListener(new PhpProjectConfigurableFormCoreExtensionListener(this));

    // Syncing only runs when the interpreter cache already has PhpInfo for the selected
    // interpreter; with no cached info the click does nothing.
    mySyncExtensionsWithInterpreterButton.addActionListener(e -> {
      String interpreterName = myInterpreterConfigurationForm.getInterpreterName();
      PhpInfo phpInfo = PhpInterpretersPhpInfoCacheImpl.getInstance(project).getPhpInfo(interpreterName);
      if (phpInfo != null) {
        PhpExtensionsDetectorKt.detectAndApply(project, this, phpInfo, mySyncExtensionsWithInterpreterButton);
      }
    });

    // Keeps the sync button enabled exactly while cached PhpInfo exists for the interpreter now
    // selected; the check repeats on every interpreter change.
    myInterpreterConfigurationForm.addInterpreterListener(e -> {
      String interpreterName = myInterpreterConfigurationForm.getInterpreterName();
      PhpInfo phpInfo = PhpInterpretersPhpInfoCacheImpl.getInstance(project).getPhpInfo(interpreterName);
      mySyncExtensionsWithInterpreterButton.setEnabled(phpInfo != null);
    });

    // Browsing for the document root uses a listener that is also given this form, with a
    // single-folder chooser that replaces the whole text of the field.
    myDocumentRootPath.addActionListener(
      new PhpProjectConfigurableFormDocumentRootBrowseListener(this,
                                             PhpBundle.message("PhpProjectConfigurable.select.document.root.path.title"),
                                             PhpBundle.message("PhpProjectConfigurable.select.document.root.path.description"),
                                             myDocumentRootPath,
                                             project,
                                             FileChooserDescriptorFactory.createSingleFolderDescriptor(),
                                             TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT));

    myDefaultStubsPath
      .addActionListener(new ComponentWithBrowseButton.BrowseFolderActionListener<>(PhpBundle.message("PhpProjectConfigurable.select.default.stubs.path.title"),
                                                                                    PhpBundle.message("PhpProjectConfigurable.select.default.stubs.path.description"),
                                                                                    myDefaultStubsPath,
                                                                                    project,
                                                                                    FileChooserDescriptorFactory.createSingleFolderDescriptor(),
                                                                                    TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT));
    // The advanced section starts expanded; the tab listener below may collapse it.
    myAdvancedSettingsPanel.setContentComponent(myDefaultStubsPanel);
    myAdvancedSettingsPanel.setOn(true);

    // Tab index 1 is the runtime tab as added in $$$setupUI$$$; each time it is selected with an
    // empty stubs path, the advanced section is collapsed, but it is never re-expanded here.
    myTabbedPane.addChangeListener(e -> {
      if (myTabbedPane.getSelectedIndex() == 1 /* php runtime tab*/ && myDefaultStubsPath.getText().isEmpty()) {
        myAdvancedSettingsPanel.setOn(false);
      }
    });

    myIncludeAnalysis.setBorder(IdeBorderFactory.createTitledBorder(PhpBundle.message("PhpProjectConfigurable.include.analysis")));
    // Sets the depth items and creates the item listener, but does not attach it; the listener is
    // first attached by setCallTreeAnalysisDepthIndexWithoutEvent, which reset calls.
    initCallTreeAnalysisDepthCombo();

    // The chooser for unchecked exceptions only offers classes that PhpThrownExceptionsAnalyzer
    // recognises as exceptions, looked up through the project's PhpIndex.
    ToolbarDecorator uncheckedExceptionsToolbarDecorator = initClassesTable(
      myProject,
      myUncheckedExceptionsTable,
      phpClass -> PhpThrownExceptionsAnalyzer.isException(phpClass.getFQN(), PhpIndex.getInstance(myProject))
    );
    myUncheckedExceptionsPanel.add(uncheckedExceptionsToolbarDecorator.createPanel(), BorderLayout.CENTER);
    myUncheckedExceptionsTable.setShowGrid(false);
    myUncheckedExceptionsTable.getEmptyText().setText(PhpBundle.message("all.exceptions.considered.checked"));
    myUncheckedExceptionsPanel.setBorder(
      IdeBorderFactory.createTitledBorder(PhpBundle.message("PhpProjectConfigurable.exception.analysis.unchecked.exceptions"), false)
    );

    // Hands the throws analysis panel to its collapsible container and opens it; the custom format
    // functions section starts closed until reset finds saved functions.
    myThrowsTagAnalysisHideableContainer.setContentComponent(myThrowsTagAnalysis);
    myThrowsTagAnalysisHideableContainer.setOn(true);

    myCustomFormatFunctionsPanel.add(createCustomFormatFunctionPanel(), BorderLayout.CENTER);
    myCustomFormatFunctionsHideableContainer.setContentComponent(myCustomFormatFunctionsPanel);
    myCustomFormatFunctionsHideableContainer.setOn(false);

    // When restrictSizes is set, the combo box, interpreter field and tab pane get fixed preferred
    // sizes; a width of -1 in the JBDimension leaves the tab pane's width to the layout.
    if (restrictSizes) {
      myLanguageLevelComboBox.setMinimumAndPreferredWidth(350);
      myInterpreterConfigurationForm.myInterpreterComboBox.setTextFieldPreferredWidth(38);
      myTabbedPane.setPreferredSize(new JBDimension(-1, 250));
    }

    // Registers a component listener on the root panel and ties its removal, the interpreter form
    // and the help tooltip to parentDisposable, so all three are released when the parent is
    // disposed.
    JComponent component = getComponent();
    ComponentAdapter componentAdapter = new PhpProjectConfigurableFormShownListener(this);
    component.addComponentListener(componentAdapter);
    Disposer.register(parentDisposable, () -> component.removeComponentListener(componentAdapter));
    Disposer.register(parentDisposable, myInterpreterConfigurationForm);
    Disposer.register(parentDisposable, () -> HelpTooltip.dispose(myLanguageLevelHelpLabel));
  }

  /**
   * Configures any Ref<String> table as an editable one-column class list and returns its toolbar
   * decorator; the caller must call createPanel on the result and place that panel itself.
   */
  @NotNull
  public static ToolbarDecorator initClassesTable(@NotNull Project project,
                                                  @NotNull TableView<Ref<String>> table,
                                                  @NotNull TreeChooser.Filter<? super PhpClass> classFilter) {
    // The column reads and writes the wrapped string through the Ref, and every cell is editable;
    // the renderer appends only String values, so a row whose Ref holds null renders empty.
    table.setModelAndUpdateColumns(new ListTableModel<>(new ColumnInfo<Ref<String>, String>("") {
      final TableCellRenderer myRenderer = new ColoredTableCellRenderer() {
        @Override
        protected void customizeCellRenderer(@NotNull JTable table, Object value, boolean selected, boolean hasFocus, int row, int column) {
          if (value instanceof String) {
            append((String)value);
          }
        }
      };

      @Override
      public String valueOf(Ref<String> stringRef) {
        return stringRef.get();
      }

      @Override
      public boolean isCellEditable(Ref<String> stringRef) {
        return true;
      }

      @Override
      public void setValue(Ref<String> stringRef, String s) {
        stringRef.set(s);
      }

      @Override
      public TableCellRenderer getRenderer(Ref<String> stringRef) {
        return myRenderer;
      }
    }));
    table.setTableHeader(null);

    // Up and down actions are disabled because the list is read back as a set in getClassFqns, so
    // row order has no meaning.
    ToolbarDecorator toolbarDecorator = ToolbarDecorator.createDecorator(table, null).disableUpDownActions();
    // For the default project, the add action inserts a row holding a single backslash that opens
    // for editing, and no class chooser is shown.
    if (project.isDefault()) {
      toolbarDecorator.setAddAction(button -> addToTable("\\", table));
    }
    else {
      toolbarDecorator
        .setAddAction(button -> {
          // Snapshot of the FQNs already listed, taken at click time, so the chooser hides classes
          // already in the table as well as those the caller's filter rejects.
          Set<String> classes = getClassFqns(table);

          TreeChooser.Filter<PhpClass> existedClassFilter =
            phpClass -> !classes.contains(phpClass.getFQN()) && classFilter.isAccepted(phpClass);

          PhpTreeClassChooserDialog dialog = new PhpTreeClassChooserDialog(PhpBundle.message("choose.class"), project, existedClassFilter);
          // Only a confirmed dialog adds a row; cancelling leaves the table unchanged.
          if (dialog.showAndGet()) {
            PhpClass selected = dialog.getSelected();
            addToTable(selected.getFQN(), table);
          }
        })
        .setAddActionName(PhpBundle.message("add.class"))
        .setAddIcon(AllIcons.General.Add);
    }
    return toolbarDecorator;
  }

  private JPanel createCustomFormatFunctionPanel() {
    // No grid, header or cell spacing, so each function row renders as a plain list entry.
    myCustomFormatFunctionsTable.setShowGrid(false);
    myCustomFormatFunctionsTable.setTableHeader(null);
    myCustomFormatFunctionsTable.setIntercellSpacing(JBUI.emptySize());
    myCustomFormatFunctionsTable.setModelAndUpdateColumns(new ListTableModel<>(new ColumnInfo<PhpCustomFormatFunction, PhpCustomFormatFunction>("") {
      final TableCellRenderer myRenderer = new ColoredTableCellRenderer() {
        @Override
        protected void customizeCellRenderer(@NotNull JTable table, Object value, boolean selected, boolean hasFocus, int row, int column) {
          // Renders namespace, then the class part if present, then the function name, then ":N"
          // in bold when the format parameter index is positive; for example index 2 adds ":2",
          // while index 0 adds nothing.
          if (value instanceof PhpCustomFormatFunction) {
            PhpCustomFormatFunction function = (PhpCustomFormatFunction)value;
            append(function.getNamespaceName());
            if (function.getClassName() != null) {
              // The class name goes through the bundle message with key "02" rather than being
              // appended directly, so the separator between class and function comes from the
              // message bundle.
              append(PhpBundle.message("02", function.getClassName()));
            }
            append(function.getFunctionName());
            if (function.getFormatParameterIndex() > 0) {
              append(":" + function.getFormatParameterIndex(), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES);
            }

            // The icon depends only on isMethod(), independently of whether a class name is
            // present.
            setIcon(function.isMethod() ? PhpIcons.METHOD : PhpIcons.FUNCTION);
          }
        }
      };

      @NotNull
      @Override
      public PhpCustomFormatFunction valueOf(PhpCustomFormatFunction function) {
        return function;
      }

      @NotNull
      @Override
      public TableCellRenderer getRenderer(PhpCustomFormatFunction function) {
        return myRenderer;
      }
    }));

    // Up and down actions are off; rows are added or edited only through the chooser dialog.
    return ToolbarDecorator.createDecorator(myCustomFormatFunctionsTable, null)
      .disableUpDownActions()
      .setAddActionName(PhpBundle.message("add.custom.format.function"))
      .setAddAction(button -> {
        PhpCustomFormatFunctionsChooserDialog dialog =
          new PhpCustomFormatFunctionsChooserDialog(myProject, PhpBundle.message("add.custom.format.function1"));
        if (dialog.showAndGet()) {
          PhpCustomFormatFunction selected = dialog.getSelected();
          // A confirmed dialog can still return no selection, in which case no row is added;
          // otherwise the new row is appended and selected.
          if (selected != null) {
            ListTableModel<PhpCustomFormatFunction> model = myCustomFormatFunctionsTable.getListTableModel();
            model.addRow(selected);
            myCustomFormatFunctionsTable.setRowSelectionInterval(model.getRowCount() - 1, model.getRowCount() - 1);
          }
        }
      })
      .setEditAction(button -> {
        // The selected function and row are read before the dialog opens, so the row index used
        // below is the one selected when editing began.
        PhpCustomFormatFunction format = myCustomFormatFunctionsTable.getSelectedObject();
        int selectedRow = myCustomFormatFunctionsTable.getSelectedRow();

        PhpCustomFormatFunctionsChooserDialog dialog =
          new PhpCustomFormatFunctionsChooserDialog(myProject, PhpBundle.message("edit.custom.format.function"), format);
        if (dialog.showAndGet()) {
          ListTableModel<PhpCustomFormatFunction> model = myCustomFormatFunctionsTable.getListTableModel();
          // Replaces the edited row by appending the new value, swapping it into the old position
          // and dropping the old value from the end: for rows [A, B, C] with row 1 selected and
          // result D, this gives [A, B, C, D], then [A, D, C, B], then [A, D, C].
          model.addRow(dialog.getSelected());
          int lastRow = model.getRowCount() - 1;
          model.exchangeRows(selectedRow, lastRow);
          model.removeRow(lastRow);
          myCustomFormatFunctionsTable.setRowSelectionInterval(selectedRow, selectedRow);
        }
      })
      .createPanel();
  }

  /**
   * Turns a path into an absolute one: absolute paths and paths in a project with no base
   * directory come back unchanged, and relative paths are joined to the base directory and
   * canonicalised, so "lib/../vendor" under base "/work/app" becomes "/work/app/vendor".
   */
  @NotNull
  @NlsSafe
  static String doExpandPath(@NotNull final String path, @NotNull final Project project) {
    if (FileUtil.isAbsolute(path)) {
      return path;
    }

    final VirtualFile baseDir = project.getBaseDir();

    if (baseDir == null) {
      return path;
    }

    return FileUtil.toCanonicalPath(baseDir.getPath() + "/" + path);
  }

  /**
   * While Composer data sync sets the language level, the combo box is disabled and the help label
   * explaining why is shown; otherwise the combo box is enabled and the label hidden.
   */
  final void validate() {
    boolean enableLanguageLevelComboBox = !ComposerDataService.getInstance(myProject).syncLanguageLevel();
    myLanguageLevelComboBox.setEnabled(enableLanguageLevelComboBox);
    myLanguageLevelHelpLabel.setVisible(!enableLanguageLevelComboBox);
  }

  /**
   * Rebuilds the extension tree from the project's runtime library roots before filtering,
   * grouping each root by file name into its category.
   */
  private void buildExtensionTree() {
    // Clearing first keeps a repeated call from duplicating nodes; checked states are lost here,
    // so callers that need them must capture them before and restore them with setExtensions
    // after.
    myExtensionTreeRoot.removeAllChildren();
    // A LinkedHashMap seeded in enum order, so categories appear in the tree in ExtensionCategory
    // declaration order whatever order the files arrive in.
    Map<PhpExtensionsManager.ExtensionCategory, CheckedTreeNode> categories = new LinkedHashMap<>();
    Arrays.stream(PhpExtensionsManager.ExtensionCategory.values())
      .forEach(extensionCategory -> categories.put(extensionCategory, new CheckedTreeNode(extensionCategory.getName())));
    Set<VirtualFile> extensions = PhpRuntimeLibraryRootsProvider.getLibraryRootsBeforeFiltering(myProject);
    // Files are added in case-insensitive name order, so within each category the leaves are
    // sorted alphabetically, ignoring case.
    Comparator<VirtualFile> comparator = Comparator.comparing(VirtualFile::getName, String::compareToIgnoreCase);
    for (VirtualFile extensionFile : ContainerUtil.sorted(extensions, comparator)) {
      String extension = extensionFile.getName();
      // A name missing from EXTENSION_TO_CATEGORY falls into OTHERS, so every root file ends up
      // under some category node.
      PhpExtensionsManager.ExtensionCategory category =
        EXTENSION_TO_CATEGORY.getOrDefault(extension, PhpExtensionsManager.ExtensionCategory.OTHERS);
      categories.get(category).add(new CheckedTreeNode(extension));
    }
    for (CheckedTreeNode category : categories.values()) {
      // Categories that received no extension are left out of the tree, so a category node is
      // never a leaf.
      if (!category.isLeaf()) {
        myExtensionTreeRoot.add(category);
      }
    }
    ((DefaultTreeModel)myExtensionTree.getModel()).reload();
  }

  private void initCallTreeAnalysisDepthCombo() {
    // Builds the boxed array {0, 1, 2, 3} for the combo model.
    Integer[] items = IntStream.rangeClosed(0, 3).boxed().toArray(Integer[]::new);
    myCallTreeAnalysisDepth.setModel(new DefaultComboBoxModel<>(items));

    // prev remembers the last deselected value. Swing fires DESELECTED for the old item before
    // SELECTED for the new one, so prev always holds the depth being left when SELECTED arrives.
    myCallTreeAnalysisDepthItemListener = new ItemListener() {
      private int prev = 0;

      @Override
      public void itemStateChanged(ItemEvent event) {
        int item = (Integer)event.getItem();
        if (ItemEvent.DESELECTED == event.getStateChange()) {
          prev = item;
        }
        else if (ItemEvent.SELECTED == event.getStateChange() && item > prev && item > 1) {
          if (!MessageDialogBuilder
            .okCancel(PhpBundle.message("phpdoc.code.style.throws.analysis.depth.performance.note.title"),
                      PhpBundle.message("phpdoc.code.style.throws.analysis.depth.performance.note.message"))
            .yesText(PhpBundle.message("proceed"))
            .icon(Messages.getWarningIcon())
            .ask(myProject)) {
            // On cancel the selection goes back to prev, used directly as an index because index
            // equals value, with the listener detached so the revert does not fire this check
            // again.
            setCallTreeAnalysisDepthIndexWithoutEvent(prev);
          }
        }
      }
    };
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    return myMainPanel;
  }

  /**
   * Delegates to the interpreter sub-form; may be null when no interpreter is chosen there.
   */
  @Nullable
  public String getInterpreterName() {
    return myInterpreterConfigurationForm.getInterpreterName();
  }

  @NotNull
  public PhpLanguageLevel getLanguageLevel() {
    return myLanguageLevelComboBox.getLanguageLevel();
  }

  /**
   * Unwraps the table's Ref rows into plain strings in row order, including any empty rows.
   */
  @NotNull
  public List<String> getIncludePath() {
    return PhpDebugUtil.unwrap(myIncludePathTable.getListTableModel().getItems());
  }

  @NotNull
  public String getDefaultStubsPath() {
    return myDefaultStubsPath.getText();
  }

  @NotNull
  public String getDocumentRootPath() {
    return myDocumentRootPath.getText();
  }

  @Nullable
  final PhpInterpreter findSelectedInterpreter() {
    return myInterpreterConfigurationForm.findSelectedInterpreter();
  }

  /**
   * Opens a folder chooser; a cancelled chooser still adds an empty row, which addToTable puts
   * into edit mode so a path can be typed by hand.
   */
  final void doSpecifyOther() {
    VirtualFile path = FileChooser.chooseFile(FileChooserDescriptorFactory.createSingleFolderDescriptor(), myProject, null);

    if (path == null) {
      addPathToIncludePathTable("");
    }
    else {
      addPathToIncludePathTable(path.getPresentableUrl());
    }
  }

  private void addPathToIncludePathTable(@NotNull String path) {
    addPathToIncludePathTable(Collections.singletonList(path));
  }

  /**
   * Both single-path helpers end in the static addToTable, which works on myIncludePathTable like
   * any other Ref table.
   */
  private void addPathToIncludePathTable(@NotNull List<String> paths) {
    addToTable(paths, myIncludePathTable);
  }

  private static void addToTable(@NotNull final String element, @NotNull final TableView<Ref<String>> table) {
    addToTable(Collections.singletonList(element), table);
  }

  /**
   * Appends the elements as Ref rows, then selects the new rows and starts editing the last one.
   */
  private static void addToTable(@NotNull final List<String> elements, @NotNull final TableView<Ref<String>> table) {
    final ListTableModel<Ref<String>> model = table.getListTableModel();

    // Any edit in progress is committed before rows are added, so a half-typed value is not lost
    // or applied to the wrong row.
    TableUtil.stopEditing(table);

    final int selectedRow = table.getRowCount();
    final int rowDiff = elements.size();

    model.addRows(PhpDebugUtil.wrap(elements));

    // If the row count did not change, for example when the list is empty, nothing is selected or
    // edited.
    if (selectedRow == table.getRowCount()) {
      return;
    }

    // The new rows are the last rowDiff rows; with 2 rows present and 3 added the count is 5, so
    // rows 2 to 4 are selected and cell (4, 0) is opened for editing.
    int startRow = model.getRowCount() - rowDiff;
    int endRow = model.getRowCount() - 1;

    table.editCellAt(model.getRowCount() - 1, 0);
    table.setRowSelectionInterval(startRow, endRow);
    table.setColumnSelectionInterval(0, 0);
    table.getParent().repaint();

    // When an editor opened, the table scrolls to it and focus is requested once focus has
    // settled, so typing goes straight into the new cell.
    final Component editor = table.getEditorComponent();
    if (editor != null) {
      final Rectangle cellRect = editor.getBounds();
      table.scrollRectToVisible(cellRect);
      IdeFocusManager.getGlobalInstance().doWhenFocusSettlesDown(() -> IdeFocusManager.getGlobalInstance().requestFocus(editor, true));
    }
  }

  /**
   * Returns true at the first difference between widget state and stored configuration, checking
   * the interpreter sub-form before any other setting.
   */
  @Override
  public boolean isModified() {
    if (myInterpreterConfigurationForm.isModified()) {
      return true;
    }

    PhpRuntimeConfiguration runtimeConfiguration = PhpRuntimeConfiguration.getInstance(myProject);

    // Both extension maps pass through getExtensionsWithoutDefault before comparing, so the form
    // and the stored configuration are compared in the same reduced form.
    if (!PhpRuntimeConfiguration.getExtensionsWithoutDefault(getExtensions())
           .equals(PhpRuntimeConfiguration.getExtensionsWithoutDefault(runtimeConfiguration.getExtensions()))) {
      return true;
    }

    if (!getDefaultStubsPath().equals(runtimeConfiguration.getDefaultStubsPath())) {
      return true;
    }

    if (!getDocumentRootPath().equals(runtimeConfiguration.getDocumentRootPath())) {
      return true;
    }
    PhpProjectConfigurationFacade configurationFacade = PhpProjectConfigurationFacade.getInstance(myProject);
    // The language level is compared by reference, which holds for enum-like constants shared by
    // the combo box and the facade.
    if (myLanguageLevelComboBox.getSelectedItem() != configurationFacade.getLanguageLevel()) {
      return true;
    }
    PhpIncludePathManager includePathManager = PhpIncludePathManager.getInstance(myProject);
    // The include path is compared as an ordered list, so only reordering rows counts as a change.
    if (!PhpDebugUtil.unwrap(myIncludePathTable.getListTableModel().getItems()).equals(includePathManager.getIncludePath())) {
      return true;
    }

    PhpAnalysisConfiguration analysisConfiguration = PhpAnalysisConfiguration.getInstance(myProject);
    if (analysisConfiguration.getCallTreeAnalysisDepth() != getCallTreeAnalysisDepth()) {
      return true;
    }

    // Unchecked exceptions are compared as sets, so reordering rows or adding a duplicate FQN does
    // not count as a modification.
    if (!getUncheckedExceptions().equals(new HashSet<>(analysisConfiguration.getUncheckedExceptions()))) {
      return true;
    }

    if (getSkipConstantParams() != analysisConfiguration.getSkipConstantParams()) {
      return true;
    }

    // Custom format functions are compared as ordered lists using the elements' equals.
    if (!getCustomFormatFunctions().equals(PhpCustomFormatFunctionsConfiguration.getInstance(myProject).getFunctions())) {
      return true;
    }

    return false;
  }

  /**
   * Writes every setting back, starting with the interpreter sub-form.
   */
  @Override
  public void apply() {
    myInterpreterConfigurationForm.apply();

    PhpProjectConfigurationFacade projectConfigurationFacade = PhpProjectConfigurationFacade.getInstance(myProject);
    projectConfigurationFacade.setLanguageLevel(getLanguageLevel());
    PhpRuntimeConfiguration runtimeConfiguration = PhpRuntimeConfiguration.getInstance(myProject);
    // When the stubs path changed, the current checked states are captured, the new path is
    // stored, the tree is rebuilt from the new roots and the states are restored; extensions that
    // only appear under the new path come out checked because setExtensions defaults to true.
    if (!getDefaultStubsPath().equals(runtimeConfiguration.getDefaultStubsPath())) {
      Map<String, Boolean> extensions = getExtensions();
      runtimeConfiguration.setDefaultStubsPath(getDefaultStubsPath());
      buildExtensionTree();
      setExtensions(extensions);
    }
    // Stored after any rebuild, so the saved extension map reflects the tree's current leaves.
    runtimeConfiguration.setExtensions(getExtensions());
    runtimeConfiguration.setDefaultStubsPath(getDefaultStubsPath());
    runtimeConfiguration.setDocumentRootPath(getDocumentRootPath());
    PhpIncludePathManager.getInstance(myProject).setIncludePath(getIncludePath());
    PhpAnalysisConfiguration analysisConfiguration = PhpAnalysisConfiguration.getInstance(myProject);
    analysisConfiguration.setCallTreeAnalysisDepth(getCallTreeAnalysisDepth());
    analysisConfiguration.setUncheckedExceptions(getUncheckedExceptions());
    analysisConfiguration.setSkipConstantParams(getSkipConstantParams());

    PhpCustomFormatFunctionsConfiguration formatFunctionsConfiguration = PhpCustomFormatFunctionsConfiguration.getInstance(myProject);
    formatFunctionsConfiguration.setCustomFormatFunctions(getCustomFormatFunctions());
  }

  /**
   * Returns the model's live list, not a copy, so callers see later edits to the table.
   */
  @NotNull
  private List<PhpCustomFormatFunction> getCustomFormatFunctions() {
    return myCustomFormatFunctionsTable.getListTableModel().getItems();
  }

  /**
   * Visits every node depth-first and records each leaf's name and checked flag; category nodes
   * are skipped because buildExtensionTree only attaches categories that have leaves.
   */
  @NotNull
  public Map<String, Boolean> getExtensions() {
    Map<String, Boolean> result = new HashMap<>();
    for (TreeNode node : TreeUtil.treeNodeTraverser(myExtensionTreeRoot).traverse(TreeTraversal.POST_ORDER_DFS)) {
      CheckedTreeNode leaf = (CheckedTreeNode)node;
      if (leaf.isLeaf()) {
        result.put((String)leaf.getUserObject(), leaf.isChecked());
      }
    }
    return result;
  }

  /**
   * Unboxes the selected Integer; with items 0 to 3 the result is always in that range.
   */
  public int getCallTreeAnalysisDepth() {
    return (int)myCallTreeAnalysisDepth.getSelectedItem();
  }

  public boolean getSkipConstantParams() {
    return mySkipConstantParams.isSelected();
  }

  @NotNull
  public Set<String> getUncheckedExceptions() {
    return getClassFqns(myUncheckedExceptionsTable);
  }

  /**
   * Collects the wrapped strings into a set, so duplicate rows count once and row order is lost.
   */
  @NotNull
  private static Set<String> getClassFqns(@NotNull TableView<Ref<String>> table) {
    return StreamEx.of(table.getListTableModel().getItems())
      .map(Ref::get)
      .toSet();
  }

  /**
   * Loads stored settings into every widget, starting with the interpreter sub-form.
   */
  @Override
  public void reset() {
    myInterpreterConfigurationForm.reset();

    PhpProjectConfigurationFacade configurationFacade = PhpProjectConfigurationFacade.getInstance(myProject);
    myLanguageLevelComboBox.setLanguageLevel(configurationFacade.getLanguageLevel());
    PhpRuntimeConfiguration runtimeConfiguration = PhpRuntimeConfiguration.getInstance(myProject);
    // The field still holds the previous text here, so the tree is rebuilt only when the stored
    // stubs path differs from what the form last showed; the rebuild must come before
    // setExtensions so states land on the new leaves.
    if (!getDefaultStubsPath().equals(runtimeConfiguration.getDefaultStubsPath())) {
      buildExtensionTree();
    }
    setExtensions(runtimeConfiguration.getExtensions());
    myDefaultStubsPath.setText(runtimeConfiguration.getDefaultStubsPath());
    myDocumentRootPath.setText(runtimeConfiguration.getDocumentRootPath());
    List<String> paths = PhpIncludePathManager.getInstance(myProject).getIncludePath();
    List<Ref<String>> items = PhpDebugUtil.wrap(paths);
    // An empty path list is replaced by a new ArrayList, so the model is given a fresh ArrayList
    // it can add rows to.
    myIncludePathTable.getListTableModel().setItems(items.isEmpty() ? new ArrayList<>() : items);

    PhpAnalysisConfiguration analysisConfiguration = PhpAnalysisConfiguration.getInstance(myProject);
    // Clamps the stored depth to 3, the highest index, so a stored 5 selects index 3; the
    // selection is set with the confirmation listener detached, so loading a deep value never
    // asks.
    setCallTreeAnalysisDepthIndexWithoutEvent(Integer.min(analysisConfiguration.getCallTreeAnalysisDepth(), 3));
    setSkipConstantParams(analysisConfiguration.getSkipConstantParams());
    myUncheckedExceptionsTable.getListTableModel().setItems(new ArrayList<>(PhpDebugUtil.wrap(analysisConfiguration.getUncheckedExceptions())));

    // A copy is handed to the table, so add and edit actions change that copy rather than the list
    // returned by the configuration until apply runs.
    List<PhpCustomFormatFunction> functions =
      new ArrayList<>(PhpCustomFormatFunctionsConfiguration.getInstance(myProject).getFunctions());
    myCustomFormatFunctionsTable.getListTableModel().setItems(functions);
    // The section opens only when at least one function is saved.
    myCustomFormatFunctionsHideableContainer.setOn(!functions.isEmpty());
  }

  /**
   * Sets every leaf's checkbox from the map; a leaf whose name is absent from the map is checked
   * by default.
   */
  public void setExtensions(@NotNull Map<String, Boolean> extensions) {
    for (TreeNode node : TreeUtil.treeNodeTraverser(myExtensionTreeRoot).traverse(TreeTraversal.POST_ORDER_DFS)) {
      CheckedTreeNode leaf = (CheckedTreeNode)node;
      if (leaf.isLeaf()) {
        myExtensionTree.setNodeState(leaf, extensions.getOrDefault((String)leaf.getUserObject(), true));
      }
    }
  }

  /**
   * The listener is removed before the selection changes and re-added in finally even if
   * setSelectedIndex throws; removing a listener that was never added is a no-op in Swing, so the
   * first call attaches it exactly once.
   */
  private void setCallTreeAnalysisDepthIndexWithoutEvent(int index) {
    try {
      myCallTreeAnalysisDepth.removeItemListener(myCallTreeAnalysisDepthItemListener);
      myCallTreeAnalysisDepth.setSelectedIndex(index);
    }
    finally {
      myCallTreeAnalysisDepth.addItemListener(myCallTreeAnalysisDepthItemListener);
    }
  }

  private void setSkipConstantParams(boolean skipConstantParams) {
    mySkipConstantParams.setSelected(skipConstantParams);
  }

  /**
   * Runs from $$$setupUI$$$ before its layout code, so the hideable panels and help label exist
   * when the layout adds them.
   */
  private void createUIComponents() {
    // Only the exception analysis section is opened here; the custom functions and advanced
    // sections keep their initial state until the constructor or reset sets it.
    myThrowsTagAnalysisHideableContainer = new HideableTitledPanel(PhpBundle.message("PhpProjectConfigurable.exception.analysis"), false);
    myThrowsTagAnalysisHideableContainer.setOn(true);

    myCustomFormatFunctionsHideableContainer =
      new HideableTitledPanel(PhpBundle.message("PhpProjectConfigurable.analysis.custom.format.functions"), false);
    myAdvancedSettingsPanel = new HideableTitledPanel(PhpBundle.message("PhpProjectConfigurable.advanced.settings"), false);

    String title = PhpBundle.message("action.detect.settings.sync.turned.on.title");
    String description = PhpBundle.message("action.detect.settings.sync.turned.on");
    String link = PhpBundle.message("actions.detect.common.setting.from.composer.show.settings");
    // The help link opens the Composer configuration dialog; after OK, validate() re-reads the
    // sync flag, so the combo box and label follow a sync setting changed in that dialog.
    myLanguageLevelHelpLabel = ContextHelpLabel.createWithLink(title, description, link, () -> {
      ComposerDataService dataService = ComposerDataService.getInstance(myProject);
      boolean okDialog = new ComposerConfigurationDialog(myProject, dataService, true, false).showAndGet();
      if (okDialog) {
        validate();
      }
    });
  }

  /**
   * Switches to tab index 1, optionally expands the stubs section, and when a name is given
   * selects the leaf whose user object equals it; a name with no matching leaf leaves the tree
   * selection unchanged.
   */
  public void openPhpRuntimeTab(boolean expandDefaultStubsPath, @Nullable String extensionName) {
    myTabbedPane.setSelectedIndex(1 /* php runtime tab */);
    if (expandDefaultStubsPath) {
      myAdvancedSettingsPanel.setOn(true);
    }
    if (extensionName != null) {
      for (TreeNode node : TreeUtil.treeNodeTraverser(myExtensionTreeRoot).traverse(TreeTraversal.POST_ORDER_DFS)) {
        CheckedTreeNode leaf = (CheckedTreeNode)node;
        if (leaf.isLeaf() && extensionName.equals(leaf.getUserObject())) {
          TreePath treePath = TreeUtil.getPath(myExtensionTreeRoot, leaf);
          TreeUtil.selectPath(myExtensionTree, treePath);
        }
      }
    }
  }

  /**
   * Index 2 is the analysis tab, the third tab added in $$$setupUI$$$.
   */
  public void openAnalysisTab() {
    myTabbedPane.setSelectedIndex(2 /* analysis tab */);
  }

  /**
   * Maps each known extension name to its category, built once when the class is loaded and read
   * by buildExtensionTree.
   */
  private static final Map<String, PhpExtensionsManager.ExtensionCategory> EXTENSION_TO_CATEGORY;

  static {
    // ImmutableMap.Builder rejects duplicate keys when build() runs, so an extension name listed
    // under two categories would make class initialisation fail; each name must belong to exactly
    // one category.
    ImmutableMap.Builder<String, PhpExtensionsManager.ExtensionCategory> builder = ImmutableMap.builder();
    PhpExtensionsHolder manager = PhpExtensionsManager.getHolderInstance();
    for (PhpExtensionsManager.ExtensionCategory category : PhpExtensionsManager.ExtensionCategory.values()) {
      for (String name : manager.getAllExtensionsNames(category)) {
        builder.put(name, category);
      }
    }
    EXTENSION_TO_CATEGORY = builder.build();
  }

  /**
   * Returns the shared immutable map; callers cannot change it.
   */
  @NotNull
  public static Map<String, PhpExtensionsManager.ExtensionCategory> getExtensionToCategory() {
    return EXTENSION_TO_CATEGORY;
  }

  // Builds the form layout: interpreter and language level header, then the include path, runtime and analysis tabs.
  private void $$$setupUI$$$() {
    // Must run first because the layout below places myThrowsTagAnalysisHideableContainer,
    // myCustomFormatFunctionsHideableContainer, myAdvancedSettingsPanel and
    // myLanguageLevelHelpLabel, which are only created there.
    createUIComponents();
    JPanel mainPanel = new JPanel();
    myMainPanel = mainPanel;
    mainPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    mainPanel.putClientProperty("BorderFactoryClass", "");
    JPanel headerPanel = new JPanel();
    headerPanel.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    headerPanel.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithIndent");
    mainPanel.add(headerPanel, new GridConstraints(0, 0, 1, 1, 1, 1, 3, 0, null, null, null));
    JPanel interpreterPanel = new JPanel();
    myInterpreterPanel = interpreterPanel;
    interpreterPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    headerPanel.add(interpreterPanel, new GridConstraints(1, 0, 1, 2, 0, 3, 3, 3, null, null, null, 0, true));
    JPanel languageLevelPanel = new JPanel();
    languageLevelPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    languageLevelPanel.putClientProperty("BorderFactoryClass", "");
    headerPanel.add(languageLevelPanel, new GridConstraints(0, 0, 1, 2, 0, 3, 3, 3, null, null, null, 0, true));
    JLabel languageLevelLabel = new JBLabel();
    $$$loadLabelText$$$(languageLevelLabel,
                        DynamicBundle.getBundle("messages/PhpBundle", PhpProjectConfigurableForm.class)
                          .getString("PhpProjectConfigurable.language.level"));
    languageLevelPanel.add(languageLevelLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    JPanel languageLevelBoxPanel = new JPanel();
    languageLevelBoxPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    languageLevelPanel.add(languageLevelBoxPanel, new GridConstraints(0, 1, 1, 1, 0, 3, 3, 3, null, null, null));
    PhpLanguageLevelComboBox languageLevelComboBox = new PhpLanguageLevelComboBox();
    myLanguageLevelComboBox = languageLevelComboBox;
    languageLevelBoxPanel.add(languageLevelComboBox, new GridConstraints(0, 0, 1, 1, 0, 1, 7, 3, null, null, null));
    // Uses the help label already created in createUIComponents instead of making a new one, so
    // its link action is kept.
    ContextHelpLabel languageLevelHelpLabel = myLanguageLevelHelpLabel;
    languageLevelHelpLabel.setAlignmentY(0.0F);
    languageLevelHelpLabel.setHorizontalAlignment(2);
    languageLevelHelpLabel.setIconTextGap(0);
    languageLevelBoxPanel.add(languageLevelHelpLabel, new GridConstraints(0, 1, 1, 1, 8, 2, 0, 3, null, null, null));
    // Tabs are added in the order include path, PHP runtime, analysis; the hard-coded indexes 1
    // and 2 used by the tab listener, openPhpRuntimeTab and openAnalysisTab depend on this order.
    JBTabbedPane tabbedPane = new JBTabbedPane();
    myTabbedPane = tabbedPane;
    mainPanel.add(tabbedPane, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
    JPanel includePathTab = new JPanel();
    includePathTab.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    tabbedPane.addTab(DynamicBundle.getBundle("messages/PhpBundle", PhpProjectConfigurableForm.class)
                        .getString("PhpProjectConfigurable.include.path"), null, includePathTab, null);
    JPanel includePathPanel = new JPanel();
    myIncludePathPanel = includePathPanel;
    includePathPanel.setLayout(new BorderLayout(0, 0));
    includePathTab.add(includePathPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 7, null, null, null));
    JPanel runtimeTab = new JPanel();
    runtimeTab.setLayout(new GridLayoutManager(5, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    tabbedPane.addTab(DynamicBundle.getBundle("messages/PhpBundle", PhpProjectConfigurableForm.class)
                        .getString("PhpProjectConfigurable.php.runtime"), null, runtimeTab, null);
    JBScrollPane extensionTreePanel = new JBScrollPane();
    myExtensionTreePanel = extensionTreePanel;
    runtimeTab.add(extensionTreePanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
    JBLabel extensionsValidationLabel = new JBLabel();
    myExtensionsValidationLabel = extensionsValidationLabel;
    runtimeTab.add(extensionsValidationLabel, new GridConstraints(1, 0, 1, 1, 8, 2, 3, 0, null, null, null));
    JPanel syncPanel = new JPanel();
    syncPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    runtimeTab.add(syncPanel, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 0, null, null, null));
    JButton syncButton = new JButton();
    mySyncExtensionsWithInterpreterButton = syncButton;
    $$$loadButtonText$$$(syncButton,
                         DynamicBundle.getBundle("messages/PhpBundle", PhpProjectConfigurableForm.class)
                           .getString("button.sync.extensions.with.interpreter"));
    syncPanel.add(syncButton, new GridConstraints(0, 0, 1, 1, 0, 1, 3, 0, null, null, null));
    syncPanel.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null, null));
    // The advanced panel and the stubs panel are laid out as separate grid rows here; the
    // constructor then makes the stubs panel the advanced panel's content.
    runtimeTab.add(myAdvancedSettingsPanel, new GridConstraints(3, 0, 1, 1, 0, 3, 3, 0, null, null, null));
    JPanel defaultStubsPanel = new JPanel();
    myDefaultStubsPanel = defaultStubsPanel;
    defaultStubsPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    runtimeTab.add(defaultStubsPanel, new GridConstraints(4, 0, 1, 1, 0, 3, 3, 0, null, null, null));
    JLabel defaultStubsLabel = new JBLabel();
    $$$loadLabelText$$$(defaultStubsLabel,
                        DynamicBundle.getBundle("messages/PhpBundle", PhpProjectConfigurableForm.class)
                          .getString("PhpProjectConfigurable.default.stubs.path"));
    defaultStubsPanel.add(defaultStubsLabel, new GridConstraints(0, 0, 1, 1, 0, 0, 0, 0, null, null, null));
    TextFieldWithBrowseButton defaultStubsPath = new TextFieldWithBrowseButton();
    myDefaultStubsPath = defaultStubsPath;
    defaultStubsPanel.add(defaultStubsPath, new GridConstraints(0, 1, 1, 1, 0, 1, 6, 0, null, null, null));
    JPanel analysisTab = new JPanel();
    analysisTab.setLayout(new GridLayoutManager(6, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    tabbedPane.addTab(DynamicBundle.getBundle("messages/PhpBundle", PhpProjectConfigurableForm.class)
                        .getString("PhpProjectConfigurable.analysis"), null, analysisTab, null);
    JPanel includeAnalysis = new JPanel();
    myIncludeAnalysis = includeAnalysis;
    includeAnalysis.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    analysisTab.add(includeAnalysis, new GridConstraints(2, 0, 1, 1, 1, 1, 3, 3, null, null, null));
    includeAnalysis.setBorder(PlainSmallWithIndent.createTitledBorder(null,
                                                                      DynamicBundle.getBundle("messages/PhpBundle", PhpProjectConfigurableForm.class)
                                                                        .getString("border.title.include.analysis"), 0, 0, null, null));
    JLabel documentRootLabel = new JLabel();
    $$$loadLabelText$$$(documentRootLabel,
                        DynamicBundle.getBundle("messages/PhpBundle", PhpProjectConfigurableForm.class)
                          .getString("label.server.document.root"));
    documentRootLabel.setToolTipText(ResourceBundle.getBundle("messages/PhpBundle").getString("tooltip.defaults.to.project.folder"));
    includeAnalysis.add(documentRootLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    TextFieldWithBrowseButton documentRootPath = new TextFieldWithBrowseButton();
    myDocumentRootPath = documentRootPath;
    documentRootPath.setToolTipText("");
    includeAnalysis.add(documentRootPath, new GridConstraints(0, 1, 1, 1, 0, 1, 6, 0, null, null, null));
    // The analysis grid places the two hideable containers in rows 0 and 1, include analysis in
    // row 2, throws content in row 3, a vertical spacer in row 4 and the custom functions content
    // in row 5; the constructor then moves each content panel into its container.
    analysisTab.add(myThrowsTagAnalysisHideableContainer, new GridConstraints(0, 0, 1, 1, 1, 1, 3, 3, null, null, null));
    JPanel throwsTagAnalysis = new JPanel();
    myThrowsTagAnalysis = throwsTagAnalysis;
    throwsTagAnalysis.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    analysisTab.add(throwsTagAnalysis, new GridConstraints(3, 0, 1, 1, 1, 1, 3, 3, null, null, null));
    JPanel depthPanel = new JPanel();
    depthPanel.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
    throwsTagAnalysis.add(depthPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 0, null, null, null));
    JBLabel depthLabel = new JBLabel();
    $$$loadLabelText$$$(depthLabel,
                        DynamicBundle.getBundle("messages/PhpBundle", PhpProjectConfigurableForm.class)
                          .getString("PhpProjectConfigurable.exception.analysis.depth"));
    depthPanel.add(depthLabel, new GridConstraints(0, 0, 1, 1, 0, 0, 0, 0, null, null, null));
    ComboBox<Integer> callTreeAnalysisDepth = new ComboBox<>();
    myCallTreeAnalysisDepth = callTreeAnalysisDepth;
    depthPanel.add(callTreeAnalysisDepth, new GridConstraints(0, 1, 1, 1, 8, 0, 2, 0, null, null, null));
    JBCheckBox skipConstantParams = new JBCheckBox();
    mySkipConstantParams = skipConstantParams;
    // Checked by default in the layout, but reset overwrites it from the stored analysis
    // configuration.
    skipConstantParams.setSelected(true);
    $$$loadButtonText$$$(skipConstantParams,
                         DynamicBundle.getBundle("messages/PhpBundle", PhpProjectConfigurableForm.class)
                           .getString("skip.constant.params"));
    depthPanel.add(skipConstantParams, new GridConstraints(0, 2, 1, 1, 0, 0, 0, 0, null, null, null));
    JPanel uncheckedExceptionsPanel = new JPanel();
    myUncheckedExceptionsPanel = uncheckedExceptionsPanel;
    uncheckedExceptionsPanel.setLayout(new BorderLayout(0, 0));
    throwsTagAnalysis.add(uncheckedExceptionsPanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
    analysisTab.add(myCustomFormatFunctionsHideableContainer, new GridConstraints(1, 0, 1, 1, 1, 1, 3, 3, null, null, null));
    JPanel customFormatFunctionsPanel = new JPanel();
    myCustomFormatFunctionsPanel = customFormatFunctionsPanel;
    customFormatFunctionsPanel.setLayout(new BorderLayout(0, 0));
    analysisTab.add(customFormatFunctionsPanel, new GridConstraints(5, 0, 1, 1, 1, 1, 3, 3, null, null, null));
    analysisTab.add(new Spacer(), new GridConstraints(4, 0, 1, 1, 0, 2, 1, 6, null, null, null));
    // Links each label to its field so the label's mnemonic moves focus to that field.
    languageLevelLabel.setLabelFor(languageLevelComboBox);
    defaultStubsLabel.setLabelFor(defaultStubsPath);
  }

  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }

  // Strips '&' markers from the text and uses the first marked character as the mnemonic.
  private void $$$loadLabelText$$$(JLabel label, String text) {
    // A doubled "&&" keeps one literal ampersand and a trailing single '&' is dropped; for "&&Save
    // &As" the text becomes "&Save As" with mnemonic 'A' at index 6.
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) {
          break;
        }
        // Only the first marked character becomes the mnemonic; later single '&' markers are
        // removed from the text but otherwise ignored.
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    label.setText(result.toString());
    if (haveMnemonic) {
      label.setDisplayedMnemonic(mnemonic);
      label.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

  // Strips '&' markers from the text and uses the first marked character as the mnemonic.
  private void $$$loadButtonText$$$(AbstractButton button, String text) {
    // Same parsing as $$$loadLabelText$$$; for "Sync &Now" the button shows "Sync Now" with
    // mnemonic 'N' at index 5.
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) {
          break;
        }
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    button.setText(result.toString());
    if (haveMnemonic) {
      // setMnemonic picks the key, and setDisplayedMnemonicIndex fixes which occurrence is
      // underlined when that letter appears more than once.
      button.setMnemonic(mnemonic);
      button.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
