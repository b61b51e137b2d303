/*
 * Supplies an abstract toolbar action whose custom button picks its icon from the project's
 * UserManager session state and opens a tracking popup when pressed. Updates run on a background
 * thread through doUpdate. For one place, doUpdate fills in fixed text. For other places, it
 * follows session start-up through a Property and a SequentialLifetimes subscription, then chooses
 * an icon. createCustomComponent builds a CwmShowPopupButton, which creates its popup on
 * construction or addNotify and disposes it on removeNotify. Place names and bundle keys come from
 * EncodedStrings tables, which are decoded on first use and cached by index.
 */
package com.jetbrains.rd.platform.codeWithMe.toolbar

import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.actionSystem.ex.TooltipDescriptionProvider
import com.intellij.openapi.actionSystem.ex.TooltipLinkProvider
import com.intellij.openapi.actionSystem.ex.TooltipLinkProvider.TooltipLink
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.IdeFrame
import com.intellij.openapi.wm.WindowManager
import com.intellij.openapi.wm.impl.customFrameDecorations.header.toolbar.HeaderToolbarButtonLook
import com.intellij.openapi.wm.impl.headertoolbar.scalePresentationIcons
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.GotItTooltip
import com.intellij.ui.LayeredIcon
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.IconUtil
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.platform.codeWithMe.CodeWithMePlatformBundle
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.reactive.Property
import java.awt.Dimension
import javax.swing.BorderFactory
import javax.swing.Icon
import javax.swing.JComponent

/**
 * Subclasses supply only getText and getDescription; icons, tooltip link, button creation and
 * popup opening are shared here.
 */
abstract class CWMShowPopupAction : CWMAction(), CustomComponentAction, DumbAware, TooltipLinkProvider,
  TooltipDescriptionProvider {
    /**
     * Null until the first session update. It is then true until sessionEnabled first reports
     * true, and false from then on; no shown code sets it back to true.
     */
    private var sessionWasNotInitialized: Property<Boolean>? = null
    /**
     * Rooted in the eternal lifetime; next() gives the lifetime of the sessionEnabled
     * subscription, and terminateCurrent() ends it.
     */
    private val lifetimes = SequentialLifetimes(Lifetime.Eternal)
    /**
     * Label of the tooltip link, read from the bundle once, when the action is constructed.
     */
    private val learnMore = CodeWithMePlatformBundle.message(
        actionStrings.decode(1428138720 - (-7776).toChar().code, -1428138720 - -(-13588).toChar().code,
                             40906696590774L.toInt()))
    /**
     * Bundle value that getTooltipLink opens in the browser when the label is clicked.
     */
    private val learnMoreLink = CodeWithMePlatformBundle.message(
        actionStrings.decode(1428138720 - (-7783).toChar().code, -1428007650 + -(-3589).toChar().code,
                             40906696590774L.toInt()))


    /**
     * Updates run off the UI thread, so doUpdate only sets presentation fields and reads
     * UserManager state; it never touches Swing components.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    /**
     * The base icon and hovered icon are set first, so the fixed-text branch keeps the plain icon
     * and other places may replace it in updateIcons.
     */
    override fun doUpdate(e: AnActionEvent) {
        val stringKey = 43279327011334L.toInt()
        e.presentation.icon = AllIcons.CodeWithMe.CwmAccess
        e.presentation.hoveredIcon = e.presentation.icon
        // For this one decoded place, text and description are each a bundle message plus a
        // decoded suffix; the session logic is skipped, so the event needs no project here.
        if (e.place == actionStrings.decode(-1058390250 - 20533, -1058390250 - 21159, stringKey)) {
            e.presentation.text = CodeWithMePlatformBundle.message(
                actionStrings.decode(-1058390250 - 20534, 1058390250 + 30075, stringKey)) +
                                  actionStrings.decode(-1058390250 - 20527, 1058390250 + 30746, stringKey)
            e.presentation.description = CodeWithMePlatformBundle.message(
                actionStrings.decode(-1058390250 - 20528, -1058390250 - 27795, stringKey)) +
                                         actionStrings.decode(-1058390250 - 20529, -1058390250 - 16267, stringKey)
        } else {
            doUpdateSession(e)
        }
    }

    private fun doUpdateSession(e: AnActionEvent) {
        // Requires the event to carry a project; the !! throws if it is null.
        val userManagerInstance = UserManager.getInstance(e.project!!)
        // Only the first session update subscribes; later updates reuse the same Property.
        if (sessionWasNotInitialized == null) {
            sessionWasNotInitialized = Property(true)
            val eternal = lifetimes.next()
            // The callback clears the flag the first time sessionEnabled is true while the flag is
            // still set. Later changes leave it false.
            userManagerInstance.sessionEnabled.advise(eternal) {
                val firstInitialization = sessionWasNotInitialized!!.value == true

                if (firstInitialization && it) {
                    sessionWasNotInitialized!!.set(false)
                }
            }
        } else if (!sessionWasNotInitialized!!.value) {
            // Once initialization has been seen, later updates end the subscription's lifetime, so
            // the callback stops firing.
            lifetimes.terminateCurrent()
        }

        // On the experimental toolbar the icon chosen in doUpdate stays, with no drop-down arrow
        // layered on.
        if (!isExperimentalToolbar(e.place)) {
            updateIcons(e.presentation, userManagerInstance)
        }
    }

    /**
     * Chooses among three icons, each with a drop-down arrow. Until the session first starts, it
     * uses the plain access icon. After that, && binds before ||, so it uses the "on" icon if
     * there are users and the decoded JVM system property is "true", or if sessionEnabled is true.
     * Otherwise it uses the "off" icon. For example: after start-up, with users present, the
     * property unset and the session disabled, the icon is "off".
     */
    private fun updateIcons(presentation: Presentation, userManager: UserManager) {
        // doUpdateSession sets sessionWasNotInitialized before it calls this method.
        val icon = if (sessionWasNotInitialized!!.value == true) {
            AllIcons.CodeWithMe.CwmAccess.layeredIconWithArrowDown()
        } else if (!userManager.users.isEmpty() && java.lang.Boolean.getBoolean(
                actionStrings.decode(-320466150 - -32310, 320466150 - (-14400).toChar().code, 48932241989054L.toInt()))
                   || userManager.sessionEnabled.value) {
            AllIcons.CodeWithMe.CwmAccessOn.layeredIconWithArrowDown()
        } else {
            AllIcons.CodeWithMe.CwmAccessOff.layeredIconWithArrowDown()
        }
        presentation.icon = icon
        // The hovered icon is built from presentation.icon, so it must be refreshed after the icon
        // is assigned.
        updateHoveredIcon(presentation)
    }


    /**
     * Uses the button stored under the presentation's component key, or else searches the project
     * frame for one; with no project, or no button found, nothing happens.
     */
    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        (e.presentation.getClientProperty(CustomComponentAction.COMPONENT_KEY) as? CwmShowPopupButton
         ?: findCurrentShowPopupButton(project))?.showPopup(e)
    }


    /**
     * Two layers: the receiver icon at the origin, and the drop triangle at x = JBUI.scale(18), y
     * = scale(7.5) truncated. At scale 1 the triangle sits at (18, 7); at scale 2 it sits at (36,
     * 15).
     */
    private fun Icon.layeredIconWithArrowDown(): LayeredIcon {
        val icon = LayeredIcon(2)
        icon.setIcon(this, 0, 0, 0)
        icon.setIcon(AllIcons.General.ButtonDropTriangle, 1, JBUI.scale(18), JBUIScale.scale(7.5f).toInt())
        return icon
    }

    /**
     * Layer 0 is an empty icon tinted with the hover background, and layer 1 is the current icon,
     * so hovering shows the same icon over a highlight.
     */
    private fun updateHoveredIcon(presentation: Presentation) {
        val icon = LayeredIcon(2)
        icon.setIcon(IconUtil.colorize(IconUtil.getEmptyIcon(true), JBUI.CurrentTheme.ActionButton.hoverBackground()), 0, 0)
        icon.setIcon(presentation.icon, 1, 0)
        presentation.hoveredIcon = icon
    }


    /**
     * Used only by createCustomComponent, and only for places other than one decoded place.
     */
    abstract fun getText(): String
    abstract fun getDescription(): String


    /**
     * Text and description from the subclass are copied into the presentation unless the place
     * matches one decoded name.
     */
    override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
        val stringKey = 28343826759961L.toInt()
        if (place != actionStrings.decode(1337569350 - 8793, 1337569350 + 1068, stringKey)) {
            presentation.text = getText()
            presentation.description = getDescription()
        }

        return CwmShowPopupButton(this, presentation, place).let { button ->
            button.isOpaque = false
            // In the new UI, at one decoded place, the button uses the header look with no border
            // and scaled icons; elsewhere it has a 1 px vertical and 2 px horizontal empty border.
            if (ExperimentalUI.isNewUI() &&
                actionStrings.decode(1337569350 - 8792, 1337569350 + 12001, stringKey) == place) {
                button.border = BorderFactory.createEmptyBorder()
                button.setLook(HeaderToolbarButtonLook())
                scalePresentationIcons(presentation)
            } else {
                button.border = BorderFactory.createEmptyBorder(1, 2, 1, 2)
            }
            button
        }
    }

    /**
     * The owner is ignored; every call builds a new link that opens learnMoreLink.
     */
    override fun getTooltipLink(owner: JComponent?): TooltipLink? {
        return TooltipLink(learnMore, Runnable {
            BrowserUtil.browse(learnMoreLink)
        })
    }

    /**
     * Its minimum size comes from calcMinSize(place) in the outer companion, so
     * experimental-toolbar buttons use the platform's minimum size.
     */
    class CwmShowPopupButton(
      val action: CWMShowPopupAction,
      val presentation: Presentation,
      val place: String,
    ) : ActionButton(action, presentation, place, calcMinSize(place)) {

        /**
         * Null only between removeNotify and the next addNotify.
         */
        var popup: ToolbarActionTrackingPopup? = null

        init {
            // The popup is created at construction, so the first addNotify finds it present and
            // does not build another.
            initPopup()
        }

        /**
         * For one decoded place, the popup is not bound to the presentation as a GotItTooltip
         * anchor. return@apply leaves only the apply block, so the popup is still stored.
         */
        private fun initPopup() {
            popup = ToolbarActionTrackingPopup().apply {
                if (place == buttonStrings.decode(1729075440 + (-8472).toChar().code, 1729075440 + (-18223).toChar().code,
                                                  73608878638395L.toInt())) {
                    return@apply
                } else {
                    assignTo(presentation, GotItTooltip.BOTTOM_LEFT)
                }
            }
        }

        /**
         * A click on the button opens the popup directly and does not go through the action's
         * actionPerformed.
         */
        override fun actionPerformed(event: AnActionEvent) {
            showPopup(event)
        }

        /**
         * Requires a project whose window-manager frame is an IdeFrame; if any step fails, or the
         * popup is null, the call does nothing.
         */
        fun showPopup(event: AnActionEvent) {
            val project = event.project ?: return
            val frame = WindowManager.getInstance().getFrame(project)
            if (frame !is IdeFrame) return
            popup?.show(event.dataContext, this)
        }

        /**
         * Rebuilds the popup when a button that was removed earlier is shown again.
         */
        override fun addNotify() {
            super.addNotify()
            if (popup == null) {
                initPopup()
            }
        }

        /**
         * Disposes the popup on detach and clears the field, so a reattached button gets a new one
         * from addNotify.
         */
        override fun removeNotify() {
            super.removeNotify()
            popup?.let(Disposer::dispose)
            popup = null
        }

        /**
         * Decoding table used only by initPopup.
         */
        private companion object {
            private val buttonStrings = EncodedStrings(
                arrayOf("", ""), intArrayOf(8, 12), intArrayOf(125, 22), intArrayOf(14, 98, 103, 97, 60, 64, 69), 8, 0x32e3,
                intArrayOf(
                    10, 33, 63, 232, 22, 41, 90, 51, 224, 23, 242, 221, 167, 214, 151, 76,
                    147, 209, 121, 197, 109, 89, 182, 250, 208, 59, 20, 118, 230, 95, 253, 67,
                    13, 99, 64, 164, 156, 130, 120, 222, 183, 218, 123, 116, 243, 21, 46, 219,
                    71, 4, 225, 115, 117, 170, 65, 211, 28, 150, 238, 220, 207, 192, 163, 32,
                    26, 92, 101, 134, 58, 31, 187, 240, 202, 215, 2, 104, 203, 186, 213, 80,
                    194, 143, 94, 149, 244, 184, 168, 62, 84, 176, 93, 96, 83, 57, 61, 166,
                    8, 141, 36, 234, 125, 70, 39, 153, 158, 249, 137, 18, 159, 200, 199, 241,
                    148, 172, 98, 107, 140, 248, 180, 19, 5, 216, 252, 251, 111, 246, 88, 45,
                    210, 165, 100, 237, 110, 60, 136, 40, 162, 119, 161, 174, 236, 245, 113, 247,
                    169, 205, 152, 239, 102, 78, 42, 195, 66, 105, 48, 231, 82, 68, 193, 27,
                    53, 106, 139, 132, 81, 55, 73, 114, 233, 16, 112, 191, 228, 227, 0, 25,
                    154, 171, 179, 126, 128, 185, 133, 173, 11, 1, 103, 144, 37, 175, 29, 12,
                    91, 198, 52, 9, 255, 129, 138, 38, 49, 6, 196, 3, 54, 178, 7, 229,
                    77, 155, 122, 160, 34, 145, 75, 17, 97, 206, 56, 47, 124, 177, 223, 157,
                    127, 201, 131, 35, 15, 79, 24, 50, 142, 204, 87, 188, 14, 30, 226, 146,
                    217, 72, 189, 44, 74, 135, 254, 235, 69, 86, 43, 190, 108, 212, 181, 85,
                ))
        }
    }

    companion object {
        const val MAX_ROWS_COUNT = 30

        /**
         * Decoding table for the place names, bundle keys and suffixes used throughout the outer
         * class; each call passes its own selector, seed and key.
         */
        private val actionStrings = EncodedStrings(
            arrayOf("", ""), intArrayOf(14, 28), intArrayOf(10, 43), intArrayOf(36, 105, 71, 1, 1, 89, 113), 22, 0x4ce5,
            intArrayOf(
                131, 248, 121, 31, 199, 127, 97, 228, 164, 63, 138, 87, 64, 208, 124, 145,
                222, 144, 10, 234, 240, 80, 111, 86, 96, 204, 153, 13, 91, 187, 244, 62,
                30, 181, 75, 128, 101, 93, 136, 238, 25, 183, 132, 134, 194, 214, 14, 126,
                247, 225, 150, 100, 186, 68, 28, 33, 209, 115, 203, 0, 79, 36, 7, 27,
                168, 212, 57, 135, 245, 26, 41, 16, 74, 239, 20, 23, 196, 179, 241, 46,
                66, 44, 72, 224, 89, 12, 202, 108, 142, 180, 198, 152, 165, 56, 49, 210,
                90, 22, 146, 65, 8, 219, 156, 173, 255, 125, 3, 159, 160, 109, 50, 170,
                1, 120, 178, 130, 95, 94, 213, 105, 216, 251, 58, 207, 123, 15, 29, 182,
                229, 162, 235, 99, 177, 221, 148, 253, 4, 102, 254, 119, 236, 243, 45, 77,
                24, 129, 250, 151, 246, 85, 88, 158, 252, 190, 189, 133, 54, 71, 200, 81,
                175, 55, 18, 70, 84, 249, 38, 122, 76, 60, 155, 113, 197, 184, 118, 114,
                161, 226, 92, 147, 211, 106, 104, 9, 47, 169, 11, 39, 195, 43, 34, 192,
                185, 163, 231, 230, 98, 2, 172, 103, 73, 112, 141, 139, 176, 220, 61, 233,
                191, 232, 78, 218, 117, 5, 83, 237, 52, 17, 67, 166, 59, 227, 215, 32,
                193, 42, 188, 149, 107, 116, 21, 110, 223, 48, 201, 140, 137, 37, 82, 35,
                6, 143, 217, 242, 19, 171, 206, 154, 53, 174, 157, 40, 69, 205, 167, 51,
            ))

        /**
         * Decoding table used only by isExperimentalToolbar.
         */
        private val companionStrings = EncodedStrings(
            arrayOf(""), intArrayOf(7), intArrayOf(10), intArrayOf(112, 59, 77, 124, 47, 85, 59), 3, 0x6cab,
            intArrayOf(
                131, 147, 63, 216, 171, 254, 192, 183, 49, 75, 232, 191, 185, 41, 235, 159,
                166, 106, 109, 194, 198, 203, 50, 225, 105, 8, 196, 16, 113, 19, 4, 28,
                2, 136, 21, 85, 167, 132, 201, 163, 233, 71, 72, 173, 150, 162, 5, 128,
                65, 169, 199, 83, 23, 195, 209, 97, 46, 160, 87, 141, 161, 31, 95, 174,
                197, 157, 104, 56, 255, 250, 30, 176, 208, 24, 181, 172, 101, 110, 143, 170,
                80, 238, 32, 217, 27, 7, 240, 25, 81, 26, 90, 154, 116, 74, 230, 54,
                67, 202, 245, 152, 248, 111, 180, 93, 20, 242, 108, 102, 186, 47, 253, 91,
                212, 94, 115, 89, 11, 17, 127, 0, 42, 12, 119, 118, 218, 82, 88, 51,
                92, 151, 121, 64, 177, 15, 247, 57, 142, 249, 138, 129, 231, 103, 133, 86,
                79, 1, 184, 205, 137, 38, 227, 153, 244, 204, 241, 135, 188, 164, 182, 10,
                43, 190, 36, 252, 40, 14, 124, 77, 206, 165, 76, 168, 61, 130, 222, 226,
                69, 175, 213, 117, 35, 58, 219, 243, 228, 29, 251, 39, 84, 96, 229, 44,
                62, 158, 211, 237, 37, 34, 126, 140, 60, 112, 48, 66, 234, 146, 122, 59,
                148, 134, 107, 246, 145, 207, 210, 70, 114, 187, 200, 3, 221, 224, 215, 144,
                214, 236, 55, 73, 123, 99, 178, 220, 6, 223, 189, 120, 149, 18, 78, 45,
                52, 53, 239, 22, 98, 9, 179, 156, 100, 33, 125, 193, 139, 13, 68, 155,
            ))

        /**
         * Walks the component tree of the project's IDE frame and keeps CwmShowPopupButton
         * instances that also pass the closure filter. It returns the first match, or null when
         * there is no frame or no match.
         */
        fun findCurrentShowPopupButton(project: Project): CwmShowPopupButton? {
            val ideFrame = WindowManager.getInstance().getIdeFrame(project) ?: return null
            return UIUtil.uiTraverser(ideFrame.component).filter(CwmShowPopupButton::class.java)
                .filter(CWMShowPopupActionCompanionFindCurrentShowPopupButtonClosure).first()
        }

        private fun calcMinSize(place: String): Dimension {
            return if (isExperimentalToolbar(place)) {
                ActionToolbar.EXPERIMENTAL_TOOLBAR_MINIMUM_BUTTON_SIZE
            } else {
                DEFAULT_MINIMUM_BUTTON_SIZE
            }
        }

        /**
         * True only when the new UI is active and the place equals the decoded name.
         */
        private fun isExperimentalToolbar(place: String): Boolean = ExperimentalUI.isNewUI() &&
            companionStrings.decode(-1853460870 - 18581, 1853460870 + 22745, 1548629723468L.toInt()) == place

        /**
         * 32 by 22, scaled for the current UI scale by JBUI.size.
         */
        private val DEFAULT_MINIMUM_BUTTON_SIZE: Dimension = JBUI.size(32, 22)
    }
}

/**
 * String constants kept in encoded form. Each blob holds length-prefixed segments that are unmasked
 * when the table is built; a segment is then decoded on first lookup with the caller's key pair.
 */
private class EncodedStrings(
    blobs: Array<String>,
    firstLengths: IntArray,
    blobMasks: IntArray,
    charMasks: IntArray,
    count: Int,
    private val indexMask: Int,
    private val shifts: IntArray,
) {
    /**
     * Unmasked segments, filled in order by init; count must cover every segment in all blobs.
     */
    private val encoded = arrayOfNulls<String>(count)
    /**
     * Per-index cache of finished strings; an entry stays null until decode first reaches that
     * index.
     */
    private val decoded = arrayOfNulls<String>(count)

    /**
     * Each blob is walked segment by segment. The first length comes from firstLengths, and each
     * later length is the character right after the previous segment. For example, a length-3
     * segment at the start fills positions 0 to 2, position 3 holds the next length, and the next
     * segment starts at 4.
     */
    init {
        var next = 0
        for (blobIndex in blobs.indices) {
            val blob = blobs[blobIndex]
            var length = firstLengths[blobIndex]
            var position = -1
            while (true) {
                position++
                val chars = blob.substring(position, position + length).toCharArray()
                for (j in chars.indices) {
                    // Each character is XORed with the blob's mask combined with a per-position
                    // mask; the position mask repeats every 7 characters.
                    chars[j] = (chars[j].code xor (blobMasks[blobIndex] xor charMasks[j % 7])).toChar()
                }
                encoded[next++] = String(chars).intern()
                position += length
                if (position >= blob.length) break
                length = blob[position].code
            }
        }
    }

    /**
     * Maps selector xor key xor indexMask to a 16-bit index; that index must fall below count.
     * Because the cache is keyed by index alone, once an index is cached, later calls return the
     * stored string whatever seed they pass.
     */
    fun decode(selector: Int, seed: Int, key: Int): String {
        val index = (selector xor key xor indexMask) and 0xffff
        decoded[index]?.let { return it }
        val chars = encoded[index]!!.toCharArray()
        // The shift is picked from the table by the low byte of the segment's first encoded
        // character.
        val shift = shifts[chars[0].code and 0xff]
        val mixed = seed xor key
        // The low byte of seed xor key, minus the shift, gives the even-position mask. If the
        // result is negative, 256 is added; for example, byte 5 minus shift 9 gives -4, which
        // becomes 252.
        var evenMask = (mixed and 0xff) - shift
        if (evenMask < 0) evenMask += 256
        var oddMask = ((mixed and 0xffff) ushr 8) - shift
        if (oddMask < 0) oddMask += 256
        // Even and odd positions keep separate rolling masks. After each character, its mask is
        // rotated right by 3 within 8 bits and XORed with the decoded character. For example, a
        // mask of 1 becomes 32 before that XOR. So each character depends on the earlier ones of
        // the same parity.
        for (j in chars.indices) {
            if (j % 2 == 0) {
                chars[j] = (chars[j].code xor evenMask).toChar()
                evenMask = (((evenMask ushr 3) or (evenMask shl 5)) xor chars[j].code) and 0xff
            } else {
                chars[j] = (chars[j].code xor oddMask).toChar()
                oddMask = (((oddMask ushr 3) or (oddMask shl 5)) xor chars[j].code) and 0xff
            }
        }
        val value = String(chars).intern()
        // Stored so later lookups of this index skip decoding.
        decoded[index] = value
        return value
    }
}
