/*
 * Keeps a Swing tree model in step with a reactive list of child lines: each call receives Add or
 * Remove, a child index and a control. On Add it wraps the line in a user object that owns a
 * nested lifetime, inserts a node, recursively subscribes to the line's own children, and ties
 * expansion, selection and renderer invalidation to that lifetime. On Remove it detaches the node
 * and terminates its lifetime, which ends those bindings. Both paths then refilter any search
 * model and recompute the component's preferred size from the row count.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.ui.FilteringTree
import com.intellij.ui.treeStructure.Tree
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.AddRemove
import javax.swing.JComponent
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath

/**
 * Implemented as a function type so it can be passed directly as the add/remove handler; the index
 * must match the node's child order under parent for both insert and remove.
 */
internal class BeTreeOrTableChildrenUpdate(
  private val table: BeTreeOrTable,
  private val parentLifetime: Lifetime,
  private val name: String,
  private val treeModel: DefaultTreeModel,
  private val parent: DefaultMutableTreeNode,
  private val tree: Tree,
  private val component: JComponent
): (AddRemove, Int, BeControl) -> Unit {
  override fun invoke(addRemove: AddRemove, i: Int, line: BeControl) {
    val key = 37602925197914L
    when (addRemove) {
      AddRemove.Add -> {
        // Nested under parentLifetime, so it ends when this child is removed or when the parent's
        // lifetime ends, whichever comes first.
        val lifetimeDef = parentLifetime.createNested()
        // Every added control must be a BeTreeGridLine, otherwise the cast throws
        // ClassCastException.
        val userObject = TreeGridUserObject(lifetimeDef, line as BeTreeGridLine)
        // The trace guard skips building the message and decoding its text when tracing is off.
        if (BeTreeOrTable.logger.isTraceEnabled) BeTreeOrTable.logger.trace(
          name + decodeString(-486531840 - -8727, 486531840 - 16290, key.toInt()) + userObject.toLog()
        )
        var newChild = DefaultMutableTreeNode(userObject)
        treeModel.insertNodeInto(newChild, parent, i)
        // With a filtering tree the tree's model is a search model that holds its own node
        // objects; looking the node up by user object makes the later bindings act on the node the
        // tree actually shows, falling back to the inserted node otherwise.
        val searchModel = tree.model as? FilteringTree.SearchTreeModel
        newChild = searchModel?.getNode(userObject) ?: newChild
        searchModel?.refilter()
        if (BeTreeOrTable.logger.isTraceEnabled) BeTreeOrTable.logger.trace(
          name + decodeString(-486531840 - -8726, 486531840 + 4500, key.toInt()) + toLog(parent) +
            decodeString(-486531840 - -8721, 486531840 + 4270, key.toInt()) + toLog(newChild)
        )
        // Recursion: the new node gets its own handler for line.children, bound to the child's
        // lifetime, so removing this node stops updates for its whole subtree.
        table.subscribeChildrenToUpdates(
          lifetimeDef.lifetime,
          tree,
          component,
          treeModel,
          newChild,
          line.children
        )
        // The root counts as expanded, so top-level rows become visible; any non-root parent must
        // carry a TreeGridUserObject for this lookup to succeed.
        if (parent.isRoot || treeGridUserObject(parent).line.isExpanded.value) {
          if (BeTreeOrTable.logger.isTraceEnabled) BeTreeOrTable.logger.trace(
            name + decodeString(-486531840 - -8720, -486531840 - -12360, key.toInt()) + toLog(parent)
          )
          tree.expandPath(TreePath(parent.path))
        }
        table.invalidateTreeOnRendererUpdate(
          line,
          lifetimeDef.lifetime,
          treeModel,
          newChild,
          component
        )
        table.bindExpanded(lifetimeDef.lifetime, line, name, newChild, tree)
        table.bindSelection(lifetimeDef.lifetime, component, line, newChild)
      }
      AddRemove.Remove -> {
        // The node is fetched by position before removal; an index outside the parent's child
        // range makes getChildAt throw.
        val child: DefaultMutableTreeNode = parent.getChildAt(i) as DefaultMutableTreeNode
        if (BeTreeOrTable.logger.isTraceEnabled)
          BeTreeOrTable.logger.trace(
            name + decodeString(-486531840 - -8722, -486531840 - 5242, key.toInt()) + toLog(parent) +
              decodeString(-486531840 - -8733, 486531840 - 1866, key.toInt()) + toLog(child)
          )
        // The node leaves the model first, then its lifetime ends, which stops the expansion,
        // selection, renderer and children bindings made on Add.
        treeModel.removeNodeFromParent(child)
        treeGridUserObject(child).lifetimeDef.terminate()
      }
    }
    // Runs after both branches, so an Add refilters twice: once before its bindings and once here.
    val searchModel = tree.model as? FilteringTree.SearchTreeModel
    searchModel?.refilter()
    // Uses rowCount after the change, so the size reflects rows currently visible.
    table.updatePreferredSize(component, tree.rowCount)
  }

  companion object {
    /**
     * Both arrays share one index: stringTable holds encoded entries, stringCache the decoded
     * results.
     */
    private val stringTable = arrayOfNulls<String>(9)
    private val stringCache = arrayOfNulls<String>(9)

    private val keyTable = intArrayOf(96, 18, 208, 214, 47, 68, 39, 20, 55, 161, 43, 100, 31, 152, 45, 22, 200, 91, 198, 118, 213, 97, 30, 229, 73, 216, 23, 111, 143, 17, 1, 144, 226, 3, 69, 179, 106, 12, 49, 40, 142, 99, 172, 250, 8, 171, 193, 37, 185, 33, 173, 247, 149, 126, 123, 189, 9, 130, 215, 2, 211, 60, 168, 230, 157, 83, 207, 184, 165, 188, 196, 11, 221, 131, 231, 112, 170, 102, 75, 114, 94, 63, 146, 70, 220, 195, 209, 186, 117, 81, 44, 253, 78, 203, 237, 92, 241, 235, 140, 101, 53, 148, 255, 138, 98, 201, 6, 154, 58, 151, 254, 15, 234, 109, 46, 74, 222, 14, 10, 65, 249, 64, 167, 197, 224, 194, 136, 245, 34, 233, 59, 178, 88, 93, 139, 160, 218, 72, 52, 190, 169, 129, 145, 21, 110, 240, 166, 38, 243, 217, 227, 105, 242, 158, 7, 244, 153, 210, 119, 54, 232, 219, 141, 134, 159, 132, 16, 147, 183, 86, 155, 24, 204, 62, 36, 122, 0, 125, 212, 133, 84, 61, 164, 236, 77, 162, 4, 28, 113, 107, 48, 42, 150, 187, 29, 182, 89, 174, 251, 128, 32, 191, 205, 90, 80, 248, 202, 124, 225, 67, 199, 192, 120, 95, 108, 82, 156, 50, 87, 85, 180, 127, 26, 137, 51, 228, 56, 239, 175, 25, 5, 79, 115, 19, 103, 41, 104, 66, 177, 252, 246, 57, 238, 223, 27, 163, 206, 116, 35, 181, 121, 76, 135, 71, 176, 13)

    // Decrypts the table entry selected by id and key, caching the result.
    private fun decodeString(id: Int, seed: Int, key: Int): String {
      // The id, the key and a constant are xored and masked to 16 bits; the result must fall
      // within the nine table slots.
      val index = ((id xor key) xor -31409) and '\uffff'.code
      if (stringCache[index] != null) {
        return stringCache[index]!!
      }
      val str = stringTable[index]!!
      val charArray = str.toCharArray()
      val mixed = seed xor key
      // The first character's low byte selects a shift that is subtracted from both byte keys
      // below.
      val shift = keyTable[charArray[0].code and 0xff]
      // Low and high bytes of seed xor key give two 8-bit keys; subtracting the shift is wrapped
      // back into 0..255.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and '\uffff'.code) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      var pos = 0
      val size = charArray.size
      // Even and odd positions each use their own key; after each character the key is rotated
      // left by 5 within 8 bits and xored with the decoded character, so every output depends on
      // the ones before it.
      while (pos < size) {
        val c = charArray[pos]
        if (pos % 2 == 0) {
          val charCode = c.code
          charArray[pos] = (charCode xor evenKey).toChar()
          evenKey = ((evenKey shl 5) or (evenKey ushr 3)) xor charArray[pos].code
          evenKey = evenKey and 255
        } else {
          val charCode2 = c.code
          charArray[pos] = (charCode2 xor oddKey).toChar()
          oddKey = ((oddKey shl 5) or (oddKey ushr 3)) xor charArray[pos].code
          oddKey = oddKey and 255
        }
        pos++
      }
      // Interned and cached, so later calls with the same index return without decoding.
      stringCache[index] = String(charArray).intern()
      return stringCache[index]!!
    }

    // Unpacks the length-prefixed encrypted parts of both sources into the string table.
    init {
      // count is the next free stringTable slot, shared across both sources.
      var count = 0
      for ((source, partKey) in arrayOf("" to 122, "" to 25)) {
        // The first part has a fixed length of 9; after each part, the character at the next
        // position gives the following part's length, and pos++ steps past it.
        var partLength = '\t'.code
        var pos = -1
        while (true) {
          pos++
          val chars = source.substring(pos, pos + partLength).toCharArray()
          var charIndex = 0
          do {
            // The mask cycles through seven values by position and is combined with the source's
            // partKey.
            val mask = when (charIndex % 7) {
              0 -> 37
              1 -> 71
              2 -> 65
              3 -> 95
              4 -> 44
              5 -> 50
              else -> 122
            }
            chars[charIndex] = (chars[charIndex].code xor (partKey xor mask)).toChar()
            charIndex++
          } while (charIndex < chars.size)
          stringTable[count++] = String(chars).intern()
          pos += partLength
          if (pos >= source.length) break
          partLength = source[pos].code
        }
      }
    }
  }
}
