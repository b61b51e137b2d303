/*
 * Converts a Swing ShowUsagesTable into a BeTreeGrid model, wrapped in a BeBehaviorControl, so the
 * rd UI automation layer can show it. convert picks a column layout, builds the grid configuration
 * and loads the current rows through fillContent. It then wires the table's actions, a property
 * change listener and a selection listener, each bound to the given lifetime. createEvent and
 * createDataContext build action events for those actions. A companion object holds sixteen
 * encoded strings, decoded on demand and cached, which supply the listened property name and the
 * bundle key.
 */
package com.jetbrains.rdserver.ui.converters.toTreeGrid.custom

import com.intellij.find.actions.ShowUsagesTable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl
import com.intellij.openapi.project.Project
import com.intellij.usageView.UsageViewBundle
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeActionIdListener
import com.jetbrains.ide.model.uiautomation.BeActionListener
import com.jetbrains.ide.model.uiautomation.BeBehaviorControl
import com.jetbrains.ide.model.uiautomation.BeColumnDefinition
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeShortcutListener
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeTreeConfiguration
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.BeUnitSize
import com.jetbrains.ide.model.uiautomation.ChildOffsetSize
import com.jetbrains.rd.ui.util.stringPresentation
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.RdConverter
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toTreeGrid.RdTableModelListener
import com.jetbrains.rdserver.ui.converters.utils.TreeGridConverterUtil
import java.util.Collections
import javax.swing.JComponent
import javax.swing.JTable

/**
 * Has no instance state of its own, so one converter can serve any number of tables; the only
 * shared state is the companion's string caches.
 */
class ShowUsagesTableConverter : RdConverter<ShowUsagesTable> {
    override fun convert(
        component: ShowUsagesTable,
        trackOptions: TrackOptions,
        lifetime: Lifetime
    ): BeControl {
        // When the first cell matches the bundle text, the grid gets four unnamed columns: the
        // first three sized to content and the last taking the remaining width. Any other table
        // gets one column per Swing column, each titled with its header value and all set to Fill.
        val columnName = if (isShowUsagesTable(component)) {
            List(4) { index ->
                if (index == 3) BeColumnDefinition("", BeUnitSize(BeSizingType.Fill))
                else BeColumnDefinition("", BeUnitSize(BeSizingType.Fit))
            }
        } else {
            Collections.list(component.columnModel.columns).map { BeColumnDefinition(it.headerValue.toString(), BeUnitSize(BeSizingType.Fill)) }.toMutableList()
        }
        // The unnamed booleans are passed by position to BeTreeConfiguration. Visible height is
        // capped at 30 rows, and cyclic scrolling is switched on after construction.
        val tableModel = BeTreeConfiguration(
            columnName,
            TreeGridConverterUtil.toBeSelectionModel(component.selectionModel),
            true,
            ChildOffsetSize.DEFAULT,
            true,
            false,
            maxVisibleRows = 30,
        ).apply { infiniteCycleScroll.set(true) }

        // The root starts with no children; fillContent appends one line per table row under it.
        val root = BeTreeGridLine(emptyList())
        val table = BeTreeGrid(root, tableModel)
        fillContent(component, root, lifetime, table, trackOptions)

        // The caller receives the behavior control, not the grid, because key and action listeners
        // are attached to this wrapper.
        val beBehaviorControl: BeBehaviorControl = BeBehaviorControl(table as BeControl)
        val actionManager = ActionManager.getInstance()
        // Each action yields at most one listener. A non-empty id registered with ActionManager
        // wins; without an id, the action's shortcut text is used. An action with neither is
        // skipped.
        ActionUtil.getActions(component).forEach { action ->
            val actionId = actionManager?.getId(action)
            val beAction: BeActionListener? = run {
                if (!actionId.isNullOrEmpty()) {
                    BeActionIdListener(actionId)
                } else {
                    if (action.shortcutSet.shortcuts.isNotEmpty()) {
                        BeShortcutListener(action.shortcutSet.stringPresentation, false)
                    } else null
                }
            }
            if (beAction == null) return@forEach
            // The reaction is advised with the same lifetime as the grid, so it stops when the
            // conversion's lifetime ends.
            beAction.reaction.advise(
                lifetime,
                ShowUsagesTableConverterConvertInlinedForEachLambda1(action, this, actionManager, beBehaviorControl, lifetime, component)
            )
            // The listener is added to the behavior only after its reaction is advised.
            beBehaviorControl.behavior.add(beAction)
        }

        // The property name comes from the encoded string table. The closure gets the root, grid
        // and lifetime, so it can act on the same grid this call returned.
        component.addPropertyChangeListener(
            decryptString(1880068080 + (-14101).toChar().code, 1880068080 + (-17549).toChar().code, 106285140836197L.toInt()),
            ShowUsagesTableConverterConvertClosure2(this, root, component, lifetime, table, trackOptions)
        )

        // Selection changes on the Swing side are passed to a handler that holds the root line and
        // the component.
        component.selectionModel.addListSelectionListener(ShowUsagesTableConverterConvertClosure3(root, component))

        // The component is marked as showing even though it may not be on a visible Swing
        // hierarchy.
        UIUtil.markAsShowing(component, true)
        return beBehaviorControl
    }

    /**
     * Reads row 0, column 0, so it assumes the model has at least one row. Its result depends only
     * on whether that cell's text equals a bundle message whose key is decoded from the string
     * table.
     */
    private fun isShowUsagesTable(component: JTable): Boolean {
        return component.model.getValueAt(0, 0).toString() == UsageViewBundle.message(
            decryptString(-1864208610 - -28883, 1864208610 - 18140, 83578199406668L.toInt())
        )
    }

    /**
     * Toolbars pass their own place; any other component gets an empty place. The event carries
     * the action's template presentation, not a per-event copy.
     */
    internal fun createEvent(component: JComponent, action: AnAction, project: Project): AnActionEvent {
        val place = if (component is ActionToolbarImpl) component.place else ""
        return AnActionEvent.createFromDataContext(place, action.templatePresentation, createDataContext(component, project))
    }

    private fun createDataContext(component: JComponent, project: Project): DataContext {
        // Returns the same context object on every call, whatever component and project are
        // passed.
        return ShowUsagesTableConverterCreateDataContextClosure
    }

    /**
     * Rows are added in index order, so root.children[i] mirrors table row i at conversion time.
     */
    internal fun fillContent(component: ShowUsagesTable,
                             root: BeTreeGridLine,
                             lifetime: Lifetime,
                             table: BeTreeGrid,
                             trackOptions: TrackOptions) {
        for (rowIndex in 0..<component.rowCount) {
            root.children.add(TreeGridConverterUtil.loadRow(rowIndex, component, root, lifetime, trackOptions))
        }

        // The model listener is registered only after the initial load, so rows already present
        // are not delivered to it again.
        component.model.addTableModelListener(
            RdTableModelListener(table, component, lifetime, ShowUsagesTableConverterFillContentClosure(component, root, lifetime, trackOptions))
        )
    }

    companion object {
        // Strings are kept encoded and decoded on first use.
        private val encryptedStrings: Array<String?>
        /**
         * Parallel to encryptedStrings by index; a null slot means that entry has not been decoded
         * yet.
         */
        private val decryptedStrings: Array<String?>

        /**
         * Builds the encoded table in two passes over a data string. Each chunk's length is read
         * from the character just before it; the first chunk of each pass uses a fixed starting
         * length. Every character is XORed with the pass seed combined with a mix value that
         * repeats every 7 positions.
         */
        init {
            val table = arrayOfNulls<String>(16)
            var count = 0
            var data = ""
            var dataLength = "".length
            var chunkLength = '\t'.code
            var seed = 40
            var lastPart = false
            var position = -1
            while (true) {
                // The increment skips the length character, so position points at the first
                // character of the chunk.
                position++
                val chars = data.substring(position, position + chunkLength).toCharArray()
                var charIndex = 0
                do {
                    val mix = when (charIndex % 7) {
                        0 -> 63
                        1 -> 109
                        2 -> 34
                        3 -> 68
                        4 -> 81
                        5 -> 67
                        else -> 81
                    }
                    chars[charIndex] = (chars[charIndex].code xor (seed xor mix)).toChar()
                    charIndex++
                } while (charIndex < chars.size)
                table[count++] = String(chars).intern()
                // After the skip, position points at the next length character. When it passes the
                // end, the pass is over.
                position += chunkLength
                if (position < dataLength) {
                    chunkLength = data[position].code
                    continue
                }
                // The second pass sets lastPart, so the loop runs at most two passes.
                if (lastPart) break
                data = ""
                dataLength = "".length
                chunkLength = '\u0012'.code
                position = -1
                seed = 101
                lastPart = true
            }
            encryptedStrings = table
            decryptedStrings = arrayOfNulls(16)
        }

        /**
         * Maps one byte value to another through a fixed table. Callers mask their input to
         * 0..255, so the else branch only handles 255.
         */
        private fun substitute(value: Int): Int = when (value) {
            0 -> 155; 1 -> 214; 2 -> 136; 3 -> 158; 4 -> 53; 5 -> 163; 6 -> 93; 7 -> 101; 8 -> 88; 9 -> 154
            10 -> 168; 11 -> 207; 12 -> 206; 13 -> 137; 14 -> 204; 15 -> 72; 16 -> 253; 17 -> 28; 18 -> 44; 19 -> 170
            20 -> 184; 21 -> 30; 22 -> 58; 23 -> 47; 24 -> 81; 25 -> 216; 26 -> 9; 27 -> 35; 28 -> 231; 29 -> 45
            30 -> 249; 31 -> 54; 32 -> 65; 33 -> 96; 34 -> 237; 35 -> 120; 36 -> 151; 37 -> 203; 38 -> 222; 39 -> 157
            40 -> 197; 41 -> 107; 42 -> 255; 43 -> 62; 44 -> 83; 45 -> 36; 46 -> 17; 47 -> 49; 48 -> 238; 49 -> 220
            50 -> 202; 51 -> 191; 52 -> 149; 53 -> 19; 54 -> 7; 55 -> 40; 56 -> 145; 57 -> 232; 58 -> 77; 59 -> 48
            60 -> 18; 61 -> 6; 62 -> 236; 63 -> 159; 64 -> 42; 65 -> 173; 66 -> 167; 67 -> 245; 68 -> 16; 69 -> 250
            70 -> 21; 71 -> 139; 72 -> 22; 73 -> 64; 74 -> 34; 75 -> 119; 76 -> 129; 77 -> 94; 78 -> 239; 79 -> 248
            80 -> 127; 81 -> 208; 82 -> 51; 83 -> 152; 84 -> 147; 85 -> 252; 86 -> 221; 87 -> 23; 88 -> 98; 89 -> 100
            90 -> 182; 91 -> 244; 92 -> 189; 93 -> 56; 94 -> 148; 95 -> 180; 96 -> 13; 97 -> 187; 98 -> 59; 99 -> 201
            100 -> 32; 101 -> 31; 102 -> 174; 103 -> 41; 104 -> 106; 105 -> 75; 106 -> 84; 107 -> 117; 108 -> 205; 109 -> 210
            110 -> 110; 111 -> 63; 112 -> 55; 113 -> 38; 114 -> 150; 115 -> 82; 116 -> 104; 117 -> 116; 118 -> 90; 119 -> 241
            120 -> 60; 121 -> 78; 122 -> 177; 123 -> 67; 124 -> 33; 125 -> 128; 126 -> 79; 127 -> 27; 128 -> 194; 129 -> 178
            130 -> 134; 131 -> 10; 132 -> 195; 133 -> 86; 134 -> 70; 135 -> 219; 136 -> 80; 137 -> 135; 138 -> 242; 139 -> 25
            140 -> 8; 141 -> 188; 142 -> 57; 143 -> 234; 144 -> 218; 145 -> 118; 146 -> 235; 147 -> 215; 148 -> 61; 149 -> 169
            150 -> 124; 151 -> 193; 152 -> 243; 153 -> 172; 154 -> 162; 155 -> 103; 156 -> 85; 157 -> 183; 158 -> 37; 159 -> 247
            160 -> 123; 161 -> 156; 162 -> 126; 163 -> 0; 164 -> 15; 165 -> 109; 166 -> 130; 167 -> 225; 168 -> 213; 169 -> 125
            170 -> 192; 171 -> 144; 172 -> 111; 173 -> 122; 174 -> 226; 175 -> 166; 176 -> 200; 177 -> 198; 178 -> 153; 179 -> 165
            180 -> 246; 181 -> 108; 182 -> 190; 183 -> 24; 184 -> 211; 185 -> 131; 186 -> 181; 187 -> 11; 188 -> 143; 189 -> 102
            190 -> 254; 191 -> 171; 192 -> 43; 193 -> 217; 194 -> 2; 195 -> 161; 196 -> 240; 197 -> 179; 198 -> 186; 199 -> 115
            200 -> 176; 201 -> 175; 202 -> 97; 203 -> 92; 204 -> 73; 205 -> 112; 206 -> 121; 207 -> 223; 208 -> 228; 209 -> 132
            210 -> 71; 211 -> 160; 212 -> 74; 213 -> 199; 214 -> 185; 215 -> 87; 216 -> 233; 217 -> 3; 218 -> 196; 219 -> 46
            220 -> 209; 221 -> 133; 222 -> 68; 223 -> 95; 224 -> 230; 225 -> 227; 226 -> 114; 227 -> 212; 228 -> 52; 229 -> 138
            230 -> 140; 231 -> 99; 232 -> 50; 233 -> 164; 234 -> 5; 235 -> 251; 236 -> 113; 237 -> 29; 238 -> 69; 239 -> 26
            240 -> 105; 241 -> 4; 242 -> 89; 243 -> 142; 244 -> 14; 245 -> 146; 246 -> 76; 247 -> 20; 248 -> 39; 249 -> 229
            250 -> 12; 251 -> 141; 252 -> 66; 253 -> 91; 254 -> 1
            else -> 224
        }

        /**
         * The index is indexKey ^ salt ^ 0x27b3, cut to 16 bits, and must land in 0..15 for the
         * 16-slot arrays. Each entry is decoded once and cached.
         */
        private fun decryptString(indexKey: Int, seedKey: Int, salt: Int): String {
            val index = (indexKey xor salt xor 0x27b3) and 0xffff
            if (decryptedStrings[index] == null) {
                val chars = encryptedStrings[index]!!.toCharArray()
                val shift = substitute(chars[0].code and 0xff)
                val seed = seedKey xor salt
                // The key is one byte of the seed minus a shift taken from the first encoded
                // character. A negative result wraps into 0..255: a byte of 10 with a shift of 200
                // gives -190, which becomes 66.
                var evenKey = (seed and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                // The odd-position key comes from the seed's second byte, wrapped the same way.
                var oddKey = ((seed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions use separate running keys. After each character, that key
                // is rotated right by 3 within a byte and XORed with the decoded character. For
                // example, key 1 rotates to 32, and 32 XOR 65 gives 97.
                for (position in chars.indices) {
                    if (position % 2 == 0) {
                        chars[position] = (chars[position].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
                    } else {
                        chars[position] = (chars[position].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
                    }
                }
                // Interning makes repeated lookups return one shared String instance.
                decryptedStrings[index] = String(chars).intern()
            }
            return decryptedStrings[index]!!
        }
    }
}
