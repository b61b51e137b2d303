/*
 * Builds the Swing component for a BeLink view model, choosing one of three forms: auto-wrapping,
 * copyable HTML text with a styled link when wrapText is set, a plain ActionLink when prefix and
 * postfix are both empty, and otherwise a HyperlinkLabel with text around the link. Every form
 * advises the model's tooltip and enabled properties for the given lifetime. The two non-wrapping
 * forms fire the action's click signal when clicked. The markup and CSS literals come from a
 * companion table and are decoded on first use by decodeString, which caches each result by index.
 */
package com.jetbrains.rd.ui.bindable.views

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.ui.ColorUtil
import com.intellij.ui.HyperlinkLabel
import com.intellij.ui.components.ActionLink
import com.intellij.util.ui.JBUI.CurrentTheme.Link.Foreground
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.ide.model.uiautomation.getScreenPositionModel
import com.jetbrains.rd.ide.model.ScreenPoint
import com.jetbrains.rd.ui.ComponentActionWrapper
import com.jetbrains.rd.ui.fillWidthButDoNotOverflow
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.views.listControl.IActionOwner
import com.jetbrains.rd.ui.bindable.views.listControl.IRendererOwner
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.BeLinkRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.HyperlinkLabelInTree
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.RdMultiRenderer
import com.jetbrains.rd.ui.bindable.views.utils.getSimpleText
import com.jetbrains.rd.util.lifetime.Lifetime

import java.awt.Component
import java.awt.Point

import javax.swing.JComponent
import javax.swing.SwingUtilities

/**
 * One instance serves as view binder, renderer owner and action owner for BeLink, and none of its
 * methods keep per-model state, so each call builds fresh objects.
 */
class LinkViewControl(val project: Project) : ViewBinder<BeLink>, IRendererOwner<BeLink>, IActionOwner<BeLink> {
    /**
     * Each call builds a new BeLinkRenderer, so renderers are not shared between models.
     */
    override fun getRenderer(viewModel: BeLink): RdMultiRenderer<HyperlinkLabelInTree, BeLink> = BeLinkRenderer()

    override fun bind(viewModel: BeLink, lifetime: Lifetime): JComponent {
        // toInt keeps only the low 32 bits, and that one value feeds both the slot lookup and the
        // per-string key mixing in every decodeString call below.
        val stringKey = 13686358582259L
        val prefix = viewModel.prefix.getSimpleText()
        val postfix = viewModel.postfix.getSimpleText()
        val linkText = viewModel.content
        val action = viewModel.action

        // This check comes before the prefix and postfix test, so a wrapping link is built this
        // way even when both are empty. The builder still adds a space after the prefix and before
        // the postfix.
        if (viewModel.wrapText) {
            return LinkViewControlBindClosure(action).apply {
                setAllowAutoWrapping(true)
                setCopyable(true)
                // HtmlBuilder.append(String) and appendLink escape their text, so prefix, postfix
                // and content cannot inject markup; the link target is a decoded literal.
                val builder = HtmlBuilder()
                        .append("$prefix ")
                        .appendLink(decodeString(-1702206090 - -12649, -1702206090 - -23062, stringKey.toInt()), linkText)
                        .append(" $postfix")
                val linkCss = getLinkCss()
                // The CSS goes in as a raw chunk so it is not escaped. The link markup is then
                // wrapped twice with decoded element names, the inner one first.
                setText(HtmlBuilder()
                                .append(HtmlChunk.raw(linkCss))
                                .append(builder.wrapWith(decodeString(-1702206090 - -12642, 1702206090 - 30963, stringKey.toInt())))
                                .wrapWith(decodeString(-1702206090 - -12643, -1702206090 - -15333, stringKey.toInt()))
                                .toString())
                // Both listeners are given the component being configured, so later tooltip or
                // enabled changes reach it while lifetime lives.
                viewModel.tooltip.advise(lifetime, LinkViewControlBindClosure2x1(this))
                viewModel.enabled.advise(lifetime, LinkViewControlBindClosure2x2(this))
            }.fillWidthButDoNotOverflow(false)

        }

        // With no surrounding text, a standalone ActionLink is enough, and its click handler can
        // capture where it was clicked.
        if (prefix.isEmpty() && postfix.isEmpty()) {
            val clientPosition = viewModel.getScreenPositionModel().clientPosition
            // A click on a disabled model returns early, so the click signal fires only if
            // enabled.value is true at the moment of the click.
            val link = ActionLink(linkText) { event ->
                if (!viewModel.enabled.value) {
                    return@ActionLink
                }
                // The position is stored before the click fires so that click handlers can read
                // it. If the event source is not a Component, null is stored instead.
                val component = event.source as? Component
                clientPosition.set(component?.getScreenPosition())
                viewModel.action.click.fire(Unit)
            }

            if (viewModel.isExternal) {
                link.setExternalLinkIcon()
            }

            viewModel.tooltip.advise(lifetime, LinkViewControlBindClosure5x1(link))
            viewModel.enabled.advise(lifetime, LinkViewControlBindClosure5x2(link))
            return link
        }

        // This is the fallback when wrapping is off and some prefix or postfix exists. linkText
        // sits between two decoded pieces, with prefix before it and postfix after, all passed as
        // one string.
        val linkLabel = HyperlinkLabel()
        linkLabel.setTextWithHyperlink(prefix
                + decodeString(-1702206090 - -12644, 1702206090 - (-30042).toChar().code, stringKey.toInt()) + linkText
                + decodeString(-1702206090 - -12645, 1702206090 - (-32428).toChar().code, stringKey.toInt()) + postfix)
        if (viewModel.isExternal) {
            linkLabel.setIcon(AllIcons.Ide.External_link_arrow)
            linkLabel.setIconAtRight(true)
        }

        viewModel.tooltip.advise(lifetime, LinkViewControlBindClosure3x1(linkLabel))
        viewModel.enabled.advise(lifetime, LinkViewControlBindClosure3x2(linkLabel))
        // The icon listener receives every piece used to build the label text, plus the model and
        // lifetime.
        viewModel.icon.advise(lifetime,
                LinkViewControlBindInlinedApplyLambda1(linkLabel, this, prefix, linkText, postfix, viewModel, lifetime))

        // A hyperlink activation here fires click without recording a screen position.
        linkLabel.addHyperlinkListener {
            viewModel.action.click.fire(Unit)
        }

        return linkLabel
    }

    /**
     * Converting the origin (0, 0) gives the component's top-left corner on screen. For example, a
     * component at (10, 20) in a container whose origin is at screen (100, 200) yields
     * ScreenPoint(110, 220).
     */
    private fun Component.getScreenPosition(): ScreenPoint {
        val location = Point()
        SwingUtilities.convertPointToScreen(location, this)
        return ScreenPoint(location.x, location.y)
    }

    /**
     * The four theme link colours are read on every call, so components built after a theme change
     * pick up the new colours. The colours alternate with five decoded fragments, and trimIndent
     * then strips the common leading indentation of the joined text.
     */
    private fun getLinkCss(): String {
        val stringKey = 96354681605873L
        val enabled = ColorUtil.toHex(Foreground.ENABLED)
        val visited = ColorUtil.toHex(Foreground.VISITED)
        val hovered = ColorUtil.toHex(Foreground.HOVERED)
        val pressed = ColorUtil.toHex(Foreground.PRESSED)

        return (decodeString(1385278830 + 20072, 1385278830 + 1130, stringKey.toInt()) + enabled
                + decodeString(1385278830 + 20073, -1385278830 - 6563, stringKey.toInt()) + visited
                + decodeString(1385278830 + 20070, 1385278830 + 14395, stringKey.toInt()) + hovered
                + decodeString(1385278830 + 20071, 1385278830 - 3384, stringKey.toInt()) + pressed
                + decodeString(1385278830 + 20068, 1385278830 + 11928, stringKey.toInt())).trimIndent()
    }

    /**
     * The wrapper receives a lambda rather than a component, so bind runs only when the lambda is
     * invoked, using the lifetime passed here.
     */
    override fun getAction(lifetime: Lifetime, viewModel: BeLink): AnAction {
        return ComponentActionWrapper { bind(viewModel, lifetime) }
    }

    companion object {
        /**
         * stringTable holds the packed entries filled once by init. stringCache holds decoded
         * strings at the same indices and stays null until an entry is first requested.
         */
        private val stringTable: Array<String?>
        private val stringCache: Array<String?>

        // Unpacks the length-prefixed, XOR-masked segments of both packed sources into the string table.
        init {
            // Both passes share fifteen slots. position starts at -1 so the first increment lands
            // on 0. After each segment, position points at the char holding the next segment's
            // length, and the next increment steps past it. Only the first segment of each pass
            // takes its length from firstLengths.
            val segments = arrayOfNulls<String>(15)
            var count = 0
            val sources = arrayOf("", "")
            val firstLengths = intArrayOf(9, 8)
            val seeds = intArrayOf(26, 54)
            for (pass in sources.indices) {
                val source = sources[pass]
                var length = firstLengths[pass]
                var position = -1
                while (true) {
                    position++
                    val chars = source.substring(position, position + length).toCharArray()
                    for (j in chars.indices) {
                        // Each char is XORed with the pass seed combined with segmentMask of its
                        // index modulo 7, so the mask pattern repeats every seven chars.
                        chars[j] = (chars[j].code xor (seeds[pass] xor segmentMask(j % 7))).toChar()
                    }
                    segments[count++] = String(chars).intern()
                    position += length
                    if (position >= source.length) {
                        break
                    }
                    length = source[position].code
                }
            }
            stringTable = segments
            stringCache = arrayOfNulls(15)
        }

        /**
         * Indices 0 to 5 have their own values, and 6, the only other result of j % 7, falls to
         * else.
         */
        private fun segmentMask(position: Int): Int = when (position) {
            0 -> 10; 1 -> 24; 2 -> 29; 3 -> 79; 4 -> 101; 5 -> 104
            else -> 92
        }

        /**
         * The argument is always masked to 0..255 by its caller, so the else branch serves only
         * 255.
         */
        private fun keyOffset(value: Int): Int = when (value) {
            0 -> 254; 1 -> 124; 2 -> 136; 3 -> 18; 4 -> 225; 5 -> 174; 6 -> 105; 7 -> 25; 8 -> 31; 9 -> 249
            10 -> 1; 11 -> 80; 12 -> 102; 13 -> 156; 14 -> 184; 15 -> 195; 16 -> 205; 17 -> 89; 18 -> 210; 19 -> 135
            20 -> 157; 21 -> 110; 22 -> 118; 23 -> 65; 24 -> 250; 25 -> 193; 26 -> 52; 27 -> 153; 28 -> 98; 29 -> 15
            30 -> 133; 31 -> 247; 32 -> 101; 33 -> 201; 34 -> 106; 35 -> 168; 36 -> 109; 37 -> 111; 38 -> 165; 39 -> 30
            40 -> 104; 41 -> 138; 42 -> 11; 43 -> 96; 44 -> 3; 45 -> 87; 46 -> 9; 47 -> 160; 48 -> 70; 49 -> 10
            50 -> 132; 51 -> 45; 52 -> 77; 53 -> 185; 54 -> 29; 55 -> 186; 56 -> 154; 57 -> 234; 58 -> 227; 59 -> 50
            60 -> 222; 61 -> 92; 62 -> 231; 63 -> 78; 64 -> 244; 65 -> 169; 66 -> 237; 67 -> 148; 68 -> 19; 69 -> 180
            70 -> 55; 71 -> 13; 72 -> 5; 73 -> 198; 74 -> 242; 75 -> 194; 76 -> 73; 77 -> 241; 78 -> 131; 79 -> 12
            80 -> 191; 81 -> 145; 82 -> 159; 83 -> 126; 84 -> 218; 85 -> 239; 86 -> 22; 87 -> 47; 88 -> 215; 89 -> 100
            90 -> 42; 91 -> 76; 92 -> 140; 93 -> 125; 94 -> 83; 95 -> 14; 96 -> 155; 97 -> 230; 98 -> 221; 99 -> 248
            100 -> 253; 101 -> 8; 102 -> 149; 103 -> 117; 104 -> 202; 105 -> 57; 106 -> 74; 107 -> 203; 108 -> 35; 109 -> 7
            110 -> 44; 111 -> 33; 112 -> 224; 113 -> 151; 114 -> 130; 115 -> 95; 116 -> 88; 117 -> 21; 118 -> 173; 119 -> 192
            120 -> 16; 121 -> 116; 122 -> 53; 123 -> 54; 124 -> 233; 125 -> 252; 126 -> 93; 127 -> 61; 128 -> 228; 129 -> 243
            130 -> 213; 131 -> 220; 132 -> 28; 133 -> 127; 134 -> 170; 135 -> 206; 136 -> 32; 137 -> 85; 138 -> 64; 139 -> 94
            140 -> 119; 141 -> 141; 142 -> 75; 143 -> 90; 144 -> 66; 145 -> 232; 146 -> 27; 147 -> 176; 148 -> 238; 149 -> 91
            150 -> 20; 151 -> 72; 152 -> 146; 153 -> 172; 154 -> 37; 155 -> 179; 156 -> 217; 157 -> 246; 158 -> 142; 159 -> 216
            160 -> 200; 161 -> 41; 162 -> 229; 163 -> 103; 164 -> 68; 165 -> 23; 166 -> 150; 167 -> 121; 168 -> 71; 169 -> 204
            170 -> 48; 171 -> 86; 172 -> 171; 173 -> 236; 174 -> 137; 175 -> 245; 176 -> 134; 177 -> 60; 178 -> 139; 179 -> 34
            180 -> 144; 181 -> 0; 182 -> 43; 183 -> 79; 184 -> 211; 185 -> 63; 186 -> 190; 187 -> 162; 188 -> 182; 189 -> 208
            190 -> 188; 191 -> 67; 192 -> 82; 193 -> 158; 194 -> 177; 195 -> 226; 196 -> 26; 197 -> 219; 198 -> 108; 199 -> 69
            200 -> 120; 201 -> 129; 202 -> 143; 203 -> 196; 204 -> 59; 205 -> 167; 206 -> 214; 207 -> 223; 208 -> 175; 209 -> 17
            210 -> 99; 211 -> 189; 212 -> 97; 213 -> 113; 214 -> 58; 215 -> 112; 216 -> 39; 217 -> 128; 218 -> 147; 219 -> 212
            220 -> 166; 221 -> 235; 222 -> 114; 223 -> 122; 224 -> 123; 225 -> 251; 226 -> 209; 227 -> 49; 228 -> 152; 229 -> 199
            230 -> 36; 231 -> 115; 232 -> 107; 233 -> 255; 234 -> 81; 235 -> 187; 236 -> 84; 237 -> 240; 238 -> 2; 239 -> 40
            240 -> 164; 241 -> 178; 242 -> 181; 243 -> 4; 244 -> 197; 245 -> 51; 246 -> 6; 247 -> 161; 248 -> 38; 249 -> 183
            250 -> 56; 251 -> 46; 252 -> 24; 253 -> 62; 254 -> 207
            else -> 163
        }

        // Decodes a string table entry on first use and caches it.
        private fun decodeString(slot: Int, seed: Int, key: Int): String {
            // The low 16 bits of slot xor key xor 0x352f pick the entry. Callers must pass a slot
            // that makes this fall in 0..14, since both arrays have 15 slots.
            val index = (slot xor key xor 0x352f) and 0xffff
            if (stringCache[index] == null) {
                val chars = stringTable[index]!!.toCharArray()
                // The offset comes from the still-encoded first char, read before the loop
                // overwrites it.
                val offset = keyOffset(chars[0].code and 0xff)
                val mixed = seed xor key
                // Subtracting the offset can go negative, and adding 256 brings it back into
                // 0..255. For example, a low byte of 64 with offset 100 gives -36, then 220.
                // oddKey does the same with bits 8 to 15 of mixed.
                var evenKey = (mixed and 0xff) - offset
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - offset
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions use separate running keys. After each char, its key
                // becomes an 8-bit rotate right by 3 of itself XORed with the decoded char, so
                // each char depends on all earlier chars of the same parity and the loop must run
                // in order. For example, a key of 1 rotates to 32 before the XOR.
                for (j in chars.indices) {
                    if (j % 2 == 0) {
                        chars[j] = (chars[j].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                    } else {
                        chars[j] = (chars[j].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                    }
                }
                // The result is interned and stored, so later calls with the same index skip
                // decoding.
                stringCache[index] = String(chars).intern()
            }
            return stringCache[index]!!
        }
    }
}
