/*
 * Mirrors IDE status bar widgets into protocol models for a remote client session and sends the
 * client's clicks back into Swing. On construction the host starts BackendStatusBarHostClosure on
 * the UI side under the service lifetime. toProtocol builds one of two models: a CustomWidgetModel
 * from a custom widget's own Swing component, or a PredefinedWidgetModel from a widget's text,
 * icon or multi-value presentation. updateWidget later copies fresh presentation values into an
 * existing predefined model, which it finds through statusBarModel, and then fires its updated
 * signal. Client clicks arrive through model signals and are replayed as synthetic MouseEvents,
 * and a companion object decodes a small string table lazily.
 */
package com.jetbrains.rdserver.status

import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.openapi.wm.CustomStatusBarWidget
import com.intellij.openapi.wm.StatusBar
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.StatusBarWidget.IconPresentation
import com.intellij.openapi.wm.StatusBarWidget.MultipleTextValuesPresentation
import com.intellij.openapi.wm.StatusBarWidget.TextPresentation
import com.intellij.openapi.wm.StatusBarWidget.WidgetPresentation
import com.intellij.openapi.wm.impl.status.IdeStatusBarImpl
import com.jetbrains.rd.ide.model.CustomWidgetModel
import com.jetbrains.rd.ide.model.IconWidgetPresentationModel
import com.jetbrains.rd.ide.model.MouseEventModel
import com.jetbrains.rd.ide.model.MultipleTextValuesWidgetPresentationModel
import com.jetbrains.rd.ide.model.PredefinedWidgetModel
import com.jetbrains.rd.ide.model.ScreenPoint
import com.jetbrains.rd.ide.model.StatusBarModel
import com.jetbrains.rd.ide.model.TextWidgetPresentationModel
import com.jetbrains.rd.ide.model.WidgetModel
import com.jetbrains.rd.ide.model.WidgetPresentationModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rdserver.core.GuestProjectSession
import com.jetbrains.rdserver.toProtocolModel
import com.jetbrains.rdserver.ui.BackendClientComponentHost
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel

import java.awt.event.MouseEvent

import javax.swing.JComponent

class BackendStatusBarHost(private val session: GuestProjectSession) : LifetimedService() {
    /**
     * Not assigned anywhere in this class, so whoever owns the host must set it before
     * updateWidget runs; reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var statusBarModel: StatusBarModel

    init {
        // The closure is scoped to serviceLifetime, so its UI-side work is cancelled when the
        // service ends rather than outliving the session.
        serviceLifetime.launchOnUi(action = BackendStatusBarHostClosure(this))
    }

    /**
     * Looks up in a fixed order: first the component that an IdeStatusBarImpl registered under the
     * widget's ID, then a custom widget's own component. Returns null for a non-custom widget on
     * any other StatusBar implementation.
     */
    internal fun getWidgetComponent(
        widget: StatusBarWidget, statusBar: StatusBar
    ): JComponent? {
        val result = if (statusBar is IdeStatusBarImpl) {
            statusBar.getWidgetComponent(widget.ID())
        } else {
            null
        }
        if (result != null) {
            return result
        }
        if (widget is CustomStatusBarWidget) {
            return widget.getComponent()
        }
        return null
    }

    /**
     * Custom widgets are skipped here; their component is mirrored through the listeners attached
     * in the private toProtocol extension. An unknown widgetId, or an id mapped to a
     * non-predefined model, returns silently.
     */
    internal fun updateWidget(widgetId: String, widget: StatusBarWidget) {
        if (widget !is CustomStatusBarWidget) {
            val model = statusBarModel.id2Widgets[widgetId] as? PredefinedWidgetModel
            if (model == null) return
            // If the widget now has no presentation, updateFrom matches no branch and leaves the
            // fields unchanged, but updated still fires below.
            updateFrom(model.presentation, widget.presentation)
            // Fired only after the fields are set, so subscribers read the new values rather than
            // the old ones.
            model.updated.fire(Unit)
        }
    }

    /**
     * Returns null for a predefined widget without a presentation or with a presentation kind the
     * protocol has no model for, so callers must be ready to skip that widget.
     */
    internal fun toProtocol(
        widget: StatusBarWidget, anchor: String, component: JComponent
    ): WidgetModel? {
        if (widget is CustomStatusBarWidget) {
            return widget.toProtocol(anchor, component)
        } else {
            val presentation = widget.presentation ?: return null
            val protocolPresentation = toProtocol(presentation, component) ?: return null

            val model = PredefinedWidgetModel(protocolPresentation, anchor)
            return model
        }
    }

    /**
     * Converts the component with the session's clientId in TrackOptions, copies its current
     * enabled and visible flags, and wires client clicks back to the component. It then registers
     * a property-change listener and a hierarchy listener, both built from the model, this host
     * and the component.
     */
    private fun CustomStatusBarWidget.toProtocol(anchor: String, component: JComponent): WidgetModel {
        val converted = component.toBeModel(TrackOptions(clientId = session.clientId))
        val model = CustomWidgetModel(converted, anchor)
        model.isEnabled.set(component.isEnabled)
        model.isVisible.set(component.isVisible)
        // Subscribed for serviceLifetime, so the subscription is dropped when the service ends;
        // the point may be null and is passed through unchanged.
        model.click.advise(serviceLifetime) { point -> component.click(point) }
        // The property name comes from the companion's string table at call time.
        component.addPropertyChangeListener(
            decryptString(688510710 + (-24165).toChar().code, 688510710 + 30617, 60090198917060L.toInt()),
            BackendStatusBarHostToProtocolInlinedAlsoLambda2(model, this@BackendStatusBarHost, component)
        )
        component.addHierarchyListener(
            BackendStatusBarHostToProtocolInlinedAlsoLambda3(model, this@BackendStatusBarHost, component)
        )
        return model
    }

    /**
     * Picks the model kind from the presentation kind. Unsupported kinds return null before any
     * subscription is made, so nothing is left advised for a model that is thrown away.
     */
    private fun toProtocol(presentation: WidgetPresentation, component: JComponent): WidgetPresentationModel? {
        val model = when (presentation) {
            is MultipleTextValuesPresentation -> MultipleTextValuesWidgetPresentationModel().apply {
                // Only the multi-value kind gets showPopup, which replays a plain left click on
                // the component at the client's screen point.
                showPopup.advise(serviceLifetime) { point -> component.click(point) }
            }
            is TextPresentation -> TextWidgetPresentationModel()
            is IconPresentation -> IconWidgetPresentationModel()
            else -> return null
        }
        // Every supported kind forwards the client's mouse event to the presentation's click
        // consumer; when clickConsumer is null the event is dropped.
        model.click.advise(serviceLifetime) { eventModel ->
            val event = eventModel.fromProtocol(component)
            presentation.clickConsumer?.consume(event)
        }
        // Fills the fields once at creation; later changes arrive through updateWidget.
        updateFrom(model, presentation)
        return model
    }

    /**
     * Dispatches on the presentation kind and casts the model to match. That holds for models
     * built by toProtocol, but a model of another kind would throw ClassCastException. A null or
     * unknown presentation does nothing.
     */
    @Suppress("DEPRECATION")
    private fun updateFrom(
        model: WidgetPresentationModel?, presentation: WidgetPresentation?
    ) {
        when (presentation) {
            is MultipleTextValuesPresentation -> this.updateFrom(model as MultipleTextValuesWidgetPresentationModel, presentation)
            is TextPresentation -> this.updateFrom(model as TextWidgetPresentationModel, presentation)
            is IconPresentation -> this.updateFrom(model as IconWidgetPresentationModel, presentation)
        }

    }

    private fun updateFrom(
        model: MultipleTextValuesWidgetPresentationModel,
        presentation: MultipleTextValuesPresentation
    ) {
        // Each call sets all four fields, and a null icon stays null rather than being converted.
        with(presentation) {
            model.shortcutText.set(shortcutText)
            model.tooltipText.set(getTooltipText())
            model.selectedValue.set(getSelectedValue())
            model.icon.set(getIcon()?.toProtocolModel())
        }
    }

    private fun updateFrom(
        model: TextWidgetPresentationModel, presentation: TextPresentation
    ) {
        // Text and alignment are copied as the presentation reports them, with no conversion.
        with(presentation) {
            model.shortcutText.set(shortcutText)
            model.tooltipText.set(getTooltipText())
            model.text.set(text)
            model.alignment.set(alignment)
        }
    }

    private fun updateFrom(
        model: IconWidgetPresentationModel, presentation: IconPresentation
    ) {
        // Icon widgets carry no text, only the icon, shortcut text and tooltip.
        with(presentation) {
            model.shortcutText.set(shortcutText)
            model.tooltipText.set(getTooltipText())
            model.icon.set(getIcon()?.toProtocolModel())
        }
    }

    /**
     * Runs the synthetic click inside BackendClientComponentHost.withScreenPosition for this
     * component and the client's point, which may be null.
     */
    private fun JComponent.click(point: ScreenPoint?) {
        BackendClientComponentHost.getInstance().withScreenPosition(this, point) { click(this) }
    }

    /**
     * Replays a complete left click as three events in the order a real mouse produces them, so
     * listeners that watch any one of pressed, released or clicked react.
     */
    private fun click(component: JComponent) {
        val queue = IdeEventQueue.getInstance()

        for (type in intArrayOf(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED)) {
            // Uses coordinates 0,0 relative to the component, no modifiers, a click count of 1,
            // BUTTON1 and popupTrigger false.
            val event = MouseEvent(
                component, type, System.currentTimeMillis(),
                0, 0, 0, 1, false, MouseEvent.BUTTON1
            )
            // Dispatched synchronously on the calling thread, so all three events are handled
            // before click returns.
            queue.dispatchEvent(event)
        }
    }

    /**
     * Copies id (used as the event type), modifiers, x, y, clickCount and button from the client.
     * Only the timestamp is taken locally, and popupTrigger is always false.
     */
    private fun MouseEventModel.fromProtocol(component: JComponent): MouseEvent {
        val mouseEvent = MouseEvent(
            component, id, System.currentTimeMillis(),
            modifiers, x, y, clickCount, false, button
        )
        return mouseEvent
    }

    companion object {
        /**
         * Filled once in the companion's init block.
         */
        private val encodedStrings: Array<String?>
        /**
         * Cache parallel to encodedStrings; a slot stays null until decryptString first decodes
         * it.
         */
        private val decodedStrings: Array<String?>

        // Unpacks the two length-prefixed blocks of the string table, each chunk XOR-masked.
        init {
            // Has room for 8 entries; a ninth chunk would throw ArrayIndexOutOfBoundsException.
            val strings = arrayOfNulls<String>(8)
            var count = 0
            var data = ""
            var dataLength = data.length
            var chunkLength = 14
            var position = -1
            var salt = 45
            var lastBlock = false
            while (true) {
                // Position starts on the character that holds the chunk's length, so the increment
                // steps past it to the chunk's first character.
                position++
                val chars = data.substring(position, position + chunkLength).toCharArray()
                for (index in chars.indices) {
                    // The mask repeats every 7 characters and is XORed with the block's salt. For
                    // example, index 8 gives 8 % 7 = 1, so mask 26, and with salt 45 the character
                    // is XORed with 45 xor 26 = 55.
                    val mask = when (index % 7) {
                        0 -> 25
                        1 -> 26
                        2 -> 118
                        3 -> 11
                        4 -> 66
                        5 -> 46
                        else -> 20
                    }
                    chars[index] = (chars[index].code xor (salt xor mask)).toChar()
                }
                strings[count++] = String(chars).intern()
                // Moves to the next length character. If it is still inside the data, its code
                // becomes the next chunk length and the loop continues.
                position += chunkLength
                if (position < dataLength) {
                    chunkLength = data[position].code
                    continue
                }
                if (lastBlock) {
                    break
                }
                // Switches to the second block with a first chunk length of 7 and salt 43.
                // lastBlock makes the next time the data runs out end the loop.
                data = ""
                dataLength = data.length
                chunkLength = 7
                position = -1
                salt = 43
                lastBlock = true
            }
            encodedStrings = strings
            decodedStrings = arrayOfNulls(8)
        }

        // Decodes an entry of the string table on first use and caches it.
        @JvmStatic
        internal fun decryptString(index: Int, seed: Int, key: Int): String {
            // The slot is index xor key xor a fixed constant, cut to the low 16 bits. It must land
            // below 8 or the array access throws. Each slot is decoded at most once.
            val slot = (index xor key xor 0xffff8754.toInt()) and 0xffff
            if (decodedStrings[slot] == null) {
                val chars = encodedStrings[slot]!!.toCharArray()
                // The low byte of the entry's first character selects a shift from a fixed
                // 256-entry table.
                val shift = when (chars[0].code and 0xff) {
                    0 -> 243
                    1 -> 247
                    2 -> 77
                    3 -> 194
                    4 -> 60
                    5 -> 150
                    6 -> 165
                    7 -> 5
                    8 -> 216
                    9 -> 249
                    10 -> 224
                    11 -> 106
                    12 -> 223
                    13 -> 95
                    14 -> 178
                    15 -> 236
                    16 -> 139
                    17 -> 239
                    18 -> 56
                    19 -> 171
                    20 -> 147
                    21 -> 208
                    22 -> 244
                    23 -> 63
                    24 -> 121
                    25 -> 219
                    26 -> 175
                    27 -> 89
                    28 -> 41
                    29 -> 141
                    30 -> 54
                    31 -> 25
                    32 -> 36
                    33 -> 116
                    34 -> 197
                    35 -> 34
                    36 -> 8
                    37 -> 99
                    38 -> 31
                    39 -> 161
                    40 -> 136
                    41 -> 50
                    42 -> 113
                    43 -> 114
                    44 -> 254
                    45 -> 152
                    46 -> 124
                    47 -> 193
                    48 -> 156
                    49 -> 146
                    50 -> 32
                    51 -> 18
                    52 -> 184
                    53 -> 167
                    54 -> 49
                    55 -> 215
                    56 -> 19
                    57 -> 105
                    58 -> 93
                    59 -> 112
                    60 -> 196
                    61 -> 74
                    62 -> 68
                    63 -> 143
                    64 -> 199
                    65 -> 168
                    66 -> 157
                    67 -> 210
                    68 -> 111
                    69 -> 211
                    70 -> 26
                    71 -> 126
                    72 -> 153
                    73 -> 118
                    74 -> 158
                    75 -> 202
                    76 -> 205
                    77 -> 179
                    78 -> 204
                    79 -> 120
                    80 -> 235
                    81 -> 209
                    82 -> 51
                    83 -> 48
                    84 -> 21
                    85 -> 46
                    86 -> 87
                    87 -> 98
                    88 -> 170
                    89 -> 88
                    90 -> 190
                    91 -> 214
                    92 -> 252
                    93 -> 151
                    94 -> 104
                    95 -> 160
                    96 -> 20
                    97 -> 145
                    98 -> 149
                    99 -> 29
                    100 -> 181
                    101 -> 64
                    102 -> 2
                    103 -> 73
                    104 -> 144
                    105 -> 134
                    106 -> 84
                    107 -> 140
                    108 -> 177
                    109 -> 142
                    110 -> 47
                    111 -> 166
                    112 -> 233
                    113 -> 62
                    114 -> 200
                    115 -> 201
                    116 -> 186
                    117 -> 255
                    118 -> 82
                    119 -> 148
                    120 -> 137
                    121 -> 172
                    122 -> 80
                    123 -> 176
                    124 -> 39
                    125 -> 92
                    126 -> 232
                    127 -> 24
                    128 -> 107
                    129 -> 206
                    130 -> 72
                    131 -> 12
                    132 -> 52
                    133 -> 159
                    134 -> 227
                    135 -> 246
                    136 -> 4
                    137 -> 240
                    138 -> 248
                    139 -> 6
                    140 -> 9
                    141 -> 17
                    142 -> 125
                    143 -> 66
                    144 -> 231
                    145 -> 76
                    146 -> 192
                    147 -> 69
                    148 -> 16
                    149 -> 75
                    150 -> 163
                    151 -> 127
                    152 -> 117
                    153 -> 65
                    154 -> 154
                    155 -> 59
                    156 -> 33
                    157 -> 188
                    158 -> 40
                    159 -> 185
                    160 -> 128
                    161 -> 0
                    162 -> 57
                    163 -> 123
                    164 -> 53
                    165 -> 220
                    166 -> 180
                    167 -> 122
                    168 -> 90
                    169 -> 129
                    170 -> 67
                    171 -> 37
                    172 -> 7
                    173 -> 119
                    174 -> 245
                    175 -> 207
                    176 -> 229
                    177 -> 162
                    178 -> 138
                    179 -> 169
                    180 -> 85
                    181 -> 212
                    182 -> 22
                    183 -> 109
                    184 -> 27
                    185 -> 174
                    186 -> 237
                    187 -> 230
                    188 -> 225
                    189 -> 96
                    190 -> 221
                    191 -> 30
                    192 -> 91
                    193 -> 35
                    194 -> 241
                    195 -> 155
                    196 -> 102
                    197 -> 100
                    198 -> 11
                    199 -> 135
                    200 -> 28
                    201 -> 58
                    202 -> 253
                    203 -> 173
                    204 -> 55
                    205 -> 195
                    206 -> 101
                    207 -> 131
                    208 -> 1
                    209 -> 250
                    210 -> 133
                    211 -> 94
                    212 -> 228
                    213 -> 14
                    214 -> 115
                    215 -> 234
                    216 -> 86
                    217 -> 42
                    218 -> 242
                    219 -> 187
                    220 -> 83
                    221 -> 110
                    222 -> 97
                    223 -> 10
                    224 -> 198
                    225 -> 43
                    226 -> 238
                    227 -> 3
                    228 -> 23
                    229 -> 45
                    230 -> 61
                    231 -> 251
                    232 -> 183
                    233 -> 79
                    234 -> 132
                    235 -> 71
                    236 -> 103
                    237 -> 108
                    238 -> 38
                    239 -> 13
                    240 -> 218
                    241 -> 70
                    242 -> 78
                    243 -> 191
                    244 -> 222
                    245 -> 203
                    246 -> 217
                    247 -> 130
                    248 -> 182
                    249 -> 189
                    250 -> 226
                    251 -> 44
                    252 -> 164
                    253 -> 213
                    254 -> 15
                    else -> 81
                }
                // The starting keys for even and odd positions are the low and second bytes of
                // seed xor key, each minus shift and wrapped into 0..255. For example, a low byte
                // of 10 with shift 60 gives -50, then 206.
                val mixed = seed xor key
                var even = (mixed and 0xff) - shift
                if (even < 0) {
                    even += 256
                }
                var odd = ((mixed and 0xffff) ushr 8) - shift
                if (odd < 0) {
                    odd += 256
                }
                // Each parity keeps its own running key. After each character, that key is rotated
                // right by 3 within 8 bits and XORed with the just-decoded character, so every
                // output depends on all earlier characters of the same parity. For example, a key
                // of 0x01 rotates to 0x20.
                for (position in chars.indices) {
                    if (position % 2 == 0) {
                        chars[position] = (chars[position].code xor even).toChar()
                        even = (((even ushr 3) or (even shl 5)) xor chars[position].code) and 0xff
                    } else {
                        chars[position] = (chars[position].code xor odd).toChar()
                        odd = (((odd ushr 3) or (odd shl 5)) xor chars[position].code) and 0xff
                    }
                }
                // Interned and cached so repeated lookups of the same slot return the same String
                // instance without decoding again.
                decodedStrings[slot] = String(chars).intern()
            }
            // Non-null here because the branch above fills the slot whenever it was empty.
            return decodedStrings[slot]!!
        }
    }
}
