/*
 * Holds an integer range between start and end and provides normalization and validity checks,
 * shifting, text, hashing and equality. Most members first call a private link function. Each link
 * function lazily builds a call site from a static bootstrap method on CallSiteBootstrap, stores
 * it in its own slot of the shared CallSiteCell array, and invokes its target. A linking failure
 * is stored as a LinkageError in the same slot and rethrown on every later call. Runtime
 * exceptions inside isNormalized and shift go to linked calls that return the exception actually
 * thrown.
 */
package com.jetbrains.rd.platform

import com.jetbrains.rd.ide.model.CallSiteBootstrap
import com.jetbrains.rd.platform.util.idea.LifetimedService
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

/**
 * A range between [start] and [end].
 */
data class Range(val start: Int, val end: Int) {

  /**
   * When linkString0 returns a value, the comparison is stored as 1 or 0 and read back through its
   * lowest bit, so Range(3, 7) gives true and Range(7, 3) gives false.
   */
  val isNormalized: Boolean
    get() {
      val key = 109395810702545L
      val flag = linkString0(-2915727527984592781L, key)
      try {
        var result = start
        // the comparison is only applied when the linked call yields a value
        if (flag != null) {
          result = if (start <= end) 1 else 0
        }
        return (result and 1) != 0
      }
      catch (e: RuntimeException) {
        // The exception returned by linkException1 is thrown inside the inner try, caught as e1
        // and handed to linkException2, whose result is what leaves the getter.
        try {
          throw linkException1(e, -2915558494052545462L, key)
        }
        catch (e1: RuntimeException) {
          throw linkException2(e1, -2915558494052545462L, key)
        }
      }
    }
  /**
   * Goes through equals, so it depends on the same linked call; on the comparing branch, only
   * start == -1 and end == -1 match invalidRange.
   */
  val isValid: Boolean
    get() = this != invalidRange
  /**
   * Adds offset to both ends, so end - start is kept: Range(2, 5).shift(3) gives Range(5, 8). Int
   * addition wraps, so shifting Int.MAX_VALUE by 1 yields Int.MIN_VALUE.
   */
  fun shift(offset: Int): Range {
    // The returned string is discarded; a RuntimeException from this call reaches the catch below
    // like any other.
    linkString3(611730825716389767L, 122929047276325L)
    try {
      return Range(start + offset,
                   end + offset
      ).also {range -> run {
        // The new range is returned unchanged; the block only decides whether linkVoid5 runs,
        // which happens when linkServices4 returns a non-null array.
        if (linkServices4(591972965759412929L, 122929047276325L) != null) {
          linkVoid5("", 611658951681546041L, 122929047276325L)
        }}}
    }
    catch (e: RuntimeException) {
      // Any runtime exception from the linked calls above is replaced by the exception that
      // linkException6 returns.
      throw linkException6(e, 611880747044557758L, 122929047276325L)
    }
  }

  /**
   * Interleaves two table entries from decodeString with start and end; after their first use,
   * both entries come from the decodedStrings cache.
   */
  override fun toString(): String {
    val key = 102574600299440L
    return decodeString(-2103673500 - -(-7843).toChar().code, 2103673500 - (-11429).toChar().code, key.toInt()) +
        start +
        decodeString(-2103673500 - -(-7844).toChar().code, -2103673500 - -(-31962).toChar().code, key.toInt()) +
        end +
        ""
  }

  /**
   * Int.hashCode is the value itself, so this is start * 31 + end: Range(2, 5) hashes to 67. It
   * uses only the fields that the comparing branch of equals checks.
   */
  override fun hashCode(): Int {
    return start.hashCode() * 31 + end.hashCode()
  }

  /**
   * The field comparison below runs only when linkString13 yields a value; in that case identical
   * references return true at once and candidate becomes other.
   */
  override fun equals(other: Any?): Boolean {
    val key = 134578281857386L
    val flag = linkString13(4769972097573592520L, key)
    var candidate: Any? = this
    if (flag != null) {
      if (this === other) return true
      candidate = other
    }
    // without a value from the linked call the receiver itself is tested
    if (flag == null) return candidate is Range
    // Reached only with a non-null flag, where candidate is other, so the cast cannot fail.
    // Range(1, 4) equals Range(1, 4) but not Range(1, 5).
    if (candidate !is Range) return false
    val range = other as Range
    if (start != range.start) return false
    return end == range.end
  }

  /**
   * Looks up the bootstrap handle once per stored slot; every link function calls this before it
   * builds its own site.
   */
  private fun linkBootstrap(): MethodHandle {
    var cell = CallSiteCell.cells[1]
    if (cell == null) {
      cell = try {
        CallSiteCell.keep(1, MethodHandles.lookup().findStatic(CallSiteBootstrap::class.java, "", bootstrapType), null)
      }
      catch (error: ReflectiveOperationException) {
        // failure turns reflective exceptions into a LinkageError, so they are stored and rethrown
        // like errors raised while linking.
        CallSiteCell.keep(1, null, CallSiteCell.failure(error))
      }
      catch (error: LinkageError) {
        CallSiteCell.keep(1, null, error)
      }
    }
    // Throws the stored LinkageError if the lookup failed, on this and every later call, without
    // retrying.
    val site = cell.get()
    return site as MethodHandle
  }

  /**
   * This is the pattern shared by every link function. It reads the slot, and if the slot is empty
   * it builds a site from the bootstrap handle, a fresh lookup, a name and the expected type. keep
   * then returns whichever cell reached the slot first.
   */
  private fun linkString0(p0: Long, p1: Long): String? {
    var cell = CallSiteCell.cells[0]
    if (cell == null) {
      cell = try {
        CallSiteCell.keep(0, CallSiteCell.site(linkBootstrap(), MethodHandles.lookup(), "", stringType), null)
      }
      catch (error: LinkageError) {
        CallSiteCell.keep(0, null, error)
      }
    }
    val site = cell.get()
    // invokeExact needs the call's types to match the target exactly; site has already rejected
    // targets whose type differs from stringType.
    return try {
      (site as CallSite).target.invokeExact(p0, p1) as String?
    }
    catch (throwable: Throwable) {
      // pass rethrows the throwable as is, so checked exceptions from the target escape without
      // wrapping.
      throw CallSiteCell.pass(throwable)
    }
  }

  /**
   * Same as linkString0 but for slot 2 and exceptionType; the caller throws the returned
   * exception.
   */
  private fun linkException1(p0: Any?, p1: Long, p2: Long): RuntimeException {
    var cell = CallSiteCell.cells[2]
    if (cell == null) {
      cell = try {
        CallSiteCell.keep(2, CallSiteCell.site(linkBootstrap(), MethodHandles.lookup(), "", exceptionType), null)
      }
      catch (error: LinkageError) {
        CallSiteCell.keep(2, null, error)
      }
    }
    val site = cell.get()
    return try {
      (site as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
    }
    catch (throwable: Throwable) {
      throw CallSiteCell.pass(throwable)
    }
  }

  /**
   * Uses slot 3, so the two exception calls in isNormalized are linked and stored independently.
   */
  private fun linkException2(p0: Any?, p1: Long, p2: Long): RuntimeException {
    var cell = CallSiteCell.cells[3]
    if (cell == null) {
      cell = try {
        CallSiteCell.keep(3, CallSiteCell.site(linkBootstrap(), MethodHandles.lookup(), "", exceptionType), null)
      }
      catch (error: LinkageError) {
        CallSiteCell.keep(3, null, error)
      }
    }
    val site = cell.get()
    return try {
      (site as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
    }
    catch (throwable: Throwable) {
      throw CallSiteCell.pass(throwable)
    }
  }

  /**
   * Slot 4 string link, used by shift.
   */
  private fun linkString3(p0: Long, p1: Long): String? {
    var cell = CallSiteCell.cells[4]
    if (cell == null) {
      cell = try {
        CallSiteCell.keep(4, CallSiteCell.site(linkBootstrap(), MethodHandles.lookup(), "", stringType), null)
      }
      catch (error: LinkageError) {
        CallSiteCell.keep(4, null, error)
      }
    }
    val site = cell.get()
    return try {
      (site as CallSite).target.invokeExact(p0, p1) as String?
    }
    catch (throwable: Throwable) {
      throw CallSiteCell.pass(throwable)
    }
  }

  /**
   * Slot 5, typed to return a LifetimedService array; shift only tests the result against null.
   */
  private fun linkServices4(p0: Long, p1: Long): Array<LifetimedService>? {
    var cell = CallSiteCell.cells[5]
    if (cell == null) {
      cell = try {
        CallSiteCell.keep(5, CallSiteCell.site(linkBootstrap(), MethodHandles.lookup(), "", servicesType), null)
      }
      catch (error: LinkageError) {
        CallSiteCell.keep(5, null, error)
      }
    }
    val site = cell.get()
    return try {
      (site as CallSite).target.invokeExact(p0, p1) as Array<LifetimedService>?
    }
    catch (throwable: Throwable) {
      throw CallSiteCell.pass(throwable)
    }
  }

  /**
   * Slot 6 with voidType; nothing is returned.
   */
  private fun linkVoid5(p0: Any?, p1: Long, p2: Long) {
    var cell = CallSiteCell.cells[6]
    if (cell == null) {
      cell = try {
        CallSiteCell.keep(6, CallSiteCell.site(linkBootstrap(), MethodHandles.lookup(), "", voidType), null)
      }
      catch (error: LinkageError) {
        CallSiteCell.keep(6, null, error)
      }
    }
    val site = cell.get()
    try {
      // the target returns void; invoke adapts it to the unused result
      (site as CallSite).target.invoke(p0, p1, p2)
    }
    catch (throwable: Throwable) {
      throw CallSiteCell.pass(throwable)
    }
  }

  private fun linkException6(p0: Any?, p1: Long, p2: Long): RuntimeException {
    var cell = CallSiteCell.cells[7]
    if (cell == null) {
      cell = try {
        CallSiteCell.keep(7, CallSiteCell.site(linkBootstrap(), MethodHandles.lookup(), "", exceptionType), null)
      }
      catch (error: LinkageError) {
        CallSiteCell.keep(7, null, error)
      }
    }
    val site = cell.get()
    return try {
      (site as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
    }
    catch (throwable: Throwable) {
      throw CallSiteCell.pass(throwable)
    }
  }

  /**
   * Slot 14 string link, used by equals.
   */
  private fun linkString13(p0: Long, p1: Long): String? {
    var cell = CallSiteCell.cells[14]
    if (cell == null) {
      cell = try {
        CallSiteCell.keep(14, CallSiteCell.site(linkBootstrap(), MethodHandles.lookup(), "", stringType), null)
      }
      catch (error: LinkageError) {
        CallSiteCell.keep(14, null, error)
      }
    }
    val site = cell.get()
    return try {
      (site as CallSite).target.invokeExact(p0, p1) as String?
    }
    catch (throwable: Throwable) {
      throw CallSiteCell.pass(throwable)
    }
  }

  /**
   * Holds the outcome of linking one slot: either a CallSite or MethodHandle value, or the
   * LinkageError raised while producing it.
   */
  private class CallSiteCell(val value: Any?, val error: LinkageError?) {

    /**
     * Throws the stored error on every call, so once a cell is stored a failed link is never
     * retried.
     */
    fun get(): Any? {
      if (error != null) {
        throw error
      }
      return value
    }

    companion object {
      /**
       * Shared by every Range instance; each link function owns one fixed index.
       */
      val cells = AtomicReferenceArray<CallSiteCell>(22)

      /**
       * compareAndSet succeeds only on an empty slot, so every thread reads back the first stored
       * cell and a concurrent loser's result is dropped.
       */
      fun keep(index: Int, site: Any?, error: LinkageError?): CallSiteCell {
        cells.compareAndSet(index, null, CallSiteCell(site, error))
        return cells[index]
      }

      /**
       * The bootstrap arguments are the lookup, the name and the MethodType; index 2 is the
       * expected type checked below.
       */
      fun site(bootstrap: MethodHandle, vararg bootstrapArgs: Any?): Any? {
        return try {
          val target = bootstrap.invokeWithArguments(*bootstrapArgs)
          if (target !is CallSite) throw ClassCastException()
          if (target.target.type() != bootstrapArgs[2]) throw WrongMethodTypeException()
          target
        }
        catch (error: Error) {
          // Errors pass through unchanged, so a LinkageError reaches the caller's catch and is
          // stored, while other errors are not stored.
          throw error
        }
        catch (throwable: Throwable) {
          // Any other throwable, including the two thrown above, is wrapped in
          // BootstrapMethodError, which is a LinkageError and is therefore stored by the caller.
          throw BootstrapMethodError(throwable)
        }
      }

      /**
       * Runs a bootstrap that returns a value instead of a call site. The bootstrap needs at least
       * two parameters with Lookup first. Its result passes through an identity handle for the
       * class at bootstrapArgs[2], so a value of another type raises ClassCastException, which is
       * wrapped as in site.
       */
      fun constant(bootstrap: MethodHandle, vararg bootstrapArgs: Any?): Any? {
        return try {
          if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup::class.java) throw BootstrapMethodError()
          MethodHandles.identity(bootstrapArgs[2] as Class<*>).invoke(bootstrap.invokeWithArguments(*bootstrapArgs))
        }
        catch (error: Error) {
          throw error
        }
        catch (throwable: Throwable) {
          throw BootstrapMethodError(throwable)
        }
      }

      /**
       * Returns a LinkageError cause as is. Otherwise it maps access, missing-method and
       * missing-field exceptions to the matching Error, and everything else to
       * IncompatibleClassChangeError.
       */
      fun failure(cause: ReflectiveOperationException): LinkageError {
        val linkageCause = cause.cause
        if (linkageCause is LinkageError) {
          return linkageCause
        }
        var error: LinkageError = IncompatibleClassChangeError(cause.message)
        if (cause is IllegalAccessException) {
          error = IllegalAccessError(cause.message)
        }
        if (cause is NoSuchMethodException) {
          error = NoSuchMethodError(cause.message)
        }
        if (cause is NoSuchFieldException) {
          error = NoSuchFieldError(cause.message)
        }
        // Keeps the inner cause if there is one, or else the reflective exception itself.
        error.initCause(cause.cause ?: cause)
        return error
      }

      // rethrows the throwable unchanged, whatever its type
      fun pass(throwable: Throwable): RuntimeException {
        throw throwable
      }
    }
  }

  companion object {
    private val encodedStrings: Array<String?>

    /**
     * Cache that parallels encodedStrings and is filled by decodeString; a null slot means the
     * entry is not yet decoded.
     */
    private val decodedStrings: Array<String?>

    /**
     * Splits the packed string into segments. The first segment is 12 characters long. After each
     * segment, the character at the current position gives the next segment's length, and the
     * increment at the loop start skips that character. Each character is XORed with 25 xor a mask
     * that cycles every 7 positions.
     */
    init {
      val strings: Array<String?> = arrayOfNulls<String>(2)
      var stringIndex = 0
      val encodedString = ""
      val encodedLength = encodedString.length
      var encodedStringPartLength = 12
      var encodedStringPosition = -1
      while (true) {
        encodedStringPosition++
        val encodedPart = encodedString.substring(encodedStringPosition, encodedStringPosition + encodedStringPartLength).toCharArray()
        var byteIndex = 0
        // the first character is decoded before the length is checked
        do {
          val mask = when (byteIndex % 7) {
            0 -> 27
            1 -> 106
            2 -> 94
            3 -> 31
            4 -> 65
            5 -> 55
            else -> 115
          }
          encodedPart[byteIndex] = (encodedPart[byteIndex].code xor (25 xor mask)).toChar()
          byteIndex++
        } while (byteIndex < encodedPart.size)
        strings[stringIndex++] = String(encodedPart).intern()
        encodedStringPosition += encodedStringPartLength
        // Stopping at or past the end means the last segment must end the string, with no length
        // character after it.
        if (encodedStringPosition >= encodedLength) {
          break
        }
        encodedStringPartLength = encodedString[encodedStringPosition].code
      }
      encodedStrings = strings
      decodedStrings = arrayOfNulls<String>(2)
    }

    val invalidRange = Range(-1, -1)

    /**
     * Decodes an entry on its first request and afterwards returns the interned cached copy.
     */
    private fun decodeString(id: Int, seed: Int, key: Int): String? {
      // Keeps the low 16 bits of id xor key xor a constant; the result must fall inside the
      // two-entry tables, or the array access throws.
      val decodeIndex = (id xor key xor 0x7d71) and 0xffff
      if (decodedStrings[decodeIndex] == null) {
        val encoded = encodedStrings[decodeIndex]!!.toCharArray()
        // The low byte of the first encoded character picks an offset, which is subtracted from
        // both seed bytes below.
        val offset = when (encoded[0].code and 0xff) {
          0 -> 198; 1 -> 58; 2 -> 21; 3 -> 39; 4 -> 140; 5 -> 30; 6 -> 65; 7 -> 23
          8 -> 229; 9 -> 42; 10 -> 208; 11 -> 18; 12 -> 144; 13 -> 27; 14 -> 250; 15 -> 221
          16 -> 70; 17 -> 187; 18 -> 46; 19 -> 168; 20 -> 108; 21 -> 217; 22 -> 228; 23 -> 226
          24 -> 218; 25 -> 112; 26 -> 74; 27 -> 26; 28 -> 236; 29 -> 239; 30 -> 135; 31 -> 191
          32 -> 66; 33 -> 47; 34 -> 163; 35 -> 55; 36 -> 90; 37 -> 62; 38 -> 101; 39 -> 63
          40 -> 85; 41 -> 192; 42 -> 89; 43 -> 196; 44 -> 126; 45 -> 32; 46 -> 165; 47 -> 240
          48 -> 51; 49 -> 130; 50 -> 145; 51 -> 102; 52 -> 194; 53 -> 215; 54 -> 255; 55 -> 251
          56 -> 171; 57 -> 212; 58 -> 234; 59 -> 233; 60 -> 104; 61 -> 200; 62 -> 99; 63 -> 173
          64 -> 56; 65 -> 176; 66 -> 247; 67 -> 44; 68 -> 52; 69 -> 201; 70 -> 15; 71 -> 207
          72 -> 252; 73 -> 3; 74 -> 238; 75 -> 19; 76 -> 142; 77 -> 227; 78 -> 117; 79 -> 148
          80 -> 146; 81 -> 72; 82 -> 35; 83 -> 109; 84 -> 34; 85 -> 164; 86 -> 179; 87 -> 204
          88 -> 96; 89 -> 105; 90 -> 159; 91 -> 235; 92 -> 8; 93 -> 216; 94 -> 172; 95 -> 244
          96 -> 116; 97 -> 137; 98 -> 203; 99 -> 160; 100 -> 114; 101 -> 209; 102 -> 141; 103 -> 36
          104 -> 242; 105 -> 184; 106 -> 61; 107 -> 12; 108 -> 22; 109 -> 155; 110 -> 60; 111 -> 122
          112 -> 185; 113 -> 5; 114 -> 4; 115 -> 205; 116 -> 53; 117 -> 88; 118 -> 157; 119 -> 154
          120 -> 50; 121 -> 31; 122 -> 73; 123 -> 243; 124 -> 153; 125 -> 186; 126 -> 107; 127 -> 249
          128 -> 225; 129 -> 178; 130 -> 175; 131 -> 115; 132 -> 1; 133 -> 25; 134 -> 132; 135 -> 69
          136 -> 41; 137 -> 211; 138 -> 202; 139 -> 28; 140 -> 245; 141 -> 123; 142 -> 156; 143 -> 246
          144 -> 11; 145 -> 49; 146 -> 14; 147 -> 241; 148 -> 124; 149 -> 180; 150 -> 9; 151 -> 57
          152 -> 143; 153 -> 38; 154 -> 162; 155 -> 16; 156 -> 177; 157 -> 81; 158 -> 189; 159 -> 6
          160 -> 40; 161 -> 161; 162 -> 119; 163 -> 24; 164 -> 110; 165 -> 83; 166 -> 37; 167 -> 197
          168 -> 231; 169 -> 147; 170 -> 188; 171 -> 33; 172 -> 71; 173 -> 78; 174 -> 106; 175 -> 232
          176 -> 166; 177 -> 230; 178 -> 134; 179 -> 80; 180 -> 97; 181 -> 95; 182 -> 253; 183 -> 77
          184 -> 224; 185 -> 214; 186 -> 113; 187 -> 76; 188 -> 98; 189 -> 87; 190 -> 111; 191 -> 167
          192 -> 210; 193 -> 213; 194 -> 158; 195 -> 100; 196 -> 182; 197 -> 82; 198 -> 120; 199 -> 127
          200 -> 237; 201 -> 93; 202 -> 149; 203 -> 254; 204 -> 222; 205 -> 94; 206 -> 183; 207 -> 84
          208 -> 48; 209 -> 220; 210 -> 181; 211 -> 59; 212 -> 20; 213 -> 121; 214 -> 193; 215 -> 174
          216 -> 150; 217 -> 45; 218 -> 139; 219 -> 67; 220 -> 128; 221 -> 136; 222 -> 103; 223 -> 17
          224 -> 0; 225 -> 43; 226 -> 68; 227 -> 86; 228 -> 199; 229 -> 118; 230 -> 125; 231 -> 64
          232 -> 92; 233 -> 195; 234 -> 131; 235 -> 2; 236 -> 152; 237 -> 248; 238 -> 133; 239 -> 219
          240 -> 169; 241 -> 223; 242 -> 54; 243 -> 91; 244 -> 170; 245 -> 29; 246 -> 7; 247 -> 138
          248 -> 13; 249 -> 129; 250 -> 190; 251 -> 10; 252 -> 151; 253 -> 206; 254 -> 79
          else -> 75
        }
        // The two starting keys are the low byte and the second byte of seedBits, each minus
        // offset and wrapped into 0..255. For example, a byte of 16 with an offset of 40 gives
        // -24, which becomes 232.
        val seedBits = seed xor key
        var seedIndex1 = (seedBits and 0xff) - offset
        if (seedIndex1 < 0) {
          seedIndex1 += 256
        }
        var seedIndex2 = ((seedBits and 0xffff) ushr 8) - offset
        if (seedIndex2 < 0) {
          seedIndex2 += 256
        }
        // Even positions use the first key and odd positions the second. After each character, its
        // key is rotated right by 3 within 8 bits and XORed with the decoded character, so each
        // output depends on the earlier characters of the same parity.
        for (byteIndex in encoded.indices) {
          val keyIndex = byteIndex % 2
          if (keyIndex == 0) {
            encoded[byteIndex] = (encoded[byteIndex].code xor seedIndex1).toChar()
            seedIndex1 = (((seedIndex1 ushr 3) or (seedIndex1 shl 5)) xor encoded[byteIndex].code) and 0xff
          }
          else {
            encoded[byteIndex] = (encoded[byteIndex].code xor seedIndex2).toChar()
            seedIndex2 = (((seedIndex2 ushr 3) or (seedIndex2 shl 5)) xor encoded[byteIndex].code) and 0xff
          }
        }
        decodedStrings[decodeIndex] = String(encoded).intern()
      }
      return decodedStrings[decodeIndex]
    }

    /**
     * Every bootstrap method must have the shape (Lookup, String, MethodType) -> CallSite; each
     * access builds a new MethodType.
     */
    private val bootstrapType: MethodType
      get() {
        val parameters = arrayOf<Class<*>>(MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)
        return MethodType.methodType(CallSite::class.java, parameters)
      }

    /**
     * (long, long) -> String, checked by site for slots 0, 4 and 14.
     */
    private val stringType: MethodType
      get() {
        val parameters = arrayOf<Class<*>>(Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)
        return MethodType.methodType(String::class.java, parameters)
      }

    /**
     * (Object, long, long) -> RuntimeException, used for slots 2, 3 and 7.
     */
    private val exceptionType: MethodType
      get() {
        val parameters = arrayOf<Class<*>>(Any::class.java, Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)
        return MethodType.methodType(RuntimeException::class.java, parameters)
      }

    private val servicesType: MethodType
      get() {
        val parameters = arrayOf<Class<*>>(Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)
        return MethodType.methodType(Array<LifetimedService>::class.java, parameters)
      }

    /**
     * (Object, long, long) -> void for slot 6; Void.TYPE is the primitive void class.
     */
    private val voidType: MethodType
      get() {
        val parameters = arrayOf<Class<*>>(Any::class.java, Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)
        return MethodType.methodType(Void.TYPE, parameters)
      }
  }
}
