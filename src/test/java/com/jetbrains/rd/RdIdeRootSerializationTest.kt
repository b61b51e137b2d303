package com.jetbrains.rd

import com.jetbrains.ide.model.highlighterRegistration.HighlighterProperties
import com.jetbrains.ide.model.notifications.NotificationHyperlink
import com.jetbrains.ide.model.notifications.NotificationModel
import com.jetbrains.ide.model.notifications.RdNotificationEntryType
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeAbstractText_Unknown
import com.jetbrains.ide.model.uiautomation.BeComponentPosition
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BePopupPoint
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.Serializers
import com.jetbrains.rd.framework.UnsafeBuffer
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.ide.model.AbstractColor
import com.jetbrains.rd.ide.model.DualColor
import com.jetbrains.rd.ide.model.FilterHighlighterModelBase
import com.jetbrains.rd.ide.model.FilterHyperlinkModel
import com.jetbrains.rd.ide.model.FilterHyperlinkModelBase
import com.jetbrains.rd.ide.model.FilterHyperlinkModelBase_Unknown
import com.jetbrains.rd.ide.model.GutterMarkHighlighterModel
import com.jetbrains.rd.ide.model.HighlighterModel
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.ide.model.RgbaColor
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The models the IDE root registers: they round-trip through the root's serializers, and unknown subtypes are passed on unchanged. */
class RdIdeRootSerializationTest {
    /**
     * A fresh serializer set holding only the given owners' types; with no owners it knows only
     * what is registered on it later.
     */
    private fun ctx(vararg owners: ISerializersOwner) = SerializationCtx(Serializers().also { s -> owners.forEach { it.register(s) } })

    private fun bytes(write: (AbstractBuffer) -> Unit): ByteArray = UnsafeBuffer().also(write).toByteArray()

    private val properties = HighlighterProperties("CONSOLE_LINK", "link", true, false, true, false)

    @Test
    fun rootRegisteredModelsRoundTripPolymorphically() {
        // IdeRoot registers every model type used below.
        val ctx = ctx(IdeRoot)
        val values = listOf<Any>(
            DualColor(RgbaColor(1, 2, 3, 255), RgbaColor(200, 100, 50, 128)),
            NotificationModel("PHP", "No interpreter", true, RdNotificationEntryType.WARN, listOf(NotificationHyperlink("Configure", "configure-php")), 2),
            BePopupPoint("editor-1", BeComponentPosition.BOTTOM_LEFT, BeComponentPosition.TOP_LEFT),
            FilterHyperlinkModel(true, null, 7L, properties, 3, 12),
            GutterMarkHighlighterModel(5, true, RdDocumentVersion(4), false, true, false, "foo", null, 9L, properties, 10, 20)
        )
        for (v in values) {
            // Written polymorphically, so the reader finds the type from the bytes without being
            // told it.
            val b = UnsafeBuffer(bytes { ctx.serializers.writePolymorphic(ctx, it, v) })
            assertEquals(v, ctx.serializers.readPolymorphic<Any>(ctx, b), "$v")
            // The read must consume the whole buffer.
            assertEquals(b.size, b.position, "$v")
        }
        val dual = DualColor(RgbaColor(1, 2, 3, 4), RgbaColor(5, 6, 7, 8))
        // With AbstractColor as the expected base, the id in the bytes still selects DualColor.
        // The second color is the dark one.
        val read = ctx.serializers.readPolymorphic(ctx, UnsafeBuffer(bytes { ctx.serializers.writePolymorphic(ctx, it, dual) }), AbstractColor) as DualColor
        assertEquals(RgbaColor(5, 6, 7, 8), read.darkColor)
    }

    @Test
    fun unknownHighlighterSubtypesKeepTheirBytes() {
        val writer = ctx(IdeRoot)
        // This reader knows only the unknown fallback for the hyperlink base, not
        // FilterHyperlinkModel itself.
        val reader = ctx().also { it.serializers.register(FilterHyperlinkModelBase_Unknown) }
        val link = FilterHyperlinkModel(false, null, 11L, properties, 0, 4)
        val original = bytes { writer.serializers.writePolymorphic(writer, it, link) }

        val unknown = reader.serializers.readPolymorphic(reader, UnsafeBuffer(original), FilterHyperlinkModelBase)
        assertTrue(unknown is FilterHyperlinkModelBase_Unknown)
        // Base fields are still parsed: the id 11 and end 4 given to the constructor.
        assertEquals(11L, unknown.id)
        assertEquals(4, unknown.end)
        // Writing the unknown value gives back the original bytes, so it can be passed on
        // unchanged.
        assertArrayEquals(original, bytes { reader.serializers.writePolymorphic(reader, it, unknown) })
        // The writer knows the concrete type and reads it back in full through the broader
        // highlighter base.
        assertEquals(link, writer.serializers.readPolymorphic(writer, UnsafeBuffer(original), FilterHighlighterModelBase))
        val gutter = GutterMarkHighlighterModel(1, false, RdDocumentVersion(2), true, false, true, null, null, 3L, properties, 4, 5)
        assertEquals(gutter, writer.serializers.readPolymorphic(writer, UnsafeBuffer(bytes { writer.serializers.writePolymorphic(writer, it, gutter) }), HighlighterModel))
    }

    @Test
    fun unknownTextControlKeepsItsOwnFieldsAsBytes() {
        val writer = ctx(IdeRoot)
        // This reader knows only the unknown fallback for text controls, not BeLabel.
        val reader = ctx().also { it.serializers.register(BeAbstractText_Unknown) }
        val label = BeLabel(true)
        label.text.value = "Interpreter:"
        label.shortcutIndex.value = 2
        val original = bytes { writer.serializers.writePolymorphic(writer, it, label) }

        val unknown = reader.serializers.readPolymorphic(reader, UnsafeBuffer(original), BeAbstractText)
        assertTrue(unknown is BeAbstractText_Unknown)
        // Base fields such as wrapText and shortcutIndex are parsed. The fields BeLabel adds are
        // held unparsed in unknownBytes.
        assertTrue(unknown.wrapText)
        assertEquals(2, unknown.shortcutIndex.value)
        assertTrue((unknown as BeAbstractText_Unknown).unknownBytes.isNotEmpty())
        assertArrayEquals(original, bytes { reader.serializers.writePolymorphic(reader, it, unknown) })
        // The same bytes still read as a full BeLabel, text included, where the type is known.
        val back = writer.serializers.readPolymorphic(writer, UnsafeBuffer(original), BeAbstractText) as BeLabel
        assertEquals("Interpreter:", back.text.value)
    }
}
