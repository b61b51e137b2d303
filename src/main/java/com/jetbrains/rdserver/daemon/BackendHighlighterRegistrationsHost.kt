package com.jetbrains.rdserver.daemon

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.options.colors.ColorSettingsPage
import com.jetbrains.ide.model.highlighterRegistration.ColorSettingsPageModel
import com.jetbrains.ide.model.highlighterRegistration.HighlighterData
import com.jetbrains.ide.model.highlighterRegistration.HighlighterProperties
import com.jetbrains.ide.model.highlighterRegistration.IdeaTextAttributesKey
import com.jetbrains.ide.model.highlighterRegistration.SettingsPageDisplayPriority
import com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel

/**
 * Describes the backend's text attribute keys and color settings pages in the protocol's terms.
 */
class BackendHighlighterRegistrationsHost {

  class BindWithModelScope(val host: BackendHighlighterRegistrationsHost)

  fun createPageModel(page: ColorSettingsPage): ColorSettingsPageModel {
    /**
     * The priority is always LANGUAGE_SETTINGS, and attribute descriptors keep the page's order.
     */
    return ColorSettingsPageModel(
      page.displayName,
      SettingsPageDisplayPriority.LANGUAGE_SETTINGS,
      page.demoText,
      PageModelMapper(page.additionalHighlightingTagToDescriptorMap),
      emptyList(),
      page.attributeDescriptors.map { HighlighterData(it.displayName, getTextAttributesKeyModel(it.key)) },
      emptyList()
    )
  }

  companion object {
    fun getTextAttributesKeyModel(key: TextAttributesKey): TextAttributesKeyModel {
      // This recurses down the fallback chain. If key A falls back to B and B has none, the result
      // is IdeaTextAttributesKey(IdeaTextAttributesKey(null, B's name), A's name).
      return IdeaTextAttributesKey(key.fallbackAttributeKey?.let { getTextAttributesKeyModel(it) }, key.externalName)
    }

    fun createDefaultProperties(key: TextAttributesKey): HighlighterProperties {
      // The external name fills both name fields, and all four flags start false.
      return HighlighterProperties(key.externalName, key.externalName, false, false, false, false)
    }
  }
}
