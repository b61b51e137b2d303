package com.jetbrains.rdserver.fileEditors

import com.jetbrains.rd.ide.model.CallSiteBootstrap
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.Lifetime
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType

class GuestFileEditorManager(lifetime: Lifetime) : LifetimedService(lifetime), ClientFileEditorManager {
  companion object {

    /**
     * Both tables must be set before the first decodeString call, or lateinit access throws. One
     * slot indexes both tables, so decodedStrings must be at least as long as encodedStrings.
     */
    private lateinit var encodedStrings: Array<String>
    private lateinit var decodedStrings: Array<String?>

    // Decodes the string table entry selected by the keys and caches the result.
    private fun decodeString(index: Int, key1: Int, key2: Int): String {
      // Infix xor and and share one precedence and group left to right, so this is ((index xor
      // key2) xor 28403) and 65535. The slot is 0..65535 and must lie inside both tables. For
      // example, index 0 with key2 0 gives slot 28403.
      val cacheIndex: Int = index xor key2 xor 28403 and 65535
      // A slot is decoded at most once per stored value. Later calls with keys that map to the
      // same slot return the cached string.
      if (decodedStrings[cacheIndex] == null) {
        val encoded: CharArray = encodedStrings[cacheIndex].toCharArray()
        // The low byte of the first char selects the seed. The first char is itself decoded by the
        // loop below, using its original value.
        val seedByte: Int = encoded[0].code and 255
        // Only low bytes 0..254 have an entry. 255 falls to the else branch.
        var seed: Int = when (seedByte) {
          0 -> 94
          1 -> 216
          2 -> 35
          3 -> 5
          4 -> 230
          5 -> 34
          6 -> 48
          7 -> 189
          8 -> 233
          9 -> 26
          10 -> 69
          11 -> 163
          12 -> 33
          13 -> 158
          14 -> 7
          15 -> 252
          16 -> 184
          17 -> 88
          18 -> 15
          19 -> 226
          20 -> 77
          21 -> 80
          22 -> 109
          23 -> 212
          24 -> 96
          25 -> 225
          26 -> 119
          27 -> 125
          28 -> 61
          29 -> 85
          30 -> 28
          31 -> 192
          32 -> 36
          33 -> 20
          34 -> 245
          35 -> 183
          36 -> 13
          37 -> 208
          38 -> 129
          39 -> 205
          40 -> 124
          41 -> 206
          42 -> 235
          43 -> 154
          44 -> 201
          45 -> 175
          46 -> 229
          47 -> 66
          48 -> 228
          49 -> 92
          50 -> 3
          51 -> 120
          52 -> 73
          53 -> 74
          54 -> 137
          55 -> 44
          56 -> 211
          57 -> 167
          58 -> 246
          59 -> 140
          60 -> 93
          61 -> 45
          62 -> 155
          63 -> 117
          64 -> 219
          65 -> 46
          66 -> 217
          67 -> 251
          68 -> 42
          69 -> 185
          70 -> 132
          71 -> 135
          72 -> 142
          73 -> 224
          74 -> 176
          75 -> 170
          76 -> 56
          77 -> 121
          78 -> 53
          79 -> 195
          80 -> 240
          81 -> 112
          82 -> 149
          83 -> 6
          84 -> 188
          85 -> 84
          86 -> 204
          87 -> 108
          88 -> 59
          89 -> 79
          90 -> 156
          91 -> 244
          92 -> 4
          93 -> 151
          94 -> 50
          95 -> 1
          96 -> 215
          97 -> 247
          98 -> 51
          99 -> 152
          100 -> 76
          101 -> 197
          102 -> 10
          103 -> 71
          104 -> 58
          105 -> 2
          106 -> 57
          107 -> 82
          108 -> 62
          109 -> 147
          110 -> 242
          111 -> 40
          112 -> 37
          113 -> 90
          114 -> 12
          115 -> 187
          116 -> 103
          117 -> 23
          118 -> 168
          119 -> 150
          120 -> 118
          121 -> 22
          122 -> 128
          123 -> 47
          124 -> 87
          125 -> 70
          126 -> 199
          127 -> 165
          128 -> 113
          129 -> 39
          130 -> 105
          131 -> 232
          132 -> 38
          133 -> 115
          134 -> 243
          135 -> 41
          136 -> 214
          137 -> 101
          138 -> 52
          139 -> 207
          140 -> 0
          141 -> 130
          142 -> 97
          143 -> 234
          144 -> 178
          145 -> 238
          146 -> 123
          147 -> 250
          148 -> 148
          149 -> 21
          150 -> 111
          151 -> 81
          152 -> 210
          153 -> 181
          154 -> 213
          155 -> 153
          156 -> 218
          157 -> 221
          158 -> 131
          159 -> 166
          160 -> 122
          161 -> 83
          162 -> 29
          163 -> 27
          164 -> 200
          165 -> 171
          166 -> 159
          167 -> 67
          168 -> 194
          169 -> 102
          170 -> 196
          171 -> 249
          172 -> 49
          173 -> 89
          174 -> 248
          175 -> 110
          176 -> 174
          177 -> 54
          178 -> 146
          179 -> 227
          180 -> 203
          181 -> 55
          182 -> 126
          183 -> 162
          184 -> 9
          185 -> 164
          186 -> 25
          187 -> 160
          188 -> 17
          189 -> 60
          190 -> 254
          191 -> 99
          192 -> 63
          193 -> 223
          194 -> 91
          195 -> 8
          196 -> 198
          197 -> 134
          198 -> 64
          199 -> 177
          200 -> 114
          201 -> 78
          202 -> 202
          203 -> 68
          204 -> 32
          205 -> 239
          206 -> 182
          207 -> 75
          208 -> 43
          209 -> 141
          210 -> 191
          211 -> 30
          212 -> 172
          213 -> 107
          214 -> 127
          215 -> 100
          216 -> 193
          217 -> 144
          218 -> 190
          219 -> 237
          220 -> 138
          221 -> 157
          222 -> 236
          223 -> 209
          224 -> 104
          225 -> 18
          226 -> 14
          227 -> 222
          228 -> 106
          229 -> 16
          230 -> 145
          231 -> 231
          232 -> 241
          233 -> 169
          234 -> 11
          235 -> 116
          236 -> 72
          237 -> 161
          238 -> 220
          239 -> 143
          240 -> 19
          241 -> 133
          242 -> 24
          243 -> 186
          244 -> 255
          245 -> 179
          246 -> 253
          247 -> 173
          248 -> 95
          249 -> 136
          250 -> 65
          251 -> 139
          252 -> 98
          253 -> 180
          254 -> 86
          else -> 31
        }
        var hi: Int = key1 xor key2
        // This takes the low byte of key1 xor key2. For 0x1234 it is 52, and with a seed of 100,
        // 52 - 100 = -48 wraps to 208.
        var lo: Int = hi and 255
        // The let both stores the difference and tests its sign, so lo and hi always stay in
        // 0..255.
        if ((lo - seed).let { lo = it; lo } < 0) lo += 256
        // Precedence makes this (hi and 65535) ushr 8, bits 8..15 of key1 xor key2. For 0x1234
        // that is 18, and with a seed of 100, 18 - 100 = -82 wraps to 174.
        hi = hi and 65535 ushr 8
        if ((hi - seed).let { hi = it; hi } < 0) hi += 256
        var index = 0
        while (index < encoded.size) {
          // Each output char feeds the key for the next char at the same parity, so chars must be
          // decoded strictly in order from index 0. Changing one char changes every later char at
          // that parity.
          if (index % 2 == 0) { encoded[index] = (encoded[index].code xor lo).toChar()
                                // The key is 0..255 here, so shifting right by 3 and left by 5 and
                                // then masking to 255 rotates the byte right by 3.
                                lo = lo ushr 3 or (lo shl 5)
                                lo = lo xor encoded[index].code
                                lo = lo and 255
          }
          else { encoded[index] = (encoded[index].code xor hi).toChar()
                 hi = hi ushr 3 or (hi shl 5)
                 hi = hi xor encoded[index].code
                 hi = hi and 255
          }
          ++index
        }
        // intern makes equal decoded strings share one instance.
        decodedStrings[cacheIndex] = String(encoded).intern()
      }
      // The slot was filled above if it was empty, so it is non-null here.
      return decodedStrings[cacheIndex]!!
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Throwable> rethrow(t: Throwable): RuntimeException {
      throw t as T
    }

    // Each helper links its bootstrap call site once and keeps it in its own cache slot.
    private fun invokeVoid(first: Int, second: Long, third: Long) {
      val cached: CallSiteCache? = CallSiteCache.cells[8]
      val linked = cached ?: (try {
          CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "Q", intLongLongVoidType()), null)
        } catch (t: LinkageError) {
          // A LinkageError while linking is handed to keep in place of a site, with a null site.
          CallSiteCache.keep(8, null, t)
        })
      try {
        // Anything thrown here, by get or by the target, goes through CallSiteCache.pass before
        // leaving.
        val callSite: Any? = linked.get()
        (callSite as CallSite).target.invoke(first, second, third)
      } catch (x: Throwable) {
        throw CallSiteCache.pass(x)
      }
    }
    /**
     * This resolves static method a on CallSiteBootstrap with the bootstrap shape (Lookup, String,
     * MethodType) returning CallSite. The handle is cached in slot 9 and shared by every helper
     * above.
     */
    private fun bootstrapHandle(): MethodHandle {
      val cached: CallSiteCache? = CallSiteCache.cells[9]
      val linked = cached ?: (try {
          CallSiteCache.keep(9, MethodHandles.lookup().findStatic(CallSiteBootstrap::class.java, "a", bootstrapType()), null)
        } catch (t: ReflectiveOperationException) {
          // Reflective lookup failures go through CallSiteCache.failure before being kept, while a
          // LinkageError is kept as is.
          CallSiteCache.keep(9, null, CallSiteCache.failure(t))
        } catch (t: LinkageError) {
          CallSiteCache.keep(9, null, t)
        })
      val handle: Any? = linked.get()
      return handle as MethodHandle
    }
    private fun bootstrapType(): MethodType {
      // The array is typed nullable to match arrayOfNulls. All entries are filled before the cast
      // to non-null.
      val parameters: Array<Class<*>?> = arrayOfNulls(3)
      parameters[0] = MethodHandles.Lookup::class.java
      parameters[1] = String::class.java
      parameters[2] = MethodType::class.java
      return MethodType.methodType(CallSite::class.java, *@Suppress("UNCHECKED_CAST") (parameters as Array<Class<*>>))
    }

    /**
     * The shape is (int, long, long) returning void, for invokeVoid.
     */
    private fun intLongLongVoidType(): MethodType {
      val parameters: Array<Class<*>?> = arrayOfNulls(3)
      parameters[0] = java.lang.Integer.TYPE
      parameters[1] = java.lang.Long.TYPE
      parameters[2] = java.lang.Long.TYPE
      return MethodType.methodType(java.lang.Void.TYPE, *@Suppress("UNCHECKED_CAST") (parameters as Array<Class<*>>))
    }
    private fun invokeInt(first: Long, second: Long): Int {
      val cached: CallSiteCache? = CallSiteCache.cells[10]
      val linked = cached ?: (try {
          CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "Q", longLongIntType()), null)
        } catch (t: LinkageError) {
          CallSiteCache.keep(10, null, t)
        })
      try {
        val callSite: Any? = linked.get()
        // invokeExact needs the static argument types (long, long) and the int from the cast to
        // match longLongIntType exactly. Otherwise it throws WrongMethodTypeException.
        return (callSite as CallSite).target.invokeExact(first, second) as Int
      } catch (x: Throwable) {
        throw CallSiteCache.pass(x)
      }
    }
    private fun longLongIntType(): MethodType {
      val parameters: Array<Class<*>?> = arrayOfNulls(2)
      parameters[0] = java.lang.Long.TYPE
      parameters[1] = java.lang.Long.TYPE
      // The primitive int is needed here, because a boxed Integer return would not match
      // invokeExact's int.
      return MethodType.methodType(Int::class.javaPrimitiveType!!, *@Suppress("UNCHECKED_CAST") (parameters as Array<Class<*>>))
    }

    private fun invokeThrowableFirst(first: Any, second: Long, third: Long): Throwable {
      val cached: CallSiteCache? = CallSiteCache.cells[11]
      val linked = cached ?: (try {
          CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "Q", objectLongLongThrowableType()), null)
        } catch (t: LinkageError) {
          CallSiteCache.keep(11, null, t)
        })
      try {
        val callSite: Any? = linked.get()
        // The first argument's static type Any maps to Object, as objectLongLongThrowableType
        // requires. The target's Throwable is returned, not thrown.
        return (callSite as CallSite).target.invokeExact(first, second, third) as Throwable
      } catch (x: Throwable) {
        throw CallSiteCache.pass(x)
      }
    }

    /**
     * The shape is (Object, long, long) returning Throwable, shared by the seven Throwable
     * helpers.
     */
    private fun objectLongLongThrowableType(): MethodType {
      val parameters: Array<Class<*>?> = arrayOfNulls(3)
      parameters[0] = Any::class.java
      parameters[1] = java.lang.Long.TYPE
      parameters[2] = java.lang.Long.TYPE
      return MethodType.methodType(Throwable::class.java, *@Suppress("UNCHECKED_CAST") (parameters as Array<Class<*>>))
    }
    private fun invokeThrowableSecond(first: Any, second: Long, third: Long): Throwable {
      val cached: CallSiteCache? = CallSiteCache.cells[12]
      val linked = cached ?: (try {
          CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "Q", objectLongLongThrowableType()), null)
        } catch (t: LinkageError) {
          CallSiteCache.keep(12, null, t)
        })
      try {
        val callSite: Any? = linked.get()
        return (callSite as CallSite).target.invokeExact(first, second, third) as Throwable
      } catch (x: Throwable) {
        throw CallSiteCache.pass(x)
      }
    }
    private fun invokeThrowableThird(first: Any, second: Long, third: Long): Throwable {
      val cached: CallSiteCache? = CallSiteCache.cells[13]
      val linked = cached ?: (try {
          CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "Q", objectLongLongThrowableType()), null)
        } catch (t: LinkageError) {
          CallSiteCache.keep(13, null, t)
        })
      try {
        val callSite: Any? = linked.get()
        return (callSite as CallSite).target.invokeExact(first, second, third) as Throwable
      } catch (x: Throwable) {
        throw CallSiteCache.pass(x)
      }
    }

    private fun invokeThrowableFourth(first: Any, second: Long, third: Long): Throwable {
      val cached: CallSiteCache? = CallSiteCache.cells[14]
      val linked = cached ?: (try {
          CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "Q", objectLongLongThrowableType()), null)
        } catch (t: LinkageError) {
          CallSiteCache.keep(14, null, t)
        })
      try {
        val callSite: Any? = linked.get()
        return (callSite as CallSite).target.invokeExact(first, second, third) as Throwable
      } catch (x: Throwable) {
        throw CallSiteCache.pass(x)
      }
    }
    private fun invokeThrowableFifth(first: Any, second: Long, third: Long): Throwable {
      val cached: CallSiteCache? = CallSiteCache.cells[15]
      val linked = cached ?: (try {
          CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "Q", objectLongLongThrowableType()), null)
        } catch (t: LinkageError) {
          CallSiteCache.keep(15, null, t)
        })
      try {
        val callSite: Any? = linked.get()
        return (callSite as CallSite).target.invokeExact(first, second, third) as Throwable
      } catch (x: Throwable) {
        throw CallSiteCache.pass(x)
      }
    }

    private fun invokeIntSecond(first: Long, second: Long): Int {
      val cached: CallSiteCache? = CallSiteCache.cells[16]
      val linked = cached ?: (try {
          CallSiteCache.keep(16, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "Q", longLongIntType()), null)
        } catch (t: LinkageError) {
          CallSiteCache.keep(16, null, t)
        })
      try {
        val callSite: Any? = linked.get()
        return (callSite as CallSite).target.invokeExact(first, second) as Int
      } catch (x: Throwable) {
        throw CallSiteCache.pass(x)
      }
    }
    private fun invokeThrowableSixth(first: Any, second: Long, third: Long): Throwable {
      val cached: CallSiteCache? = CallSiteCache.cells[17]
      val linked = cached ?: (try {
          CallSiteCache.keep(17, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "Q", objectLongLongThrowableType()), null)
        } catch (t: LinkageError) {
          CallSiteCache.keep(17, null, t)
        })
      try {
        val callSite: Any? = linked.get()
        return (callSite as CallSite).target.invokeExact(first, second, third) as Throwable
      } catch (x: Throwable) {
        throw CallSiteCache.pass(x)
      }
    }
    private fun invokeThrowableSeventh(first: Any, second: Long, third: Long): Throwable {
      val cached: CallSiteCache? = CallSiteCache.cells[18]
      val linked = cached ?: (try {
          CallSiteCache.keep(18, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "Q", objectLongLongThrowableType()), null)
        } catch (t: LinkageError) {
          CallSiteCache.keep(18, null, t)
        })
      try {
        val callSite: Any? = linked.get()
        return (callSite as CallSite).target.invokeExact(first, second, third) as Throwable
      } catch (x: Throwable) {
        throw CallSiteCache.pass(x)
      }
    }
    private fun invokeIntThird(first: Long, second: Long): Int {
      val cached: CallSiteCache? = CallSiteCache.cells[19]
      val linked = cached ?: (try {
          CallSiteCache.keep(19, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "Q", longLongIntType()), null)
        } catch (t: LinkageError) {
          CallSiteCache.keep(19, null, t)
        })
      try {
        val callSite: Any? = linked.get()
        return (callSite as CallSite).target.invokeExact(first, second) as Int
      } catch (x: Throwable) {
        throw CallSiteCache.pass(x)
      }
    }
  }
}
