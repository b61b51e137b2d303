/*
 * Holds an icon reference as two strings, a pack id and a name id, and converts it to and from a
 * protocol buffer, with value equality, hashing and pretty printing. The companion marshaller
 * writes and reads the two fields in the same order. Each string goes through the "Protocol"
 * intern root when the serialization context has one; otherwise it is sent as a plain string. Both
 * ends must agree on whether that root exists, because the buffer layout differs between the two
 * cases.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IInternRoot
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.InternId
import com.jetbrains.rd.framework.impl.readInternId
import com.jetbrains.rd.framework.impl.writeInternId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

@Suppress("EXPERIMENTAL_API_USAGE","EXPERIMENTAL_UNSIGNED_LITERALS","PackageDirectoryMismatch","UnusedImport","unused","LocalVariableName","CanBeVal","PropertyName","EnumEntryName","ClassName","ObjectPropertyName","UnnecessaryVariable","SpellCheckingInspection")
class ImageSourceIconModel (
    val iconPackStringId: String,
    val iconNameStringId: String
) : IconModel()
{
    //companion
    
    companion object : IMarshaller<ImageSourceIconModel> {
        override val _type: KClass<ImageSourceIconModel> = ImageSourceIconModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ImageSourceIconModel  {
            // With a "Protocol" root, an intern id is read first. A valid id is resolved through
            // unIntern; an invalid id means the string follows inline in the buffer.
            val iconPackStringId = ((ctx.internRoots["Protocol"] as? IInternRoot<Any>)?.run {val `internId` = readInternId(buffer); if (`internId`.isValid) unIntern<String>(`internId`) else buffer.readString()} ?: buffer.readString())
            val iconNameStringId = ((ctx.internRoots["Protocol"] as? IInternRoot<Any>)?.run {val `internId` = readInternId(buffer); if (`internId`.isValid) unIntern<String>(`internId`) else buffer.readString()} ?: buffer.readString())
            return ImageSourceIconModel(iconPackStringId, iconNameStringId)
        }
        
        /**
         * The fields must be written pack id first, then name id, matching read. The raw string is
         * added only when intern returns an invalid id.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ImageSourceIconModel)  {
            ((ctx.internRoots["Protocol"] as? IInternRoot<Any>)?.run{val `internId` = intern(value.iconPackStringId); writeInternId(buffer, `internId`); if (!`internId`.isValid) buffer.writeString(value.iconPackStringId)} ?: buffer.writeString(value.iconPackStringId))
            ((ctx.internRoots["Protocol"] as? IInternRoot<Any>)?.run{val `internId` = intern(value.iconNameStringId); writeInternId(buffer, `internId`); if (!`internId`.isValid) buffer.writeString(value.iconNameStringId)} ?: buffer.writeString(value.iconNameStringId))
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This compares exact runtime classes, so an instance of a subclass is never equal to this
        // one, even with the same strings.
        if (other?.javaClass != javaClass) return false
        
        other as ImageSourceIconModel
        
        if (iconPackStringId != other.iconPackStringId) return false
        if (iconNameStringId != other.iconNameStringId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // The result is packHash*31 + nameHash, and an Int overflow wraps silently.
        var __r = 0
        __r = __r*31 + iconPackStringId.hashCode()
        __r = __r*31 + iconNameStringId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ImageSourceIconModel (")
        printer.indent {
            print("iconPackStringId = "); iconPackStringId.print(printer); println()
            print("iconNameStringId = "); iconNameStringId.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * singleLine makes the multi-line output of print appear on one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
