/*
 * Builds a list, table or tree chooser popup whose configuration is recorded twice: once in a
 * BePopupWithListSettings object and once in the inherited PopupChooserBuilder state. Most setters
 * first copy their argument into the settings and then call the base setter, returning the base
 * builder for chaining. Some overrides only delegate, so those options reach the base builder but
 * not the settings. createPopup asks the base class for a popup, takes its content and puts it
 * into the settings without the title panel. It then returns a BackendBeAbstractPopup built from
 * the interaction model and those settings, so setters must be called before createPopup.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.ui.ListComponentUpdater
import com.intellij.openapi.ui.popup.IPopupChooserBuilder
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.PopupChooserBuilder
import com.intellij.openapi.util.Computable
import com.intellij.ui.ActiveComponent
import com.intellij.ui.JBSplitter
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.popup.AbstractPopup
import com.intellij.util.Consumer
import com.intellij.util.Function
import com.intellij.util.Processor
import com.jetbrains.ide.model.uiautomation.UIAutomationInteractionModel
import com.jetbrains.rdserver.ui.popup.settings.BePopupWithListSettings
import ui.popup.settings.BePopupSettings
import java.awt.Component
import java.awt.Dimension
import java.awt.Font
import java.awt.event.ActionListener
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.KeyStroke
import javax.swing.ListCellRenderer

class BackendBePopupChooserBuilder<T> : PopupChooserBuilder<T> {
  /**
   * Accumulates every option that createPopup later hands to BackendBeAbstractPopup; each
   * constructor creates it around the same component that the base builder wraps.
   */
  private var settings: BePopupWithListSettings<T>
  /**
   * Nullable interaction model that is passed unchanged to the popup that createPopup returns.
   */
  private val popupsModel: UIAutomationInteractionModel?

  constructor(popupsModel: UIAutomationInteractionModel?, table: JTable) : super(table) {
    // The settings are built from the table itself, so the settings and the base builder share one
    // chooser component.
    this.settings = BePopupWithListSettings(table)
    this.popupsModel = popupsModel
  }

  /**
   * The list's element type is T?, matching the nullable item type used by every builder method
   * below.
   */
  constructor(popupsModel: UIAutomationInteractionModel?, jList: JList<T?>) : super(jList) {
    this.settings = BePopupWithListSettings(jList)
    this.popupsModel = popupsModel
  }

  /**
   * Same pairing as the other constructors, for a tree as the chooser component.
   */
  constructor(popupsModel: UIAutomationInteractionModel?, tree: JTree) : super(tree) {
    this.settings = BePopupWithListSettings(tree)
    this.popupsModel = popupsModel
  }

  /**
   * The title is stored as text in the settings; the base builder turns it into the caption panel
   * that createPopup later removes from the content.
   */
  override fun setTitle(title: String): PopupChooserBuilder<T?> {
    settings.title = title
    return super.setTitle(title)
  }

  /**
   * A single-item chosen callback is recorded separately from the multi-item callback below and
   * the Runnable variant further down.
   */
  override fun setItemChosenCallback(callback: Consumer<in T?>): IPopupChooserBuilder<T?> {
    settings.setItemChosenCallBack(callback)
    return super.setItemChosenCallback(callback)
  }

  override fun setItemsChosenCallback(callback: Consumer<in MutableSet<out T?>>): IPopupChooserBuilder<T?> {
    settings.setItemsChosenCallBack(callback)
    return super.setItemsChosenCallback(callback)
  }

  /**
   * Runnable form of the chosen callback; the settings keep it apart from the Consumer form via
   * setItemChosenRunnable.
   */
  override fun setItemChoosenCallback(runnable: Runnable): PopupChooserBuilder<T?> {
    settings.setItemChosenRunnable(runnable)
    return super.setItemChoosenCallback(runnable)
  }

  override fun setSouthComponent(cmp: JComponent): PopupChooserBuilder<T?> {
    settings.setFooter(cmp)
    return super.setSouthComponent(cmp)
  }

  override fun setCouldPin(callback: Processor<in JBPopup>?): PopupChooserBuilder<T?> {
    settings.setPinCallback(callback)
    return super.setCouldPin(callback)
  }

  override fun setRequestFocus(requestFocus: Boolean): PopupChooserBuilder<T?> {
    settings.isRequestFocus = requestFocus
    return super.setRequestFocus(requestFocus)
  }

  override fun setResizable(forceResizable: Boolean): PopupChooserBuilder<T?> {
    settings.setResizable(forceResizable)
    return super.setResizable(forceResizable)
  }

  override fun setMovable(forceMovable: Boolean): PopupChooserBuilder<T?> {
    settings.setMovable(forceMovable)
    return super.setMovable(forceMovable)
  }

  override fun setDimensionServiceKey(key: String?): PopupChooserBuilder<T?> {
    settings.dimensionServiceKey = key
    return super.setDimensionServiceKey(key)
  }

  override fun setUseDimensionServiceForXYLocation(use: Boolean): PopupChooserBuilder<T?> {
    settings.setUseKeyForXYLocation(use)
    return super.setUseDimensionServiceForXYLocation(use)
  }

  override fun setCommandButton(commandButton: ActiveComponent): PopupChooserBuilder<T?> {
    settings.setRightToolbarComponent(commandButton)
    return super.setCommandButton(commandButton)
  }

  override fun setModalContext(modalContext: Boolean): PopupChooserBuilder<T?> {
    settings.setModal(modalContext)
    return super.setModalContext(modalContext)
  }

  override fun setMinSize(dimension: Dimension?): PopupChooserBuilder<T?> {
    settings.setMinimumSize(dimension)
    return super.setMinSize(dimension)
  }

  /**
   * Delegates only, so the key binding exists on the base builder but is not copied into the
   * settings.
   */
  override fun registerKeyboardAction(keyStroke: KeyStroke?, actionListener: ActionListener?): PopupChooserBuilder<T?> {
    return super.registerKeyboardAction(keyStroke, actionListener)
  }

  override fun setCancelKeyEnabled(enabled: Boolean): PopupChooserBuilder<T?> {
    settings.isCancelKeyEnabled = enabled
    return super.setCancelKeyEnabled(enabled)
  }

  override fun setCancelCallback(callback: Computable<Boolean?>?): PopupChooserBuilder<T?> {
    settings.setCancelCallback(callback)
    return super.setCancelCallback(callback)
  }

  override fun setCancelOnClickOutside(cancelOnClickOutside: Boolean): PopupChooserBuilder<T?> {
    settings.setCancelOnClickOutside(cancelOnClickOutside)
    return super.setCancelOnClickOutside(cancelOnClickOutside)
  }

  override fun setSettingButton(button: Component?): PopupChooserBuilder<T?> {
    settings.setLeftToolbarComponent(button)
    return super.setSettingButton(button)
  }

  /**
   * Listeners are appended to the settings' listener collection on every call, in call order.
   */
  override fun addListener(listener: JBPopupListener?): PopupChooserBuilder<T?> {
    settings.popupListeners.add(listener)
    return super.addListener(listener)
  }

  /**
   * The base API types the namer over Any?, so it is wrapped in a Function over T before storage;
   * a null namer stays null and clears filtering in the settings.
   */
  override fun setFilteringEnabled(namer: Function<Any?, String?>?): PopupChooserBuilder<T?> {
    settings.setNamerForFiltering(if (namer == null) null else Function { namer.`fun`(it) })
    return super.setFilteringEnabled(namer)
  }

  override fun setNamerForFiltering(namer: Function<in T?, String?>?): PopupChooserBuilder<T?> {
    settings.setNamerForFiltering(namer)
    return super.setNamerForFiltering(namer)
  }

  override fun setAutoSelectIfEmpty(autoSelect: Boolean): PopupChooserBuilder<T?> {
    settings.setAutoSelectIfEmpty(autoSelect)
    return super.setAutoSelectIfEmpty(autoSelect)
  }

  /**
   * The selection mode is not copied into the settings; only the base builder keeps it.
   */
  override fun setSelectionMode(selection: Int): IPopupChooserBuilder<T?> {
    return super.setSelectionMode(selection)
  }

  /**
   * Only the scroll flag goes into the settings; the preselected value itself is kept by the base
   * builder alone.
   */
  override fun setSelectedValue(preselection: T?, shouldScroll: Boolean): IPopupChooserBuilder<T?> {
    settings.setShouldScrollToPreselectedValue(shouldScroll)
    return super.setSelectedValue(preselection, shouldScroll)
  }

  override fun setItemSelectedCallback(c: Consumer<in T?>?): IPopupChooserBuilder<T?> {
    settings.setItemSelectedCallback(c)
    return super.setItemSelectedCallback(c)
  }

  override fun setFont(f: Font?): IPopupChooserBuilder<T?> {
    settings.setFont(f)
    return super.setFont(f)
  }

  /**
   * The renderer is not recorded in the settings; it affects only the component the base builder
   * configures.
   */
  override fun setRenderer(renderer: ListCellRenderer<in T?>?): IPopupChooserBuilder<T?> {
    return super.setRenderer(renderer)
  }

  /**
   * The base popup is used only as a source of its content panel; it is not what this method
   * returns.
   */
  override fun createPopup(): JBPopup {
    val popup = super.createPopup()

    // For any popup that is not an AbstractPopup, the settings get no content here and the
    // returned popup is built from the settings as they already are.
    when (popup) {
      is AbstractPopup -> {
        // The content search below only reaches two levels: the content's direct children, each
        // cast to JComponent, and their children, matched against the popup's title component.
        val content = popup.content
        // The caption panel is the popup's title; find it among the content's nested components.
        val captionPanel = content.components
          .flatMap { (it as JComponent).components.toList() }
          .firstOrNull { popup.title?.equals(it) == true }

        captionPanel?.let {
          // Detaching the caption panel keeps the title out of the content handed to the settings,
          // which hold the title separately as text.
          captionPanel.parent?.remove(captionPanel)
          captionPanel.parent?.revalidate()
        }

        // The content, now without its caption panel, becomes part of the settings used to build
        // the returned popup.
        settings.setContent(content)
      }
    }

    // The settings object is passed as the base BePopupSettings type together with the possibly
    // null interaction model.
    return BackendBeAbstractPopup(popupsModel, settings as BePopupSettings)
  }

  override fun getBackgroundUpdater(): ListComponentUpdater {
    return super.getBackgroundUpdater()
  }

  override fun withHintUpdateSupply(): IPopupChooserBuilder<T?> {
    return super.withHintUpdateSupply()
  }

  override fun addAdditionalChooseKeystroke(keyStroke: KeyStroke?): PopupChooserBuilder<T?> {
    return super.addAdditionalChooseKeystroke(keyStroke)
  }

  override fun setContentSplitter(splitter: JBSplitter): PopupChooserBuilder<T?> {
    return super.setContentSplitter(splitter)
  }

  /**
   * This overload records nothing in the settings itself; only the two-argument form below sets
   * settings.adText.
   */
  override fun setAdText(ad: String?): PopupChooserBuilder<T?> {
    return super.setAdText(ad)
  }

  override fun setAccessibleName(title: String?): IPopupChooserBuilder<T?> {
    return super.setAccessibleName(title)
  }

  override fun getVisibleRowCount(): Int {
    return super.getVisibleRowCount()
  }

  override fun setVisibleRowCount(visibleRowCount: Int): IPopupChooserBuilder<T?> {
    return super.setVisibleRowCount(visibleRowCount)
  }

  override fun setCloseOnEnter(closeOnEnter: Boolean): PopupChooserBuilder<T?> {
    settings.setCloseOnEnter(closeOnEnter)
    return super.setCloseOnEnter(closeOnEnter)
  }

  override fun setFocusOwners(focusOwners: Array<Component?>?): PopupChooserBuilder<T?> {
    return super.setFocusOwners(focusOwners)
  }

  /**
   * The ad text is stored in the settings, but the alignment is passed only to the base builder.
   */
  override fun setAdText(ad: String?, alignment: Int): PopupChooserBuilder<T?> {
    settings.adText = ad
    return super.setAdText(ad, alignment)
  }

  override fun getItemsNamer(): Function<in T?, String?>? {
    return super.getItemsNamer()
  }

  /**
   * Not an override: each call returns a new, empty JBScrollPane that is unrelated to the chooser
   * component.
   */
  fun getScrollPane(): JScrollPane {
    return JBScrollPane()
  }

  override fun getChooserComponent(): JComponent {
    return super.getChooserComponent()
  }

  override fun setEastComponent(cmp: JComponent): PopupChooserBuilder<T?> {
    return super.setEastComponent(cmp)
  }

  override fun setAlpha(alpha: Float): PopupChooserBuilder<T?> {
    return super.setAlpha(alpha)
  }

  override fun setMayBeParent(mayBeParent: Boolean): PopupChooserBuilder<T?> {
    return super.setMayBeParent(mayBeParent)
  }

  override fun getPreferableFocusComponent(): JComponent {
    return super.getPreferableFocusComponent()
  }

  override fun addCenterComponentToContentPane(contentPane: JPanel?, component: JComponent?) {
    super.addCenterComponentToContentPane(contentPane, component)
  }

  override fun setAutoselectOnMouseMove(doAutoSelect: Boolean): PopupChooserBuilder<T?> {
    return super.setAutoselectOnMouseMove(doAutoSelect)
  }

  override fun isAutoselectOnMouseMove(): Boolean {
    return super.isAutoselectOnMouseMove()
  }

  /**
   * Copied into the settings like the other cancel options before delegating.
   */
  override fun setCancelOnWindowDeactivation(cancelOnWindowDeactivation: Boolean): PopupChooserBuilder<T?> {
    settings.setCancelOnWindowDeactivation(cancelOnWindowDeactivation)
    return super.setCancelOnWindowDeactivation(cancelOnWindowDeactivation)
  }


  override fun setAutoPackHeightOnFiltering(autoPackHeightOnFiltering: Boolean): IPopupChooserBuilder<T?> {
    return super.setAutoPackHeightOnFiltering(autoPackHeightOnFiltering)
  }

  override fun isAutoPackHeightOnFiltering(): Boolean {
    return super.isAutoPackHeightOnFiltering()
  }

}
