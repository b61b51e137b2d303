/*
 * Shows a dialog for an incoming debug connection where the user picks a project, or a file within
 * one, to match the remote file path. The tree has a hidden root, one node per project, and under
 * each project the files whose name equals the file name of the remote path, found through the
 * filename index. When init runs, the file node with the highest weight is preselected. The weight
 * grows with how much of the local path matches the remote path from its end. Each node records
 * itself in myLastSelectedNode when selected, and getSelectedProject and getSelectedFile read that
 * field once the dialog is done.
 */
package com.jetbrains.php.debug.ui;

import com.intellij.DynamicBundle;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.AbstractTreeBuilder;
import com.intellij.ide.util.treeView.TreeVisitor;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.treeStructure.SimpleNode;
import com.intellij.ui.treeStructure.SimpleTree;
import com.intellij.ui.treeStructure.SimpleTreeBuilder;
import com.intellij.ui.treeStructure.SimpleTreeStructure;
import com.intellij.ui.treeStructure.WeightBasedComparator;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.PathUtil;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreeSelectionModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDebugFileChooserDialog extends PhpIncomingRemoteConnectionDialog {
  private JPanel myCenterPanel;
  private SimpleTree myTree;
  private final AbstractTreeBuilder myTreeBuilder;
  private SimpleNode myLastSelectedNode;

  public PhpDebugFileChooserDialog(@NotNull String clientName, Project @NotNull [] projects,
                                   @NotNull String remoteFilePath, @NotNull String serverName, int serverPort,
                                   @NotNull String requestUri) {
    super(clientName, remoteFilePath, serverName, serverPort, requestUri);
    // setupUI must run before the builder is made, because it creates myTree.
    setupUI();
    //noinspection ConstantConditions
    assert projects.length > 0;

    // WeightBasedComparator orders sibling nodes by their weight, which for file nodes includes
    // the path match length.
    myTreeBuilder = new SimpleTreeBuilder(myTree, myTree.getBuilderModel(),
                                          new MyTreeStructure(projects), new WeightBasedComparator(true)) {

    };
    // Ties the builder's lifetime to the dialog, so it is disposed when the dialog is.
    Disposer.register(getDisposable(), myTreeBuilder);
    // Called last because the overridden init uses both myTree and myTreeBuilder.
    init();
  }

  @Override
  protected void init() {
    super.init();

    myTree.setMinSizeInRows(10);
    myTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

    // The root must be built before the tree can be visited for file nodes.
    myTreeBuilder.initRootNode();

    final Ref<MyFileNode> nodeRef = new Ref<MyFileNode>();
    // Starting at Integer.MIN_VALUE lets the first file node always win, and the strict comparison
    // keeps the first of equal weights; for example, weights 3, 5, 5 select the first node of
    // weight 5.
    final Ref<Integer> maxWeight = new Ref<Integer>(Integer.MIN_VALUE);
    myTreeBuilder.accept(MyFileNode.class, new TreeVisitor<MyFileNode>() {
      public boolean visit(@NotNull MyFileNode node) {
        int weight = node.getWeight();
        if (weight > maxWeight.get()) {
          nodeRef.set(node);
          maxWeight.set(weight);
        }
        // Returning false lets the visit continue over every file node.
        return false;
      }
    });
    // When no project has a file with the remote file name, nothing is preselected.
    if (!nodeRef.isNull()) {
      myTreeBuilder.select(nodeRef.get());
    }
  }

  @Nullable
  @Override
  protected String getDimensionServiceKey() {
    // Key under which the dialog's size and location are remembered.
    return "PhpDebugFileChooserDialog";
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return myTree;
  }

  @Override
  protected JComponent createCenterPanel() {
    return myCenterPanel;
  }

  @NotNull
  public Project getSelectedProject() {
    // Valid only after a node has been selected, since only the nodes' handleSelection sets this
    // field.
    assert myLastSelectedNode != null;
    if (myLastSelectedNode instanceof MyProjectRootNode) {
      return ((MyProjectRootNode)myLastSelectedNode).getNodeProject();
    } else if (myLastSelectedNode instanceof MyFileNode) {
      return ((MyFileNode)myLastSelectedNode).getFileProject();
    } else {
      // Only project and file nodes ever assign myLastSelectedNode, so this branch is not expected
      // to be reached.
      assert false;
      return null;
    }
  }

  @Nullable
  public VirtualFile getSelectedFile() {
    assert myLastSelectedNode != null;
    // A selected project node yields null, meaning a project was chosen without a file.
    if (myLastSelectedNode instanceof MyFileNode) {
      return ((MyFileNode)myLastSelectedNode).getFile();
    } else {
      return null;
    }
  }

  private void setupUI() {
    final JPanel panel1 = new JPanel();
    myCenterPanel = panel1;
    panel1.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final JPanel panel2 = new JPanel();
    // Two rows: the instruction label in row 0 and the tree's scroll pane in row 1.
    panel2.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    panel1.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                           GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW |
                                           GridConstraints.SIZEPOLICY_WANT_GROW,
                                           GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW |
                                           GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(300, 200), null));
    panel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null,
                                                      TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    final JScrollPane scrollPane1 = new JBScrollPane();
    panel2.add(scrollPane1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW |
                                                GridConstraints.SIZEPOLICY_WANT_GROW,
                                                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW |
                                                GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(400, 300), null));
    SimpleTree simpleTree = new SimpleTree();
    myTree = simpleTree;
    ((JTree)simpleTree).setEditable(false);
    ((JTree)simpleTree).setRootVisible(false);
    ((JTree)simpleTree).setShowsRootHandles(true);
    scrollPane1.setViewportView(simpleTree);
    final JLabel label1 = new JLabel();
    //noinspection HardCodedStringLiteral
    loadLabelText(label1, DynamicBundle.getBundle("messages/PhpBundle", PhpDebugFileChooserDialog.class).getString("debug.label.select.a.project.or.a.file.to.debug"));
    panel2.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_NONE,
                                           GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final ButtonGroup buttonGroup;
    buttonGroup = new ButtonGroup();
  }

  /** @noinspection ALL */
  @Override
  public JComponent $$$getRootComponent$$$() {
    return myCenterPanel;
  }

  /**
   * Removes '&' markers from the text; the first '&' followed by another character sets that
   * character as the mnemonic at its index in the output, and "&&" gives a literal '&'. For
   * example, "Se&lect" becomes "Select" with mnemonic 'l' at index 2, "A&&B" becomes "A&B" with no
   * mnemonic, and a trailing '&' is dropped.
   */
  private void loadLabelText(JLabel label, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;

    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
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

  private final class MyTreeStructure extends SimpleTreeStructure {
    private final Project[] myProjects;
    private MyRootNode myRootNode;

    private MyTreeStructure(Project[] projects) {
      myProjects = projects;
    }

    @NotNull
    public Object getRootElement() {
      // Built lazily once and reused, so the builder always sees the same root object.
      if (myRootNode == null) {
        myRootNode = new MyRootNode(myProjects);
      }
      return myRootNode;
    }
  }

  private final class MyRootNode extends SimpleNode {
    private final MyProjectRootNode[] myChildren;

    private MyRootNode(Project[] projects) {
      final ArrayList<MyProjectRootNode> nodes = new ArrayList<MyProjectRootNode>();
      for (Project project : projects) {
        // Each project node gets this root as its parent.
        nodes.add(new MyProjectRootNode(this, project));
      }
      myChildren = nodes.toArray(new MyProjectRootNode[0]);
    }

    @NotNull
    @Override
    public SimpleNode[] getChildren() {
      return myChildren;
    }
  }

  public final class MyProjectRootNode extends SimpleNode {
    private final Project myNodeProject;
    private SimpleNode[] myChildren;

    private MyProjectRootNode(SimpleNode parent, Project nodeProject) {
      super(parent);
      myNodeProject = nodeProject;
    }

    @NotNull
    @Override
    public SimpleNode[] getChildren() {
      // Files are searched once per project node and cached. The index lookup runs inside a read
      // action, and it matches on file name only over all of the project's scope, including
      // libraries. For example, a remote path ending in index.php lists every index.php found
      // there.
      if (myChildren == null) {
        final Collection<VirtualFile> files = ReadAction.compute(
          () -> FilenameIndex.getVirtualFilesByName(PathUtil.getFileName(myRemoteFilePath),
                                                    GlobalSearchScope.allScope(myNodeProject)));
        Collection<MyFileNode> nodes = new ArrayList<MyFileNode>();
        for (VirtualFile file : files) {
          nodes.add(new MyFileNode(this, file));
        }
        myChildren = nodes.toArray(new MyFileNode[0]);
      }
      return myChildren;
    }

    public Project getNodeProject() {
      return myNodeProject;
    }

    @Override
    public Object @NotNull [] getEqualityObjects() {
      // Nodes count as equal when they wrap the same project, so a recreated node maps to the same
      // tree row.
      return new Object[]{myNodeProject};
    }

    @Override
    protected void update(@NotNull PresentationData presentation) {
      super.update(presentation);
      presentation.setIcon(PhpIcons.PROJECT_ICON);
      presentation.setPresentableText(myNodeProject.getName());
    }

    @Override
    public void handleSelection(SimpleTree tree) {
      // Records this project as the current choice for getSelectedProject.
      myLastSelectedNode = this;
    }
  }

  public final class MyFileNode extends SimpleNode {
    private final VirtualFile myFile;
    private final Project myFileProject;

    private MyFileNode(MyProjectRootNode parent, VirtualFile file) {
      super(parent);
      myFileProject = parent.getNodeProject();
      myFile = file;
    }

    @NotNull
    @Override
    public SimpleNode[] getChildren() {
      return NO_CHILDREN;
    }

    @Override
    protected void update(@NotNull PresentationData presentation) {
      super.update(presentation);
      presentation.setIcon(icons.PhpIcons.PhpIcon);
      final VirtualFile projectBaseDir = myFileProject.getBaseDir();
      // Requires the project to have a base directory.
      assert projectBaseDir != null;
      // The full presentable path is shown, so files with the same name in different folders can
      // be told apart.
      presentation.setPresentableText(myFile.getPresentableUrl());
    }

    public VirtualFile getFile() {
      return myFile;
    }

    public Project getFileProject() {
      return myFileProject;
    }

    @Override
    public int getWeight() {
      // Adds the length of PhpPathMapper.intersectFromEnd for the remote and local paths to the
      // base weight. This value drives both the sort order and which node init preselects.
      return super.getWeight() + PhpPathMapper.intersectFromEnd(myRemoteFilePath, myFile.getPath(), false).length;
    }

    @Override
    public void handleDoubleClickOrEnter(SimpleTree tree, InputEvent inputEvent) {
      // Double-click or Enter on a file closes the dialog with OK.
      doOKAction();
    }

    @Override
    public void handleSelection(SimpleTree tree) {
      // Records this file, and through it its project, as the current choice.
      myLastSelectedNode = this;
    }

    @Override
    public Object @NotNull [] getEqualityObjects() {
      // Nodes count as equal when they wrap the same file, so a recreated node maps to the same
      // tree row.
      return new Object[] {myFile};
    }
  }
}
