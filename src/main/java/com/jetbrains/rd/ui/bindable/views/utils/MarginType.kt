/*
 * Represents a set of four integer margins (left, right, top, bottom) as a value type whose
 * equality and hash depend only on those four numbers. Its text form puts label strings in front
 * of each field value. Those labels come from the companion object. The companion unpacks an
 * encoded string table once, when the class is initialised, then decrypts each entry on first
 * request and caches it, so `toString` relies on that initialisation having finished.
 */
package com.jetbrains.rd.ui.bindable.views.utils

/**
 * The four fields are immutable, so an instance used as a map key or set member keeps the same
 * hash for its lifetime.
 */
data class MarginType(val left: Int, val right: Int, val top: Int, val bottom: Int) {
    /**
     * Alternates four decoded labels with the four fields in the order left, right, top, bottom.
     * The labels are decrypted only on the first call; later calls read them from `decodedCache`.
     */
    override fun toString(): String {
        val key = 64329844114489L
        // Each `decode` call folds its two arithmetic arguments with `key.toInt()`, which keeps
        // only the low 32 bits of the Long, to pick a table slot and a decryption key.
        return decode(-176027010 - 23465, 176027010 + 32612, key.toInt()) + left +
                decode(-176027010 - 23466, 176027010 + 22981, key.toInt()) + right +
                decode(-176027010 - 23463, 176027010 + 3684, key.toInt()) + top +
                decode(-176027010 - 23464, -176027010 - 25820, key.toInt()) + bottom + ""
    }

    /**
     * Uses the usual 31-multiplier fold over the fields in declaration order. For example, (1, 2,
     * 3, 4) gives 1, then 31*1+2=33, then 31*33+3=1026, then 31*1026+4=31810.
     */
    override fun hashCode(): Int {
        var result = left.hashCode()
        result = 31 * result + right.hashCode()
        result = 31 * result + top.hashCode()
        result = 31 * result + bottom.hashCode()
        return result
    }

    /**
     * Compares the same four fields that `hashCode` uses, so equal instances always produce equal
     * hashes.
     */
    override fun equals(other: Any?): Boolean {
        // Identity short-circuit: comparing an instance with itself skips the field checks.
        if (this === other) return true
        // Null and every other type fail here, so a margin never equals a non-margin value.
        if (other !is MarginType) return false

        if (left != other.left) return false
        if (right != other.right) return false
        if (top != other.top) return false
        return bottom == other.bottom
    }

    companion object {
        /**
         * Raw table entries filled by the initializer, indexed by the slot that `decode` computes.
         */
        private val cipherTable: Array<String?>
        /**
         * Holds each decrypted entry after its first use, at the same index as `cipherTable`.
         */
        private val decodedCache: Array<String?>

        // Unpacks the encoded string table: each chunk is prefixed by its length and XORed with a rolling key.
        init {
            // Only four slots exist, so more than four chunks across both blobs would throw an
            // index error at the `count++` store.
            val strings = arrayOfNulls<String>(4)
            var count = 0
            var blob = ""
            var blobLength = blob.length
            // The first chunk's length is fixed here rather than read from the blob; each later
            // length comes from the character just before that chunk.
            var chunkLength = 0x10
            var offset = -1
            // Base XOR key for the first blob; the second blob switches to its own key below.
            var key = 107
            // Marks which blob is being read, so the loop ends only after the second one is
            // finished.
            var secondBlob = false
            while (true) {
                // `offset` starts at -1 and later points at a length character, so this increment
                // moves past that character to the chunk's first character.
                offset++
                val chars = blob.substring(offset, offset + chunkLength).toCharArray()
                var j = 0
                do {
                    // The mask repeats every seven characters of a chunk, restarting at each chunk
                    // because `j` resets.
                    val mask = when (j % 7) {
                        0 -> 10
                        1 -> 110
                        2 -> 4
                        3 -> 74
                        4 -> 125
                        5 -> 38
                        else -> 74
                    }
                    // Each character is XORed with the blob key combined with the position mask,
                    // which gives the value stored in `cipherTable`.
                    chars[j] = (chars[j].code xor (key xor mask)).toChar()
                    j++
                } while (j < chars.size)
                // Interning the string makes equal entries share one instance.
                strings[count++] = String(chars).intern()
                // After the chunk, `offset` lands on the next length character, if one exists.
                offset += chunkLength
                // While data remains, read the next chunk's length from the character at `offset`
                // and go around again.
                if (offset < blobLength) {
                    chunkLength = blob[offset].code
                    continue
                }
                // Reaching the end of the second blob stops the loop; reaching the end of the
                // first one switches blobs.
                if (secondBlob) break
                secondBlob = true
                // Resets every per-blob setting (data, length, first chunk size, offset and key)
                // so the second blob is read from its start.
                blob = ""
                blobLength = blob.length
                chunkLength = 6
                offset = -1
                key = 44
            }
            // Both arrays have four slots, so any index `decode` computes must fall in 0..3.
            cipherTable = strings
            decodedCache = arrayOfNulls(4)
        }

        /**
         * Returns its argument unchanged.
         */
        private fun keepException(failure: RuntimeException): RuntimeException {
            return failure
        }

        // Decrypts and caches the table entry selected by id and key.
        private fun decode(id: Int, salt: Int, key: Int): String {
            // The 16-bit mask keeps the index non-negative. The index must still land within the
            // four table slots, and an empty slot makes the `!!` below throw.
            val index = (id xor key xor 0x6aec) and 0xffff
            if (decodedCache[index] == null) {
                val chars = cipherTable[index]!!.toCharArray()
                // The low byte of the entry's first character selects a shift value from a
                // 256-entry table; any value not listed falls to the default.
                val shift = when (chars[0].code and 0xff) {
                    0 -> 213
                    1 -> 13
                    2 -> 120
                    3 -> 243
                    4 -> 59
                    5 -> 127
                    6 -> 210
                    7 -> 234
                    8 -> 197
                    9 -> 58
                    10 -> 14
                    11 -> 239
                    12 -> 99
                    13 -> 91
                    14 -> 175
                    15 -> 173
                    16 -> 186
                    17 -> 236
                    18 -> 200
                    19 -> 48
                    20 -> 114
                    21 -> 98
                    22 -> 158
                    23 -> 88
                    24 -> 136
                    25 -> 229
                    26 -> 168
                    27 -> 109
                    28 -> 76
                    29 -> 67
                    30 -> 129
                    31 -> 119
                    32 -> 122
                    33 -> 224
                    34 -> 245
                    35 -> 39
                    36 -> 251
                    37 -> 143
                    38 -> 165
                    39 -> 139
                    40 -> 15
                    41 -> 28
                    42 -> 5
                    43 -> 108
                    44 -> 126
                    45 -> 149
                    46 -> 211
                    47 -> 10
                    48 -> 41
                    49 -> 225
                    50 -> 121
                    51 -> 12
                    52 -> 55
                    53 -> 4
                    54 -> 100
                    55 -> 16
                    56 -> 42
                    57 -> 17
                    58 -> 32
                    59 -> 161
                    60 -> 86
                    61 -> 85
                    62 -> 159
                    63 -> 183
                    64 -> 132
                    65 -> 247
                    66 -> 164
                    67 -> 157
                    68 -> 26
                    69 -> 169
                    70 -> 250
                    71 -> 68
                    72 -> 207
                    73 -> 151
                    74 -> 174
                    75 -> 30
                    76 -> 232
                    77 -> 46
                    78 -> 228
                    79 -> 153
                    80 -> 172
                    81 -> 187
                    82 -> 51
                    83 -> 101
                    84 -> 71
                    85 -> 205
                    86 -> 97
                    87 -> 185
                    88 -> 35
                    89 -> 96
                    90 -> 77
                    91 -> 19
                    92 -> 170
                    93 -> 209
                    94 -> 156
                    95 -> 60
                    96 -> 31
                    97 -> 233
                    98 -> 125
                    99 -> 249
                    100 -> 208
                    101 -> 73
                    102 -> 227
                    103 -> 27
                    104 -> 141
                    105 -> 84
                    106 -> 195
                    107 -> 231
                    108 -> 222
                    109 -> 7
                    110 -> 203
                    111 -> 167
                    112 -> 142
                    113 -> 9
                    114 -> 123
                    115 -> 95
                    116 -> 179
                    117 -> 115
                    118 -> 176
                    119 -> 104
                    120 -> 89
                    121 -> 82
                    122 -> 69
                    123 -> 11
                    124 -> 215
                    125 -> 40
                    126 -> 135
                    127 -> 246
                    128 -> 50
                    129 -> 118
                    130 -> 44
                    131 -> 134
                    132 -> 24
                    133 -> 190
                    134 -> 43
                    135 -> 110
                    136 -> 20
                    137 -> 45
                    138 -> 219
                    139 -> 116
                    140 -> 75
                    141 -> 220
                    142 -> 83
                    143 -> 218
                    144 -> 107
                    145 -> 3
                    146 -> 62
                    147 -> 214
                    148 -> 133
                    149 -> 237
                    150 -> 94
                    151 -> 113
                    152 -> 230
                    153 -> 52
                    154 -> 198
                    155 -> 38
                    156 -> 138
                    157 -> 226
                    158 -> 196
                    159 -> 181
                    160 -> 87
                    161 -> 216
                    162 -> 242
                    163 -> 248
                    164 -> 36
                    165 -> 184
                    166 -> 124
                    167 -> 199
                    168 -> 21
                    169 -> 152
                    170 -> 130
                    171 -> 106
                    172 -> 29
                    173 -> 217
                    174 -> 93
                    175 -> 150
                    176 -> 212
                    177 -> 154
                    178 -> 128
                    179 -> 223
                    180 -> 146
                    181 -> 33
                    182 -> 8
                    183 -> 34
                    184 -> 255
                    185 -> 1
                    186 -> 240
                    187 -> 182
                    188 -> 79
                    189 -> 201
                    190 -> 112
                    191 -> 202
                    192 -> 64
                    193 -> 105
                    194 -> 92
                    195 -> 206
                    196 -> 63
                    197 -> 18
                    198 -> 72
                    199 -> 25
                    200 -> 74
                    201 -> 131
                    202 -> 194
                    203 -> 78
                    204 -> 204
                    205 -> 145
                    206 -> 117
                    207 -> 254
                    208 -> 192
                    209 -> 66
                    210 -> 238
                    211 -> 241
                    212 -> 160
                    213 -> 49
                    214 -> 81
                    215 -> 221
                    216 -> 171
                    217 -> 47
                    218 -> 163
                    219 -> 57
                    220 -> 111
                    221 -> 180
                    222 -> 6
                    223 -> 140
                    224 -> 137
                    225 -> 53
                    226 -> 244
                    227 -> 178
                    228 -> 54
                    229 -> 0
                    230 -> 253
                    231 -> 177
                    232 -> 23
                    233 -> 103
                    234 -> 70
                    235 -> 80
                    236 -> 188
                    237 -> 144
                    238 -> 235
                    239 -> 65
                    240 -> 193
                    241 -> 37
                    242 -> 191
                    243 -> 2
                    244 -> 148
                    245 -> 22
                    246 -> 252
                    247 -> 61
                    248 -> 102
                    249 -> 155
                    250 -> 147
                    251 -> 56
                    252 -> 162
                    253 -> 189
                    254 -> 166
                    else -> 90
                }
                // The low byte of `salt xor key` seeds the key for even positions, and the next
                // byte seeds the key for odd positions.
                val mixed = salt xor key
                // The subtraction can go negative and is wrapped back into 0..255. For example, a
                // low byte of 10 with a shift of 58 gives -48, then 208.
                var evenKey = (mixed and 0xff) - shift
                if (evenKey < 0) evenKey += 256
                var oddKey = ((mixed and 0xffff) ushr 8) - shift
                if (oddKey < 0) oddKey += 256
                // Even and odd positions each use a separate key chain, so characters must be
                // processed in index order.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // Rotates the 8-bit key right by 3 and mixes in the character just
                        // decrypted. For example, key 1 becomes 32 before the XOR. Each later
                        // character therefore depends on every earlier character of the same
                        // parity.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // Stores the interned result, so each index is decrypted only once while the cache
                // entry is set.
                decodedCache[index] = String(chars).intern()
            }
            // The slot is always filled by this point, either earlier or by the branch above, so
            // `!!` does not fail here.
            return decodedCache[index]!!
        }
    }
}
