/*
 * Draws each node of the control flow viewer's tree. The name and icon depend on what the node's
 * user object is, and the border marks hover, predecessor or successor status read from the shared
 * PhpControlFlowViewer state.
 */
package com.jetbrains.php.internal

import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.HighlightableCellRenderer
import com.intellij.ui.JBColor
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.PhpIcons
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpClassDeclarationInstruction
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpFunctionDeclarationInstruction
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.PhpPsiElement
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl
import com.jetbrains.php.lang.psi.elements.impl.MethodImpl
import java.awt.Component
import javax.swing.JTree
import javax.swing.border.LineBorder
import javax.swing.tree.DefaultMutableTreeNode

internal class MyTreeCellRenderer(var phpControlFlowViewer: PhpControlFlowViewer) : HighlightableCellRenderer() {
    override fun getTreeCellRendererComponent(tree: JTree?, value: Any?, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int, hasFocus: Boolean): Component {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus)

        // A node with no user object is returned as the base renderer drew it, and no border is
        // set here.
        val node = (value as DefaultMutableTreeNode).userObject ?: return this
        // The border is reset on every call because Swing reuses one renderer component for all
        // cells; otherwise a highlight from an earlier row would carry over to this one.
        border = LineBorder(JBColor.PanelBackground)

        // The hovered node gets a black border, but the pink or blue borders below can still
        // replace it.
        if (value == phpControlFlowViewer.myHoveredNode) {
            border = LineBorder(JBColor.BLACK)
        }

        if (node is PhpFile) {
            text = node.getName()
            icon = PhpIcons.PHP_FILE
        } else if (node is PhpClassDeclarationInstruction) {
            icon = PhpIcons.CLASS_ICON
        } else if (node is PhpFunctionDeclarationInstruction) {
            icon = PhpIcons.FUNCTION_ICON
        } else if (node !is PhpInstruction) {
            val name = (value.userObject as PhpPsiElement).name
            text = name
            if (node is MethodImpl) {
                icon = PhpIcons.METHOD_ICON
            } else if (node is FunctionImpl) {
                icon = PhpIcons.FUNCTION_ICON

                // A function whose name is null or empty gets the bundle's anonymous-function
                // label instead.
                if (StringUtil.isEmpty(name)) {
                    text = PhpBundle.message("anonymous.function")
                }
            }
        }

        // When the viewer's check returns true for this node, the predecessor and successor
        // colours are skipped.
        if (phpControlFlowViewer.successorAndPredecessorAreAdjacentNodesForInstruction(value as DefaultMutableTreeNode)) {
            return this
        }

        // Predecessors are checked before successors, so a node in both sets is drawn pink.
        if (phpControlFlowViewer.myPredecessors.contains(node)) {
            border = LineBorder(JBColor.PINK)
        } else if (phpControlFlowViewer.mySuccessors.contains(node)) {
            border = LineBorder(JBColor.BLUE)
        }

        return this
    }
}
