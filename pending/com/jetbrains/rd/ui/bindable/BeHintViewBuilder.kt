/*
 * Builds and shows an editor hint from a BeHint model. The constructor gets the content view,
 * reads placement, flags and timeout from a BeHintComponentContext, hides the view's action
 * buttons and wraps the view in a LightweightHint. An optional hidden callback can be set before
 * show(). show() works out the screen point, matches the text background to the content, registers
 * listeners and hands the hint to HintManagerImpl. The hint closes when the model's onHidden
 * signal fires.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.codeInsight.hint.HintManagerImpl
import com.intellij.codeInsight.hint.HintUtil
import com.intellij.codeInsight.hint.HintUtil.HintLabel
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.ui.LightweightHint
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeHint
import com.jetbrains.ide.model.uiautomation.BeHintComponentContext
import com.jetbrains.ide.model.uiautomation.BeHintDisplayFlags
import com.jetbrains.ide.model.uiautomation.BePosition
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseOnce
import java.awt.Container
import java.awt.Point
import java.util.EnumSet
import javax.swing.JComponent

class BeHintViewBuilder(private val beHint: BeHint, private val lifetime: Lifetime, private val editor: Editor, project: Project) {
    private var position: Short = 0
    private var point: Point? = null
    private var flags = 0
    private var timeout = 0
    private var onHintHiddenCallback: (() -> Unit)? = null

    /**
     * Runs during construction, after the fields above are initialized. position is 1, flags 0 and
     * timeout 0 unless the context is a BeHintComponentContext, which overrides all three.
     */
    internal val lightweightHint: LightweightHint = let {
        position = 1
        val view = beHint.content.getView(lifetime, project)
        when (val context = beHint.context) {
            is BeHintComponentContext -> setContext(context)
            else -> setContext(null)
        }
        hideAllActionButtons(view)
        LightweightHint(view)
    }

    /**
     * A null context leaves the current settings unchanged; the builder is returned for chaining.
     */
    fun setContext(context: BeHintComponentContext?): BeHintViewBuilder {
        if (context == null) return this
        position = decodePosition(context.position)
        flags = decodeFlags(context.flags)
        timeout = context.timeout
        return this
    }

    // Maps the model position to the hint placement code passed to HintManagerImpl
    private fun decodePosition(pos: BePosition?): Short {
        // Null or any unlisted value falls back to 1, the same code as TOP.
        return when (pos) {
            BePosition.TOP -> 1
            BePosition.BOTTOM -> 2
            BePosition.RIGHT -> 4
            BePosition.LEFT -> 3
            else -> 1
        }.toShort()
    }

    // Combines the model display flags into the hint flag bit mask
    private fun decodeFlags(flagsEnum: EnumSet<BeHintDisplayFlags>): Int {
        // Each flag adds its own bit, so the set {FLAG_1, FLAG_3} yields 1 or 4 = 5, and an empty
        // set yields 0.
        var result = 0
        flagsEnum.forEach {
            result = result or when (it) {
                null -> 0
                BeHintDisplayFlags.FLAG_1 -> 1
                BeHintDisplayFlags.FLAG_2 -> 2
                BeHintDisplayFlags.FLAG_3 -> 4
                BeHintDisplayFlags.FLAG_4 -> 8
                BeHintDisplayFlags.FLAG_5 -> 16
                BeHintDisplayFlags.FLAG_6 -> 32
                BeHintDisplayFlags.FLAG_7 -> 64
                BeHintDisplayFlags.FLAG_8 -> 128
                BeHintDisplayFlags.FLAG_9 -> 256
                BeHintDisplayFlags.FLAG_10 -> 512
                BeHintDisplayFlags.FLAG_11 -> 1024
            }
        }
        return result
    }

    fun setOnHintHiddenCallback(onHintHidden: () -> Unit) : BeHintViewBuilder {
        this.onHintHiddenCallback = onHintHidden
        return this
    }

    fun show() {
        // Hides the hint the first time the model's onHidden fires while the lifetime is alive.
        beHint.onHidden.adviseOnce(lifetime) { lightweightHint.hide() }
        // A set point takes priority; otherwise the hint is placed relative to the caret's logical
        // position using the decoded position code.
        val p = point ?: HintManagerImpl.getHintPosition(lightweightHint, editor, editor.caretModel.logicalPosition, position)
        val hint = HintManagerImpl.createHintHint(editor, p, lightweightHint, position).setShowImmediately(true)

        val component = lightweightHint.component
        if (component is HintLabel) {
            hint.setTextBg(component.background)
        } else {
            val informationLabel = UIUtil.findComponentOfType(component, HintLabel::class.java)
            if (informationLabel == null) {
                hint.setTextBg(HintUtil.getInformationColor())
            } else {
                // Spread the label background over every container up to the hint component
                var parent: Container = informationLabel
                // The loop ends on reaching component, because the label was found inside
                // component and is not component itself.
                do {
                    parent = parent.parent
                    parent.background = informationLabel.background
                } while (parent != component)
                hint.setTextBg(component.background)
            }
        }

        // Attached only when a callback was set, and added before the hint is shown.
        onHintHiddenCallback?.let {
            lightweightHint.addHintListener(BeHintViewBuilderShowInlinedLetLambda1(it, this))
        }

        HintManagerImpl.getInstanceImpl().showEditorHint(lightweightHint, editor, p, flags, timeout, false, hint)
    }

    private fun hideAllActionButtons(component: JComponent) {
        // Every ActionButton anywhere in the view is both disabled and hidden, so none can be seen
        // or clicked in the hint.
        UIUtil.findComponentsOfType(component, ActionButton::class.java).forEach {
            it.isEnabled = false
            it.isVisible = false
        }
    }
}
