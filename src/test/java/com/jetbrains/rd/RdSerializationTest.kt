package com.jetbrains.rd

import com.jetbrains.codeWithMe.model.RdFileProperties
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.Serializers
import com.jetbrains.rd.framework.UnsafeBuffer
import com.jetbrains.rd.ide.model.GotoIdKey
import com.jetbrains.rd.ide.model.GotoKey
import com.jetbrains.rd.ide.model.GotoKey_Unknown
import com.jetbrains.rd.ide.model.ImplementationViewElementModel
import com.jetbrains.rd.ide.model.ImplementationViewSessionModel
import com.jetbrains.rd.ide.model.KeyboardGestureActionModifierType
import com.jetbrains.rd.ide.model.ShowImplementationsModel
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RdSerializationTest {
    private fun ctx(vararg owners: com.jetbrains.rd.framework.base.ISerializersOwner) =
        SerializationCtx(Serializers().also { s -> owners.forEach { it.register(s) } })

    private fun roundTrip(write: (AbstractBuffer) -> Unit): AbstractBuffer {
        val out = UnsafeBuffer()
        write(out)
        return UnsafeBuffer(out.toByteArray())
    }

    @Test
    fun structModelRoundTripsPolymorphically() {
        val ctx = ctx(ShowImplementationsModel)
        val item = ImplementationViewElementModel(3, null, "Foo", "src/Foo.php", null, null, 1, 9, 4)
        val b = roundTrip { ctx.serializers.writePolymorphic(ctx, it, item) }
        val read: ImplementationViewElementModel = ctx.serializers.readPolymorphic(ctx, b)
        assertEquals(item, read)
        assertEquals(item.hashCode(), read.hashCode())
        assertEquals(b.size, b.position)
    }

    @Test
    fun unknownSubtypeIsKeptAsBytesAndWrittenBackUnchanged() {
        val writer = ctx()
        writer.serializers.register(GotoIdKey)
        val reader = ctx().also { it.serializers.register(GotoKey_Unknown) }
        val original = GotoIdKey("classes")
        val bytes = UnsafeBuffer().also { writer.serializers.writePolymorphic(writer, it, original) }.toByteArray()

        val unknown = reader.serializers.readPolymorphic(reader, UnsafeBuffer(bytes), GotoKey)
        assertTrue(unknown is GotoKey_Unknown)
        val rewritten = UnsafeBuffer().also { reader.serializers.writePolymorphic(reader, it, unknown) }.toByteArray()
        assertArrayEquals(bytes, rewritten)
        assertEquals(original, writer.serializers.readPolymorphic(writer, UnsafeBuffer(rewritten), GotoKey))
    }

    @Test
    fun unregisteredTypeWithoutDeclarationFails() {
        val writer = ctx().also { it.serializers.register(GotoIdKey) }
        val bytes = UnsafeBuffer().also { writer.serializers.writePolymorphic(writer, it, GotoIdKey("x")) }.toByteArray()
        val reader = ctx()
        assertThrows(IllegalStateException::class.java) { reader.serializers.readPolymorphic<Any>(reader, UnsafeBuffer(bytes)) }
    }

    @Test
    fun enumMarshallerRejectsOrdinalsOutOfRange() {
        val ctx = ctx()
        val m = KeyboardGestureActionModifierType.marshaller
        assertEquals(KeyboardGestureActionModifierType.HOLD, m.read(ctx, roundTrip { m.write(ctx, it, KeyboardGestureActionModifierType.HOLD) }))
        assertThrows(IllegalArgumentException::class.java) { m.read(ctx, roundTrip { it.writeInt(2) }) }
        assertThrows(IllegalArgumentException::class.java) { m.read(ctx, roundTrip { it.writeInt(-1) }) }
    }

    @Test
    fun bindableModelCarriesIdsAndCurrentValues() {
        val ctx = ctx(ShowImplementationsModel)
        val session = ImplementationViewSessionModel(null, 5, null)
        session.identify(com.jetbrains.rd.framework.Identities(com.jetbrains.rd.framework.IdKind.Server), com.jetbrains.rd.framework.RdId(99))
        session.text.value = "Implementations"
        session.items.add(ImplementationViewElementModel(1, "A", "A", null, null, null, 0, 1, 0))
        val read = ImplementationViewSessionModel.read(ctx, roundTrip { ImplementationViewSessionModel.write(ctx, it, session) })
        assertEquals(session.rdid, read.rdid)
        assertEquals("Implementations", read.text.value)
        assertEquals(listOf(session.items[0]), read.items.toList())
        assertEquals(5, read.completionId)
        assertNull(read.popupId)
    }

    @Test
    fun deepCloneCopiesValuesButNotIdentity() {
        val session = ImplementationViewSessionModel(null, 1, 2)
        session.text.value = "t"
        session.items.add(ImplementationViewElementModel(1, "A", "A", null, null, null, 0, 1, 0))
        val clone = session.deepClone()
        assertNotSame(session, clone)
        assertEquals("t", clone.text.value)
        assertEquals(session.items.toList(), clone.items.toList())
        assertTrue(clone.rdid.isNull)
        clone.text.value = "changed"
        assertEquals("t", session.text.value)
    }

    @Test
    fun filePropertiesWithContentReadBackEqual() {
        val ctx = ctx()
        val props = RdFileProperties("a.php", "/p/a.php", true, 1, 2, 5, "<?php".toByteArray(), true, false)
        val read = RdFileProperties.read(ctx, roundTrip { RdFileProperties.write(ctx, it, props) })
        assertEquals(props, read)
        assertEquals(props.hashCode(), read.hashCode())
    }
}
