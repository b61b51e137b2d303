/*
 * Builds a Swing tree of PHP control-flow instructions for the PSI file open in an editor, and
 * keeps that tree and the editor in step. buildControlFlow walks the file and runs the
 * control-flow builder on each scope holder. It hangs each instruction node under the nearest
 * ancestor already in the tree. Two maps record the tree node for each PSI element and for each
 * instruction. Selecting a node highlights its element's range and records the instruction's
 * predecessors and successors, while selectInstruction maps the caret offset back to a node. The
 * buttons, editor switches and tool-window opening rebuild the tree after clearing both maps.
 */
package com.jetbrains.php.internal

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.highlighter.EditorHighlighterFactory
import com.intellij.openapi.editor.markup.EffectType
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.layout.panel
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.messages.MessageBusConnection
import com.intellij.util.ui.JBUI
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.codeInsight.PhpScopeHolder
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowBuilder
import com.jetbrains.php.codeInsight.controlFlow.PhpCustomExitPointRegistry
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpInstructionImpl
import com.jetbrains.php.lang.PhpFileType
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.PhpPsiElement
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor

import java.awt.Component
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.awt.event.MouseEvent
import java.awt.event.MouseMotionListener
import java.util.ArrayList
import java.util.HashMap

import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.ScrollPaneConstants
import javax.swing.event.TreeSelectionEvent
import javax.swing.event.TreeSelectionListener
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath
import javax.swing.tree.TreeSelectionModel

/**
 * Disposable so that the message bus connection opened in init ends with this viewer.
 */
class PhpControlFlowViewer(val project: Project, val editor: Editor, toolWindow: ToolWindow) : Disposable {
  private var panel: DialogPanel? = null
  /**
   * Replaced by changeSelectedEditor; the highlighter and caret listener are always removed from
   * the old editor before the swap.
   */
  private var myEditor: EditorEx

  private var myFile: PsiFile? = null

  /**
   * Holds the file root, every scope holder, and every instruction anchor other than its own scope
   * holder; if two instructions share an anchor, the later one's node overwrites the earlier.
   */
  private val myPsiElementToTreeNodeMap: HashMap<PhpPsiElement, DefaultMutableTreeNode> = HashMap()
  /**
   * Lets successorAndPredecessorAreAdjacentNodesForInstruction turn a neighbouring instruction
   * back into its tree node.
   */
  private val myInstructionToTreeNodeMap: HashMap<PhpInstruction, DefaultMutableTreeNode> = HashMap()

  private val myInstructionTree: Tree
  private var myPane: JBScrollPane
  private val myBuildButton: JButton = JButton()
  private val myBuildWithExitPointsButton: JButton = JButton()

  private val connection: MessageBusConnection
  private var myHighlighter: RangeHighlighter? = null
  private var myEditorListener: MyEditorListener? = null

  /**
   * Refilled on every tree selection and emptied when the selection is not an instruction; public
   * so code holding this viewer can read them.
   */
  val myPredecessors: ArrayList<PhpInstruction> = arrayListOf()
  val mySuccessors: ArrayList<PhpInstruction> = arrayListOf()

  var isOpen: Boolean = false
  /**
   * Null while the pointer is over no row.
   */
  var myHoveredNode: DefaultMutableTreeNode? = null

  init {
    // The cast throws a ClassCastException if the editor is not an EditorEx.
    myEditor = editor as EditorEx
    myFile = PsiDocumentManager.getInstance(project).getPsiFile(myEditor.document)
    connection = project.messageBus.connect(this)

    // Replaces the editor's highlighter with PHP syntax colouring from the global scheme, whatever
    // the document's own type.
    val syntaxHighlighter: SyntaxHighlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(PhpFileType.INSTANCE, project, null)
    myEditor.highlighter = EditorHighlighterFactory.getInstance().createEditorHighlighter(syntaxHighlighter,
                                                                                          EditorColorsManager.getInstance().globalScheme)

    // Built during init, so myFile must be non-null here, because buildControlFlow dereferences it
    // with !!.
    myInstructionTree = Tree(buildControlFlowTree(false))
    myInstructionTree.selectionModel.selectionMode = TreeSelectionModel.SINGLE_TREE_SELECTION

    myPane = JBScrollPane(myInstructionTree, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED)
    myBuildButton.text = PhpBundle.message("build.control.flow")
    myBuildWithExitPointsButton.text = PhpBundle.message("build.control.flow.with.exit.points")

    // This stored instance is the one added to and removed from caret models.
    myEditorListener = MyEditorListener(this)
    connection.subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, MyEditorListener(this))
    connection.subscribe(ToolWindowManagerListener.TOPIC, MyToolWindowListener(toolWindow, project, this))

    myInstructionTree.cellRenderer = MyTreeCellRenderer(this)
  }

  fun selectInstruction() {

    myHighlighter?.let { myEditor.markupModel.removeHighlighter(it) }

    val caretModel = myEditor.caretModel
    val offset = caretModel.offset
    // Returns without touching the selection when the offset hits no leaf element.
    if (InjectedLanguageUtil.findElementAtNoCommit(myFile!!.containingFile, offset) == null) return
    var element = InjectedLanguageUtil.findElementAtNoCommit(myFile!!.containingFile, offset)

    myInstructionTree.selectionModel.clearSelection()
    // Climbs from the leaf's parent to the first mapped ancestor. For example, if the parent is
    // unmapped but the grandparent is an instruction anchor, the grandparent's instruction node is
    // chosen.
    element = element.parent.originalElement
    while (element != null && !myPsiElementToTreeNodeMap.containsKey(element)) element = element.parent.originalElement

    if (element == null) return

    val node = myPsiElementToTreeNodeMap[element] ?: return

    val path = TreePath(node.path)

    // Adding the path fires the tree selection listener, which draws the editor highlight for this
    // node.
    myInstructionTree.selectionModel.addSelectionPath(path)
    myInstructionTree.scrollPathToVisible(path)
  }

  /**
   * Each call registers the selection, mouse and button listeners again, then lays out the scroll
   * pane above a row of the two build buttons.
   */
  fun getContent(): JComponent {
    addInstructionListeners()
    addBuildControlFlowListeners()

    panel = panel {
      row {
        myPane.preferredSize = JBUI.size(350, 480)
        myPane()
      }

      row {
        cell {
          myBuildButton.alignmentX = Component.LEFT_ALIGNMENT
          myBuildButton()

          myBuildWithExitPointsButton.alignmentX = Component.LEFT_ALIGNMENT
          myBuildWithExitPointsButton()
        }
      }
    }

    panel?.preferredSize = JBUI.size(700, 480)
    return panel!!
  }

  fun addInstructionListeners() {
    myInstructionTree.addTreeSelectionListener(object : TreeSelectionListener {
      override fun valueChanged(event: TreeSelectionEvent) {
        // Removing the previous highlight first leaves at most one range highlighted at a time.
        myHighlighter?.let { myEditor.markupModel.removeHighlighter(it) }
        val node: DefaultMutableTreeNode?
        node = myInstructionTree.selectionPath?.lastPathComponent as DefaultMutableTreeNode?

        myInstructionTree.scrollPathToVisible(myInstructionTree.selectionPath)
        if (node == null) return

        // The file root has no instruction, so both neighbour lists are emptied.
        if (node.userObject is PhpFile) {
          buildSuccessorsAndPredecessors(null)
          return
        }

        var instruction: PhpInstructionImpl? = null
        var element: PhpPsiElement? = null
        if (node.userObject is PhpInstruction) {
          // The cast throws for any PhpInstruction that is not a PhpInstructionImpl.
          instruction = node.userObject as PhpInstructionImpl

          //Save successor and predecessor
          buildSuccessorsAndPredecessors(instruction)
          // An instruction without an anchor keeps its neighbour lists but gets no highlight or
          // scroll.
          if (instruction.anchor == null) return

          element = instruction.anchor as PhpPsiElement
        }

        if (node.userObject is PhpPsiElement) {
          buildSuccessorsAndPredecessors(null)

          element = node.userObject as PhpPsiElement
        }

        if (element == null) return
        val start: Int = element.startOffset
        val end: Int = element.endOffset

        // The highlight is only drawn while the tool window is open, but the editor still scrolls
        // to the element's start.
        if (isOpen) {
          myHighlighter = myEditor.markupModel
            .addRangeHighlighter(start,
                                 end,
                                 0,
                                 textAttributes(),
                                 HighlighterTargetArea.EXACT_RANGE)
        }
        val position = myEditor.offsetToLogicalPosition(start)
        myEditor.scrollingModel.scrollTo(position, ScrollType.MAKE_VISIBLE)
      }
    })
    myInstructionTree.addMouseMotionListener(object : MouseMotionListener {
      override fun mouseDragged(e: MouseEvent?) {}

      // Records the row under the pointer and repaints, so the renderer can show the hover.
      override fun mouseMoved(e: MouseEvent?) {
        if (e == null) return
        val path = (e.source as JTree).getPathForLocation(e.x, e.y)
        myHoveredNode = path?.lastPathComponent as DefaultMutableTreeNode?
        myPane.updateUI()
      }
    })
  }

  /**
   * One button rebuilds the plain flow; the other rebuilds it through the exit-point registry.
   */
  private fun addBuildControlFlowListeners() {
    val listener = object : ActionListener {
      override fun actionPerformed(e: ActionEvent) {
        rebuildControlFlowTree(false)
      }
    }
    myBuildButton.addActionListener(listener)

    val listenerWithExitPoint = object : ActionListener {
      override fun actionPerformed(e: ActionEvent) {
        rebuildControlFlowTree(true)
      }
    }
    myBuildWithExitPointsButton.addActionListener(listenerWithExitPoint)
  }

  fun textAttributes(): TextAttributes {
    val attributes = TextAttributes()
    attributes.effectType = EffectType.ROUNDED_BOX
    attributes.effectColor = JBColor.BLUE
    return attributes
  }

  private fun buildControlFlowTree(includeExitPoints: Boolean): DefaultTreeModel {
    return DefaultTreeModel(buildControlFlow(includeExitPoints))
  }

  /**
   * Instructions are never expanded into children; each becomes a leaf under its scope holder's
   * node.
   */
  private fun buildControlFlow(exitPoints: Boolean): DefaultMutableTreeNode {
    var root = DefaultMutableTreeNode()

    myFile!!.accept(object: PhpRecursiveElementVisitor() {
      override fun visitPhpFile(phpFile: PhpFile) {
        root = DefaultMutableTreeNode(phpFile)
        myPsiElementToTreeNodeMap[phpFile] = root
        visitPhpElement(phpFile)
      }

      // Outer elements are handled before super recurses into children, so an enclosing scope's
      // instruction anchors are already mapped when a nested scope holder is reached.
      override fun visitPhpElement(element: PhpPsiElement) {
        if (element is PhpScopeHolder) {
          var flow = if(exitPoints) PhpCustomExitPointRegistry.getControlFlow(element) else PhpControlFlowBuilder(element).build()

          // If the scope holder is already mapped, for example a closure that anchors an
          // instruction of the enclosing function, no new node is made. Its own instructions then
          // attach under that instruction node.
          if (element !is PhpFile && !myPsiElementToTreeNodeMap.containsKey(element)) {
            val treeNode = DefaultMutableTreeNode(element)
            myPsiElementToTreeNodeMap[element] = treeNode

            var elem = element.parent

            // The PhpFile root is mapped in visitPhpFile, so this climb stops at the root at the
            // latest.
            while (!myPsiElementToTreeNodeMap.containsKey(elem)) {
              elem = elem.parent
            }

            myPsiElementToTreeNodeMap[elem]?.add(treeNode)
          }
          if (flow != null) {
            for (instruction in flow.instructions) {
              val node = DefaultMutableTreeNode(instruction)
              myInstructionToTreeNodeMap[instruction] = node

              // An anchor other than the scope holder itself maps to its instruction node
              if (instruction.anchor != null && element != instruction.anchor as PhpPsiElement) {
                myPsiElementToTreeNodeMap[instruction.anchor as PhpPsiElement] = node
              }

              var elem: PhpPsiElement = element

              // The scope holder is mapped by this point, so this loop normally stops at once.
              while (!myPsiElementToTreeNodeMap.containsKey(elem)) {
                elem = elem.parent as PhpPsiElement
              }

              myPsiElementToTreeNodeMap[elem]?.add(node)
            }
          }

        }

        super.visitPhpElement(element)
      }
    })

    return root
  }

  /**
   * Both maps are cleared first; otherwise the containsKey checks in buildControlFlow would find
   * nodes of the old tree and attach new nodes to them.
   */
  private fun rebuildControlFlowTree(exitPoints: Boolean) {
    myPsiElementToTreeNodeMap.clear()
    myInstructionToTreeNodeMap.clear()

    myInstructionTree.model = buildControlFlowTree(exitPoints)
  }

  /**
   * Also removes the highlight and caret listener through closeToolWindow.
   */
  override fun dispose() {
    connection.disconnect()
    mySuccessors.clear()
    myPredecessors.clear()
    myInstructionToTreeNodeMap.clear()
    myPsiElementToTreeNodeMap.clear()

    closeToolWindow()
  }

  /**
   * Rebuilds the tree without exit points for the new editor's file; the caret listener is only
   * attached when that file is a PhpFile.
   */
  fun changeSelectedEditor(newEditor: EditorEx) {
    if (myEditor == newEditor) return

    myHighlighter?.let { myEditor.markupModel.removeHighlighter(it) }
    myEditor.caretModel.removeCaretListener(myEditorListener!!)

    myEditor = newEditor

    myFile = PsiDocumentManager.getInstance(project).getPsiFile(myEditor.document)
    rebuildControlFlowTree(false)

    if (myFile is PhpFile) {
      myEditor.caretModel.addCaretListener(myEditorListener!!)
    }
  }

  /**
   * With isOpen false, later selections scroll the editor but draw no highlight.
   */
  fun closeToolWindow() {
    isOpen = false

    myHighlighter?.let { myEditor.markupModel.removeHighlighter(it) }

    myEditor.caretModel.removeCaretListener(myEditorListener!!)
  }

  /**
   * Only a PhpFile gets a caret listener and a fresh tree; otherwise the old tree stays.
   */
  fun openToolWindow() {
    isOpen = true

    if (myFile is PhpFile) {
      myEditor.caretModel.addCaretListener(myEditorListener!!)
      rebuildControlFlowTree(false)
    }
  }

  private fun setPredecessors(instruction: PhpInstruction?) {
    myPredecessors.clear()
    if (instruction != null) {
      myPredecessors.addAll(instruction.predecessors)
    }
  }

  private fun setSuccessors(instruction: PhpInstructionImpl?) {
    mySuccessors.clear()
    if (instruction != null) {
      mySuccessors.addAll(instruction.successors)
    }
  }

  private fun buildSuccessorsAndPredecessors(instruction: PhpInstructionImpl?) {
    setPredecessors(instruction)
    setSuccessors(instruction)

    myPane.updateUI()
  }

  /**
   * Returns true only if value holds a predecessor or successor and each list has at most one
   * entry. The selected node's preorder neighbours must also be those entries' nodes. For example,
   * with selected node N, single predecessor P and single successor S, this is true for P's node
   * only when the node before N is P's node and the node after N is S's node.
   */
  fun successorAndPredecessorAreAdjacentNodesForInstruction(value: DefaultMutableTreeNode): Boolean {
    if (myInstructionTree.selectionPath == null) return false

    val selected = myInstructionTree.selectionPath!!.lastPathComponent as DefaultMutableTreeNode

    if (!(myPredecessors.contains(value.userObject) || mySuccessors.contains(value.userObject)))
      return false

    // getOnlyItem gives null unless the list has exactly one item, and an empty list then passes
    // its side of the check below.
    val predecessor = ContainerUtil.getOnlyItem(myPredecessors)
    val successor = ContainerUtil.getOnlyItem(mySuccessors)
    if (myPredecessors.size > 1 || mySuccessors.size > 1) return false

    return (successor == null || selected.nextNode == myInstructionToTreeNodeMap[successor]) &&
           (predecessor == null || selected.previousNode == myInstructionToTreeNodeMap[predecessor])
  }
}
