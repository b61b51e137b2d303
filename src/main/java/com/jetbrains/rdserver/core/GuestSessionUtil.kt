/*
 * Runs a caller's action once for each guest session of a project or of the whole application,
 * setting the client id value to each session's client id while the action runs and restoring the
 * earlier value afterwards. Both loops first fetch a value through a lazily linked method-handle
 * call site, and if it is non-null they stop before handling a session. Failures while reading the
 * client id service are turned into throwables by linked factory call sites, and those throwables
 * are thrown. Each call site is bootstrapped from CallSiteBootstrap and cached in its own
 * CallSiteLinkage slot, and only the first stored result per slot is kept. Trace message text
 * comes from a string table unpacked at initialisation and decoded on demand.
 */
package com.jetbrains.rdserver.core

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.CallSiteBootstrap
import com.jetbrains.rdserver.actions.ActionTimestamp
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

/**
 * This function wraps [action] block that possibly needs to set a different clientId.
 *
 * @param project specifies in which project the [action] method should be executed
 * in the context of.
 */
@Suppress("UnstableApiUsage")
inline fun ClientSessionsManager.Companion.forEachGuestProjectSession(
  project: Project,
  crossinline action: (GuestProjectSession) -> Unit,
) {
  // The same key goes to every linked call below and, truncated with toInt, into each decodeString
  // call as its last argument.
  val siteKey = 78188438027873L
  // Fetched once through call-site slot 0 before the loop. With no sessions it is fetched but
  // never consulted.
  val timestamps = projectTimestamps(-415152216565532552L, siteKey)
  val sessions = getProjectSessions(project, false)
  for (session in sessions) {
    val actualClientId = session.clientId
    // a linked marker stops the iteration before any session is handled
    if (timestamps != null) {
      break
    }
    // A throw while reading the cached service is replaced by the throwable from
    // projectServiceFailure, and that ends the loop for every remaining session.
    val clientIdService = try {
      ClientId.cachedService
    }
    catch (e: Throwable) {
      throw projectServiceFailure(e, -414989550963440044L, siteKey)
    }
    if (clientIdService != null) {
      // If isValid throws, the throwable from projectValidationFailure is thrown and caught again
      // only to get it as a value. It then becomes the cause passed to projectClientIdFailure,
      // whose result is the one that escapes, so the failure passes through two factories.
      val isValid = try {
        clientIdService.isValid(actualClientId)
      }
      catch (e: Throwable) {
        val wrapped = try {
          throw projectValidationFailure(e, -414989550963440044L, siteKey)
        }
        catch (t: Throwable) {
          t
        }
        throw projectClientIdFailure(wrapped, -414989550963440044L, siteKey)
      }
      // A valid id gives its value, and an invalid one gives null, so the action then runs with no
      // client id value instead of the invalid one.
      val clientIdValue = if (isValid) {
        try {
          actualClientId?.value
        }
        catch (e: Throwable) {
          throw projectClientIdFailure(e, -414989550963440044L, siteKey)
        }
      }
      else {
        val clientIdLogger = ClientId.clientIdLogger
        val traceEnabled = try {
          clientIdLogger.isTraceEnabled
        }
        catch (e: Throwable) {
          throw projectTraceFailure(e, -414989550963440044L, siteKey)
        }
        // The message puts two decoded table strings around the client id and a new Throwable's
        // stack trace. It is built only when tracing is enabled, so the stack capture costs
        // nothing otherwise.
        if (traceEnabled) {
          clientIdLogger.trace("${decodeString(-1441611648, -1441608739, siteKey.toInt())}$actualClientId${decodeString(-1441611645, 1441598174, siteKey.toInt())}${Throwable().fillInStackTrace()}")
        }
        null
      }

      // The value is saved before the switch and restored in finally, so the caller's client id is
      // back after every session, even if the action throws past runCatching.
      val previousClientIdValue = clientIdService.clientIdValue
      try {
        clientIdService.clientIdValue = clientIdValue
        // The cast happens inside runCatching, so a session that is not a GuestProjectSession
        // gives a captured ClassCastException, as a failing action does. Captured failures go to
        // getOrLogException with the ClientSessionsManager logger instead of escaping runCatching
        // directly.
        runCatching { action(session as GuestProjectSession) }.getOrLogException(Logger.getInstance(ClientSessionsManager::class.java))
      }
      finally {
        clientIdService.clientIdValue = previousClientIdValue
      }
    }
    else {
      // With no client id service, the action runs under whatever client id value is current, with
      // the same capture and logging.
      runCatching { action(session as GuestProjectSession) }.getOrLogException(Logger.getInstance(ClientSessionsManager::class.java))
    }
  }
  // The completion step runs after the loop, including after the early break. When linkedString
  // gives a non-null value, linkedStore receives a five-slot array of nulls, and any throw here
  // comes out as the throwable made by projectCompletionFailure.
  try {
    if (linkedString(-225201656216080138L, siteKey) != null) {
      linkedStore(arrayOfNulls<ActionTimestamp>(5), -414945051761161066L, siteKey)
    }
  }
  catch (e: Throwable) {
    throw projectCompletionFailure(e, -414989550963440044L, siteKey)
  }
}

/**
 * Same as the project one, but does not deal with project specific
 * client IDs.
 */
@Suppress("UnstableApiUsage")
inline fun ClientSessionsManager.Companion.forEachGuestAppSession(crossinline action: (GuestAppSession) -> Unit) {
  val siteKey = 45068499336807L
  // This uses slot 15, separate from the project variant's slot 0, so each keeps its own linkage.
  val timestamps = appTimestamps(-5027289715140495234L, siteKey)
  val sessions = getAppSessions(false)
  for (session in sessions) {
    val actualClientId = session.clientId
    // a linked marker ends the call before any session is handled
    if (timestamps != null) {
      // Return rather than break has the same effect here, because nothing follows the loop.
      return
    }
    val clientIdService = try {
      ClientId.cachedService
    }
    catch (e: Throwable) {
      // The app factories use slots 18 to 21 but follow the same wrapping order as the project
      // variant, including the two-step chain for validation failures.
      throw appServiceFailure(e, -5027205952631929262L, siteKey)
    }
    if (clientIdService != null) {
      val isValid = try {
        clientIdService.isValid(actualClientId)
      }
      catch (e: Throwable) {
        val wrapped = try {
          throw appValidationFailure(e, -5027205952631929262L, siteKey)
        }
        catch (t: Throwable) {
          t
        }
        throw appClientIdFailure(wrapped, -5027205952631929262L, siteKey)
      }
      val clientIdValue = if (isValid) {
        try {
          actualClientId?.value
        }
        catch (e: Throwable) {
          throw appClientIdFailure(e, -5027205952631929262L, siteKey)
        }
      }
      else {
        val clientIdLogger = ClientId.clientIdLogger
        val traceEnabled = try {
          clientIdLogger.isTraceEnabled
        }
        catch (e: Throwable) {
          throw appTraceFailure(e, -5027205952631929262L, siteKey)
        }
        if (traceEnabled) {
          clientIdLogger.trace("${decodeString(1407484047, 1407499914, siteKey.toInt())}$actualClientId${decodeString(1407484046, 1407507512, siteKey.toInt())}${Throwable().fillInStackTrace()}")
        }
        null
      }

      // The save and restore keep the caller's client id value intact across each session, exactly
      // as in the project variant.
      val previousClientIdValue = clientIdService.clientIdValue
      try {
        clientIdService.clientIdValue = clientIdValue
        runCatching { action(session as GuestAppSession) }.getOrLogException(Logger.getInstance(ClientSessionsManager::class.java))
      }
      finally {
        clientIdService.clientIdValue = previousClientIdValue
      }
    }
    else {
      runCatching { action(session as GuestAppSession) }.getOrLogException(Logger.getInstance(ClientSessionsManager::class.java))
    }
  }
}

/**
 * Built once when the file's class is initialised. Its indices line up with decodedStrings, which
 * starts empty and is filled one entry at a time by decodeString.
 */
private val encodedStrings: Array<String?> = decodeStringTable()
private val decodedStrings: Array<String?> = arrayOfNulls(15)

// Splits the packed text into chunks (the first 32 characters long, later ones sized by the
// character after each chunk) and unmasks each; a second packed text follows in 23 character chunks.
private fun decodeStringTable(): Array<String?> {
  val output = arrayOfNulls<String>(15)
  var index = 0
  var text = ""
  var offset = ""
  var wide = text.length
  var cipher = ' '
  var previous = -1
  // Each character is XORed with mask xor a modifier that cycles every seven positions, so
  // positions 0 and 7 share the modifier 68.
  var mask = 87
  var secondPart = false
  while (true) {
    previous += 1
    val characters = text.substring(previous, previous + cipher.code).toCharArray()
    var position = 0
    do {
      val modifier = when (position % 7) {
        0 -> 68
        1 -> 31
        2 -> 58
        3 -> 43
        4 -> 66
        5 -> 53
        else -> 89
      }
      characters[position] = (characters[position].code xor (mask xor modifier)).toChar()
      position += 1
    } while (position < characters.size)
    // Every chunk from either part goes to the next output slot, so index counts chunks across
    // both parts.
    output[index] = String(characters).intern()
    index += 1
    previous += cipher.code
    // Once the next offset passes the end of the current text, the method either returns the
    // finished table or moves to the second part with mask 48. The second part begins with offset
    // reset to -1.
    if (previous < wide) {
      cipher = text[previous]
    }
    else if (secondPart) {
      return output
    }
    else {
      text = offset
      wide = text.length
      offset = ""
      cipher = '\u0017'
      previous = -1
      mask = 48
      secondPart = true
    }
  }
}

@PublishedApi
internal fun decodeString(key: Int, seed1: Int, seed2: Int): String {
  // The slot comes from key xor seed2 xor 16100, keeping the low 16 bits, so the same key with a
  // different seed2 selects a different slot.
  val stringId = (key xor seed2 xor 16100) and 65535
  // Decoding happens only the first time a slot is asked for, and later calls return the cached,
  // interned string.
  if (decodedStrings[stringId] == null) {
    val data = encodedStrings[stringId]!!.toCharArray()
    // The low byte of the first stored character picks a shift from a 256-way substitution, and
    // that shift is applied to both starting keys.
    val shift = when (data[0].code and 255) {
      0 -> 138; 1 -> 56; 2 -> 188; 3 -> 70; 4 -> 189; 5 -> 184; 6 -> 3; 7 -> 111
      8 -> 214; 9 -> 239; 10 -> 126; 11 -> 134; 12 -> 12; 13 -> 217; 14 -> 64; 15 -> 212
      16 -> 9; 17 -> 82; 18 -> 180; 19 -> 131; 20 -> 142; 21 -> 205; 22 -> 179; 23 -> 20
      24 -> 182; 25 -> 253; 26 -> 216; 27 -> 69; 28 -> 2; 29 -> 153; 30 -> 55; 31 -> 103
      32 -> 67; 33 -> 19; 34 -> 186; 35 -> 109; 36 -> 13; 37 -> 136; 38 -> 254; 39 -> 157
      40 -> 99; 41 -> 137; 42 -> 42; 43 -> 8; 44 -> 230; 45 -> 224; 46 -> 178; 47 -> 132
      48 -> 210; 49 -> 185; 50 -> 52; 51 -> 76; 52 -> 60; 53 -> 107; 54 -> 121; 55 -> 81
      56 -> 175; 57 -> 255; 58 -> 23; 59 -> 144; 60 -> 77; 61 -> 29; 62 -> 119; 63 -> 21
      64 -> 194; 65 -> 235; 66 -> 105; 67 -> 203; 68 -> 229; 69 -> 28; 70 -> 124; 71 -> 147
      72 -> 240; 73 -> 16; 74 -> 161; 75 -> 43; 76 -> 74; 77 -> 234; 78 -> 158; 79 -> 33
      80 -> 163; 81 -> 66; 82 -> 90; 83 -> 35; 84 -> 150; 85 -> 130; 86 -> 187; 87 -> 101
      88 -> 68; 89 -> 181; 90 -> 87; 91 -> 102; 92 -> 251; 93 -> 72; 94 -> 10; 95 -> 22
      96 -> 172; 97 -> 159; 98 -> 46; 99 -> 26; 100 -> 73; 101 -> 125; 102 -> 128; 103 -> 61
      104 -> 84; 105 -> 1; 106 -> 78; 107 -> 252; 108 -> 115; 109 -> 62; 110 -> 49; 111 -> 201
      112 -> 143; 113 -> 85; 114 -> 57; 115 -> 51; 116 -> 193; 117 -> 47; 118 -> 30; 119 -> 98
      120 -> 17; 121 -> 58; 122 -> 154; 123 -> 169; 124 -> 97; 125 -> 139; 126 -> 232; 127 -> 39
      128 -> 86; 129 -> 242; 130 -> 140; 131 -> 190; 132 -> 79; 133 -> 247; 134 -> 171; 135 -> 170
      136 -> 25; 137 -> 148; 138 -> 243; 139 -> 218; 140 -> 118; 141 -> 146; 142 -> 166; 143 -> 149
      144 -> 233; 145 -> 156; 146 -> 65; 147 -> 14; 148 -> 38; 149 -> 50; 150 -> 41; 151 -> 54
      152 -> 80; 153 -> 34; 154 -> 100; 155 -> 44; 156 -> 114; 157 -> 113; 158 -> 220; 159 -> 112
      160 -> 53; 161 -> 167; 162 -> 162; 163 -> 95; 164 -> 164; 165 -> 122; 166 -> 215; 167 -> 191
      168 -> 127; 169 -> 227; 170 -> 246; 171 -> 37; 172 -> 231; 173 -> 195; 174 -> 96; 175 -> 91
      176 -> 222; 177 -> 228; 178 -> 6; 179 -> 249; 180 -> 0; 181 -> 89; 182 -> 192; 183 -> 211
      184 -> 4; 185 -> 24; 186 -> 40; 187 -> 204; 188 -> 173; 189 -> 116; 190 -> 48; 191 -> 31
      192 -> 15; 193 -> 155; 194 -> 200; 195 -> 108; 196 -> 177; 197 -> 123; 198 -> 226; 199 -> 219
      200 -> 11; 201 -> 18; 202 -> 236; 203 -> 245; 204 -> 168; 205 -> 27; 206 -> 165; 207 -> 202
      208 -> 213; 209 -> 198; 210 -> 183; 211 -> 71; 212 -> 241; 213 -> 238; 214 -> 244; 215 -> 104
      216 -> 174; 217 -> 92; 218 -> 117; 219 -> 225; 220 -> 248; 221 -> 176; 222 -> 129; 223 -> 106
      224 -> 120; 225 -> 83; 226 -> 7; 227 -> 151; 228 -> 208; 229 -> 199; 230 -> 93; 231 -> 5
      232 -> 36; 233 -> 63; 234 -> 45; 235 -> 221; 236 -> 94; 237 -> 160; 238 -> 209; 239 -> 59
      240 -> 145; 241 -> 88; 242 -> 250; 243 -> 32; 244 -> 135; 245 -> 141; 246 -> 207; 247 -> 223
      248 -> 197; 249 -> 206; 250 -> 237; 251 -> 196; 252 -> 133; 253 -> 110; 254 -> 152
      else -> 75
    }
    // The low byte of seed1 xor seed2 starts the even-position key and the next byte starts the
    // odd-position key. Each has the shift subtracted and is wrapped into 0..255: a low byte of 10
    // with a shift of 20 gives -10, then 246.
    val mixed = seed1 xor seed2
    var leftKey = (mixed and 255) - shift
    if (leftKey < 0) {
      leftKey += 256
    }
    var rightKey = ((mixed and 65535) ushr 8) - shift
    if (rightKey < 0) {
      rightKey += 256
    }
    var i = 0
    while (i < data.size) {
      val char = data[i]
      // After each character its key is rotated right by three bits within one byte and XORed with
      // the just-decoded character. For example, key 1 becomes 0 or 32, which is 32, before that
      // XOR, so each key depends on the earlier output at the same parity.
      if (i % 2 == 0) {
        data[i] = (char.code xor leftKey).toChar()
        leftKey = (((leftKey ushr 3) or (leftKey shl 5)) xor data[i].code) and 255
      }
      else {
        data[i] = (char.code xor rightKey).toChar()
        rightKey = (((rightKey ushr 3) or (rightKey shl 5)) xor data[i].code) and 255
      }
      i += 1
    }
    decodedStrings[stringId] = String(data).intern()
  }
  return decodedStrings[stringId]!!
}

@Suppress("unused")
private fun asThrowable(e: Throwable): Throwable = e

@PublishedApi
@Suppress("UNCHECKED_CAST")
internal fun projectTimestamps(seed: Long, key: Long): Array<ActionTimestamp>? {
  val linked = CallSiteLinkage.cells.get(0) ?: try {
    CallSiteLinkage.keep(0, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", timestampsType()), null)
  }
  catch (error: LinkageError) {
    CallSiteLinkage.keep(0, null, error)
  }
  return try {
    (linked.get() as CallSite).target.invokeExact(seed, key) as Array<ActionTimestamp>?
  }
  catch (thrown: Throwable) {
    CallSiteLinkage.pass(thrown)
  }
}

/**
 * The bootstrap handle is looked up once into slot 1 and shared by every call site's bootstrap. A
 * ReflectiveOperationException is turned into a LinkageError by failure so that it can be stored
 * like any other link error.
 */
private fun linkHandle(): MethodHandle {
  val linked = CallSiteLinkage.cells.get(1) ?: try {
    CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(CallSiteBootstrap::class.java, "", bootstrapType()), null)
  }
  catch (error: ReflectiveOperationException) {
    CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error))
  }
  catch (error: LinkageError) {
    CallSiteLinkage.keep(1, null, error)
  }
  return linked.get() as MethodHandle
}

/**
 * This is the usual bootstrap shape: a lookup, a name and a MethodType in, and a CallSite out.
 */
private fun bootstrapType(): MethodType = MethodType.methodType(CallSite::class.java, MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)

private fun timestampsType(): MethodType = MethodType.methodType(Array<ActionTimestamp>::class.java, java.lang.Long.TYPE, java.lang.Long.TYPE)

/**
 * Every throwable factory takes its cause as Any plus two longs and returns the Throwable rather
 * than throwing it.
 */
private fun throwableType(): MethodType = MethodType.methodType(Throwable::class.java, Any::class.java, java.lang.Long.TYPE, java.lang.Long.TYPE)

private fun stringType(): MethodType = MethodType.methodType(String::class.java, java.lang.Long.TYPE, java.lang.Long.TYPE)

private fun voidType(): MethodType = MethodType.methodType(java.lang.Void.TYPE, Any::class.java, java.lang.Long.TYPE, java.lang.Long.TYPE)

/**
 * All throwable factories share this body and differ only in the slot the caller passes, so each
 * keeps its own call site even though they all share one type. The throwable is returned, and the
 * caller decides to throw it.
 */
private fun linkedThrowableSite(cell: Int, cause: Any?, seed: Long, key: Long): Throwable {
  val linked = CallSiteLinkage.cells.get(cell) ?: try {
    CallSiteLinkage.keep(cell, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", throwableType()), null)
  }
  catch (error: LinkageError) {
    CallSiteLinkage.keep(cell, null, error)
  }
  return try {
    (linked.get() as CallSite).target.invokeExact(cause, seed, key) as Throwable
  }
  catch (thrown: Throwable) {
    CallSiteLinkage.pass(thrown)
  }
}

/**
 * The project factories use slots 4 to 7 and 14, and the app factories use 18 to 21.
 */
@PublishedApi
internal fun projectServiceFailure(cause: Any?, seed: Long, key: Long): Throwable = linkedThrowableSite(4, cause, seed, key)

@PublishedApi
internal fun projectValidationFailure(cause: Any?, seed: Long, key: Long): Throwable = linkedThrowableSite(5, cause, seed, key)

@PublishedApi
internal fun projectClientIdFailure(cause: Any?, seed: Long, key: Long): Throwable = linkedThrowableSite(6, cause, seed, key)

@PublishedApi
internal fun projectTraceFailure(cause: Any?, seed: Long, key: Long): Throwable = linkedThrowableSite(7, cause, seed, key)

@PublishedApi
internal fun linkedString(seed: Long, key: Long): String? {
  val linked = CallSiteLinkage.cells.get(12) ?: try {
    CallSiteLinkage.keep(12, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", stringType()), null)
  }
  catch (error: LinkageError) {
    CallSiteLinkage.keep(12, null, error)
  }
  return try {
    (linked.get() as CallSite).target.invokeExact(seed, key) as String?
  }
  catch (thrown: Throwable) {
    CallSiteLinkage.pass(thrown)
  }
}

@PublishedApi
internal fun linkedStore(marker: Any?, seed: Long, key: Long) {
  val linked = CallSiteLinkage.cells.get(13) ?: try {
    CallSiteLinkage.keep(13, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", voidType()), null)
  }
  catch (error: LinkageError) {
    CallSiteLinkage.keep(13, null, error)
  }
  try {
    (linked.get() as CallSite).target.invoke(marker, seed, key)
  }
  catch (thrown: Throwable) {
    CallSiteLinkage.pass(thrown)
  }
}

@PublishedApi
internal fun projectCompletionFailure(cause: Any?, seed: Long, key: Long): Throwable = linkedThrowableSite(14, cause, seed, key)

@PublishedApi
@Suppress("UNCHECKED_CAST")
internal fun appTimestamps(seed: Long, key: Long): Array<ActionTimestamp>? {
  val linked = CallSiteLinkage.cells.get(15) ?: try {
    CallSiteLinkage.keep(15, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", timestampsType()), null)
  }
  catch (error: LinkageError) {
    CallSiteLinkage.keep(15, null, error)
  }
  return try {
    (linked.get() as CallSite).target.invokeExact(seed, key) as Array<ActionTimestamp>?
  }
  catch (thrown: Throwable) {
    CallSiteLinkage.pass(thrown)
  }
}

@PublishedApi
internal fun appServiceFailure(cause: Any?, seed: Long, key: Long): Throwable = linkedThrowableSite(18, cause, seed, key)

@PublishedApi
internal fun appValidationFailure(cause: Any?, seed: Long, key: Long): Throwable = linkedThrowableSite(19, cause, seed, key)

@PublishedApi
internal fun appClientIdFailure(cause: Any?, seed: Long, key: Long): Throwable = linkedThrowableSite(20, cause, seed, key)

@PublishedApi
internal fun appTraceFailure(cause: Any?, seed: Long, key: Long): Throwable = linkedThrowableSite(21, cause, seed, key)

/**
 * Holds either a linked value or the LinkageError met while linking it, and get hands back the
 * value or rethrows the error.
 */
private class CallSiteLinkage(
  val value: Any?,
  val error: LinkageError?,
) {
  companion object {
    /**
     * There are 26 slots, and each linking function uses a fixed index. The atomic array lets
     * threads race to fill a slot safely through keep.
     */
    val cells: AtomicReferenceArray<CallSiteLinkage?> = AtomicReferenceArray<CallSiteLinkage?>(26)

    fun keep(cell: Int, value: Any?, error: LinkageError?): CallSiteLinkage {
      // compareAndSet stores only into an empty slot. A thread that loses the race discards its
      // own result and gets the winner's, so all callers share one linkage, and a stored error is
      // never replaced by a later success.
      cells.compareAndSet(cell, null, CallSiteLinkage(value, error))
      return cells.get(cell)!!
    }

    @Suppress("unused")
    fun constant(bootstrap: MethodHandle, vararg arguments: Any?): Any? = try {
      if (bootstrap.type().parameterCount() > 1 && bootstrap.type().parameterType(0) == MethodHandles.Lookup::class.java) {
        MethodHandles.identity(arguments[2] as Class<*>).invoke(bootstrap.invokeWithArguments(*arguments))
      } else {
        throw BootstrapMethodError()
      }
    } catch (e: Error) {
      throw e
    } catch (e: Throwable) {
      throw BootstrapMethodError(e)
    }

    /**
     * The arguments are the lookup, the name and the expected type, so arguments[2] is the type
     * the returned target must match. Errors pass through unchanged, and other throwables become a
     * BootstrapMethodError.
     */
    fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any? = try {
      val result = bootstrap.invokeWithArguments(*arguments)
      if (result !is CallSite) {
        throw ClassCastException()
      } else if (!result.target.type().equals(arguments[2])) {
        throw WrongMethodTypeException()
      } else {
        result
      }
    } catch (e: Error) {
      throw e
    } catch (e: Throwable) {
      throw BootstrapMethodError(e)
    }

    /**
     * A cause that is already a LinkageError is reused. Otherwise the exception kind is mapped to
     * the matching linkage error, with the original cause attached, or the exception itself when
     * it has no cause.
     */
    fun failure(e: ReflectiveOperationException): LinkageError {
      return if (e.cause is LinkageError) {
        e.cause as LinkageError
      } else {
        (when (e) {
          is IllegalAccessException -> IllegalAccessError(e.message)
          is NoSuchMethodException -> NoSuchMethodError(e.message)
          is NoSuchFieldException -> NoSuchFieldError(e.message)
          else -> IncompatibleClassChangeError(e.message)
        }).initCause(e.cause ?: e) as LinkageError
      }
    }

    fun pass(thrown: Throwable): Nothing {
      throw thrown
    }
  }

  // A stored error is thrown at every access, so one failed link keeps failing the same way.
  fun get(): Any? = if (error != null) {
    throw error
  } else {
    value
  }
}
