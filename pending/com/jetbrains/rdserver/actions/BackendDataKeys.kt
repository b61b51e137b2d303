/*
 * Defines five data keys whose names are produced when the object is initialized, by decoding two
 * character blobs into one list of strings. init decodes each blob in turn, appending every chunk
 * to the list in order, then creates the keys from the entries at positions 0, 2, 4, 6 and 8.
 * decode reads each chunk and XORs every character with the blob's key combined with a mask that
 * repeats every seven positions.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.DataKey
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection
import com.jetbrains.rdserver.tests.TestSelection
import com.jetbrains.rdserver.vcs.LocalChangesSelection

object BackendDataKeys {
    val PROJECT_VIEW_SELECTION: DataKey<BackendProjectViewSelection>
    val LOCAL_CHANGES_SELECTION: DataKey<LocalChangesSelection>
    val TEST_SELECTION: DataKey<TestSelection>
    val DELEGATING_MASK: DataKey<BooleanArray>
    val ENABLED_MASK: DataKey<BooleanArray>

    init {
        // Key names are stored XOR-encoded in two blobs of length-prefixed chunks
        val names = ArrayList<String>(10)
        decode("", 30, 43, names)
        decode("", 20, 74, names)
        // Only even positions are used, so the two blobs together must yield at least nine names
        // or the indexing throws.
        PROJECT_VIEW_SELECTION = DataKey.create<BackendProjectViewSelection>(names[0])
        LOCAL_CHANGES_SELECTION = DataKey.create<LocalChangesSelection>(names[2])
        TEST_SELECTION = DataKey.create<TestSelection>(names[4])
        DELEGATING_MASK = DataKey.create<BooleanArray>(names[6])
        ENABLED_MASK = DataKey.create<BooleanArray>(names[8])
    }

    private fun decode(blob: String, firstLength: Int, key: Int, names: MutableList<String>) {
        var length = firstLength
        // Starting at -1 lets the increment at the top of the loop land on 0 for the first chunk,
        // and later step past the character that holds the next chunk's length.
        var offset = -1
        while (true) {
            offset++
            val chars = blob.substring(offset, offset + length).toCharArray()
            var index = 0
            // The do-while touches index 0 before checking the size, so a zero-length chunk throws
            // here.
            do {
                val mask = when (index % 7) {
                    0 -> 121
                    1 -> 87
                    2 -> 119
                    3 -> 17
                    4 -> 64
                    5 -> 66
                    else -> 81
                }
                // The XOR step is its own inverse, so applying it twice with the same key restores
                // the input.
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
                index++
            } while (index < chars.size)
            // Interned so that equal names share one instance.
            names.add(String(chars).intern())
            offset += length
            // The loop ends once the current chunk reaches or passes the end of the blob.
            if (offset >= blob.length) {
                return
            }
            // The next chunk's length is stored in the character preceding it
            length = blob[offset].code
        }
    }
}
