/*
 * Helpers for RD document identifiers: they look up extensions on a document model, build
 * file-based ids from a VirtualFile or from a path and protocol, render ids as debug strings and
 * log categories, and keep an editor's caret on screen. The separator in toDebugString, the
 * protocol that isLocalFile compares against and the default protocol of createDocumentId are
 * produced at run time by decodeString. decodeString reads a table that unpackStrings fills once,
 * when the file is initialized, and stores each decoded result in stringCache so that later calls
 * reuse it.
 */
package com.jetbrains.rd.ide.document

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.util.PathUtil
import com.jetbrains.rd.ide.model.DocumentExtension
import com.jetbrains.rd.ide.model.RdAbstractDocumentId
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdDocumentIdWithFileId
import com.jetbrains.rd.ide.model.RdDocumentModel
import com.jetbrains.rd.ide.model.RdFileDocumentId
import com.jetbrains.rd.ide.model.RdFileDocumentIdImpl
import com.jetbrains.rd.ide.model.RdFileIdOld
import com.jetbrains.rd.ide.vfs.IProtocolVirtualFile
import java.nio.file.Paths
import org.jetbrains.annotations.ApiStatus

/**
 * Returns the first extension whose key string equals key.toString(), or null when none matches;
 * the cast to T is not checked here.
 */
fun <T : DocumentExtension> RdDocumentModel.getExtension(key: Key<T>): T? {
    return extensions.firstOrNull { it.key == key.toString() } as T?
}

/**
 * A file id renders as its protocol, a decoded separator and only the last path component, so
 * "/a/b/Foo.kt" contributes just "Foo.kt". Abstract ids use their descriptor, and every other id
 * falls back to toString().
 */
fun RdDocumentId.toDebugString(): String {
    return when (this) {
        is RdFileDocumentId -> this.protocol + decodeString(-409724820 + -(-690).toChar().code,409724820 + (-2944).toChar().code,92020084100787L.toInt()) + Paths.get(this.filePath).fileName
        is RdAbstractDocumentId  -> this.descriptor
        else -> this.toString()
    }
}

/**
 * Url consists of a protocol (== scheme) and a path (essentially prefixed "filePath").
 */
@Deprecated("Use RdFileId when using identity of files")
@ApiStatus.ScheduledForRemoval
fun RdFileDocumentId.url(): String = VirtualFileManager.constructUrl(this.protocol, this.filePath)

/**
 * Is document a document for a local file?
 */
val RdDocumentId.isLocalFile: Boolean get() = (this is RdFileDocumentId && this.protocol == decodeString(1820169090- (-31748).toChar().code,1820169090- 31551,74923884337703L.toInt())) || this is RdDocumentIdWithFileId


/**
 * The protocol comes from the file id for [IProtocolVirtualFile], otherwise from the url
 * or, failing that, from the file system.
 */
@Deprecated("Use RdFileId when using identity of files")
fun VirtualFile.createDocumentId(): RdFileDocumentId {
    // In the else branch the url's scheme is preferred and the file system's protocol is used only
    // when extractProtocol returns null; for an IProtocolVirtualFile the cast throws if its fileId
    // is not an RdFileIdOld.
    val protocol = if (this is IProtocolVirtualFile) (this.fileId as RdFileIdOld).protocol else VirtualFileManager.extractProtocol(this.url) ?: this.fileSystem.protocol
    // extractPath drops the scheme part of the url, so the id keeps the path and protocol
    // separately.
    return createDocumentId(VirtualFileManager.extractPath(this.url), protocol)
}



/**
 * Wraps the path and protocol unchanged in RdFileDocumentIdImpl, with no normalization; when no
 * protocol is given, a decoded default is used.
 */
@Deprecated("Use RdFileId when using identity of files")
@ApiStatus.ScheduledForRemoval
fun createDocumentId(path: String, protocol: String = decodeString(1726191900+ 27534,1726191900+(-8546).toChar().code,15434386231571L.toInt())): RdFileDocumentId {
    return RdFileDocumentIdImpl(path, protocol)
}

/**
 * File ids use only the file name with every '.' replaced by '·', so "Foo.kt" becomes "Foo·kt" and
 * the category contains no dots; other ids are handled as in toDebugString.
 */
fun RdDocumentId.createLogCategory(): String {
    return when (this) {
        is RdFileDocumentId -> PathUtil.getFileName(this.filePath).replace('.', '·')
        is RdAbstractDocumentId -> this.descriptor
        else -> this.toString()
    }
}

/**
 * Centers the caret when its line is not inside the visible area of the editor.
 */
fun adjustScrollPosition(editor: Editor) {
    with(editor) {
        val rect = scrollingModel.visibleArea

        // Y coordinate of the top of the caret's visual line, in the same space as the visible
        // area.
        val visibleStartY = visualLineToY(caretModel.visualPosition.line)
        // A zero-height or negative-height visible area leaves nothing to measure against, so no
        // scrolling happens.
        if (rect.height <= 0) return
        // Scrolls only when the line lies wholly outside the area. With rect.y=100, height=200 and
        // lineHeight=20, a line at y=80 ends at 100 and scrolls, y=90 is partly visible and stays,
        // and y=300 starts at the bottom edge and scrolls.
        if (visibleStartY + lineHeight <= rect.y || visibleStartY >= rect.y + rect.height) {
            scrollingModel.scrollToCaret(ScrollType.CENTER)
        }
    }
}

/**
 * Filled once at file initialization; its indices are the numKey values that decodeString
 * computes.
 */
private val strings: Array<String?> = unpackStrings()

/**
 * Decoded strings by the same index as strings, filled lazily by decodeString; both arrays have 23
 * slots.
 */
private val stringCache: Array<String?> = arrayOfNulls(23)

// Each packed literal is a run of chunks: the first chunk's length is given,
// every later chunk is preceded by a char holding its length.
private fun unpackStrings(): Array<String?> {
    val result = arrayOfNulls<String>(23)
    var count = 0
    // Each triple is the packed text, the length of its first chunk and a mask for that text.
    // count is not reset between triples, so chunks of the second text take the indices after
    // those of the first.
    for ((packed, firstLength, mask) in listOf(Triple("", 18, 7), Triple("", 33, 107))) {
        var start = 0
        var length = firstLength
        while (true) {
            val chars = packed.substring(start, start + length).toCharArray()
            var index = 0
            do {
                // The per-position key repeats every 7 characters and is combined with the
                // triple's mask.
                val shift = when (index % 7) {
                    0 -> 11
                    1 -> 11
                    2 -> 93
                    3 -> 40
                    4 -> 8
                    5 -> 21
                    else -> 104
                }
                // XOR with the same value is its own inverse, so this restores each character in
                // place.
                chars[index] = (chars[index].code xor (mask xor shift)).toChar()
                index++
            } while (index < chars.size)
            // Interning makes equal decoded strings share one instance.
            result[count++] = String(chars).intern()
            val end = start + length
            if (end >= packed.length) break
            // The character right after a chunk gives the next chunk's length, and that chunk
            // starts one position further on.
            length = packed[end].code
            start = end + 1
        }
    }
    return result
}

private fun decodeString(salt1: Int, salt2: Int, salt3: Int): String {
    // The index depends only on salt1 and salt3, and only on the low 16 bits of the mix; it must
    // fall in 0 until 23, or the array access throws.
    val numKey = (salt1 xor salt3 xor 0xffffd5a9.toInt()) and 0xffff
    var res = stringCache[numKey]
    if (res == null) {
        // The whole stored string, its first character included, is decoded below; that first
        // character also selects the base key.
        val charArray = strings[numKey]!!.toCharArray()

        // The low byte of the first stored character picks a base key from a table with one entry
        // for each byte value, with 0xFF handled by else.
        var xorKey = when(charArray[0].code and 0xff) {
            0x00 -> 0xef
            0x01 -> 0x4a
            0x02 -> 0x58
            0x03 -> 0xa2
            0x04 -> 0xfe
            0x05 -> 0xc7
            0x06 -> 0x8a
            0x07 -> 0x7c
            0x08 -> 0x85
            0x09 -> 0x5e
            0x0A -> 0xe6
            0x0B -> 0xfb
            0x0C -> 0x3d
            0x0D -> 0x3a
            0x0E -> 0x81
            0x0F -> 0xbf
            0x10 -> 0x34
            0x11 -> 0x0e
            0x12 -> 0xa4
            0x13 -> 0x09
            0x14 -> 0x96
            0x15 -> 0xcf
            0x16 -> 0x95
            0x17 -> 0x70
            0x18 -> 0x08
            0x19 -> 0xf1
            0x1A -> 0x11
            0x1B -> 0xb4
            0x1C -> 0x86
            0x1D -> 0x98
            0x1E -> 0x9b
            0x1F -> 0x0c
            0x20 -> 0x6a
            0x21 -> 0x2e
            0x22 -> 0x60
            0x23 -> 0xd2
            0x24 -> 0x71
            0x25 -> 0x15
            0x26 -> 0x6b
            0x27 -> 0x88
            0x28 -> 0xc6
            0x29 -> 0xa5
            0x2A -> 0x8e
            0x2B -> 0x9e
            0x2C -> 0xb7
            0x2D -> 0xf5
            0x2E -> 0x9c
            0x2F -> 0x21
            0x30 -> 0x47
            0x31 -> 0x29
            0x32 -> 0xcc
            0x33 -> 0x2a
            0x34 -> 0x0a
            0x35 -> 0x26
            0x36 -> 0x14
            0x37 -> 0xc4
            0x38 -> 0x19
            0x39 -> 0xb0
            0x3A -> 0xed
            0x3B -> 0xbc
            0x3C -> 0x50
            0x3D -> 0x55
            0x3E -> 0x54
            0x3F -> 0x0b
            0x40 -> 0xf3
            0x41 -> 0x1e
            0x42 -> 0xdf
            0x43 -> 0xaf
            0x44 -> 0x6c
            0x45 -> 0x67
            0x46 -> 0x5d
            0x47 -> 0x77
            0x48 -> 0x83
            0x49 -> 0xab
            0x4A -> 0xbd
            0x4B -> 0x49
            0x4C -> 0xca
            0x4D -> 0xd5
            0x4E -> 0x90
            0x4F -> 0xe1
            0x50 -> 0xfc
            0x51 -> 0xb5
            0x52 -> 0x5c
            0x53 -> 0x7f
            0x54 -> 0x5f
            0x55 -> 0x75
            0x56 -> 0x44
            0x57 -> 0xd8
            0x58 -> 0x65
            0x59 -> 0x1a
            0x5A -> 0xa3
            0x5B -> 0x27
            0x5C -> 0xdd
            0x5D -> 0xb2
            0x5E -> 0xc5
            0x5F -> 0xb6
            0x60 -> 0x64
            0x61 -> 0x66
            0x62 -> 0x8b
            0x63 -> 0xd0
            0x64 -> 0xff
            0x65 -> 0x7d
            0x66 -> 0xb3
            0x67 -> 0xcd
            0x68 -> 0x73
            0x69 -> 0x10
            0x6A -> 0xea
            0x6B -> 0x24
            0x6C -> 0xdc
            0x6D -> 0x4d
            0x6E -> 0x84
            0x6F -> 0x40
            0x70 -> 0xce
            0x71 -> 0x4b
            0x72 -> 0x25
            0x73 -> 0xa9
            0x74 -> 0xc8
            0x75 -> 0x57
            0x76 -> 0x05
            0x77 -> 0x1b
            0x78 -> 0x5b
            0x79 -> 0xd3
            0x7A -> 0x4f
            0x7B -> 0x17
            0x7C -> 0xa7
            0x7D -> 0x62
            0x7E -> 0xf7
            0x7F -> 0x04
            0x80 -> 0xaa
            0x81 -> 0x23
            0x82 -> 0x12
            0x83 -> 0x1d
            0x84 -> 0x6f
            0x85 -> 0xa8
            0x86 -> 0x9a
            0x87 -> 0x2c
            0x88 -> 0x9d
            0x89 -> 0x87
            0x8A -> 0xf6
            0x8B -> 0x63
            0x8C -> 0x61
            0x8D -> 0x00
            0x8E -> 0x36
            0x8F -> 0x53
            0x90 -> 0x39
            0x91 -> 0xe7
            0x92 -> 0x32
            0x93 -> 0xad
            0x94 -> 0x16
            0x95 -> 0x8f
            0x96 -> 0x5a
            0x97 -> 0xcb
            0x98 -> 0x45
            0x99 -> 0x2b
            0x9A -> 0xec
            0x9B -> 0x99
            0x9C -> 0xd7
            0x9D -> 0x97
            0x9E -> 0x46
            0x9F -> 0x8d
            0xA0 -> 0x9f
            0xA1 -> 0x3e
            0xA2 -> 0x79
            0xA3 -> 0x18
            0xA4 -> 0xf2
            0xA5 -> 0xbe
            0xA6 -> 0x38
            0xA7 -> 0x3c
            0xA8 -> 0x89
            0xA9 -> 0xc3
            0xAA -> 0x0f
            0xAB -> 0xde
            0xAC -> 0x7e
            0xAD -> 0x82
            0xAE -> 0xee
            0xAF -> 0x2f
            0xB0 -> 0x2d
            0xB1 -> 0x72
            0xB2 -> 0x8c
            0xB3 -> 0x7b
            0xB4 -> 0x56
            0xB5 -> 0xc0
            0xB6 -> 0xe3
            0xB7 -> 0x03
            0xB8 -> 0x3f
            0xB9 -> 0xf4
            0xBA -> 0x28
            0xBB -> 0xf8
            0xBC -> 0x78
            0xBD -> 0x6d
            0xBE -> 0x4c
            0xBF -> 0x43
            0xC0 -> 0x92
            0xC1 -> 0xd6
            0xC2 -> 0x3b
            0xC3 -> 0x01
            0xC4 -> 0xfd
            0xC5 -> 0xa1
            0xC6 -> 0x93
            0xC7 -> 0xdb
            0xC8 -> 0x13
            0xC9 -> 0xa6
            0xCA -> 0x52
            0xCB -> 0xb8
            0xCC -> 0x37
            0xCD -> 0x76
            0xCE -> 0xc9
            0xCF -> 0xa0
            0xD0 -> 0x33
            0xD1 -> 0xfa
            0xD2 -> 0x68
            0xD3 -> 0xd9
            0xD4 -> 0x94
            0xD5 -> 0xb9
            0xD6 -> 0x35
            0xD7 -> 0xd1
            0xD8 -> 0x59
            0xD9 -> 0xbb
            0xDA -> 0x31
            0xDB -> 0xf9
            0xDC -> 0xb1
            0xDD -> 0xae
            0xDE -> 0xe5
            0xDF -> 0x1c
            0xE0 -> 0xac
            0xE1 -> 0x48
            0xE2 -> 0x42
            0xE3 -> 0xd4
            0xE4 -> 0xc1
            0xE5 -> 0x30
            0xE6 -> 0x7a
            0xE7 -> 0x51
            0xE8 -> 0xda
            0xE9 -> 0x02
            0xEA -> 0xe0
            0xEB -> 0x06
            0xEC -> 0xe2
            0xED -> 0xe9
            0xEE -> 0xf0
            0xEF -> 0x20
            0xF0 -> 0xe8
            0xF1 -> 0x22
            0xF2 -> 0x41
            0xF3 -> 0x07
            0xF4 -> 0xeb
            0xF5 -> 0x74
            0xF6 -> 0x80
            0xF7 -> 0x1f
            0xF8 -> 0x6e
            0xF9 -> 0xc2
            0xFA -> 0x0d
            0xFB -> 0x69
            0xFC -> 0x4e
            0xFD -> 0xba
            0xFE -> 0xe4
            else -> 0x91
        }
        // The starting key for even positions comes from the low byte of salt2 xor salt3, and the
        // key for odd positions from the next byte, each reduced by xorKey.
        val mixed = salt2 xor salt3
        var salt1Offset = (mixed and 0xff) - xorKey
        // Wraps the difference into 0..255: a low byte of 0x10 with xorKey 0x20 gives -16, which
        // becomes 240.
        if (salt1Offset < 0) salt1Offset += 0x100
        var salt2Offset = ((mixed and 0xffff) ushr 8) - xorKey
        if (salt2Offset < 0) salt2Offset += 0x100
        // Even and odd positions use separate running keys. After each character is decoded, its
        // key is rotated right by 3 bits within a byte and XORed with that decoded character, so
        // each key depends on all earlier decoded characters of the same parity; for example, 0x01
        // rotates to 0x20.
        for (i in charArray.indices) {
            if (i % 2 == 0) {
                charArray[i] = (charArray[i].code xor salt1Offset).toChar()
                salt1Offset = (salt1Offset ushr 3 or (salt1Offset shl 5) xor charArray[i].code) and 0xff
            } else {
                charArray[i] = (charArray[i].code xor salt2Offset).toChar()
                salt2Offset = (salt2Offset ushr 3 or (salt2Offset shl 5) xor charArray[i].code) and 0xff
            }
        }

        // The cache keeps the interned result, so later calls with the same index skip decoding.
        stringCache[numKey] = String(charArray).intern()
    }

    return stringCache[numKey]!!
}
