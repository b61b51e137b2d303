/*
 * Renders a BeControl as a Swing cell and, in editor mode, opens a popup list of further
 * BeControls just below itself when clicked. init copies the enabled state and tooltip, fills the
 * list through initPopup and adds a press listener. setValue rebuilds the cell from the renderer
 * cache and adds the same listener to the rendered component. createAndShowPopup toggles the
 * popup; choosing an item clicks a button or flips a toggle, then calls mySetItemChosen.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers.popupControls

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.JBList
import com.jetbrains.ide.model.uiautomation.BeAbstractButton
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeToggleButton
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.RdCellRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.utils.RdRendererCache

import java.awt.Dimension
import java.awt.Point
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

import javax.swing.JPanel

import net.miginfocom.swing.MigLayout

open class ControlWithPopupInRenderer(project: Project,
                                      migLayout: MigLayout,
                                      private val container: BeControl) : JPanel(migLayout) {
  /**
   * Non-null only while a popup is open; cleared by the onClosed listener and by the cancel
   * branch.
   */
  private var popup: JBPopup? = null
  protected val myList = JBList<Any>()
  /**
   * Must be assigned before any item is chosen, otherwise the callback throws
   * UninitializedPropertyAccessException.
   */
  protected lateinit var mySetItemChosen: () -> Unit
  private val myCache = RdRendererCache(project)
  private val myCellRenderer = RdCellRenderer(project, isCheckBox = false, values = arrayListOf(BeAlignment.Left))
  /**
   * Counts presses so that only odd ones open the popup: press 1 opens, press 2 returns early,
   * press 3 opens again.
   */
  private var myClickCount = 0

  protected fun createAndShowPopup(popupOwner: ControlWithPopupInRenderer) {
    if (!isEnabled) {
      return
    }

    // A second call while the popup is open cancels it instead of opening another one.
    if (popup != null) {
      popup!!.cancel()
      popup = null
      return
    }

    popup = JBPopupFactory.getInstance()
      .createListPopupBuilder(myList)
      .setItemChoosenCallback {
        if (myList.selectedIndex >= 0) {
          // The cast relies on initPopup filling the model only with BeControl values.
          val control = myList.model.getElementAt(myList.selectedIndex) as BeControl
          if (control is BeAbstractButton) {
            if (control is BeButton) {
              control.action.click.fire(Unit)
            } else if (control is BeToggleButton) {
              // Inverts the current checked value in place, so true becomes false.
              control.isChecked.let { it.value = !it.value }
            }
          }
        }

        mySetItemChosen()

        // Resetting makes the next press odd, so it opens the popup.
        myClickCount = 0
      }
      .setCancelCallback(ControlWithPopupInRendererCreateAndShowPopupClosure2)
      .addListener(object : JBPopupListener {
        override fun onClosed(event: LightweightWindowEvent) {
          super.onClosed(event)
          popup = null
        }
      })
      .setMinSize(Dimension(popupOwner.width, -1))
      .createPopup()

    // Anchored at the owner's bottom-left corner, so the list appears directly beneath the cell at
    // least as wide as it.
    popup?.show(RelativePoint(popupOwner, Point(0, popupOwner.height)))

  }

  protected fun init(model: BeControl, editor: Boolean, clickCount: Int, values: List<BeControl>?) {
    isEnabled = model.enabled.value
    toolTipText = model.tooltip.value

    // Renderer-only cells keep just the enabled state and tooltip and get no popup or listener.
    if (!editor) {
      return
    }

    if (!isEnabled) {
      return
    }

    if (container.visible.valueOrNull != ControlVisibility.Visible) {
      return
    }

    initPopup(values)

    this.addMouseListener(object : MouseAdapter() {
      override fun mousePressed(p0: MouseEvent?) {
        // Even-numbered presses return without opening anything.
        myClickCount++

        if (myClickCount % 2 == 0) {
          return
        }

        createAndShowPopup(this@ControlWithPopupInRenderer)
      }
    })
  }

  protected open fun setValue(value: BeControl, settings: RdCellSettings) {
    // Clears the previous value's component so the panel holds one child.
    removeAll()

    val enabled = value.enabled.value
    val comp = myCache.getComponent(value, null, settings)
    myCache.resetCounter()

    if (settings.isEditor) {
      if (enabled && container.visible.valueOrNull == ControlVisibility.Visible) {
        val mouseAdapter = object : MouseAdapter() {
          override fun mousePressed(p0: MouseEvent?) {
            myClickCount++

            if (myClickCount % 2 == 0) {
              return
            }

            createAndShowPopup(this@ControlWithPopupInRenderer)
          }
        }

        // Swing delivers presses to the deepest component under the cursor, so a panel's children
        // each get the listener.
        if (comp is JPanel) {
          comp.components.forEach { it.addMouseListener(mouseAdapter) }
        }
        else {
          comp.addMouseListener(mouseAdapter)
        }
      }
    }

    add(comp, "")
  }

  private fun initPopup(list: List<BeControl>?) {
    // A null list leaves the existing model and renderer unchanged.
    if (list == null) {
      return
    }

    myList.model = JBList.createDefaultListModel(*list.toTypedArray<Any>())
    myCache.resetCounter()
    myList.cellRenderer = myCellRenderer
  }
}
