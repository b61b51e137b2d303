/*
 * Builds the Phing tool-window panel: a tree of registered build files and their targets, backed
 * by a StructureTreeModel over PhingExplorerTreeStructure and wrapped in an AsyncTreeModel. User
 * input (double click, Enter, toolbar and popup actions) reads the tree selection and resolves it
 * to build files or target names by walking from the selected node up through its parents. Those
 * results are used to run builds, change the registered files in PhingStateService, or change
 * which targets are hidden. DOM events, before-run task changes and the state service's listener
 * invalidate either the whole model or one build file's subtree. getData exposes the selection to
 * the action system, and dispose detaches the state listener and drops the panel's references.
 */
package com.jetbrains.php.phing.ui.explorer;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.execution.RunManagerListener;
import com.intellij.icons.AllIcons;
import com.intellij.ide.CommonActionsManager;
import com.intellij.ide.DataManager;
import com.intellij.ide.DefaultTreeExpander;
import com.intellij.ide.TreeExpander;
import com.intellij.ide.highlighter.XmlFileType;
import com.intellij.ide.util.treeView.IndexComparator;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.CommonShortcuts;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.keymap.impl.ui.EditKeymapsDialog;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.SimpleToolWindowPanel;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.ui.ColoredTreeCellRenderer;
import com.intellij.ui.DoubleClickListener;
import com.intellij.ui.PopupHandler;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.TreeSpeedSearch;
import com.intellij.ui.tree.AsyncTreeModel;
import com.intellij.ui.tree.StructureTreeModel;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.IconUtil;
import com.intellij.util.ui.tree.TreeUtil;
import com.intellij.util.xml.DomEventListener;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.events.DomEvent;
import com.jetbrains.php.phing.InvalidPhingFileException;
import com.jetbrains.php.phing.PhingActionIdUtils;
import com.jetbrains.php.phing.PhingBuildFile;
import com.jetbrains.php.phing.PhingBuildListener;
import com.jetbrains.php.phing.PhingBuildTarget;
import com.jetbrains.php.phing.PhingBundle;
import com.jetbrains.php.phing.PhingExecutionHandler;
import com.jetbrains.php.phing.PhingStateService;
import com.jetbrains.php.phing.ui.PhingConfigurable;
import com.jetbrains.php.phing.ui.PhingRunAction;

import icons.PhingIcons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhingExplorer extends SimpleToolWindowPanel implements DataProvider, Disposable {
  private static final Logger LOG = Logger.getInstance(PhingExplorer.class);
  private static final Icon ICON_REMOVE = IconUtil.getRemoveIcon();
  private static final Icon ICON_ADD = IconUtil.getAddIcon();
  @NonNls public static final String HELP_ID = "reference.phing.tool.window";
  /**
   * Key under which getData returns this panel itself, so actions can reach the explorer through a
   * data context.
   */
  public static final DataKey<PhingExplorer> PHING_EXPLORER_KEY = DataKey.create("phingExplorerKey");

  /**
   * Structure model whose invalidate() makes the tree refresh; the field is cleared in dispose.
   */
  private StructureTreeModel myModel;
  /**
   * Created on the first createToolbarPanel call and reused afterwards.
   */
  private DefaultActionGroup myPopupActionGroup;
  private Project myProject;
  private Tree myTree;
  /**
   * One instance is shared by the toolbar and every popup menu, so its Alt+Enter shortcut is
   * registered only once, in its constructor.
   */
  private final PhingBuildFilePropertiesAction myPhingBuildFilePropertiesAction;
  /**
   * Kept so dispose can remove exactly the listener instance that the constructor added to the
   * state service.
   */
  private PhingStateListener myPhingBuildListener;
  private PhingStateService myPhingState;

  /**
   * Handed to the expand/collapse-all actions and returned for the TREE_EXPANDER data key; the
   * supplier reads myTree at call time, not at construction.
   */
  private final TreeExpander myTreeExpander = new DefaultTreeExpander(() -> myTree) {
    @Override
    protected void collapseAll(@NotNull JTree tree, int keepSelectionLevel) {
      // Ignores the caller's keepSelectionLevel and always passes 2 to the default collapse.
      super.collapseAll(tree, 2);
    }

    @Override
    protected boolean isEnabled(@NotNull JTree tree) {
      // Both actions stay disabled while no build file is registered, whatever the tree itself
      // would allow.
      return !myPhingState.getBuildFiles().isEmpty() && super.isEnabled(tree);
    }
  };

  /**
   * The order of steps matters: myTree must exist before the toolbar is built, because
   * RemoveAction registers its Delete shortcut on it. myPhingBuildFilePropertiesAction must also
   * exist by then, because the toolbar group adds it.
   */
  public PhingExplorer(Project project) {
    super(true, true);
    myProject = project;
    myPhingState = PhingStateService.getInstance(myProject);
    // 'this' is the parent disposable, so the structure model is released together with the panel;
    // IndexComparator decides the order of sibling nodes.
    myModel = new StructureTreeModel(new PhingExplorerTreeStructure(project), IndexComparator.INSTANCE, this);
    // The tree reads the structure model through this asynchronous wrapper rather than directly.
    AsyncTreeModel asyncTreeModel = new AsyncTreeModel(myModel, this);
    myTree = new Tree(asyncTreeModel);
    // With the root hidden, build files show up as the top-level rows and targets as their
    // children.
    myTree.setRootVisible(false);
    myTree.setShowsRootHandles(true);
    myTree.setCellRenderer(new NodeRenderer());
    final DefaultTreeSelectionModel selModel = new DefaultTreeSelectionModel();
    myTree.setSelectionModel(selModel);
    // Discontiguous multi-selection lets RemoveAction and HideAction work on several rows at once,
    // while the run paths require exactly one selected row.
    selModel.setSelectionMode( TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION );
    TreeUtil.installActions(myTree);

    // Enables type-to-find over the visible rows.
    new TreeSpeedSearch(myTree);

    // A new popup group is built on every popup trigger; see popupInvoked.
    myTree.addMouseListener(new PopupHandler() {
      public void invokePopup(final Component comp, final int x, final int y) {
        popupInvoked(comp, x, y);
      }
    });

    // A double click on a row runs the selected target or build file through runSelection.
    new DoubleClickListener() {
      protected boolean onDoubleClick(@NotNull MouseEvent e) {
        final TreePath path = myTree.getPathForLocation(e.getX(), e.getY());
        if (path == null) {
          return false;
        }
        // Only run when the double click actually hit a tree row.
        runSelection();
        return true;
      }
    }.installOn(myTree);

    // Enter runs the selection only while the tree has focus; dispose removes this keystroke
    // registration again.
    myTree.registerKeyboardAction(new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        runSelection();
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), WHEN_FOCUSED);

    myPhingBuildFilePropertiesAction = new PhingBuildFilePropertiesAction();

    setToolbar(createToolbarPanel());
    setContent(ScrollPaneFactory.createScrollPane(myTree));
    // Lets node renderers show tooltips; dispose undoes this registration.
    ToolTipManager.sharedInstance().registerComponent(myTree);

    // Every DOM change in the project invalidates the whole model, because the event is not
    // checked for which file it concerns.
    DomManager.getDomManager(project).addDomEventListener(new DomEventListener() {
      public void eventOccured(@NotNull DomEvent event) {
        myModel.invalidate();
      }
    }, this);

    // This connection uses this panel as its parent disposable, so it is released with the panel.
    myProject.getMessageBus()
             .connect(this)
             .subscribe(RunManagerListener.TOPIC, new RunManagerListener(){
      @Override
      public void beforeRunTasksChanged() {
        // The whole tree is refreshed whenever before-run tasks change, since the callback carries
        // no information about which target is affected.
        myModel.invalidate();
      }
    });

    myPhingBuildListener = new PhingStateListener() {
      @Override
      public void buildFileChanged(PhingBuildFile buildFile) {
        // A changed file refreshes only its own subtree, whereas an added or removed file changes
        // the top-level rows, so those two cases invalidate the whole model.
        invalidateForFile(buildFile);
      }

      @Override
      public void buildFileAdded(PhingBuildFile buildFile) {
        myModel.invalidate();
      }

      @Override
      public void buildFileRemoved(PhingBuildFile buildFile) {
        myModel.invalidate();
      }
    };
    // Added directly to the state service without a parent disposable, so dispose has to remove it
    // explicitly.
    PhingStateService.getInstance(myProject).addPhingStateListener(myPhingBuildListener);
  }

  @Override
  public void dispose() {
    // The listener is removed only while both references are still set; after the fields are
    // nulled below, a second dispose call skips this step.
    if (myProject != null && myPhingBuildListener != null) {
      PhingStateService.getInstance(myProject).removePhingStateListener(myPhingBuildListener);
    }
    myProject = null;
    myPhingState = null;
    myPhingBuildListener = null;
    myModel = null;

    if (myTree != null) {
      ToolTipManager.sharedInstance().unregisterComponent(myTree);
      // Removes every keystroke registered on the tree, including the Enter binding added in the
      // constructor.
      KeyStroke[] keyStrokes = myTree.getRegisteredKeyStrokes();
      for (KeyStroke stroke : keyStrokes) {
        myTree.unregisterKeyboardAction(stroke);
      }
      myTree = null;
    }
  }

  /**
   * The action group is built only once, in this order: add, remove, run, show-all toggle, expand,
   * collapse, properties. The place string "PhingExplorerToolbar" matters because
   * RemoveAction.update compares against it to decide when to enable itself.
   */
  private JPanel createToolbarPanel() {
    if (myPopupActionGroup == null) {
      myPopupActionGroup = new DefaultActionGroup();
      myPopupActionGroup.add(new AddAction());
      myPopupActionGroup.add(new RemoveAction());
      myPopupActionGroup.add(new PhingRunAction());
      myPopupActionGroup.add(new ShowAllTargetsAction());
      CommonActionsManager commonActionsManager = CommonActionsManager.getInstance();
      // Passing myTreeExpander means the expander's isEnabled rule also gates these toolbar
      // buttons.
      AnAction action = commonActionsManager.createExpandAllAction(myTreeExpander, this);
      action.getTemplatePresentation().setDescription(PhingBundle.messagePointer("phing.explorer.expand.all.nodes.action.description"));
      myPopupActionGroup.add(action);

      action = commonActionsManager.createCollapseAllAction(myTreeExpander, this);
      action.getTemplatePresentation().setDescription(PhingBundle.messagePointer("phing.explorer.collapse.all.nodes.action.description"));
      myPopupActionGroup.add(action);
      myPopupActionGroup.add(myPhingBuildFilePropertiesAction);
    }
    final ActionToolbar actionToolBar = ActionManager.getInstance().createActionToolbar("PhingExplorerToolbar", myPopupActionGroup, true);
    final JPanel buttonsPanel = new JPanel(new BorderLayout());
    buttonsPanel.add(actionToolBar.getComponent(), BorderLayout.CENTER);
    return buttonsPanel;
  }

  /**
   * An empty chooser result, such as a cancel, returns at once. Registration runs later on the
   * event thread, and a file rejected with InvalidPhingFileException does not stop the loop.
   * Example: choosing a.xml and b.xml where b.xml is invalid registers a.xml and then shows one
   * warning listing b.xml's path; several rejected files are listed one per line.
   */
  private void addBuildFile() {
    FileChooserDescriptor descriptor = createXmlDescriptor();
    descriptor.setTitle(PhingBundle.message("select.phing.build.file.dialog.title"));
    descriptor.setDescription(PhingBundle.message("select.phing.build.file.dialog.description"));
    final VirtualFile[] files = FileChooser.chooseFiles(descriptor, myProject, null);
    if (files.length == 0) {
      return;
    }
    ApplicationManager.getApplication().invokeLater(() -> {
      // The state service is read when the deferred task runs, not when the chooser returned.
      PhingStateService phingState = myPhingState;
      ArrayList<VirtualFile> ignoredFiles = new ArrayList<>();
      for (VirtualFile file : files) {
        try {
          phingState.addBuildFile(file);
        }
        catch (InvalidPhingFileException e) {
          ignoredFiles.add(file);
        }
      }
      if (ignoredFiles.size() != 0) {
        Messages.showWarningDialog(myProject,
                                   StringUtil.join(ignoredFiles, ignoredFile -> ignoredFile.getPresentableUrl(), "\n"),
                                   PhingBundle.message("cannot.phing.phing.files.dialog.title"));
      }
    });
  }

  /**
   * Does nothing unless canRunSelection holds. When the Phing path is invalid, the project
   * settings page opens and the path is checked again; if it is still invalid, the method returns
   * silently. A selected build file row gives a null target name to runBuild, and progress is
   * reported to PhingBuildListener.NULL.
   */
  private void runSelection() {
    if (!canRunSelection()) {
      return;
    }
    if (PhingStateService.isPhingPathInvalid(myPhingState.getPhingPath())) {
      // Let the user configure the Phing path before running the target.
      askForPhingConfiguration(false);
      if (PhingStateService.isPhingPathInvalid(myPhingState.getPhingPath())) {
        return;
      }
    }
    final PhingBuildFile buildFile = getCurrentBuildFile();
    // canRunSelection has already ensured exactly one selected path, which satisfies the assertion
    // inside getTargetNameFromPath.
    final TreePath[] paths = myTree.getSelectionPaths();

    String target = getTargetNameFromPath(paths);

    PhingExecutionHandler.runBuild(buildFile, target, null, PhingBuildListener.NULL,
                                   DataManager.getInstance().getDataContext(myTree));
  }

  /**
   * Returns true only when exactly one row is selected and the build file above it exists.
   * Example: selecting two targets of the same file returns false.
   */
  private boolean isSingleFileSelected() {
    final TreePath[] paths = myTree.getSelectionPaths();
    if (paths == null || paths.length != 1) {
      return false;
    }
    final PhingBuildFile buildFile = getCurrentBuildFile();
    return (buildFile != null && buildFile.exists());
  }

  /**
   * Beyond the single-selection check, the selected row must be a target or a build file node. The
   * build file descriptor found for it must also hold the very same PhingBuildFile instance (an
   * identity comparison) that getCurrentBuildFile resolved. Any other kind of node returns false.
   */
  private boolean canRunSelection() {
    if (myTree == null) {
      return false;
    }

    if (!isSingleFileSelected()) {
      return false;
    }

    final PhingBuildFile buildFile = getCurrentBuildFile();
    if (buildFile == null || !buildFile.exists()) {
      return false;
    }
    // Check that target selected belongs to right file
    TreePath[] paths = myTree.getSelectionPaths();
    if (paths == null) {
      return false;
    }
    for (TreePath path : paths) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
      Object userObject = node.getUserObject();
      final PhingBuildFileNodeDescriptor buildFileNodeDescriptor;
      if (userObject instanceof PhingTargetNodeDescriptor) {
        // The cast relies on a target node sitting directly under the node that carries its build
        // file descriptor.
        buildFileNodeDescriptor = (PhingBuildFileNodeDescriptor)((DefaultMutableTreeNode)node.getParent()).getUserObject();
      }
      else if (userObject instanceof PhingBuildFileNodeDescriptor) {
        buildFileNodeDescriptor = (PhingBuildFileNodeDescriptor)userObject;
      }
      else {
        buildFileNodeDescriptor = null;
      }
      if (buildFileNodeDescriptor == null || buildFileNodeDescriptor.getBuildFile() != buildFile) {
        return false;
      }
    }
    return true;
  }

  /**
   * paths must be non-null and hold fewer than two entries. The method returns the target name
   * only when the single row is a target; for a build file row or an empty array it returns null.
   */
  @Nullable
  private static String getTargetNameFromPath(TreePath[] paths) {
    LOG.assertTrue(paths.length < 2);
    String target = null;
    if (paths.length == 1) {
      final DefaultMutableTreeNode targetNode = (DefaultMutableTreeNode)paths[0].getLastPathComponent();
      final Object userObject = targetNode.getUserObject();
      if (userObject instanceof PhingTargetNodeDescriptor) {
        PhingBuildTarget buildTarget = ((PhingTargetNodeDescriptor)userObject).getTarget();
        target = buildTarget.getName();
      }
    }
    return target;
  }

  /**
   * Takes the first element of the set built from getSelectionPath alone, or returns null when
   * nothing is selected or no ancestor of the row is a build file node.
   */
  @Nullable
  private PhingBuildFile getCurrentBuildFile() {
    Set<PhingBuildFile> result = getCurrentBuildFiles(true);
    return result.iterator().hasNext() ? result.iterator().next() : null;
  }

  @NotNull
  private Set<PhingBuildFile> getCurrentBuildFiles(boolean single) {
    if (myTree == null) {
      return Collections.emptySet();
    }
    final TreePath[] paths;
    if (single) {
      TreePath path = myTree.getSelectionPath();
      if (path == null) {
        return Collections.emptySet();
      }
      paths = new TreePath[]{path};
    }
    else {
      paths = myTree.getSelectionPaths();
      if (paths == null) {
        return Collections.emptySet();
      }
    }
    final Set<PhingBuildFile> result = new HashSet<>(paths.length);
    for (TreePath path : paths) {
      DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode)path.getLastPathComponent();
      for (DefaultMutableTreeNode node = lastNode; node != null; node = ((DefaultMutableTreeNode)node.getParent())) {
        Object userObject = node.getUserObject();
        if (!(userObject instanceof PhingBuildFileNodeDescriptor)) {
          continue;
        }
        PhingBuildFileNodeDescriptor buildFileNode = (PhingBuildFileNodeDescriptor)userObject;
        result.add(buildFileNode.getBuildFile());
      }
    }
    return result;
  }

  /**
   * Fresh action instances are created on each call, except the shared properties action.
   * "EditSource" is the platform action that navigates using the NAVIGATABLE data from getData.
   * The place "PhingExplorerPopup" matters because PhingBuildFilePropertiesAction hides itself
   * there when it is disabled.
   */
  private void popupInvoked(final Component comp, final int x, final int y) {
    DefaultActionGroup group = new DefaultActionGroup();
    group.add(new PhingRunAction());
    group.add(ActionManager.getInstance().getAction("EditSource"));
    group.add(new RemoveAction());
    group.add(new ExecuteBeforeRunAction());
    group.add(new AssignShortcutAction());
    group.add(new HideAction());
    group.add(myPhingBuildFilePropertiesAction);
    final ActionPopupMenu popupMenu = ActionManager.getInstance().createActionPopupMenu("PhingExplorerPopup", group);
    popupMenu.getComponent().show(comp, x, y);
  }

  @Override
  @Nullable
  public Object getData(@NotNull @NonNls String dataId) {
    // This applies only to a single selected row whose build file exists. A target row yields the
    // target's own descriptor when it can navigate, and null otherwise, with no fallback to the
    // file. Any other row opens the file. If that file is no longer valid, control leaves this
    // branch and the method ends in super.getData.
    if (CommonDataKeys.NAVIGATABLE.is(dataId)) {
      if (!isSingleFileSelected()) {
        return null;
      }
      PhingBuildFile buildFile = getCurrentBuildFile();
      if (buildFile == null) {
        return null;
      }
      final VirtualFile file = buildFile.getFile();
      if (file == null) {
        return null;
      }
      TreePath leadingSelectionPath = myTree.getLeadSelectionPath();
      if (leadingSelectionPath == null) {
        return null;
      }
      DefaultMutableTreeNode leadingSelectedNode = (DefaultMutableTreeNode)leadingSelectionPath.getLastPathComponent();
      if (leadingSelectedNode == null) {
        return null;
      }
      if (leadingSelectedNode.getUserObject() instanceof PhingTargetNodeDescriptor) {
        PhingTargetNodeDescriptor targetNodeDescriptor = (PhingTargetNodeDescriptor)leadingSelectedNode.getUserObject();
        PhingBuildTarget buildTarget = targetNodeDescriptor.getTarget();
        final Navigatable descriptor = buildTarget.getOpenFileDescriptor();
        if (descriptor != null && descriptor.canNavigate()) {
          return descriptor;
        }
        return null;
      }
      else if (file.isValid()) {
        return new OpenFileDescriptor(myProject, file);
      }
    } else if (PlatformCoreDataKeys.HELP_ID.is(dataId)) {
      return HELP_ID;
    } else if (PlatformDataKeys.TREE_EXPANDER.is(dataId)) {
      return myTreeExpander;
    } else if (CommonDataKeys.VIRTUAL_FILE_ARRAY.is(dataId)) {
      // Each selected row is walked up to its nearest build file node, and that node's file is
      // taken if it is valid; the break stops at that first ancestor even when it yields nothing.
      // No duplicates are removed, so two selected targets of one file give that file twice. An
      // empty result returns null instead of an empty array.
      TreePath[] paths = myTree.getSelectionPaths();
      if (paths == null) {
        return null;
      }
      ArrayList<VirtualFile> result = new ArrayList<>();
      for (TreePath path : paths) {
        DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode)path.getLastPathComponent();
        for (DefaultMutableTreeNode node = lastNode; node != null; node = ((DefaultMutableTreeNode)node.getParent())) {
          Object userObject = node.getUserObject();
          if (!(userObject instanceof PhingBuildFileNodeDescriptor)) {
            continue;
          }
          PhingBuildFileNodeDescriptor buildFileNode = (PhingBuildFileNodeDescriptor)userObject;
          @Nullable PhingBuildFile buildFile = buildFileNode.getBuildFile();
          if (buildFile == null) {
            break;
          }
          VirtualFile virtualFile = buildFile.getFile();
          if (virtualFile == null || !virtualFile.isValid()) {
            break;
          }
          result.add(virtualFile);
          break;
        }
      }
      if (result.size() == 0) {
        return null;
      }
      return VfsUtilCore.toVirtualFileArray(result);
    }
    else if (PhingRunAction.SELECTED_BUILD_FILE.is(dataId)) {
      // Both run keys return null unless canRunSelection holds. For a runnable build file row,
      // SELECTED_BUILD_FILE is set while SELECTED_TARGET is null.
      if (!canRunSelection()) {
        return null;
      }
      return getCurrentBuildFile();
    }
    else if (PhingRunAction.SELECTED_TARGET.is(dataId)) {
      if (!canRunSelection()) {
        return null;
      }
      final TreePath[] paths = myTree.getSelectionPaths();
      return getTargetNameFromPath(paths);
    }
    else if (PHING_EXPLORER_KEY.is(dataId)) {
      return this;
    }

    return super.getData(dataId);
  }

  /**
   * The flags allow choosing only files, with multiple selection. Directories stay visible so the
   * user can browse, while plain files are shown only when they are of the XML file type.
   */
  private static FileChooserDescriptor createXmlDescriptor() {
    return new FileChooserDescriptor(true, false, false, false, false, true) {
      @Override
      public boolean isFileVisible(final VirtualFile file, final boolean showHiddenFiles) {
        boolean b = super.isFileVisible(file, showHiddenFiles);
        if (!file.isDirectory()) {
          b &= FileTypeRegistry.getInstance().isFileOfType(file, XmlFileType.INSTANCE);
        }
        return b;
      }
    };
  }

  private static final class NodeRenderer extends ColoredTreeCellRenderer {
    public void customizeCellRenderer(@NotNull JTree tree,
                                      Object value,
                                      boolean selected,
                                      boolean expanded,
                                      boolean leaf,
                                      int row,
                                      boolean hasFocus) {
      // Every value is cast to DefaultMutableTreeNode. Descriptors draw themselves through
      // customize, and any other user object falls back to the tree's text conversion.
      final Object userObject = ((DefaultMutableTreeNode)value).getUserObject();
      if (userObject instanceof PhingNodeDescriptor) {
        PhingNodeDescriptor descriptor = (PhingNodeDescriptor)userObject;
        descriptor.customize(this);
      }
      else {
        @NlsSafe final String text = tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
        append(text, SimpleTextAttributes.REGULAR_ATTRIBUTES);
      }
    }
  }

  private final class AddAction extends AnAction {
    private AddAction() {
      super(PhingBundle.messagePointer("add.phing.file.action.name"),
            PhingBundle.messagePointer("add.phing.file.action.description"), ICON_ADD);
    }

    public void actionPerformed(@NotNull AnActionEvent e) {
      addBuildFile();
    }
  }

  private final class RemoveAction extends AnAction {
    private RemoveAction() {
      super(PhingBundle.message("remove.phing.file.action.name"),
            PhingBundle.message("remove.phing.file.action.description"), ICON_REMOVE);
      // Delete triggers this action while the tree has focus; the disposable registered below
      // unregisters the shortcut when the explorer is disposed.
      registerCustomShortcutSet(CommonShortcuts.getDelete(), myTree);
      Disposer.register(PhingExplorer.this, new Disposable() {
        public void dispose() {
          unregisterCustomShortcutSet(myTree);
        }
      });
    }

    /**
     * Removes every build file reached from all selected rows, after a single yes/no confirmation.
     * One file shows its path in the message; several show a count message, for example size 2
     * through "remove.0.files". Any answer other than YES cancels the removal.
     */
    public void actionPerformed(@NotNull AnActionEvent e) {
      final Set<PhingBuildFile> buildFilesSet = getCurrentBuildFiles(false);
      if (buildFilesSet.isEmpty()) {
        return;
      }
      int size = buildFilesSet.size();
      String text;
      if (size == 1) {
        text = buildFilesSet.iterator().next().getPresentableUrl();
      }
      else {
        text = PhingBundle.message("remove.0.files", size);
      }
      int returnValue = Messages.showYesNoDialog(myProject, PhingBundle.message("remove.the.reference.to.file.confirmation.text", size, text),
                                                 PhingBundle.message("confirm.remove.dialog.title"),
                                                 Messages.getQuestionIcon());
      if (returnValue != Messages.YES) {
        return;
      }
      for (PhingBuildFile phingBuildFile : buildFilesSet) {
        myPhingState.removeBuildFile(phingBuildFile);
      }
    }

    /**
     * On the toolbar this is enabled only when the first selected row resolves to a build file; in
     * other places it is always enabled, and actionPerformed returns silently when nothing
     * resolves.
     */
    public void update(@NotNull AnActionEvent e) {
      if ("PhingExplorerToolbar".equals(e.getPlace())) {
        e.getPresentation()
         .setEnabled(getCurrentBuildFile() != null);
      }
      else {
        e.getPresentation().setEnabled(true);
      }
    }
  }

  private final class HideAction extends AnAction {
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      // The first selected target decides the mode. When global hiding is off and that target is
      // already marked, every selected target is unmarked and only its file's subtree is
      // refreshed. When hiding is off and that target is unmarked, all selected targets are
      // marked, global hiding is switched on, and the whole tree is rebuilt. When hiding is
      // already on, all selected targets are marked and each target's file subtree is refreshed.
      List<PhingBuildTarget> targets = getSelectedTargets();
      if (targets.isEmpty()) {
        return;
      }

      boolean targetsAreHidden = myPhingState.isHideTargets();
      // When global hiding is on, unmark is forced to false without looking at the targets, so the
      // selection is always marked.
      boolean unmark = !targetsAreHidden ? unmarkToHideSelectedTargets(targets) : false;
      boolean localUpdate = targetsAreHidden || unmark;

      for (PhingBuildTarget target : targets) {
        if (unmark) {
          target.getContextBuildFile().getTargetsToHide().remove(target.getName());
        }
        else {
          target.getContextBuildFile().addTargetToHide(target.getName());
        }
        if (localUpdate) {
          invalidateForFile(target.getContextBuildFile());
        }
      }
      if (!localUpdate) {
        // no sense in "locally" updating targets since whole tree needs to be updated
        myPhingState.setHideTargets(true);
        myModel.invalidate();
      }
    }

    @NotNull
    private List<PhingBuildTarget> getSelectedTargets() {
      final TreePath[] paths = myTree.getSelectionPaths();
      if (paths == null) {
        return Collections.emptyList();
      }
      List<PhingBuildTarget> targets = new ArrayList<PhingBuildTarget>();
      for (TreePath path : paths) {
        DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode)path.getLastPathComponent();
        for (DefaultMutableTreeNode node = lastNode; node != null; node = ((DefaultMutableTreeNode)node.getParent())) {
          Object userObject = node.getUserObject();
          if (userObject instanceof PhingTargetNodeDescriptor) {
            targets.add(((PhingTargetNodeDescriptor)userObject).getTarget());
          }
        }
      }
      return targets;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      // The action is hidden without selected targets; its label comes from the first target's
      // mark state, which is the same test actionPerformed uses when global hiding is off.
      List<PhingBuildTarget> targets = getSelectedTargets();
      Presentation presentation = e.getPresentation();
      if (targets.isEmpty()) {
        presentation.setVisible(false);
      }
      else {
        presentation.setVisible(true);
        if (unmarkToHideSelectedTargets(targets)) {
          presentation.setText(PhingBundle.messagePointer("hide.action.text.unmark"));
        }
        else {
          presentation.setText(PhingBundle.messagePointer("hide.action.text.mark"));
        }
      }
    }

    /**
     * Selection can contain hidden and visible items. First item defines which part should be analyzed for marking
     */
    private boolean unmarkToHideSelectedTargets(List<PhingBuildTarget> targets) {
      PhingBuildTarget firstTarget = targets.get(0);
      return firstTarget.getContextBuildFile().getTargetsToHide().contains(firstTarget.getName());
    }
  }

  /**
   * Searches the model from its root for the node holding buildFile and invalidates just that
   * node's path, with the structure flag set to true. A file with no node in the model causes
   * nothing to happen.
   */
  private void invalidateForFile(PhingBuildFile buildFile) {
    TreeNode node = TreeUtil.findNodeWithObject(buildFile, myModel, myModel.getRoot());
    if (node != null) {
      final TreePath pathFromRoot = TreeUtil.getPathFromRoot(node);
      myModel.invalidate(pathFromRoot, true);
    }
  }

  @NlsActions.ActionText
  private static String getShowTargetsActionText(boolean isSelected) {
    // true selects the "show" strings and false selects the "hide" strings, matching the current
    // isHideTargets state.
    return isSelected
           ? PhingBundle.message("show.all.targets.action.text.show")
           : PhingBundle.message("show.all.targets.action.text.hide");
  }

  @NlsActions.ActionDescription
  private static String getShowTargetsActionDescription(boolean isSelected) {
    return isSelected
           ? PhingBundle.message("show.all.targets.action.description.show")
           : PhingBundle.message("show.all.targets.action.description.hide");
  }

  private final class ShowAllTargetsAction extends ToggleAction {
    private ShowAllTargetsAction() {
      // The initial text and description come from the hide flag at construction; later changes
      // are applied in setSelected.
      super(getShowTargetsActionText(myPhingState.isHideTargets()),
            getShowTargetsActionDescription(myPhingState.isHideTargets()),
            PhingIcons.Target_hiding);
    }

    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
      // The toggle reads as selected exactly while targets are being hidden.
      return myPhingState.isHideTargets();
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean b) {
      // The label is updated and the tree is invalidated before the new flag is stored in the
      // state service.
      e.getPresentation().setText(getShowTargetsActionText(b));
      e.getPresentation().setDescription(getShowTargetsActionDescription(b));
      myModel.invalidate();
      myPhingState.setHideTargets(b);
    }
  }

  @Nullable
  private PhingBuildTarget getSelectedTarget() {
    Object userObject = null;
    final TreePath path = myTree.getSelectionPath();
    if (path != null) {
      final DefaultMutableTreeNode node = ((DefaultMutableTreeNode)path.getLastPathComponent());
      if (node != null) {
        userObject = node.getUserObject();
      }
    }

    return userObject instanceof PhingTargetNodeDescriptor ? ((PhingTargetNodeDescriptor)userObject).getTarget() : null;
  }

  private final class ExecuteBeforeRunAction extends AnAction {
    private ExecuteBeforeRunAction() {
      super(PhingBundle.messagePointer("phing.executes.before.run.debug.acton.name"));
    }

    public void actionPerformed(@NotNull final AnActionEvent e) {
      PhingExecuteBeforeRunDialog dialog = new PhingExecuteBeforeRunDialog(myProject, getSelectedTarget());
      dialog.show();
    }

    public void update(@NotNull final AnActionEvent e) {
      final Presentation presentation = e.getPresentation();
      final PhingBuildTarget buildTarget = getSelectedTarget();
      TreePath[] paths = myTree.getSelectionPaths();
      // Enabled only for exactly one selected row that is a target whose context file exists; in
      // popup places the action is also hidden while disabled.
      presentation.setEnabled(buildTarget != null && paths != null && paths.length == 1 && buildTarget.getContextFile().exists());
      if (ActionPlaces.isPopupPlace(e.getPlace())) {
        presentation.setVisible(presentation.isEnabled());
      }
    }
  }

  private final class PhingBuildFilePropertiesAction extends AnAction {
    private PhingBuildFilePropertiesAction() {
      super(PhingBundle.message("build.file.properties.action.name"),
            PhingBundle.message("build.file.properties.action.description"), AllIcons.Actions.Properties);
      // Alt+Enter is bound on the whole panel, not only the tree, and is registered once because
      // this action is a single shared instance.
      registerCustomShortcutSet(CommonShortcuts.ALT_ENTER, PhingExplorer.this);
    }

    public void update(@NotNull AnActionEvent e) {
      final Presentation presentation = e.getPresentation();
      // Enabled under the same single-row rule as runSelection uses; it hides itself only in the
      // popup place named in popupInvoked.
      presentation.setEnabled(isSingleFileSelected());
      if ("PhingExplorerPopup".equals(e.getPlace())) {
        presentation.setVisible(presentation.isEnabled());
      }
    }

    public void actionPerformed(@NotNull AnActionEvent e) {
      askForPhingConfiguration(true);
    }
  }

  /**
   * With full set to true, the per-file properties dialog opens; otherwise the project-level Phing
   * settings page opens, which is the page runSelection uses to fix the path. Without a current
   * build file, no dialog is shown. Confirming the dialog refreshes the tree and restarts
   * highlighting for the build file's PSI file, if one is found, while cancelling changes nothing.
   */
  private void askForPhingConfiguration(boolean full) {
    PhingBuildFile currentBuildFile = getCurrentBuildFile();
    if (currentBuildFile == null) {
      return;
    }
    boolean isOk;
    if (full) {
      DialogWrapper dialog = new PhingPropertiesDialog(currentBuildFile);
      isOk = dialog.showAndGet();
    }
    else {
      isOk = ShowSettingsUtil.getInstance().editConfigurable(currentBuildFile.getProject(), new PhingConfigurable(currentBuildFile.getProject()));
    }
    if (isOk) {
      myModel.invalidate();
      PsiFile psiFile = PsiManager.getInstance(myProject).findFile(currentBuildFile.getFile());
      if (psiFile != null) {
        DaemonCodeAnalyzer.getInstance(myProject).restart(psiFile);
      }
    }
  }

  private final class AssignShortcutAction extends AnAction {
    private AssignShortcutAction() {
      super(PhingBundle.messagePointer("phing.explorer.assign.shortcut.action.name"),
            PhingBundle.messagePointer("phing.explorer.assign.shortcut.action.description"), null);
    }

    public void update(@NotNull AnActionEvent e) {
      final Presentation presentation = e.getPresentation();
      final PhingBuildTarget buildTarget = getSelectedTarget();
      TreePath[] paths = myTree.getSelectionPaths();
      // Enabled only for a single selected target row whose file exists and for which an action is
      // registered under the id PhingActionIdUtils builds for that target.
      presentation.setEnabled(buildTarget != null &&
                              paths != null && paths.length == 1 &&
                              buildTarget.getContextFile().exists() &&
                              ActionManager.getInstance().getAction(PhingActionIdUtils.getActionId(buildTarget)) != null);

      if (ActionPlaces.isPopupPlace(e.getPlace())) {
        presentation.setVisible(presentation.isEnabled());
      }
    }

    public void actionPerformed(@NotNull final AnActionEvent e) {
      final PhingBuildTarget buildTarget = getSelectedTarget();
      if (buildTarget == null) {
        return;
      }
      // The keymap dialog opens focused on the same action id that update checked for.
      EditKeymapsDialog dlg = new EditKeymapsDialog(myProject, PhingActionIdUtils.getActionId(buildTarget));
      dlg.show();
    }
  }
}
