package com.jetbrains.rdserver

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.jetbrains.ide.model.highlighterRegistration.IdeaTextAttributesKey
import com.jetbrains.rdserver.daemon.BackendHighlighterRegistrationsHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class HighlighterRegistrationsTest {
    @Test
    fun keyModelCarriesTheWholeFallbackChain() {
        // The keys are created by name in a shared registry, so these names carry a test-only
        // prefix.
        val base = TextAttributesKey.createTextAttributesKey("RDSERVER_TEST_BASE")
        val middle = TextAttributesKey.createTextAttributesKey("RDSERVER_TEST_MIDDLE", base)
        val top = TextAttributesKey.createTextAttributesKey("RDSERVER_TEST_TOP", middle)

        // The model follows fallbacks recursively: top, then middle, then base, and base's
        // fallback is null.
        val model = BackendHighlighterRegistrationsHost.getTextAttributesKeyModel(top) as IdeaTextAttributesKey
        assertEquals("RDSERVER_TEST_TOP", model.externalName)
        val middleModel = model.fallback as IdeaTextAttributesKey
        assertEquals("RDSERVER_TEST_MIDDLE", middleModel.externalName)
        val baseModel = middleModel.fallback as IdeaTextAttributesKey
        assertEquals("RDSERVER_TEST_BASE", baseModel.externalName)
        assertNull(baseModel.fallback)
    }

    @Test
    fun defaultPropertiesNameTheKey() {
        val key = TextAttributesKey.createTextAttributesKey("RDSERVER_TEST_HYPERLINK")
        // The default properties take the key's external name as attributeId.
        val properties = BackendHighlighterRegistrationsHost.createDefaultProperties(key)
        assertEquals("RDSERVER_TEST_HYPERLINK", properties.attributeId)
    }
}
