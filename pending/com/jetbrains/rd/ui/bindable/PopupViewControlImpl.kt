/*
 * Builds an IDE popup from a BeAbstractPopup model and keeps the two in step for as long as the
 * given lifetime lasts. loadAndShowPopup calls loadPopup, which turns the model content into a
 * view, attaches key bindings, creates myPopup and wires up accept, result, title and termination
 * handling. Only after that does loadAndShowPopup subscribe to the resize and loaded signals.
 * myPopup is lateinit, so loadPopup must run before any handler that uses it.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Pair
import com.intellij.ui.popup.AbstractPopup
import com.jetbrains.ide.model.uiautomation.BeAbstractPopup
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.fire
import java.awt.event.ActionListener
import javax.swing.AbstractAction
import javax.swing.JComponent
import javax.swing.KeyStroke

class PopupViewControlImpl(
    val lifetime: Lifetime,
    internal val model: BeAbstractPopup,
    internal val project: Project
) : PopupViewControl {

    /**
     * Set only in loadPopup; reading it before then throws.
     */
    internal lateinit var myPopup: AbstractPopup
    /**
     * Key bindings that registerKeyboardAction only records here rather than attaching to a
     * component.
     */
    internal val myKeyboardActions: MutableList<Pair<ActionListener, KeyStroke>> = ArrayList()

    private fun loadPopup(): JBPopup {
        val view = getView(this.model.content, this.lifetime, this.project)
        addChooserActions(view)
        this.myPopup = PopupViewControlImplLoadPopupClosure(this, view) as AbstractPopup
        // Accept fires before the result becomes OK, so accept listeners run before result
        // listeners.
        this.myPopup.setOkHandler {
            model.accept.fire()
            model.result.set(DialogResult.OK)
        }
        // Closing from the model side cancels the popup unless it is already gone
        this.model.result.advise(this.lifetime) {
            if (it == DialogResult.CLOSE && !myPopup.isDisposed) {
                myPopup.cancel(null)
            }
        }
        this.model.title?.text?.change?.advise(this.lifetime) { myPopup.setCaption(it) }
        // On termination the model gets CLOSE first, then the popup is cancelled and disposed.
        this@PopupViewControlImpl.lifetime.onTermination {
            this@PopupViewControlImpl.model.result.set(DialogResult.CLOSE)
            this@PopupViewControlImpl.myPopup.cancel()
            Disposer.dispose(myPopup)
        }
        return this.myPopup
    }

    private fun addChooserActions(content: JComponent) {
        // Key code 27 always closes without performing the action; key code 10 either closes with
        // the action or is only recorded with an accept listener.
        val keyStroke: KeyStroke = KeyStroke.getKeyStroke(27, 0)
        registerClosePopupKeyboardAction(content, keyStroke, false)
        if (this.model.closeOnEnter) {
            val keyStroke2: KeyStroke = KeyStroke.getKeyStroke(10, 0)
            registerClosePopupKeyboardAction(content, keyStroke2, true)
        } else {
            registerKeyboardAction(
                KeyStroke.getKeyStroke(10, 0),
                ActionListener {
                    model.accept.fire()
                })
        }
    }

    private fun registerKeyboardAction(keyStroke: KeyStroke?, actionListener: ActionListener) {
        // Throws NullPointerException when keyStroke is null.
        val pair: Pair<ActionListener, KeyStroke> = Pair.create<ActionListener, KeyStroke>(actionListener, keyStroke!!)
        this.myKeyboardActions.add(pair)
    }

    private fun registerClosePopupKeyboardAction(
        component: JComponent,
        keyStroke: KeyStroke,
        shouldPerformAction: Boolean
    ) {
        registerPopupKeyboardAction(
            component, keyStroke,
            PopupViewControlImplRegisterClosePopupKeyboardActionClosure(this, shouldPerformAction)
        )
    }

    private fun registerPopupKeyboardAction(component: JComponent, keyStroke: KeyStroke, action: AbstractAction) {
        component.registerKeyboardAction(action, keyStroke, 1)
    }

    override fun loadAndShowPopup() {
        val popup: JBPopup = loadPopup()
        // A popup that is already disposed gets no resize or loaded subscriptions.
        if (popup.isDisposed) {
            return
        }
        this.model.resize.advise(this.lifetime, PopupViewControlImplLoadAndShowPopupClosure(popup))
        this.model.loaded.advise(this.lifetime, PopupViewControlImplLoadAndShowPopupClosure2(this, popup))
    }
}
