/*
 * Carries the settings of a find-in-project search as an immutable value that the rd protocol can
 * send: the search text, four switches, an optional file filter and module name, and a context
 * string. The companion marshaller writes the eight fields in one fixed order, and read must take
 * them back in exactly that order. equals and hashCode compare every field, and print renders the
 * value as indented text.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdFindInProjectModel (
    val stringToFind: String,
    val isWholeWordsOnly: Boolean,
    val isRegularExpressions: Boolean,
    val isCaseSensitive: Boolean,
    val isProjectScope: Boolean,
    val fileFilter: String?,
    val moduleName: String?,
    val searchContext: String
) : IPrintable {
    
    /**
     * Serves as this type's marshaller. _type names the class it handles, and read and write below
     * must stay exact mirrors of each other.
     */
    companion object : IMarshaller<RdFindInProjectModel> {
        override val _type: KClass<RdFindInProjectModel> = RdFindInProjectModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFindInProjectModel  {
            val stringToFind = buffer.readString()
            val isWholeWordsOnly = buffer.readBool()
            val isRegularExpressions = buffer.readBool()
            val isCaseSensitive = buffer.readBool()
            val isProjectScope = buffer.readBool()
            // readNullable pairs with writeNullable in write, so a null fileFilter or moduleName
            // on the sending side comes back as null, not as a string.
            val fileFilter = buffer.readNullable { buffer.readString() }
            val moduleName = buffer.readNullable { buffer.readString() }
            val searchContext = buffer.readString()
            return RdFindInProjectModel(stringToFind, isWholeWordsOnly, isRegularExpressions, isCaseSensitive, isProjectScope, fileFilter, moduleName, searchContext)
        }
        
        /**
         * The buffer carries no field names, so any field added or reordered here must be changed
         * identically in read.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFindInProjectModel)  {
            buffer.writeString(value.stringToFind)
            buffer.writeBool(value.isWholeWordsOnly)
            buffer.writeBool(value.isRegularExpressions)
            buffer.writeBool(value.isCaseSensitive)
            buffer.writeBool(value.isProjectScope)
            buffer.writeNullable(value.fileFilter) { v -> buffer.writeString(v) }
            buffer.writeNullable(value.moduleName) { v -> buffer.writeString(v) }
            buffer.writeString(value.searchContext)
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing runtime classes rather than using an is check means an object of any other
        // class is never equal, even with matching fields.
        if (other == null || other::class != this::class) return false
        
        other as RdFindInProjectModel
        
        if (stringToFind != other.stringToFind) return false
        if (isWholeWordsOnly != other.isWholeWordsOnly) return false
        if (isRegularExpressions != other.isRegularExpressions) return false
        if (isCaseSensitive != other.isCaseSensitive) return false
        if (isProjectScope != other.isProjectScope) return false
        if (fileFilter != other.fileFilter) return false
        if (moduleName != other.moduleName) return false
        if (searchContext != other.searchContext) return false
        
        return true
    }
    /**
     * Folds each field into a running value with a multiply-by-31 step in declaration order, so
     * values equal under equals always hash alike, and a null fileFilter or moduleName adds 0 at
     * its position. For example, flipping only isCaseSensitive changes its term from 1231 to 1237,
     * which moves the result by 6 times 31 to the fourth power (923521, one step per later field),
     * that is by 5541126, with Int overflow wrapping.
     */
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + stringToFind.hashCode()
        __r = __r*31 + isWholeWordsOnly.hashCode()
        __r = __r*31 + isRegularExpressions.hashCode()
        __r = __r*31 + isCaseSensitive.hashCode()
        __r = __r*31 + isProjectScope.hashCode()
        __r = __r*31 + if (fileFilter != null) fileFilter.hashCode() else 0
        __r = __r*31 + if (moduleName != null) moduleName.hashCode() else 0
        __r = __r*31 + searchContext.hashCode()
        return __r
    }
    /**
     * Prints the class name, then one indented line per field, with the nullable fields going
     * through the same print extension. The closing parenthesis is left on the current line.
     */
    override fun print(printer: PrettyPrinter) {
        printer.println("RdFindInProjectModel (")
        printer.indent {
            print("stringToFind = "); stringToFind.print(printer); println()
            print("isWholeWordsOnly = "); isWholeWordsOnly.print(printer); println()
            print("isRegularExpressions = "); isRegularExpressions.print(printer); println()
            print("isCaseSensitive = "); isCaseSensitive.print(printer); println()
            print("isProjectScope = "); isProjectScope.print(printer); println()
            print("fileFilter = "); fileFilter.print(printer); println()
            print("moduleName = "); moduleName.print(printer); println()
            print("searchContext = "); searchContext.print(printer); println()
        }
        printer.print(")")
    }
    
}
