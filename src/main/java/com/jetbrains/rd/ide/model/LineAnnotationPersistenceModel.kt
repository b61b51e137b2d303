/*
 * Serializes and deserializes a record of four nullable fields (annotation text, color key,
 * background color and tooltip) over an rd buffer. The companion marshaller writes the fields in a
 * fixed order. Each field is a presence boolean followed, when present, by either the raw value or
 * an intern id from the context's named intern root. Reading must consume the fields in the same
 * order, with the same intern root available, or the buffer falls out of step. Equality, hashing
 * and pretty printing all cover the same four fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.readInternId
import com.jetbrains.rd.framework.impl.writeInternId
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class LineAnnotationPersistenceModel (
	val annotationText: String?,
	val colorKey: ColorKeyModel?,
	val backgroundColor: AbstractColor?,
	val tooltip: String?
) : IPrintable {
	
	/**
	 * The companion is the type's marshaller, so the class itself can be passed wherever an
	 * IMarshaller for it is expected.
	 */
	companion object : IMarshaller<LineAnnotationPersistenceModel> {
		override val _type: KClass<LineAnnotationPersistenceModel> = LineAnnotationPersistenceModel::class
		
		@Suppress("UNCHECKED_CAST")
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LineAnnotationPersistenceModel  {
			// Each field starts with a boolean. False yields null and reads nothing more; true is
			// followed by a string, or by an intern id when the context has the named intern root.
			val annotationText = if (buffer.readBoolean()) {
				val interned = ctx.internRoots["GutterModelInternScope"]
				when(interned) {
					null -> buffer.readString()
					else -> {
						val internId = buffer.readInternId()
						// A valid id is resolved through the intern root, with no payload after
						// it. An invalid id means the writer put the full string right after the
						// id.
						val value: Any = if (internId.isValid) interned.unIntern(internId) else buffer.readString()
						value as String
					}
				}
			} else { null }
			
			val colorKey = if (buffer.readBoolean()) {
				val interned = ctx.internRoots["GutterModelInternScope"]
				when(interned) {
					// Color key and background color go through the polymorphic serializer, which
					// reads the concrete subtype from the buffer; the cast throws if a value of
					// another type arrives.
					null -> ctx.serializers.readPolymorphic(ctx, buffer, ColorKeyModel) as ColorKeyModel
					else -> {
						val internId = buffer.readInternId()
						val value: Any = if (internId.isValid) interned.unIntern(internId) else ctx.serializers.readPolymorphic(ctx, buffer, ColorKeyModel)
						value as ColorKeyModel
					}
				}
			} else { null }
			
			val backgroundColor = if (buffer.readBoolean()) {
				val interned = ctx.internRoots["GutterModelInternScope"]
				when(interned) {
					null -> ctx.serializers.readPolymorphic(ctx, buffer, AbstractColor) as AbstractColor
					else -> {
						val internId = buffer.readInternId()
						val value: Any = if (internId.isValid) interned.unIntern(internId) else ctx.serializers.readPolymorphic(ctx, buffer, AbstractColor)
						value as AbstractColor
					}
				}
			} else { null }
			
			val tooltip = if (buffer.readBoolean()) {
				val interned = ctx.internRoots["GutterModelInternScope"]
				when(interned) {
					null -> buffer.readString()
					else -> {
						val internId = buffer.readInternId()
						val value: Any = if (internId.isValid) interned.unIntern(internId) else buffer.readString()
						value as String
					}
				}
			} else { null }
			
			val res = LineAnnotationPersistenceModel(
				annotationText,
				colorKey,
				backgroundColor,
				tooltip
			)
			return res
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LineAnnotationPersistenceModel)  {
			// A null field writes only false, and nothing else for that field. The field order
			// here must mirror read.
			if (value.annotationText == null) buffer.writeBoolean(false)
			else {
				buffer.writeBoolean(true)
				val interned = ctx.internRoots["GutterModelInternScope"]
				when(interned) {
					null -> buffer.writeString(value.annotationText)
					else -> {
						// When the id returned by intern is valid, only the id is written.
						// Otherwise the string follows the id, which is the case read checks at
						// the matching step.
						val internId = interned.intern(value.annotationText)
						buffer.writeInternId(internId)
						if (internId.isValid) {
						}
						else 
							buffer.writeString(value.annotationText)
					}
				}
			}
			
			if (value.colorKey == null) buffer.writeBoolean(false)
			else {
				buffer.writeBoolean(true)
				val interned = ctx.internRoots["GutterModelInternScope"]
				when(interned) {
					null -> ctx.serializers.writePolymorphic(ctx, buffer, value.colorKey)
					else -> {
						val internId = interned.intern(value.colorKey)
						buffer.writeInternId(internId)
						if (internId.isValid) {
						}
						else 
							ctx.serializers.writePolymorphic(ctx, buffer, value.colorKey)
					}
				}
			}
			
			if (value.backgroundColor == null) buffer.writeBoolean(false)
			else {
				buffer.writeBoolean(true)
				val interned = ctx.internRoots["GutterModelInternScope"]
				when(interned) {
					null -> ctx.serializers.writePolymorphic(ctx, buffer, value.backgroundColor)
					else -> {
						val internId = interned.intern(value.backgroundColor)
						buffer.writeInternId(internId)
						if (internId.isValid) {
						}
						else 
							ctx.serializers.writePolymorphic(ctx, buffer, value.backgroundColor)
					}
				}
			}
			
			if (value.tooltip == null) buffer.writeBoolean(false)
			else {
				buffer.writeBoolean(true)
				val interned = ctx.internRoots["GutterModelInternScope"]
				when(interned) {
					null -> buffer.writeString(value.tooltip)
					else -> {
						val internId = interned.intern(value.tooltip)
						buffer.writeInternId(internId)
						if (internId.isValid) {
						}
						else 
							buffer.writeString(value.tooltip)
					}
				}
			}
		}
	}
	override fun equals(other: Any?): Boolean  {
		if (this === other) return true
		// Requires the exact same runtime class, then compares the four fields one by one.
		if (other == null || other::class != this::class) return false
		
		other as LineAnnotationPersistenceModel
		
		if (annotationText != other.annotationText) return false
		if (colorKey != other.colorKey) return false
		if (backgroundColor != other.backgroundColor) return false
		if (tooltip != other.tooltip) return false
		
		return true
	}
	override fun hashCode(): Int  {
		var __r = 0
		// Folds the fields with multiplier 31, with null counting as 0. For example, all fields
		// null gives 0, and only tooltip set gives tooltip.hashCode().
		__r = __r*31 + if (annotationText != null) annotationText.hashCode() else 0
		__r = __r*31 + if (colorKey != null) colorKey.hashCode() else 0
		__r = __r*31 + if (backgroundColor != null) backgroundColor.hashCode() else 0
		__r = __r*31 + if (tooltip != null) tooltip.hashCode() else 0
		return __r
	}
	/**
	 * Prints each field on its own indented line inside parentheses, using the print extension so
	 * null values print too.
	 */
	override fun print(printer: PrettyPrinter)  {
		printer.println("LineAnnotationPersistenceModel (")
		printer.indent {
			print("annotationText = "); annotationText.print(printer); println()
			print("colorKey = "); colorKey.print(printer); println()
			print("backgroundColor = "); backgroundColor.print(printer); println()
			print("tooltip = "); tooltip.print(printer); println()
		}
		printer.print(")")
	}
}
