/*
 * Pairs a string tag with a TextAttributesKeyModel so the pair can travel over an rd protocol
 * connection. The companion marshaller writes and reads the fields in a fixed order: the tag
 * string first, then the key. The key goes either as an intern id, with the full polymorphic body
 * added only when interning gives an invalid id, or as a plain polymorphic body. print renders
 * both fields through a PrettyPrinter.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IInternRoot
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.readInternId
import com.jetbrains.rd.framework.impl.writeInternId
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class DemoTextTagAndTextAttributesKey (
    val demoTextTag: kotlin.String,
    val textAttributesKey: TextAttributesKeyModel
) : IPrintable {
    
    companion object : IMarshaller<DemoTextTagAndTextAttributesKey> {
        override val _type: KClass<DemoTextTagAndTextAttributesKey> = DemoTextTagAndTextAttributesKey::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DemoTextTagAndTextAttributesKey  {
            val demoTextTag = buffer.readString()
            // The key is interned via the "Protocol" intern root when one is registered
            val textAttributesKey = let {
				// Both sides must agree on whether this root exists. With it, the stream holds an
				// intern id before any body. Without it, the polymorphic body comes first, so a
				// mismatch misreads the bytes.
				val __textAttributesKeyParent = ctx.internRoots["Protocol"] as? IInternRoot
				if (__textAttributesKeyParent != null) {
					val _internId = buffer.readInternId()
					// A valid id resolves to an object the root already holds. An invalid one
					// means the writer sent the full body right after the id.
					if (_internId.isValid) {
						__textAttributesKeyParent.unIntern(_internId) as TextAttributesKeyModel
					} else {
						(ctx.serializers.readPolymorphic<TextAttributesKeyModel>(ctx, buffer, TextAttributesKeyModel as IAbstractDeclaration<TextAttributesKeyModel>) as TextAttributesKeyModel)
					}
				} else {
					(ctx.serializers.readPolymorphic<TextAttributesKeyModel>(ctx, buffer, TextAttributesKeyModel as IAbstractDeclaration<TextAttributesKeyModel>) as TextAttributesKeyModel)
				}
			}
            
            return DemoTextTagAndTextAttributesKey(demoTextTag, textAttributesKey)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DemoTextTagAndTextAttributesKey)  {
            // The tag is written before the key because read consumes the string first.
            buffer.writeString(value.demoTextTag)
            // The key is interned via the "Protocol" intern root when one is registered
            run {
				val _v = value.textAttributesKey
				val __textAttributesKeyParent = ctx.internRoots["Protocol"] as? IInternRoot
				if (__textAttributesKeyParent != null) {
					// The returned id is written even when it is invalid, so the reader always
					// finds an id in this position.
					val _internId = __textAttributesKeyParent.intern(_v)
					buffer.writeInternId(_internId)
					// The full body follows only an invalid id, which matches the reader's
					// fallback to readPolymorphic.
					if (!_internId.isValid) {
						ctx.serializers.writePolymorphic(ctx, buffer, _v)
					}
				} else {
					ctx.serializers.writePolymorphic(ctx, buffer, _v)
				}
			}
        }
    }
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // The output is the type name, then one indented "name = value" line per field, then a
        // closing parenthesis.
        printer.println("DemoTextTagAndTextAttributesKey (")
        printer.indent {
            print("demoTextTag = "); demoTextTag.print(printer); println()
            print("textAttributesKey = "); textAttributesKey.print(printer); println()
        }
        printer.print(")")
    }
}
