/*
 * Shows welcome-screen tabs as one flat selectable list, with each root tab followed directly by
 * its child tabs. A map from child tab to group name is shared with the cell renderer. Selection
 * listeners run at once only after init; until then their actions are queued, and init replays
 * them. Callers must therefore add tabs and listeners before calling init, which selects the first
 * tab and moves focus to it once that tab is shown.
 */
package com.jetbrains.gateway.welcomeScreen

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.openapi.wm.WelcomeScreenLeftPanel
import com.intellij.openapi.wm.WelcomeScreenTab
import com.intellij.openapi.wm.ex.IdeFocusTraversalPolicy
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeScreenEventCollector
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeScreenUIManager
import com.intellij.ui.components.JBList
import com.intellij.util.ui.update.UiNotifyConnector
import java.awt.Point
import java.util.Objects
import java.util.function.Consumer
import javax.swing.DefaultListModel
import javax.swing.JComponent
import javax.swing.event.ListSelectionEvent
import javax.swing.event.ListSelectionListener

internal class GatewayWelcomeScreenLeftPanel : WelcomeScreenLeftPanel {
  private val mainListModel = DefaultListModel<WelcomeScreenTab>()
  private val tabToGroup = mutableMapOf<WelcomeScreenTab, String>()
  private val tabList: JBList<WelcomeScreenTab>

  /**
   * False until init runs; it decides whether selection events run now or are deferred.
   */
  private var wasLoaded = false

  /**
   * Actions deferred by selection events that fire before init, run in insertion order.
   */
  private val queue = ArrayDeque<() -> Unit>()

  init {
    tabList = object : JBList<WelcomeScreenTab>(mainListModel) {
      // only report an index when the point lies inside that cell
      override fun locationToIndex(location: Point): Int {
        val index = super.locationToIndex(location)
        // For example, with three 20-pixel rows, a click at y=70 makes the superclass report the
        // nearest row, 2, but that row spans 40 to 60, so -1 is returned and no tab is hit.
        return if (index != -1 && getCellBounds(index, index).contains(location)) index else -1
      }
    }
    tabList.background = WelcomeScreenUIManager.getMainTabListBackground()
    tabList.cellRenderer = MyCellRenderer(tabToGroup)
  }

  /**
   * Children are added right after their root in the same model; a group name is recorded only
   * when childTabsName is non-null.
   */
  override fun addRootTab(tab: WelcomeScreenTab) {
    mainListModel.addElement(tab)
    val displayName = tab.childTabsName
    for (childTab in tab.childTabs) {
      if (displayName != null) {
        tabToGroup[childTab] = displayName
      }
      mainListModel.addElement(childTab)
    }
  }

  override fun addSelectionListener(disposable: Disposable, action: Consumer<WelcomeScreenTab>) {
    val lsl = object : ListSelectionListener {
      override fun valueChanged(e: ListSelectionEvent) {
        if (e.valueIsAdjusting) return

        // The deferred action reads the selection when it is replayed, not when the event fired.
        if (!wasLoaded) {
          queue.add {
            val select = tabList.selectedValue ?: return@add
            action.accept(select)
          }
        }
        else {
          val select = tabList.selectedValue ?: return
          action.accept(select)
        }
      }
    }

    tabList.addListSelectionListener(lsl)

    // Removing the listener is tied to the given disposable's lifetime.
    Disposer.register(disposable, object : Disposable {
      override fun dispose() {
        tabList.removeListSelectionListener(lsl)
      }
    })
  }

  override fun selectTab(tab: WelcomeScreenTab): Boolean {
    val idx = mainListModel.indexOf(tab)
    // Tabs not in the model are rejected and the selection is left unchanged.
    if (idx == -1) return false
    tabList.selectedIndex = idx
    return true
  }

  /**
   * idx must lie in 0 until the model size.
   */
  override fun getTabByIndex(idx: Int): WelcomeScreenTab? = mainListModel[idx]

  override fun removeAllTabs() {
    mainListModel.removeAllElements()
  }

  override fun init() {
    if (!mainListModel.isEmpty) {
      // This fires while wasLoaded is still false, so listeners queue this selection and receive
      // it in the replay below.
      tabList.selectedIndex = 0

      val firstShownPanel: JComponent = mainListModel[0].associatedComponent
      UiNotifyConnector.doWhenFirstShown(firstShownPanel, Runnable {
        val toFocus: java.awt.Component? = IdeFocusTraversalPolicy.getPreferredFocusedComponent(firstShownPanel)
        IdeFocusManager.getGlobalInstance()
          .requestFocus(Objects.requireNonNullElse(toFocus, tabList), true)
        WelcomeScreenEventCollector.logWelcomeScreenShown()
      })
    }

    // This must be set before the replay, so later selections go straight to the listeners.
    wasLoaded = true

    for (tab in queue) {
      tab()
    }
  }

  override fun getComponent(): JComponent = tabList
}
