package com.jetbrains.rdserver.vcs

import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.vcs.changes.ChangeListChangeAssigner
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.jetbrains.rd.ide.model.CallSiteBootstrap
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType

@Suppress("UnstableApiUsage")
class BackendChangeListChangeAssigner : ChangeListChangeAssigner {
    private class MyVirtualFileListener : BulkFileListener {
        companion object {
            /**
             * Slots start as null and are filled one at a time. Index i here matches entry i in
             * encodedStrings.
             */
            private val decodedStrings = arrayOfNulls<String>(255)

            /**
             * The entries are stored encoded, and their order fixes the slot each one decodes
             * into.
             */
            private val encodedStrings = arrayOf(
                "=v",
                " `",
                "#Je",
                "$r",
                "%wvlvih",
                "<cs]o\\",
                "0|uxs",
                "4wx",
                "6nV)z",
                "8`nol",
                "9ezz",
                "?lm{-O",
                "@~|.Ndu",
                "C v,Co{<\"C",
                "CA",
                "GA[G",
                "GF}^2s",
                "VcMoK-[nNoC",
                "\\ayqOQ*+=L\\vc",
                "aw/D~]o",
                "gZ/#V",
                "k[Jy|c/,k}|A",
                "lv~}Vy",
                "m\\Tp]0&",
                "m~u:g(dn",
                "oItn",
                "q/|M",
                "v/}BfV\\hSh^tvsw",
                "vz;dkFK[mlKdsy>_@s",
                "w{m+Zv",
                "wc}uQvj",
                "w{!rW52Ry",
                "xzcmu",
                "y;wk{b,s|}}k",
                "{;j8\\Xt\\y\\{g",
                "{Q{~-!~fy",
                "~||6_n",
                "~}|\"]|Q^myey_Caz",
                "~CuWMd0@lK",
                "~DIayIsBmV",
                "g|yqMrvxagdk4j",
                "h-_z*rLk<vet:3j",
                "h0}LKoys",
                "kBKlk~WCsktxV",
                "lB@FlbgrafxS",
                "nKvwTr`yxB",
                "nZbepMDE.y",
                "w;<<r\\w]RxB",
                "x<EKmIzwql",
                "x{v+OcMtdy",
                "y*1@lLbzO",
                "y{l&8zMk/[",
                "yMwk`ey!plYC[",
                "zLvc)mR~",
                "za|r}kc)uoC",
                "zo|NCq}cnC",
            )
        }
    }


    private class MyDocumentListener : DocumentListener {
        // Resolves the call site lazily and keeps it in its linkage cell.
        private fun stringArraySite(first: Long, second: Long): Array<String> {
            // The cell is read first so linking runs only while it is empty.
            var linked = Linkage.cells.get(30)
            if (linked == null) {
                linked = try {
                    // Cell 30 belongs only to this call site. The site is bound through the
                    // bootstrap handle under the name "Q" with the (long, long) type.
                    Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "Q", stringArraySiteType()), null)
                } catch (error: LinkageError) {
                    // If linking fails, the LinkageError is stored in cell 30 in place of a site,
                    // and the later get() works on that stored entry.
                    Linkage.keep(30, null, error)
                }
            }
            try {
                @Suppress("UNCHECKED_CAST")
                return (linked.get() as CallSite).target.invokeExact(first, second) as Array<String>
            } catch (thrown: Throwable) {
                // invokeExact is declared to throw Throwable, so every failure from the target is
                // handed to Linkage.pass and rethrown as its result.
                throw Linkage.pass(thrown)
            }
        }

        private fun bootstrapHandle(): MethodHandle {
            var linked = Linkage.cells.get(31)
            if (linked == null) {
                linked = try {
                    // Cell 31 holds the bootstrap handle. It is shared by all the call sites in
                    // this class, so it is resolved only while the cell is empty.
                    Linkage.keep(31, MethodHandles.lookup().findStatic(CallSiteBootstrap::class.java, "a", bootstrapType()), null)
                } catch (error: ReflectiveOperationException) {
                    // Reflective lookup failures are converted by Linkage.failure before being
                    // stored, while a LinkageError is stored unchanged.
                    Linkage.keep(31, null, Linkage.failure(error))
                } catch (error: LinkageError) {
                    Linkage.keep(31, null, error)
                }
            }
            return linked.get() as MethodHandle
        }

        private fun bootstrapType(): MethodType {
            // The bootstrap must have this exact shape (Lookup, String, MethodType) returning
            // CallSite, or findStatic fails.
            val parameters = arrayOf<Class<*>>(MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)
            return MethodType.methodType(CallSite::class.java, parameters)
        }

        private fun stringArraySiteType(): MethodType {
            // Long.TYPE is the primitive long. The boxed java.lang.Long would produce a different
            // type, and the exact invocation would not match.
            val parameters = arrayOf<Class<*>>(java.lang.Long.TYPE, java.lang.Long.TYPE)
            return MethodType.methodType(Array<String>::class.java, parameters)
        }

        /**
         * Same lazy link-then-invoke pattern as stringArraySite, using cell 32 and returning the
         * exception built by the site's target.
         */
        private fun exceptionSiteForCell32(target: Any?, first: Long, second: Long): RuntimeException {
            var linked = Linkage.cells.get(32)
            if (linked == null) {
                linked = try {
                    // Cells 32 to 36 each bind their own call site, even though they all share
                    // exceptionSiteType and the name "Q".
                    Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "Q", exceptionSiteType()), null)
                } catch (error: LinkageError) {
                    Linkage.keep(32, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(target, first, second) as RuntimeException
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun exceptionSiteType(): MethodType {
            // Any stands for Object, so callers can pass any reference or null as the first
            // argument, followed by two primitive longs.
            val parameters = arrayOf<Class<*>>(Any::class.java, java.lang.Long.TYPE, java.lang.Long.TYPE)
            return MethodType.methodType(RuntimeException::class.java, parameters)
        }

        /**
         * Same pattern as the other exception sites, but kept in cell 33.
         */
        private fun exceptionSiteForCell33(target: Any?, first: Long, second: Long): RuntimeException {
            var linked = Linkage.cells.get(33)
            if (linked == null) {
                linked = try {
                    Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "Q", exceptionSiteType()), null)
                } catch (error: LinkageError) {
                    Linkage.keep(33, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(target, first, second) as RuntimeException
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        /**
         * Same pattern as the other exception sites, but kept in cell 34.
         */
        private fun exceptionSiteForCell34(target: Any?, first: Long, second: Long): RuntimeException {
            var linked = Linkage.cells.get(34)
            if (linked == null) {
                linked = try {
                    Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "Q", exceptionSiteType()), null)
                } catch (error: LinkageError) {
                    Linkage.keep(34, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(target, first, second) as RuntimeException
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        /**
         * Same pattern as the other exception sites, but kept in cell 35.
         */
        private fun exceptionSiteForCell35(target: Any?, first: Long, second: Long): RuntimeException {
            var linked = Linkage.cells.get(35)
            if (linked == null) {
                linked = try {
                    Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "Q", exceptionSiteType()), null)
                } catch (error: LinkageError) {
                    Linkage.keep(35, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(target, first, second) as RuntimeException
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        /**
         * Same pattern as the other exception sites, but kept in cell 36.
         */
        private fun exceptionSiteForCell36(target: Any?, first: Long, second: Long): RuntimeException {
            var linked = Linkage.cells.get(36)
            if (linked == null) {
                linked = try {
                    Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "Q", exceptionSiteType()), null)
                } catch (error: LinkageError) {
                    Linkage.keep(36, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(target, first, second) as RuntimeException
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        companion object {
            /**
             * Both arrays must be assigned before decryptString runs, or reading them throws
             * UninitializedPropertyAccessException.
             */
            private lateinit var encodedStrings: Array<String>
            private lateinit var decodedStrings: Array<String?>

            // Decodes an entry of the string table once and caches the result.
            private fun decryptString(indexKey: Int, seedKey: Int, mask: Int): String {
                // Only the low 16 bits become the slot, so any indexKey and mask pair maps to
                // 0..65535. The slot must also fall within both arrays.
                val slot = (indexKey xor mask xor 0xffffaf21.toInt()) and 0xffff
                // A slot is decoded only once. Later calls return the cached string without
                // repeating the key schedule.
                if (decodedStrings[slot] == null) {
                    val chars = encodedStrings[slot].toCharArray()
                    // The low byte of the first stored character selects the shift. That character
                    // is still decoded with the rest, so it is part of the output and not a
                    // separate header.
                    val shift = when (chars[0].code and 0xff) {
                        0 -> 196
                        1 -> 236
                        2 -> 128
                        3 -> 46
                        4 -> 248
                        5 -> 77
                        6 -> 159
                        7 -> 104
                        8 -> 167
                        9 -> 92
                        10 -> 224
                        11 -> 141
                        12 -> 50
                        13 -> 142
                        14 -> 229
                        15 -> 99
                        16 -> 91
                        17 -> 214
                        18 -> 127
                        19 -> 244
                        20 -> 216
                        21 -> 221
                        22 -> 31
                        23 -> 245
                        24 -> 133
                        25 -> 64
                        26 -> 212
                        27 -> 65
                        28 -> 226
                        29 -> 157
                        30 -> 29
                        31 -> 83
                        32 -> 233
                        33 -> 59
                        34 -> 75
                        35 -> 33
                        36 -> 93
                        37 -> 53
                        38 -> 174
                        39 -> 62
                        40 -> 57
                        41 -> 107
                        42 -> 32
                        43 -> 207
                        44 -> 205
                        45 -> 23
                        46 -> 126
                        47 -> 58
                        48 -> 124
                        49 -> 98
                        50 -> 103
                        51 -> 120
                        52 -> 165
                        53 -> 166
                        54 -> 85
                        55 -> 213
                        56 -> 52
                        57 -> 251
                        58 -> 21
                        59 -> 131
                        60 -> 237
                        61 -> 5
                        62 -> 148
                        63 -> 121
                        64 -> 247
                        65 -> 169
                        66 -> 134
                        67 -> 208
                        68 -> 129
                        69 -> 10
                        70 -> 254
                        71 -> 147
                        72 -> 230
                        73 -> 105
                        74 -> 239
                        75 -> 49
                        76 -> 143
                        77 -> 34
                        78 -> 78
                        79 -> 27
                        80 -> 45
                        81 -> 68
                        82 -> 117
                        83 -> 39
                        84 -> 76
                        85 -> 74
                        86 -> 154
                        87 -> 73
                        88 -> 146
                        89 -> 149
                        90 -> 55
                        91 -> 97
                        92 -> 9
                        93 -> 11
                        94 -> 15
                        95 -> 227
                        96 -> 222
                        97 -> 199
                        98 -> 3
                        99 -> 80
                        100 -> 215
                        101 -> 96
                        102 -> 173
                        103 -> 102
                        104 -> 101
                        105 -> 20
                        106 -> 179
                        107 -> 48
                        108 -> 118
                        109 -> 86
                        110 -> 140
                        111 -> 136
                        112 -> 115
                        113 -> 130
                        114 -> 176
                        115 -> 219
                        116 -> 112
                        117 -> 194
                        118 -> 144
                        119 -> 81
                        120 -> 160
                        121 -> 24
                        122 -> 231
                        123 -> 132
                        124 -> 84
                        125 -> 95
                        126 -> 162
                        127 -> 137
                        128 -> 94
                        129 -> 6
                        130 -> 1
                        131 -> 108
                        132 -> 240
                        133 -> 164
                        134 -> 220
                        135 -> 44
                        136 -> 113
                        137 -> 182
                        138 -> 7
                        139 -> 71
                        140 -> 40
                        141 -> 158
                        142 -> 184
                        143 -> 150
                        144 -> 67
                        145 -> 51
                        146 -> 180
                        147 -> 202
                        148 -> 89
                        149 -> 47
                        150 -> 241
                        151 -> 181
                        152 -> 209
                        153 -> 161
                        154 -> 38
                        155 -> 185
                        156 -> 4
                        157 -> 235
                        158 -> 246
                        159 -> 122
                        160 -> 223
                        161 -> 253
                        162 -> 234
                        163 -> 153
                        164 -> 197
                        165 -> 17
                        166 -> 155
                        167 -> 242
                        168 -> 188
                        169 -> 56
                        170 -> 22
                        171 -> 119
                        172 -> 189
                        173 -> 35
                        174 -> 110
                        175 -> 198
                        176 -> 171
                        177 -> 82
                        178 -> 218
                        179 -> 183
                        180 -> 190
                        181 -> 156
                        182 -> 14
                        183 -> 54
                        184 -> 138
                        185 -> 36
                        186 -> 41
                        187 -> 66
                        188 -> 186
                        189 -> 250
                        190 -> 177
                        191 -> 163
                        192 -> 192
                        193 -> 201
                        194 -> 151
                        195 -> 152
                        196 -> 114
                        197 -> 175
                        198 -> 172
                        199 -> 111
                        200 -> 28
                        201 -> 191
                        202 -> 37
                        203 -> 100
                        204 -> 200
                        205 -> 125
                        206 -> 109
                        207 -> 26
                        208 -> 106
                        209 -> 70
                        210 -> 238
                        211 -> 178
                        212 -> 25
                        213 -> 249
                        214 -> 72
                        215 -> 43
                        216 -> 252
                        217 -> 204
                        218 -> 69
                        219 -> 8
                        220 -> 12
                        221 -> 206
                        222 -> 225
                        223 -> 13
                        224 -> 88
                        225 -> 19
                        226 -> 145
                        227 -> 0
                        228 -> 42
                        229 -> 63
                        230 -> 79
                        231 -> 60
                        232 -> 168
                        233 -> 203
                        234 -> 2
                        235 -> 61
                        236 -> 255
                        237 -> 30
                        238 -> 217
                        239 -> 135
                        240 -> 123
                        241 -> 187
                        242 -> 193
                        243 -> 210
                        244 -> 211
                        245 -> 195
                        246 -> 170
                        247 -> 87
                        248 -> 139
                        249 -> 16
                        250 -> 90
                        251 -> 232
                        252 -> 228
                        253 -> 116
                        254 -> 18
                        else -> 243
                    }
                    // The mask is applied to both the seed and the index, so the same mask must be
                    // passed that was used when the table was built.
                    val seed = seedKey xor mask
                    // The low byte of the seed minus the shift, wrapped into 0..255. For example,
                    // with a low byte of 16 and a shift of 48, 16 - 48 = -32, and adding 256 gives
                    // 224.
                    var evenKey = (seed and 0xff) - shift
                    if (evenKey < 0) {
                        evenKey += 256
                    }
                    // The second byte of the seed is treated the same way. For example, seed
                    // 0x1234 with shift 0x10 gives 0x12 - 0x10 = 0x02.
                    var oddKey = ((seed and 0xffff) ushr 8) - shift
                    if (oddKey < 0) {
                        oddKey += 256
                    }
                    for (position in chars.indices) {
                        val current = chars[position]
                        // Even and odd positions use separate keys, taken from the low and high
                        // byte of the seed, and they advance independently.
                        if (position % 2 == 0) {
                            chars[position] = (current.code xor evenKey).toChar()
                            // Each key rolls forward by rotating its 8-bit value right by 3 and
                            // mixing in the character just decoded, so every character depends on
                            // all earlier ones in the same parity. Decoding must run front to back
                            // over the whole entry. For example, evenKey 0x24 rotates to 0x84, and
                            // decoding 'A' (0x41) gives a next key of 0xC5.
                            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
                        } else {
                            chars[position] = (current.code xor oddKey).toChar()
                            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
                        }
                    }
                    // Interning lets equal decoded strings share one instance across slots.
                    decodedStrings[slot] = String(chars).intern()
                }
                return decodedStrings[slot]!!
            }
        }
    }

    companion object {
        private lateinit var encodedStrings: Array<String>
        private lateinit var decodedStrings: Array<String?>
    }
}
