/*
 * Settings form that shows the framework command-line tool descriptions in a validating table,
 * lets the user add, edit, reload and open them, and hands the edited rows to
 * FrameworkDataService. The constructor builds the Swing layout, fills the table from the
 * service's cloneData() and ties a checkbox to a persisted flag that decides whether a fifth,
 * predefined-framework column is shown. Adding a row runs createItem, then createNewFramework,
 * then loadCommands, which asks a provider for its data and reports failures in dialogs or
 * balloons. isModified, apply and reset form the settings cycle against the service.
 * myFrameworksToOpenInEditor is filled by loadCommands and emptied by apply and reset.
 */
package com.jetbrains.php.framework.ui;

import com.intellij.CommonBundle;
import com.intellij.DynamicBundle;
import com.intellij.execution.RunCanceledByUserException;
import com.intellij.icons.AllIcons;
import com.intellij.ide.impl.TrustedProjects;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.HyperlinkLabel;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ValidatingTableEditor;
import com.jetbrains.php.FrameworkBundle;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.framework.FrameworkUtils;
import com.jetbrains.php.framework.data.FrameworkConfigurationDescription;
import com.jetbrains.php.framework.data.FrameworkDataService;
import com.jetbrains.php.framework.generators.FrameworkDescriptionProvider;
import com.jetbrains.php.framework.generators.custom.CustomUtils;
import com.jetbrains.php.framework.runAnything.FrameworkRunAnythingProvider;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The table holds the working rows; FrameworkDataService only receives them when apply is called,
 * while reset replaces them with the service's data again.
 */
public class FrameworkCommandsForm {

  private static final Logger LOG = Logger.getInstance(FrameworkCommandsForm.class);

  private static final Icon EDIT_ACTION_ICON = AllIcons.Actions.Edit;
  private static final Icon SHOW_IN_EDITOR_ICON = AllIcons.Actions.EditSource;
  /**
   * Result codes returned by the checkbox dialog callback in createNewFramework; they are compared
   * with the int result after unboxing.
   */
  private static final Integer CREATE_WITH_PROJECT_VISIBILITY = 0;
  private static final Integer CREATE_WITH_GLOBAL_VISIBILITY = 1;
  private static final Integer DO_NOT_CREATE = 2;

  /**
   * PropertiesComponent key, read and written through the application-level instance, that stores
   * whether the predefined-framework column is shown.
   */
  @NonNls
  private static final String SHOW_PREDEFINED_FRAMEWORK_COLUMN = "clt.show.predefined.framework.column";
  /**
   * Used when the key has never been set; the constructor reads the checkbox state with this
   * default.
   */
  private static final boolean SHOW_PREDEFINED_FRAMEWORK_COLUMN_DEFAULT_VALUE = true;

  private final Project myProject;
  private JPanel myMainPanel;
  private JPanel myTableEditorPanel;
  private JBCheckBox myFrameworkTypeColumnCheckbox;
  /**
   * Owns the working list of rows; getItems() is what isModified, apply and the toolbar buttons
   * read.
   */
  private final ValidatingTableEditor<FrameworkDataService.FrameworkFileData> myTableEditor;
  /**
   * Descriptions created by the custom provider in loadCommands, waiting for apply to open their
   * files in the editor; apply and reset clear it.
   */
  private final List<FrameworkConfigurationDescription> myFrameworksToOpenInEditor;


  public FrameworkCommandsForm(final Project project) {
    // Must run first, since it creates myMainPanel, myTableEditorPanel and the checkbox that the
    // following lines use.
    $$$setupUI$$$();

    myFrameworksToOpenInEditor = new ArrayList<>();

    myProject = project;

    // The three buttons appear in the table editor's toolbar in this order: edit, reload, show in
    // editor.
    myTableEditor = new FrameworkValidatingTableEditor(myProject, new EditActionButton(), new ReloadCommandsActionButton(),
                                                       new ShowInEditorActionButton());
    myTableEditorPanel.add(myTableEditor.getContentPane(), BorderLayout.CENTER);

    final FrameworkDataService service = FrameworkDataService.getInstance(project);
    // The table starts from the service's cloneData(); isModified later compares the table rows
    // with another cloneData() result.
    final List<FrameworkDataService.FrameworkFileData> data = service.cloneData();
    myTableEditor.setModel(getColumnInfos(), data);
    myTableEditor.setColumnReorderingAllowed(false);

    // The checkbox starts from the persisted flag, so the column choice survives closing the
    // settings.
    myFrameworkTypeColumnCheckbox.setSelected(
      PropertiesComponent.getInstance().getBoolean(SHOW_PREDEFINED_FRAMEWORK_COLUMN, SHOW_PREDEFINED_FRAMEWORK_COLUMN_DEFAULT_VALUE));

    myFrameworkTypeColumnCheckbox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        final boolean selected = myFrameworkTypeColumnCheckbox.isSelected();
        PropertiesComponent.getInstance().setValue(SHOW_PREDEFINED_FRAMEWORK_COLUMN, selected, true);
        // Rebuilds the model with the current rows rather than the service's data, so the column
        // set changes without losing unsaved edits.
        myTableEditor.setModel(getColumnInfos(), myTableEditor.getItems());
      }
    });
  }

  /**
   * Reads the persisted flag on every call, so every model rebuild (constructor, checkbox, reset,
   * reload) uses the current choice: true gives five columns with the predefined-framework column
   * last, false gives the first four.
   */
  private ColumnInfo<FrameworkDataService.FrameworkFileData, Object>[] getColumnInfos() {
    final boolean showAll = PropertiesComponent.getInstance().getBoolean(SHOW_PREDEFINED_FRAMEWORK_COLUMN, true);
    if (showAll) {
      return new ColumnInfo[]{new EnabledColumnInfo(),
                              new AliasColumnInfo(),
                              new InterpreterColumnInfo(),
                              new InvocationColumnInfo(),
                              new PredefinedFrameworkColumnInfo()};
    }
    return new ColumnInfo[]{new EnabledColumnInfo(),
                            new AliasColumnInfo(),
                            new InterpreterColumnInfo(),
                            new InvocationColumnInfo()};
  }

  /**
   * Asks the provider for its user data first; a RunCanceledByUserException there means the user
   * backed out and null is returned. The custom provider's description is built right here with no
   * progress dialog and queued for apply to open. Every other provider goes through the
   * three-argument overload, which runs under modal progress.
   */
  @Nullable
  private <UserData> FrameworkConfigurationDescription loadCommands(final FrameworkDescriptionProvider<UserData> provider,
                                                                    final Project project) {
    UserData path;
    try {
      path = provider.getFrameworkUserData(project);
    }
    catch (RunCanceledByUserException e) {
      return null;
    }

    if (provider == CustomUtils.DESCRIPTION_PROVIDER) {

      FrameworkConfigurationDescription framework;
      try {
        // A standalone indicator is created and started because this call runs directly, not
        // inside ProgressManager, yet getFrameworkData takes an indicator.
        final ProgressIndicator pi = new EmptyProgressIndicator();
        pi.start();
        framework = provider.getFrameworkData(path, project, pi);
        // Only custom-provider descriptions are queued for opening; apply later drops any whose
        // row was removed.
        myFrameworksToOpenInEditor.add(framework);
        return framework;
      }
      catch (RunCanceledByUserException e) {
        return null;
      }
      catch (FrameworkDescriptionProvider.FrameworkExecutionException e) {
        // These two exceptions are logged as errors for the custom provider and still end as a
        // null result, the same as cancellation.
        LOG.error("CustomUtils.DESCRIPTION_PROVIDER mustn't throw ExecutionException in getFrameworkData(CustomFrameworkData path).");
        return null;
      }
      catch (FrameworkDescriptionProvider.FrameworkParseException e) {
        LOG.error(
          "CustomUtils.DESCRIPTION_PROVIDER mustn't throw FrameworkDescriptionProvider.FrameworkParseException in getFrameworkData(CustomFrameworkData path).");
        return null;
      }
    }

    return loadCommands(provider, project, path);
  }


  /**
   * Runs CommandsLoader as a cancellable modal task and turns its outcome into a result: null
   * after the progress is cancelled, after an execution error (error dialog), after a parse error
   * (parse dialog) or when the provider cancelled inside the task. Otherwise it returns the
   * description and shows a balloon with its command count.
   */
  @Nullable
  private <UserData> FrameworkConfigurationDescription loadCommands(final FrameworkDescriptionProvider<UserData> provider,
                                                                    @Nullable final Project project,
                                                                    @Nullable UserData path) {
    final CommandsLoader<UserData> loader = new CommandsLoader<>(provider, path, project);
    // Blocks until the Runnable finishes and returns false if the user cancelled the progress;
    // true makes it cancellable and null means no parent component.
    final boolean success = ProgressManager.getInstance().runProcessWithProgressSynchronously(loader, FrameworkBundle
                                                                                                 .message("framework.settings.loading.framework.commands",
                                                                                                          provider.getFrameworkName()),
                                                                                               true, null);
    if (!success) {
      return null;
    }

    // Each catch in CommandsLoader.run sets a single field, so at most one of these two branches
    // can apply.
    if (loader.myErrorMessage != null) {
      Messages
        .showErrorDialog(project,
                         FrameworkBundle
                           .message("framework.settings.failed.to.load.commands", loader.myErrorMessage),
                         FrameworkBundle.message("framework.commands.form.messages.title.command.line.tools"));
      return null;
    }

    if (loader.myParseException != null) {
      // Local dialog with a short failure label and a details link that opens FailedToParseDialog
      // for the same exception; it offers only an OK button.
      final class ParseExceptionDialogWrapper extends DialogWrapper {
        private JPanel myMainPanel;

        private ParseExceptionDialogWrapper(final FrameworkDescriptionProvider.FrameworkParseException exception) {
          // Used when no project is available; the other constructor ties the dialog to the
          // project.
          super(true);
          initialize(exception);
        }

        private ParseExceptionDialogWrapper(final FrameworkDescriptionProvider.FrameworkParseException exception,
                                            @NotNull final Project componentForConstruction) {
          super(componentForConstruction, true);
          initialize(exception);
        }

        private void initialize(final FrameworkDescriptionProvider.FrameworkParseException exception) {
          setTitle(FrameworkBundle.message("framework.commands.form.error.message.title.add.framework"));

          myMainPanel = new JPanel();
          myMainPanel.add(new JLabel(FrameworkBundle.message("framework.commands.form.failed.to.parse.command.output")));
          final HyperlinkLabel hyperlinkLabel = new HyperlinkLabel(FrameworkBundle.message("framework.commands.form.details"));
          myMainPanel.add(hyperlinkLabel);
          hyperlinkLabel.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
              final FailedToParseDialog failedToParseDialog = new FailedToParseDialog(exception, project);
              failedToParseDialog.show();
            }
          });

          // Must come after myMainPanel is built, because createCenterPanel returns that panel
          // during init().
          init();
        }

        @Override
        protected JComponent createCenterPanel() {
          return myMainPanel;
        }

        @Override
        protected Action @NotNull [] createActions() {
          final Action[] actions = new Action[]{getOKAction()};
          return actions;
        }
      }

      // The project-taking constructor requires a non-null project, hence the choice on null.
      final DialogWrapper dialogWrapper = project == null
                                          ? new ParseExceptionDialogWrapper(loader.myParseException)
                : new ParseExceptionDialogWrapper(loader.myParseException, project);
      dialogWrapper.show();
      return null;
    }

    final FrameworkConfigurationDescription frameworkDescription = loader.myFramework;

    if (frameworkDescription != null) {
      // The second argument picks the plural form: 1 command gives (1, 0), while 0 or 3 commands
      // give (0, 1) and (3, 1).
      final int size = frameworkDescription.getCommands().size();
      final String message =
        FrameworkBundle.message("framework.settings.found.0.1.commands", size, size == 1 ? 0 : 1);

      // Shown over the form's main panel; nothing is shown when loader.myFramework is null.
      showMessageBalloon(message, getContentPane());
    }

    return frameworkDescription;
  }


  /**
   * Runnable executed inside the progress task; it records its outcome in fields that loadCommands
   * reads after the synchronous run returns. At most one of myFramework, myErrorMessage and
   * myParseException is set, and all stay null after a cancellation.
   */
  private static final class CommandsLoader<UserData> implements Runnable {

    private final FrameworkDescriptionProvider<UserData> myProvider;
    private final UserData myPath;
    private final Project myProject;
    private FrameworkConfigurationDescription myFramework;
    private String myErrorMessage;
    private FrameworkDescriptionProvider.FrameworkParseException myParseException;

    private CommandsLoader(final FrameworkDescriptionProvider<UserData> provider,
                           @Nullable UserData path,
                           @Nullable Project project) {
      myProvider = provider;
      myPath = path;
      myProject = project;
    }

    @Override
    public void run() {
      // In this file run is only passed to runProcessWithProgressSynchronously, which supplies the
      // indicator fetched here.
      ProgressIndicator progressIndicator = ProgressManager.getInstance().getProgressIndicator();
      // The provider's work has no known step count, so no fraction is shown.
      progressIndicator.setIndeterminate(true);
      try {
        myFramework = myProvider.getFrameworkData(myPath, myProject, progressIndicator);
      }
      catch (RunCanceledByUserException ignored) {
      }
      catch (FrameworkDescriptionProvider.FrameworkExecutionException e) {
        // Only the message of the wrapped execution exception is kept for the error dialog.
        myErrorMessage = e.getExecutionException().getMessage();
      }
      catch (FrameworkDescriptionProvider.FrameworkParseException e) {
        myParseException = e;
      }
    }
  }

  /**
   * Returns the message for the first missing value, with alias checked before invoke text, or
   * null when both are non-empty. apply uses it to disable rows and the table editor's validate
   * uses it to flag them.
   */
  @Nullable
  private static String validateFrameworkDescription(final FrameworkConfigurationDescription frameworkDescription) {
    if (StringUtil.isEmpty(frameworkDescription.getAlias())) {
      return FrameworkBundle.message("framework.settings.alias.should.be.provided");
    }
    if (StringUtil.isEmpty(frameworkDescription.getInvokeText())) {
      return FrameworkBundle.message("framework.settings.tool.path.should.be.provided");
    }
    return null;
  }

  public JComponent getContentPane() {
    return myMainPanel;
  }

  /**
   * Compares the table rows against a fresh clone of the service's data.
   */
  public boolean isModified(FrameworkDataService config) {
    return isModified(myTableEditor.getItems(), config.cloneData());
  }

  /**
   * Rows count as changed when list sizes differ or the number of invalid rows (null framework)
   * differs; invalid rows are matched only by count. Each valid current row then needs an old
   * valid row with the same name, and every such old row must be equal and share the visibility
   * flag. Example: current [A, B] and old [A, C] have equal sizes and no invalid rows, but B finds
   * no name match, so the result is true.
   */
  public static boolean isModified(List<? extends FrameworkDataService.FrameworkFileData> items,
                                   List<? extends FrameworkDataService.FrameworkFileData> oldItems) {
    if (items.size() != oldItems.size()) return true;
    int currentInvalidItemsSize = 0;
    for (FrameworkDataService.FrameworkFileData item : items) {
      if (item.getFramework() == null) {
        currentInvalidItemsSize++;
      }
    }
    int oldInvalidItemsSize = 0;
    for (FrameworkDataService.FrameworkFileData item : oldItems) {
      if (item.getFramework() == null) {
        oldInvalidItemsSize++;
      }
    }
    // invalid items are compared only by their count
    if (currentInvalidItemsSize != oldInvalidItemsSize) {
      return true;
    }

    for (FrameworkDataService.FrameworkFileData item : items) {
      if (item.getFramework() == null) continue;
      boolean found = false;
      for (FrameworkDataService.FrameworkFileData oldItem : oldItems) {
        if (oldItem.getFramework() == null) continue;
        if (item.getFramework().getName().equals(oldItem.getFramework().getName())) {
          found = true;
          // Every old row with the same name is checked, not only the first one, so a single
          // mismatch among duplicates counts as a change.
          if (!item.getFramework().equals(oldItem.getFramework()) || item.isProjectVisibility() != oldItem.isProjectVisibility()) {
            return true;
          }
        }
      }
      if (!found) {
        return true;
      }
    }

    return false;
  }

  /**
   * Rows that fail validation are kept but disabled, then all rows go to the service. After that,
   * queued custom frameworks that still have a row get their files opened in the editor.
   */
  public void apply(FrameworkDataService config) {
    final List<FrameworkDataService.FrameworkFileData> items = myTableEditor.getItems();

    for (FrameworkDataService.FrameworkFileData item : items) {
      // The flag is set on the table's own row objects before they are handed over, so the service
      // gets them disabled and the enabled checkbox shows unchecked.
      if (item.getFramework() != null && validateFrameworkDescription(item.getFramework()) != null) {
        item.getFramework().setEnabled(false);
      }
    }

    config.loadChanged(items);
    // Drops queued descriptions whose row was removed before apply, so no file is looked up for
    // them.
    updateFrameworksToOpen(items);

    if (myFrameworksToOpenInEditor.isEmpty()) {
      return;
    }

    // The files are looked up only after loadChanged, so the service already holds the rows being
    // searched.
    final FrameworkDataService service = FrameworkDataService.getInstance(myProject);

    final List<VirtualFile> fileToOpen = new ArrayList<>(myFrameworksToOpenInEditor.size());
    for (FrameworkConfigurationDescription frameworkConfigurationDescription : myFrameworksToOpenInEditor) {
      FrameworkDataService.FrameworkFileData currentData = null;
      for (FrameworkDataService.FrameworkFileData item : items) {
        // Queued descriptions are matched to rows with equals, and the first match wins.
        if (frameworkConfigurationDescription.equals(item.getFramework())) {
          currentData = item;
          break;
        }
      }

      if (currentData != null) {

        final VirtualFile description = service.getFile(currentData);
        if (description == null) {
          // A missing file is logged and skipped, so the other queued files are still opened.
          LOG.error("Failed to write created framework tools configuration for " + frameworkConfigurationDescription.getName());
          continue;
        }
        fileToOpen.add(description);
      }
    }

    // The project comes from the form's component rather than myProject; when it is null no file
    // is opened, but the queue is still cleared below.
    final Project project = FrameworkUtils.getProject(getContentPane());
    if (project != null) {
      final FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
      for (VirtualFile virtualFile : fileToOpen) {
        // false opens each file without moving focus to its editor.
        fileEditorManager.openFile(virtualFile, false);
      }
    }

    // Clearing here means each queued framework is opened by at most one apply.
    myFrameworksToOpenInEditor.clear();
  }

  /**
   * Removes each queued description whose name matches no valid row's name; for example, a custom
   * framework added and then deleted from the table before apply is dropped.
   */
  private void updateFrameworksToOpen(final List<FrameworkDataService.FrameworkFileData> items) {
    final Iterator<FrameworkConfigurationDescription> iterator = myFrameworksToOpenInEditor.iterator();
    while (iterator.hasNext()) {
      boolean found = false;
      final String name = iterator.next().getName();
      for (FrameworkDataService.FrameworkFileData item : items) {
        if (item.getFramework() != null && name.equals(item.getFramework().getName())) {
          found = true;
          break;
        }
      }

      if (!found) {
        iterator.remove();
      }
    }
  }

  /**
   * Discards unsaved rows and pending file openings, reloading the table from the service with the
   * current column choice.
   */
  public void reset(FrameworkDataService config) {
    final List<FrameworkDataService.FrameworkFileData> data = config.cloneData();
    myTableEditor.setModel(getColumnInfos(), data);

    myFrameworksToOpenInEditor.clear();
  }

  /**
   * Checkbox column bound to the description's enabled flag; only valid rows can be edited, and
   * its width is the header text's preferred width plus 20 pixels.
   */
  private static final class EnabledColumnInfo extends ColumnInfo<FrameworkDataService.FrameworkFileData, Boolean> {
    private final int PREFERRED_WIDTH;

    private EnabledColumnInfo() {
      super(FrameworkBundle.message("framework.settings.table.enabled.header"));
      final JLabel label = new JLabel(FrameworkBundle.message("framework.settings.table.enabled.header"));
      // Computed once per instance; getColumnInfos creates new instances on each rebuild, so the
      // width follows the current font.
      PREFERRED_WIDTH = label.getPreferredSize().width + 20;
    }

    @Override
    public Boolean valueOf(final FrameworkDataService.FrameworkFileData frameworkDescription) {
      return isEnabled(frameworkDescription);
    }

    @Override
    public boolean isCellEditable(FrameworkDataService.FrameworkFileData frameworkDescription) {
      return frameworkDescription.getFramework() != null;
    }

    @Override
    public void
    setValue(final FrameworkDataService.FrameworkFileData frameworkDescription, final Boolean value) {
      // isCellEditable limits editing to valid rows, so getFramework() is non-null here.
      frameworkDescription.getFramework().setEnabled(value);
    }

    @Override
    public Class<?> getColumnClass() {
      return Boolean.class;
    }

    @Override
    public int getWidth(JTable table) {
      return PREFERRED_WIDTH;
    }
  }

  /**
   * A row with no framework counts as disabled, which greys its cells in every column renderer.
   */
  private static boolean isEnabled(final FrameworkDataService.FrameworkFileData data) {
    return data.getFramework() != null && data.getFramework().isEnabled();
  }

  /**
   * Read-only alias column that also sets the table's row height to a text field's preferred
   * height, so rows keep a consistent height.
   */
  private static final class AliasColumnInfo extends ColumnInfo<FrameworkDataService.FrameworkFileData, String>
    implements ValidatingTableEditor.RowHeightProvider {
    private final int PREFERRED_HEIGHT;

    private AliasColumnInfo() {
      super(FrameworkBundle.message("framework.settings.table.alias.header"));
      final JTextField field = new JTextField("text");
      PREFERRED_HEIGHT = field.getPreferredSize().height;
    }

    @Override
    public String valueOf(final FrameworkDataService.FrameworkFileData frameworkDescription) {
      if (frameworkDescription.getFramework() == null) {
        // Invalid rows show an empty alias; their error text appears in the interpreter and
        // invocation columns.
        return "";
      }
      return frameworkDescription.getFramework().getAlias();
    }

    @Override
    public boolean isCellEditable(FrameworkDataService.FrameworkFileData frameworkDescription) {
      return false;
    }

    @Override
    public Class<?> getColumnClass() {
      return String.class;
    }

    @Override
    public int getRowHeight() {
      return PREFERRED_HEIGHT;
    }

    @Nullable
    @Override
    public TableCellRenderer getRenderer(final FrameworkDataService.FrameworkFileData data) {
      return getRendererForString(data);
    }
  }

  /**
   * Inner class because it needs the form's project to look up interpreters. It shows the invoke
   * text without its interpreter prefix. An invalid row shows its error message, and empty text is
   * returned as is. When the first space-separated word is EXECUTABLE, the text after "EXECUTABLE
   * " is shown, so "EXECUTABLE tool.sh" becomes "tool.sh".
   */
  private final class InvocationColumnInfo extends ColumnInfo<FrameworkDataService.FrameworkFileData, String> {

    private InvocationColumnInfo() {
      super(FrameworkBundle.message("framework.settings.table.tool.path.header"));
    }

    @Override
    public String valueOf(final FrameworkDataService.FrameworkFileData frameworkDescription) {
      final FrameworkConfigurationDescription description = frameworkDescription.getFramework();
      if (description == null) {
        return frameworkDescription.getErrorMessage();
      }
      final String commandToExecute = description.getInvokeText();
      if (StringUtil.isEmpty(commandToExecute)) {
        return commandToExecute;
      }
      if ("EXECUTABLE".equals(StringUtil.split(commandToExecute, " ").get(0))) {
        return StringUtil.substringAfter(commandToExecute, "EXECUTABLE ");
      }
      // With any quote in the text the split is on quotes, so the leading piece is everything
      // before the first quote; otherwise it is the first space-separated word.
      String interpreterName = StringUtil.split(commandToExecute, commandToExecute.contains("\"") ? "\"" : " ").get(0);
      if ("PROJECT_DEFAULT_INTERPRETER".equals(interpreterName)) {
        return FrameworkRunAnythingProvider.getOptionString(commandToExecute, interpreterName);
      }
      // A known interpreter id, like the default marker, hands the whole text to getOptionString
      // together with that leading piece.
      final PhpInterpreter interpreter = PhpInterpretersManagerImpl.getInstance(myProject).findInterpreterById(interpreterName);
      if (interpreter != null) {
        return FrameworkRunAnythingProvider.getOptionString(commandToExecute, interpreterName);
      }
      // UUID.fromString throws for text not in UUID form, so an id-shaped leading piece with no
      // matching interpreter is still treated as an interpreter prefix.
      try {
        UUID.fromString(interpreterName);
        return FrameworkRunAnythingProvider.getOptionString(commandToExecute, interpreterName);
      }
      catch (IllegalArgumentException iae) {
        // No interpreter prefix was recognised: for "abc tool.php", where abc is no interpreter
        // id, the pieces are [abc, tool.php] and "tool.php" is shown.
        final List<String> split = StringUtil.split(commandToExecute, !commandToExecute.contains("\"") ? " " : "\"");
        // Removes one piece that is a lone space, as can sit between two quoted parts when
        // splitting on quotes, so index 1 points at the next real piece.
        split.remove(" ");
        return split.size() > 1 ? split.get(1) : split.get(0);
      }
    }

    @Override
    public boolean isCellEditable(FrameworkDataService.FrameworkFileData frameworkDescription) {
      return false;
    }

    @Override
    public Class<?> getColumnClass() {
      return String.class;
    }

    @Override
    public TableCellRenderer getRenderer(final FrameworkDataService.FrameworkFileData frameworkFileData) {
      // A new renderer is built per row. Valid rows get their text, while invalid rows get a panel
      // with the invalid-description label and a link added to the renderer.
      return new DefaultTableCellRenderer() {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
          final String cellValue = (String)value;
          if (frameworkFileData.getFramework() != null) {
            setText(cellValue);
          }
          else {
            final JPanel result = new JPanel(new FlowLayout());
            final JLabel mainLabel = new JLabel(FrameworkBundle.message("framework.commands.form.invalid.description"));
            final HyperlinkLabel linkLabel = new HyperlinkLabel(FrameworkBundle.message("framework.commands.form.more"));
            result.add(mainLabel);
            result.add(linkLabel);
            add(result);
          }

          // Greys the cell for disabled or invalid rows before the default renderer fills in the
          // value.
          setEnabled(FrameworkCommandsForm.isEnabled(frameworkFileData));
          return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
      };
    }
  }

  /**
   * Shows which interpreter runs the tool. An invalid row shows its error message; empty or
   * EXECUTABLE commands show nothing; the default marker shows the default label; a known id shows
   * the interpreter name; an unknown UUID shows the unknown label. Any other text shows its first
   * piece when there are several.
   */
  private final class InterpreterColumnInfo extends ColumnInfo<FrameworkDataService.FrameworkFileData, String> {

    private InterpreterColumnInfo() {
      super(FrameworkBundle.message("framework.settings.table.interpreter.header"));
    }

    @Override
    public String valueOf(final FrameworkDataService.FrameworkFileData frameworkDescription) {
      final FrameworkConfigurationDescription description = frameworkDescription.getFramework();
      if (description == null) {
        return frameworkDescription.getErrorMessage();
      }
      final String commandToExecute = description.getInvokeText();
      if (StringUtil.isEmpty(commandToExecute) || "EXECUTABLE".equals(StringUtil.split(commandToExecute, " ").get(0))) {
        return "";
      }
      if ("PROJECT_DEFAULT_INTERPRETER".equals(StringUtil.split(commandToExecute, " ").get(0))) {
        return FrameworkBundle.message("framework.settings.table.interpreter.default");
      }

      // Trimmed so a quoted path after the id still matches: "id \"a b.php\"" splits on quotes
      // into "id " first, which becomes "id".
      String interpreterName = StringUtil.trim(StringUtil.split(commandToExecute, commandToExecute.contains("\"") ? "\"" : " ").get(0));
      PhpInterpreter interpreter = PhpInterpretersManagerImpl.getInstance(myProject).findInterpreterById(interpreterName);
      if (interpreter != null) {
        return interpreter.getName();
      }
      try {
        // A UUID-shaped value with no matching interpreter is reported as unknown rather than
        // being shown as raw text.
        UUID.fromString(interpreterName);
        return FrameworkBundle.message("framework.settings.table.interpreter.unknown");
      }
      catch (IllegalArgumentException iae) {
        // For "abc tool.php" this gives "abc", the piece the invocation column leaves out; a
        // single piece gives an empty cell.
        final List<String> split = StringUtil.split(commandToExecute, !commandToExecute.contains("\"") ? " " : "\"");
        return split.size() > 1 ? split.get(0) : "";
      }
    }

    @Override
    public boolean isCellEditable(FrameworkDataService.FrameworkFileData frameworkDescription) {
      return false;
    }

    @Override
    public Class<?> getColumnClass() {
      return String.class;
    }

    @Override
    public TableCellRenderer getRenderer(final FrameworkDataService.FrameworkFileData frameworkFileData) {
      return new DefaultTableCellRenderer() {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
          final String cellValue = (String)value;
          if (frameworkFileData.getFramework() != null) {
            setText(cellValue);
          }
          else {
            final JPanel result = new JPanel(new FlowLayout());
            final JLabel mainLabel = new JLabel(FrameworkBundle.message("framework.commands.form.invalid.description"));
            final HyperlinkLabel linkLabel = new HyperlinkLabel(FrameworkBundle.message("framework.commands.form.more"));
            result.add(mainLabel);
            result.add(linkLabel);
            add(result);
          }

          setEnabled(FrameworkCommandsForm.isEnabled(frameworkFileData));
          return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
      };
    }
  }

  /**
   * Read-only column naming the provider that FrameworkUtils matches to the description; it is
   * empty for invalid rows and when no provider matches.
   */
  private static final class PredefinedFrameworkColumnInfo extends ColumnInfo<FrameworkDataService.FrameworkFileData, String> {
    private PredefinedFrameworkColumnInfo() {
      super(FrameworkBundle.message("predefined.framework"));
    }

    @Override
    public String valueOf(FrameworkDataService.FrameworkFileData frameworkDescription) {
      if (frameworkDescription.getFramework() == null) {
        return "";
      }
      final FrameworkDescriptionProvider<?> provider = FrameworkUtils.getMatchingProvider(frameworkDescription.getFramework());

      return provider == null ? "" : provider.getFrameworkName();
    }

    @Override
    public boolean isCellEditable(FrameworkDataService.FrameworkFileData frameworkDescription) {
      return false;
    }

    @Override
    public Class<?> getColumnClass() {
      return String.class;
    }

    @Nullable
    @Override
    public TableCellRenderer getRenderer(final FrameworkDataService.FrameworkFileData data) {
      return getRendererForString(data);
    }
  }

  /**
   * Plain renderer, new on each call, greyed for disabled or invalid rows; shared by the alias and
   * predefined-framework columns.
   */
  private static TableCellRenderer getRendererForString(final FrameworkDataService.FrameworkFileData data) {
    final DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
    renderer.setEnabled(isEnabled(data));
    return renderer;
  }

  /**
   * Opens the service's file for each selected row and reports in a balloon which rows were opened
   * and which files don't exist yet.
   */
  private final class ShowInEditorActionButton extends AnActionButton {

    private ShowInEditorActionButton() {
      super(FrameworkBundle.messagePointer("framework.commands.form.show.in.editor"), SHOW_IN_EDITOR_ICON);
    }

    @Override
    public void updateButton(@NotNull AnActionEvent e) {
      super.updateButton(e);
      final Project project = e.getData(CommonDataKeys.PROJECT);
      // The button is enabled only with a real, non-default project and a non-empty selection;
      // actionPerformed repeats the project check.
      boolean enabled = e.getPresentation().isEnabled() && project != null && !project.isDefault();
      if (enabled) {
        final List<FrameworkDataService.FrameworkFileData> selectedItems = myTableEditor.getSelectedItems();
        enabled = selectedItems != null && !selectedItems.isEmpty();
      }
      e.getPresentation().setEnabled(enabled);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      final Project project = e.getData(CommonDataKeys.PROJECT);

      if (project == null || project.isDefault()) return;

      final List<FrameworkDataService.FrameworkFileData> selectedItems = myTableEditor.getSelectedItems();
      if (selectedItems == null || selectedItems.isEmpty()) {
        showMessageBalloon(FrameworkBundle.message("framework.commands.form.no.frameworks.selected"), myTableEditorPanel);
        return;
      }

      final FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
      final List<String> unopenedFiles = new ArrayList<>();
      final StringBuilder openedMessage = new StringBuilder();

      boolean first = true;
      // The service comes from the form's project, while the editor manager uses the project from
      // the action event.
      final FrameworkDataService service = FrameworkDataService.getInstance(myProject);
      for (FrameworkDataService.FrameworkFileData selectedItem : selectedItems) {
        final VirtualFile fileToOpen = service.getFile(selectedItem);
        // A row whose file the service can't return is remembered by file name for the closing
        // message instead of stopping the loop.
        if (fileToOpen == null) {
          unopenedFiles.add(selectedItem.getFileName());
          continue;
        }
        // The first opened row gets the "opened" prefix and later rows a comma, each valid row
        // adding " name"; rows A and B give "<opened> A, B".
        if (first) openedMessage.append(FrameworkBundle.message("framework.opened"));
        else openedMessage.append(",");

        if (selectedItem.getFramework() != null) {
          openedMessage.append(" ").append(selectedItem.getFramework().getName());
        }
        fileEditorManager.openFile(fileToOpen, false);
        first = false;
      }

      // Missing files are joined with ", ", followed by a trailing space, and reported on a new
      // line after the opened list.
      if (!unopenedFiles.isEmpty()) {
        final StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (String unopenedFile : unopenedFiles) {
          if (!isFirst) {
            sb.append(", ");
          }
          isFirst = false;
          sb.append(unopenedFile);
        }

        openedMessage.append("\n")
          .append(FrameworkBundle.message("framework.commands.form.0.not.created.yet.", sb.append(" ").toString()));
      }

      if (openedMessage.length() != 0) {
        @NlsSafe final String message = openedMessage.toString();
        showMessageBalloon(message, myTableEditorPanel);
      }
    }
  }


  /**
   * Reloads the command list of each selected row from its matching provider and rebuilds the
   * table in the same order. The button is enabled only when every selected row is valid and has a
   * matching provider.
   */
  private final class ReloadCommandsActionButton extends AnActionButton {

    private ReloadCommandsActionButton() {
      super(FrameworkBundle.messagePointer("reload.command.list.from.executable"), AllIcons.Actions.Refresh);
    }

    @Override
    public void updateButton(@NotNull AnActionEvent e) {
      super.updateButton(e);
      boolean enabled = e.getPresentation().isEnabled();
      if (enabled) {
        final List<FrameworkDataService.FrameworkFileData> selectedItems = myTableEditor.getSelectedItems();
        if (selectedItems == null || selectedItems.isEmpty()) {
          enabled = false;
        }
        else {
          for (FrameworkDataService.FrameworkFileData item : selectedItems) {
            if (item.getFramework() == null || FrameworkUtils.getMatchingProvider(item.getFramework()) == null) {
              enabled = false;
              break;
            }
          }
        }
      }
      e.getPresentation().setEnabled(enabled);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      final Project project = e.getProject();
      // Reloading calls the provider's getFrameworkData; in a project not marked trusted it is
      // refused with a balloon, and a null project is let through.
      if (project != null && !TrustedProjects.isTrusted(project)) {
        showMessageBalloon(FrameworkBundle.message("untrusted.project.refresh.forbidden"), myTableEditorPanel);
        return;
      }

      final List<FrameworkDataService.FrameworkFileData> selectedItems = myTableEditor.getSelectedItems();

      if (selectedItems == null || selectedItems.isEmpty()) {
        showMessageBalloon(FrameworkBundle.message("framework.commands.form.no.frameworks.selected"), myTableEditorPanel);
        return;
      }

      // Keyed by the selected row objects and looked up later with the rows from getItems().
      final Map<FrameworkDataService.FrameworkFileData, FrameworkDescriptionProvider<?>> filesAndProviders = new HashMap<>();
      for (FrameworkDataService.FrameworkFileData fileData : selectedItems) {
        final FrameworkConfigurationDescription description = fileData.getFramework();
        // The first invalid or unmatched row aborts the whole action, so nothing is reloaded.
        if (description == null) {
          showMessageBalloon(FrameworkBundle.message("there.are.invalid.frameworks.among.selected"), myTableEditorPanel);
          return;
        }

        final FrameworkDescriptionProvider<?> provider = FrameworkUtils.getMatchingProvider(description);

        if (provider == null) {
          showMessageBalloon(FrameworkBundle.message("framework.with.alias.0.can.t.be.reloaded", description.getAlias()), myTableEditorPanel);
          return;
        }
        filesAndProviders.put(fileData, provider);
      }

      final List<FrameworkDataService.FrameworkFileData> oldItems = myTableEditor.getItems();
      final List<FrameworkDataService.FrameworkFileData> freshItems = new ArrayList<>(oldItems.size());

      // Keeps the table order; unselected rows pass through unchanged.
      for (FrameworkDataService.FrameworkFileData data : oldItems) {
        final FrameworkDescriptionProvider<?> provider = filesAndProviders.get(data);
        if (provider == null) {
          freshItems.add(data);
        }
        else {
          recreateFileData(freshItems, data, provider);
        }
      }

      // The model is replaced even when every reload failed; the fresh rows reach the service only
      // on apply.
      myTableEditor.setModel(getColumnInfos(), freshItems);
    }

    /**
     * Rebuilds the provider's input from the old description and loads it under progress. On
     * failure the old row is kept. On success the old name, alias and enabled flag are copied
     * over, so the row keeps its identity, file name and user choices, with no error and the same
     * visibility.
     */
    private <UserData> void recreateFileData(List<FrameworkDataService.FrameworkFileData> freshItems,
                                             FrameworkDataService.FrameworkFileData data,
                                             FrameworkDescriptionProvider<UserData> provider) {
      final FrameworkConfigurationDescription oldDescription = data.getFramework();
      final UserData path = provider.parseUserData(oldDescription);
      final FrameworkConfigurationDescription freshDescription = loadCommands(provider, myProject, path);
      if (freshDescription == null) {
        freshItems.add(data);
      }
      else {
        freshDescription.setName(oldDescription.getName());
        freshDescription.setAlias(oldDescription.getAlias());
        freshDescription.setEnabled(oldDescription.isEnabled());

        freshItems.add(new FrameworkDataService.FrameworkFileData(freshDescription, null, FrameworkDataService.getFileName(freshDescription.getName()), data.isProjectVisibility()));
      }
    }
  }

  private final class FrameworkValidatingTableEditor extends ValidatingTableEditor<FrameworkDataService.FrameworkFileData> {
    /**
     * Receives the form's project from the constructor and passes it to createNewFramework.
     */
    private final Project myProject;

    private FrameworkValidatingTableEditor(@NotNull final Project project, final AnActionButton ... buttons) {
      super(buttons);
      myProject = project;
      setShowGrid(false);
    }

    @Override
    protected FrameworkDataService.FrameworkFileData cloneOf(final FrameworkDataService.FrameworkFileData frameworkDescription) {
      // The copy carries a cloned description plus the same error message, file name and
      // visibility.
      return new FrameworkDataService.FrameworkFileData(frameworkDescription.getFramework().cloneFramework(),
                                                        frameworkDescription.getErrorMessage(),
                                                        frameworkDescription.getFileName(),
                                                        frameworkDescription.isProjectVisibility());
    }

    @Override
    @Nullable
    protected FrameworkDataService.FrameworkFileData createItem() {
      // Returns null when the user cancels or loading fails; otherwise the new row gets a name
      // unique among existing file names.
      Pair<FrameworkConfigurationDescription, Boolean> pair = createNewFramework(myProject);

      if (pair != null) {
        final Set<String> names = new HashSet<>();

        // Framework names are recovered from every row's file name, invalid rows included, so the
        // new name also avoids their files.
        for (FrameworkDataService.FrameworkFileData data : getItems()) {
          names.add(FrameworkDataService.getFrameworkNameFromFileName(data.getFileName()));
        }

        final String basicName = pair.getFirst().getFramework().getName();
        final String name;
        // An empty framework name falls back to the bundle's custom-name part.
        if (StringUtil.isEmpty(basicName)) {
          name = FrameworkBundle.message("framework.custom.part.of.filename");
        }
        else {
          name = basicName;
        }

        //ensure unique name of framework
        String fileName = name + "_" + pair.getFirst().getAlias();
        if (names.contains(fileName)) {
          fileName += "_";
          int i = 1;
          while (names.contains(fileName + i)) {
            i++;
          }
          fileName += i;
        }

        pair.getFirst().setName(fileName);

        // Second of the pair is true for project visibility, false for global visibility.
        return new FrameworkDataService.FrameworkFileData(pair.getFirst(), null, FrameworkDataService.getFileName(fileName), pair.getSecond());
      }
      return null;
    }

    @Nullable
    private Pair<FrameworkConfigurationDescription, Boolean> createNewFramework(@NotNull final Project project) {
      final List<FrameworkDescriptionProvider> providersToAdd =
        new ArrayList<>(FrameworkDescriptionProvider.EP.getExtensions().length);
      //noinspection unchecked
      Collections.addAll(providersToAdd, FrameworkDescriptionProvider.EP.getExtensions());
      providersToAdd.sort(Comparator.comparing(FrameworkDescriptionProvider::getFrameworkName));
      providersToAdd.add(CustomUtils.DESCRIPTION_PROVIDER);
      // A size of 1 means no extension providers exist, leaving only the custom provider.
      if (providersToAdd.size() == 1) {
        @SuppressWarnings("unchecked") final FrameworkDescriptionProvider<?> provider = providersToAdd.get(0);
        final int load;
        load = Messages.showCheckboxMessageDialog(FrameworkBundle.message("framework.settings.add.0",
                                                                          StringUtil.decapitalize(provider.getFrameworkName())),
                                                  FrameworkBundle.message("framework.commands.form.messages.title.command.line.tools"),
                                                  new String[]{CommonBundle.getOkButtonText()},
                                                  FrameworkBundle.message("framework.commands.form.make.tool.globally.visible"), false,
                                                  -1, -1, Messages.getQuestionIcon(), (t, v) -> {
            // Exit code 0 is the single OK button; any other exit code means no framework is
            // created.
            if (t == 0) {
              if (v.isSelected()) {
                return CREATE_WITH_GLOBAL_VISIBILITY;
              }
              else {
                return CREATE_WITH_PROJECT_VISIBILITY;
              }
            }
            return DO_NOT_CREATE;
          });

        if (load == DO_NOT_CREATE) {
          return null;
        }

        final FrameworkConfigurationDescription framework = loadCommands(provider, project);
        // true only when the "make globally visible" box was left unchecked.
        return framework == null ? null : Pair.create(framework, load == CREATE_WITH_PROJECT_VISIBILITY);
      }

      final FrameworkChooseProviderDialog chooseProviderDialog = new FrameworkChooseProviderDialog(project, providersToAdd);
      final boolean ok = chooseProviderDialog.showAndGet();
      if (ok) {
        final FrameworkDescriptionProvider<?> provider = chooseProviderDialog.getSelectedProvider();
        // After an OK from the chooser a provider is expected to be selected.
        assert provider != null;
        final FrameworkConfigurationDescription framework = loadCommands(provider, project);
        return framework == null ? null : Pair.create(framework, chooseProviderDialog.isProjectVisibility());
      }
      return null;
    }

    @Override
    protected String validate(final FrameworkDataService.FrameworkFileData frameworkDescription) {
      if (frameworkDescription.getFramework() != null) {
        return validateFrameworkDescription(frameworkDescription.getFramework());
      }
      return FrameworkBundle.message("framework.commands.form.invalid.description");
    }
  }

  /**
   * Enabled only when exactly one valid row is selected; it opens FrameworkEditDialog on that row,
   * and the dialog's result is not inspected here.
   */
  private final class EditActionButton extends AnActionButton {

    private EditActionButton() {
      super(FrameworkBundle.messagePointer("framework.edit"), EDIT_ACTION_ICON);
    }

    @Override
    public void updateButton(@NotNull AnActionEvent e) {
      super.updateButton(e);
      boolean enabled = e.getPresentation().isEnabled();
      if (enabled) {
        final List<FrameworkDataService.FrameworkFileData> selectedItems = myTableEditor.getSelectedItems();
        // Exactly one row is required because the edit dialog takes a single row.
        enabled = selectedItems != null && selectedItems.size() == 1;
        if (enabled) {
          enabled = selectedItems.get(0).getFramework() != null;
        }
      }
      e.getPresentation().setEnabled(enabled);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      final List<FrameworkDataService.FrameworkFileData> selectedItems = myTableEditor.getSelectedItems();

      if (selectedItems == null || selectedItems.isEmpty()) {
        showMessageBalloon(FrameworkBundle.message("framework.commands.form.no.frameworks.selected"), myTableEditorPanel);
        return;
      }

      if (selectedItems.size() > 1) {
        showMessageBalloon(FrameworkBundle.message("framework.too.many.tools.selected"), myTableEditorPanel);
        return;
      }

      final FrameworkDataService.FrameworkFileData data = selectedItems.get(0);

      // Checked separately from the empty list case, since a selected entry itself can be null.
      if (data == null) {
        showMessageBalloon(FrameworkBundle.message("framework.tool.description.file.is.invalid"), myTableEditorPanel);
        return;
      }

      final FrameworkEditDialog dialog = new FrameworkEditDialog(getContentPane(), data);
      dialog.showAndGet();
    }
  }

  /**
   * Non-modal info balloon centred on the component; it fades after 3000 ms, hides on an action,
   * an outside click or key, or a frame resize, and lets clicks pass through.
   */
  private static void showMessageBalloon(@Nls String message, JComponent component) {
    JBPopupFactory.getInstance().createHtmlTextBalloonBuilder(message, MessageType.INFO, null).
      setShowCallout(false).setFadeoutTime(3000).setHideOnAction(true).setHideOnClickOutside(true).setHideOnFrameResize(true).
      setHideOnKeyOutside(true).setBlockClicksThroughBalloon(false).createBalloon().showInCenterOf(component);
  }


  /**
   * Builds the form's components.
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    myMainPanel = new JPanel();
    // Two-row grid: the table panel on top grows and shrinks both ways, and the spacer below takes
    // the extra vertical space.
    myMainPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
    myTableEditorPanel = new JPanel();
    myTableEditorPanel.setLayout(new BorderLayout(0, 0));
    myTableEditorPanel.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithIndent");
    myMainPanel.add(myTableEditorPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                            GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                            GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                            null, null, null));
    myFrameworkTypeColumnCheckbox = new JBCheckBox();
    // The label comes from FrameworkBundle and may carry an & mnemonic marker, which the helper
    // below removes.
    $$$loadButtonText$$$(myFrameworkTypeColumnCheckbox,
                         DynamicBundle.getBundle("messages/FrameworkBundle", FrameworkCommandsForm.class)
                           .getString("framework.show.framework.type"));
    // The column checkbox sits under the table inside the same bordered panel.
    myTableEditorPanel.add(myFrameworkTypeColumnCheckbox, BorderLayout.SOUTH);
    final Spacer spacer1 = new Spacer();
    myMainPanel.add(spacer1,
                    new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1,
                                        GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    ButtonGroup buttonGroup;
    buttonGroup = new ButtonGroup();
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    // Returns the same panel as getContentPane.
    return myMainPanel;
  }

  /**
   * @noinspection ALL
   */
  private void $$$loadButtonText$$$(AbstractButton component, String text) {
    // Strips & markers from the label and records the first marked character as the mnemonic and
    // its index in the stripped text. "Show &framework type" becomes "Show framework type" with
    // mnemonic f at index 5.
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        // Skips the & itself; "&&" then appends one literal & without setting a mnemonic.
        i++;
        // A trailing & has no character to mark and is dropped.
        if (i == text.length()) break;
        // Only the first marked character is used; later markers are removed but ignored.
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    component.setText(result.toString());
    // The mnemonic is set only when a marker was found, so plain labels keep their default.
    if (haveMnemonic) {
      component.setMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

}
