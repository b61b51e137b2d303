/*
 * Classifies a VirtualFile as one of three diff-file kinds, pulls a DiffRequestChain out of it,
 * and shortens diff editor tab names. Each public function first asks a linked call site for a
 * values array, using its own site and key numbers, and its branches depend on whether that array
 * is null. A RuntimeException raised in a step is handed through one or more runtimeSite
 * functions, and the exception they return is the one thrown. Every call site, and the shared
 * bootstrap handle, is linked on first use and cached in a fixed cell of BootstrapLinkage.cells,
 * indexes 0 to 19.
 */
package com.jetbrains.rdserver.vcs

import com.intellij.diff.chains.DiffRequestChain
import com.intellij.diff.chains.SimpleDiffRequestChain
import com.intellij.diff.editor.ChainDiffVirtualFile
import com.intellij.diff.editor.SimpleDiffVirtualFile
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vcs.changes.ChainBackedDiffPreviewProvider
import com.intellij.openapi.vcs.changes.PreviewDiffVirtualFile
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.CallSiteBootstrap

import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType

/**
 * Returns true when the file is a SimpleDiffVirtualFile, ChainDiffVirtualFile or
 * PreviewDiffVirtualFile, checked in that order and stopping at the first match. If the values
 * array is null, only the SimpleDiffVirtualFile check is made and its result is returned.
 */
internal fun canExtractRequestChain(file: VirtualFile): Boolean {
  val site = 6070760945989875731L
  val key = 128725558317201L
  // Fetched before any type check; a failure to link or run this site leaves the function
  // unchanged through escalate.
  val values = canExtractFlowKeys(site, key)
  val failureSite = 6131275943016935355L

  // A failure in a stage is passed on through that stage's exception site and all later ones
  fun fail(error: RuntimeException, stage: Int): Nothing {
    // The stage picks the entry point: stage 1 runs sites 1 to 5, stage 2 runs 2 to 5, and stage 4
    // runs 4 and 5, each site getting the exception left by the one before.
    var current = error
    if (stage <= 1) current = caught { runtimeSite1(current, failureSite, key) }
    if (stage <= 2) current = caught { runtimeSite2(current, failureSite, key) }
    if (stage <= 3) current = caught { runtimeSite3(current, failureSite, key) }
    if (stage <= 4) current = caught { runtimeSite4(current, failureSite, key) }
    // The last site's result is thrown directly, so whatever runtimeSite5 returns is what the
    // caller sees.
    throw runtimeSite5(current, failureSite, key)
  }

  val simple = try {
    file is SimpleDiffVirtualFile
  } catch (error: RuntimeException) {
    fail(error, 1)
  }
  if (values == null) return simple
  if (simple) return true

  val chain = try {
    file is ChainDiffVirtualFile
  } catch (error: RuntimeException) {
    fail(error, 2)
  }
  if (values == null) return chain
  if (chain) return true

  val preview = try {
    file is PreviewDiffVirtualFile
  } catch (error: RuntimeException) {
    // The preview check enters the failure chain at stage 4, skipping sites 1 to 3.
    fail(error, 4)
  }
  return preview
}

/**
 * On the non-null values path, a SimpleDiffVirtualFile has its single request wrapped in a new
 * SimpleDiffRequestChain, a ChainDiffVirtualFile returns its stored chain, and a
 * PreviewDiffVirtualFile yields a chain only when its provider is a
 * ChainBackedDiffPreviewProvider; any other file gives null.
 */
internal fun extractRequestChain(file: VirtualFile): DiffRequestChain? {
  val site = -1486869323381618831L
  val key = 85502855147507L
  val values = extractFlowKeys(site, key)
  val failureSite = -1552455250285195047L
  var matches = try {
    file is SimpleDiffVirtualFile
  } catch (error: RuntimeException) {
    // A failure in the first type check goes through site 7 and then site 8, which produces the
    // thrown exception.
    throw runtimeSite8(caught { runtimeSite7(error, failureSite, key) }, failureSite, key)
  }
  if (values != null) {
    if (matches) {
      try {
        return SimpleDiffRequestChain((file as SimpleDiffVirtualFile).request)
      } catch (error: RuntimeException) {
        throw runtimeSite8(error, failureSite, key)
      }
    }
    // From here on the matches flag means the file is a ChainDiffVirtualFile.
    matches = file is ChainDiffVirtualFile
  }
  val chainMatched = try {
    // chainMatched is false whenever values is null, so the chain branch is reached only on the
    // non-null path.
    values != null && matches
  } catch (error: RuntimeException) {
    throw runtimeSite10(caught { runtimeSite9(error, failureSite, key) }, failureSite, key)
  }
  if (chainMatched) {
    try {
      return (file as ChainDiffVirtualFile).chain
    } catch (error: RuntimeException) {
      throw runtimeSite10(error, failureSite, key)
    }
  }
  if (values != null) {
    matches = try {
      // matches now tracks whether the file is a PreviewDiffVirtualFile.
      file is PreviewDiffVirtualFile
    } catch (error: RuntimeException) {
      throw runtimeSite11(error, failureSite, key)
    }
  }
  if (!matches) return null
  // The safe cast turns a provider of any other type into null, so the function then returns null
  // instead of failing.
  val provider = try {
    (file as PreviewDiffVirtualFile).provider as? ChainBackedDiffPreviewProvider
  } catch (error: RuntimeException) {
    throw runtimeSite12(error, failureSite, key)
  }
  try {
    // Exceptions from building the chain go through site 13.
    return provider?.createDiffRequestChain()
  } catch (error: RuntimeException) {
    throw runtimeSite13(error, failureSite, key)
  }
}

/**
 * Fits a tab title to 30 characters. On the non-null values path, a name shorter than 30 is
 * returned as is; a longer one is cut to its first word when the first space sits at index 1 to
 * 29, otherwise shortened with an ellipsis. Example: a 40-character name whose first space is at
 * index 7 becomes its first 7 characters. With a null values array, spaceIndex holds the full
 * length, so the whole name comes back.
 */
fun getDiffEditorTabName(tabName: String): String {
  val site = -8292060094509244224L
  val key = 130563745941570L
  val values = tabNameFlowKeys(site, key)
  val failureSite = -8230986581680064664L
  val maxLength = 30
  var length = try {
    tabName.length
  } catch (error: RuntimeException) {
    throw runtimeSite16(caught { runtimeSite15(error, failureSite, key) }, failureSite, key)
  }
  if (values != null) {
    if (length < maxLength) {
      return tabName
    }
    // length now holds the index of the first space, or -1 when there is none.
    length = tabName.indexOf(' ')
  }
  val spaceIndex = length
  var limit = 1
  var shorten = false
  try {
    if (values != null) {
      // shorten is set when the space is at index 0 or missing (-1), since the first word would
      // then be empty or undefined.
      if (limit > spaceIndex) shorten = true else limit = spaceIndex
    }
  } catch (error: RuntimeException) {
    throw runtimeSite18(caught { runtimeSite17(error, failureSite, key) }, failureSite, key)
  }
  // limit equals spaceIndex here unless shorten was set, so a first word of 30 or more characters
  // still falls through to the ellipsis.
  if (!shorten && maxLength > limit) {
    return tabName.substring(0, spaceIndex)
  }
  // Keeps the start of the text within 30 characters and ends it with an ellipsis; the 0 asks for
  // no characters kept from the end.
  return StringUtil.shortenTextWithEllipsis(tabName, maxLength, 0)
}

private fun sameException(error: RuntimeException): RuntimeException = error

// Runs an exception site and keeps the runtime exception it produces, whether returned or thrown
private inline fun caught(block: () -> RuntimeException): RuntimeException =
  try {
    // Throwing the returned value and catching it means a RuntimeException thrown by the site
    // itself is kept the same way, so the chain continues; other throwables still propagate.
    throw block()
  } catch (error: RuntimeException) {
    error
  }

/**
 * Declared to return RuntimeException so callers can write throw escalate(error), but it rethrows
 * the given Throwable itself, Errors and checked exceptions included, without wrapping.
 */
private fun escalate(error: Throwable): RuntimeException = throw error

/**
 * Links the call site once and caches it in cell 0; a LinkageError from linking is cached too, so
 * every later call rethrows that same error through get instead of relinking. The target is called
 * with invokeExact, which relies on invokeBootstrap having checked that its type equals
 * flowKeysType.
 */
private fun canExtractFlowKeys(__site__: Long, __key__: Long): Array<String?>? {
  var __result__ = BootstrapLinkage.cells?.get(0)
  // Two threads may both link here; capture keeps only the first stored result, and both use that.
  if (__result__ == null) {
    __result__ = try {
      BootstrapLinkage.capture(
        0, BootstrapLinkage.invokeBootstrap(
          bootstrapHandle(),
          MethodHandles.lookup(),
          "",
          flowKeysType()
        ), null
      )
    } catch (error:LinkageError) {
      BootstrapLinkage.capture(0, null, error)
    }
  }
  return try {
    (__result__?.get() as CallSite).getTarget().invokeExact(__site__, __key__) as Array<String?>?
  } catch (error: Throwable) {
    throw escalate(error)
  }
}

/**
 * Finds the static bootstrap method on CallSiteBootstrap once and caches the handle in cell 1,
 * shared by every site in this file. A ReflectiveOperationException from the lookup is turned into
 * a LinkageError by unavailable, so it is cached and rethrown like any other linkage failure.
 */
private fun bootstrapHandle(): MethodHandle {
  var __result__ = BootstrapLinkage.cells?.get(1)
  if (__result__ == null) {
    __result__ = try {
      BootstrapLinkage.capture(
        1, MethodHandles.lookup().findStatic(
          CallSiteBootstrap::class.java,
          "",
          invokeBootstrapType()
        ), null
      )
    } catch (error: ReflectiveOperationException) {
      BootstrapLinkage.capture(1, null, BootstrapLinkage.unavailable(error))
    } catch (error:LinkageError) {
      BootstrapLinkage.capture(1, null, error)
    }
  }
  return __result__?.get() as MethodHandle
}

/**
 * Signature the bootstrap method must have: Lookup, String and MethodType in, CallSite out.
 */
private fun invokeBootstrapType(): MethodType = MethodType.methodType(
    CallSite::class.java,
    arrayOf<Class<*>>(
        MethodHandles.Lookup::class.java,
        String::class.java,
        MethodType::class.java
    )
)

/**
 * Type of the values sites: two primitive longs in, a String array out; the linked target must
 * match it exactly for invokeExact.
 */
private fun flowKeysType(): MethodType =
  MethodType.methodType(
    Array<String>::class.java,
    arrayOf<Class<*>>(Long::class.java, Long::class.java)
  )

/**
 * Type of every runtimeSite target: a cause object and two primitive longs in, a RuntimeException
 * out.
 */
private fun runtimeSiteType(): MethodType = MethodType.methodType(
    RuntimeException::class.java,
    arrayOf<Class<*>>(
        Any::class.java,
        Long::class.java,
        Long::class.java
    )
)

/**
 * Same lazy linking as canExtractFlowKeys, cached in cell 2; the target turns the cause, site and
 * key into the RuntimeException returned to the caller.
 */
private fun runtimeSite1(__cause__: Any?, __site__: Long, __key__: Long): RuntimeException {
  var __result__ = BootstrapLinkage.cells?.get(2)
  if (__result__ == null) {
    __result__ = try {
      BootstrapLinkage.capture(
        2, BootstrapLinkage.invokeBootstrap(
          bootstrapHandle(),
          MethodHandles.lookup(),
          "",
          runtimeSiteType()
        ), null
      )
    } catch (error:LinkageError) {
      BootstrapLinkage.capture(2, null, error)
    }
  }
  return try {
    (__result__?.get() as CallSite).getTarget().invokeExact(__cause__, __site__, __key__) as RuntimeException
  } catch (error: Throwable) {
    throw escalate(error)
  }
}

/**
 * Cached in cell 3; reached from stage 2 onward in the canExtractRequestChain failure chain.
 */
private fun runtimeSite2(__cause__: Any?, __site__: Long, __key__: Long): RuntimeException {
  var __result__ = BootstrapLinkage.cells?.get(3)
  if (__result__ == null) {
    __result__ = try {
      BootstrapLinkage.capture(
        3, BootstrapLinkage.invokeBootstrap(
          bootstrapHandle(),
          MethodHandles.lookup(),
          "",
          runtimeSiteType()
        ), null
      )
    } catch (error:LinkageError) {
      BootstrapLinkage.capture(3, null, error)
    }
  }
  return try {
    (__result__?.get() as CallSite).getTarget().invokeExact(__cause__, __site__, __key__) as RuntimeException
  } catch (error: Throwable) {
    throw escalate(error)
  }
}

/**
 * Cached in cell 4; third site of the canExtractRequestChain failure chain.
 */
private fun runtimeSite3(__cause__: Any?, __site__: Long, __key__: Long): RuntimeException {
  var __result__ = BootstrapLinkage.cells?.get(4)
  if (__result__ == null) {
    __result__ = try {
      BootstrapLinkage.capture(
        4, BootstrapLinkage.invokeBootstrap(
          bootstrapHandle(),
          MethodHandles.lookup(),
          "",
          runtimeSiteType()
        ), null
      )
    } catch (error:LinkageError) {
      BootstrapLinkage.capture(4, null, error)
    }
  }
  return try {
    (__result__?.get() as CallSite).getTarget().invokeExact(__cause__, __site__, __key__) as RuntimeException
  } catch (error: Throwable) {
    throw escalate(error)
  }
}

/**
 * Cached in cell 5; first site run for a stage 4 failure.
 */
private fun runtimeSite4(__cause__: Any?, __site__: Long, __key__: Long): RuntimeException {
  var __result__ = BootstrapLinkage.cells?.get(5)
  if (__result__ == null) {
    __result__ = try {
      BootstrapLinkage.capture(
        5, BootstrapLinkage.invokeBootstrap(
          bootstrapHandle(),
          MethodHandles.lookup(),
          "",
          runtimeSiteType()
        ), null
      )
    } catch (error:LinkageError) {
      BootstrapLinkage.capture(5, null, error)
    }
  }
  return try {
    (__result__?.get() as CallSite).getTarget().invokeExact(__cause__, __site__, __key__) as RuntimeException
  } catch (error: Throwable) {
    throw escalate(error)
  }
}

/**
 * Cached in cell 6; always the final site of the canExtractRequestChain failure chain.
 */
private fun runtimeSite5(__cause__: Any?, __site__: Long, __key__: Long): RuntimeException {
  var __result__ = BootstrapLinkage.cells?.get(6)
  if (__result__ == null) {
    __result__ = try {
      BootstrapLinkage.capture(
        6, BootstrapLinkage.invokeBootstrap(
          bootstrapHandle(),
          MethodHandles.lookup(),
          "",
          runtimeSiteType()
        ), null
      )
    } catch (error:LinkageError) {
      BootstrapLinkage.capture(6, null, error)
    }
  }
  return try {
    (__result__?.get() as CallSite).getTarget().invokeExact(__cause__, __site__, __key__) as RuntimeException
  } catch (error: Throwable) {
    throw escalate(error)
  }
}

/**
 * Cached in cell 7; values site for extractRequestChain, linked and called like
 * canExtractFlowKeys.
 */
private fun extractFlowKeys(__site__: Long, __key__: Long): Array<String?>? {
  var __result__ = BootstrapLinkage.cells?.get(7)
  if (__result__ == null) {
    __result__ = try {
      BootstrapLinkage.capture(
        7, BootstrapLinkage.invokeBootstrap(
          bootstrapHandle(),
          MethodHandles.lookup(),
          "",
          flowKeysType()
        ), null
      )
    } catch (error:LinkageError) {
      BootstrapLinkage.capture(7, null, error)
    }
  }
  return try {
    (__result__?.get() as CallSite).getTarget().invokeExact(__site__, __key__) as Array<String?>?
  } catch (error: Throwable) {
    throw escalate(error)
  }
}

/**
 * Cached in cell 8; first of two sites for a failed SimpleDiffVirtualFile check.
 */
private fun runtimeSite7(__cause__: Any?, __site__: Long, __key__: Long): RuntimeException {
  var __result__ = BootstrapLinkage.cells?.get(8)
  if (__result__ == null) {
    __result__ = try {
      BootstrapLinkage.capture(
        8, BootstrapLinkage.invokeBootstrap(
          bootstrapHandle(),
          MethodHandles.lookup(),
          "",
          runtimeSiteType()
        ), null
      )
    } catch (error:LinkageError) {
      BootstrapLinkage.capture(8, null, error)
    }
  }
  return try {
    (__result__?.get() as CallSite).getTarget().invokeExact(__cause__, __site__, __key__) as RuntimeException
  } catch (error: Throwable) {
    throw escalate(error)
  }
}

/**
 * Cached in cell 9; final site for failures around the SimpleDiffVirtualFile branch.
 */
private fun runtimeSite8(__cause__: Any?, __site__: Long, __key__: Long): RuntimeException {
  var __result__ = BootstrapLinkage.cells?.get(9)
  if (__result__ == null) {
    __result__ = try {
      BootstrapLinkage.capture(
        9, BootstrapLinkage.invokeBootstrap(
          bootstrapHandle(),
          MethodHandles.lookup(),
          "",
          runtimeSiteType()
        ), null
      )
    } catch (error:LinkageError) {
      BootstrapLinkage.capture(9, null, error)
    }
  }
  return try {
    (__result__?.get() as CallSite).getTarget().invokeExact(__cause__, __site__, __key__) as RuntimeException
  } catch (error: Throwable) {
    throw escalate(error)
  }
}

/**
 * Cached in cell 10; first site for a failure while computing chainMatched.
 */
private fun runtimeSite9(__cause__: Any?, __site__: Long, __key__: Long): RuntimeException {
  var __result__ = BootstrapLinkage.cells?.get(10)
  if (__result__ == null) {
    __result__ = try {
      BootstrapLinkage.capture(
        10, BootstrapLinkage.invokeBootstrap(
          bootstrapHandle(),
          MethodHandles.lookup(),
          "",
          runtimeSiteType()
        ), null
      )
    } catch (error:LinkageError) {
      BootstrapLinkage.capture(10, null, error)
    }
  }
  return try {
    (__result__?.get() as CallSite).getTarget().invokeExact(__cause__, __site__, __key__) as RuntimeException
  } catch (error: Throwable) {
    throw escalate(error)
  }
}

/**
 * Cached in cell 11; final site for failures around the ChainDiffVirtualFile branch.
 */
private fun runtimeSite10(__cause__: Any?, __site__: Long, __key__: Long): RuntimeException {
  var __result__ = BootstrapLinkage.cells?.get(11)
  if (__result__ == null) {
    __result__ = try {
      BootstrapLinkage.capture(
        11, BootstrapLinkage.invokeBootstrap(
          bootstrapHandle(),
          MethodHandles.lookup(),
          "",
          runtimeSiteType()
        ), null
      )
    } catch (error:LinkageError) {
      BootstrapLinkage.capture(11, null, error)
    }
  }
  return try {
    (__result__?.get() as CallSite).getTarget().invokeExact(__cause__, __site__, __key__) as RuntimeException
  } catch (error: Throwable) {
    throw escalate(error)
  }
}

/**
 * Cached in cell 12; handles a failed PreviewDiffVirtualFile check.
 */
private fun runtimeSite11(__cause__: Any?, __site__: Long, __key__: Long): RuntimeException {
  var __result__ = BootstrapLinkage.cells?.get(12)
  if (__result__ == null) {
    __result__ = try {
      BootstrapLinkage.capture(
        12, BootstrapLinkage.invokeBootstrap(
          bootstrapHandle(),
          MethodHandles.lookup(),
          "",
          runtimeSiteType()
        ), null
      )
    } catch (error:LinkageError) {
      BootstrapLinkage.capture(12, null, error)
    }
  }
  return try {
    (__result__?.get() as CallSite).getTarget().invokeExact(__cause__, __site__, __key__) as RuntimeException
  } catch (error: Throwable) {
    throw escalate(error)
  }
}

/**
 * Cached in cell 13; handles a failure while reading the preview provider.
 */
private fun runtimeSite12(__cause__: Any?, __site__: Long, __key__: Long): RuntimeException {
  var __result__ = BootstrapLinkage.cells?.get(13)
  if (__result__ == null) {
    __result__ = try {
      BootstrapLinkage.capture(
        13, BootstrapLinkage.invokeBootstrap(
          bootstrapHandle(),
          MethodHandles.lookup(),
          "",
          runtimeSiteType()
        ), null
      )
    } catch (error:LinkageError) {
      BootstrapLinkage.capture(13, null, error)
    }
  }
  return try {
    (__result__?.get() as CallSite).getTarget().invokeExact(__cause__, __site__, __key__) as RuntimeException
  } catch (error: Throwable) {
    throw escalate(error)
  }
}

/**
 * Cached in cell 14; handles a failure inside createDiffRequestChain.
 */
private fun runtimeSite13(__cause__: Any?, __site__: Long, __key__: Long): RuntimeException {
  var __result__ = BootstrapLinkage.cells?.get(14)
  if (__result__ == null) {
    __result__ = try {
      BootstrapLinkage.capture(
        14, BootstrapLinkage.invokeBootstrap(
          bootstrapHandle(),
          MethodHandles.lookup(),
          "",
          runtimeSiteType()
        ), null
      )
    } catch (error:LinkageError) {
      BootstrapLinkage.capture(14, null, error)
    }
  }
  return try {
    (__result__?.get() as CallSite).getTarget().invokeExact(__cause__, __site__, __key__) as RuntimeException
  } catch (error: Throwable) {
    throw escalate(error)
  }
}

/**
 * Cached in cell 15; values site for getDiffEditorTabName.
 */
private fun tabNameFlowKeys(__site__: Long, __key__: Long): Array<String?>? {
  var __result__ = BootstrapLinkage.cells?.get(15)
  if (__result__ == null) {
    __result__ = try {
      BootstrapLinkage.capture(
        15, BootstrapLinkage.invokeBootstrap(
          bootstrapHandle(),
          MethodHandles.lookup(),
          "",
          flowKeysType()
        ), null
      )
    } catch (error:LinkageError) {
      BootstrapLinkage.capture(15, null, error)
    }
  }
  return try {
    (__result__?.get() as CallSite).getTarget().invokeExact(__site__, __key__) as Array<String?>?
  } catch (error: Throwable) {
    throw escalate(error)
  }
}

/**
 * Cached in cell 16; first site for a failure reading the tab name length.
 */
private fun runtimeSite15(__cause__: Any?, __site__: Long, __key__: Long): RuntimeException {
  var __result__ = BootstrapLinkage.cells?.get(16)
  if (__result__ == null) {
    __result__ = try {
      BootstrapLinkage.capture(
        16, BootstrapLinkage.invokeBootstrap(
          bootstrapHandle(),
          MethodHandles.lookup(),
          "",
          runtimeSiteType()
        ), null
      )
    } catch (error:LinkageError) {
      BootstrapLinkage.capture(16, null, error)
    }
  }
  return try {
    (__result__?.get() as CallSite).getTarget().invokeExact(__cause__, __site__, __key__) as RuntimeException
  } catch (error: Throwable) {
    throw escalate(error)
  }
}

/**
 * Cached in cell 17; final site for that length failure.
 */
private fun runtimeSite16(__cause__: Any?, __site__: Long, __key__: Long): RuntimeException {
  var __result__ = BootstrapLinkage.cells?.get(17)
  if (__result__ == null) {
    __result__ = try {
      BootstrapLinkage.capture(
        17, BootstrapLinkage.invokeBootstrap(
          bootstrapHandle(),
          MethodHandles.lookup(),
          "",
          runtimeSiteType()
        ), null
      )
    } catch (error:LinkageError) {
      BootstrapLinkage.capture(17, null, error)
    }
  }
  return try {
    (__result__?.get() as CallSite).getTarget().invokeExact(__cause__, __site__, __key__) as RuntimeException
  } catch (error: Throwable) {
    throw escalate(error)
  }
}

/**
 * Cached in cell 18; first site for a failure while choosing the cut limit.
 */
private fun runtimeSite17(__cause__: Any?, __site__: Long, __key__: Long): RuntimeException {
  var __result__ = BootstrapLinkage.cells?.get(18)
  if (__result__ == null) {
    __result__ = try {
      BootstrapLinkage.capture(
        18, BootstrapLinkage.invokeBootstrap(
          bootstrapHandle(),
          MethodHandles.lookup(),
          "",
          runtimeSiteType()
        ), null
      )
    } catch (error:LinkageError) {
      BootstrapLinkage.capture(18, null, error)
    }
  }
  return try {
    (__result__?.get() as CallSite).getTarget().invokeExact(__cause__, __site__, __key__) as RuntimeException
  } catch (error: Throwable) {
    throw escalate(error)
  }
}

/**
 * Cached in cell 19, the last of the 20 cells; final site for a limit failure.
 */
private fun runtimeSite18(__cause__: Any?, __site__: Long, __key__: Long): RuntimeException {
  var __result__ = BootstrapLinkage.cells?.get(19)
  if (__result__ == null) {
    __result__ = try {
      BootstrapLinkage.capture(
        19, BootstrapLinkage.invokeBootstrap(
          bootstrapHandle(),
          MethodHandles.lookup(),
          "",
          runtimeSiteType()
        ), null
      )
    } catch (error:LinkageError) {
      BootstrapLinkage.capture(19, null, error)
    }
  }
  return try {
    (__result__?.get() as CallSite).getTarget().invokeExact(__cause__, __site__, __key__) as RuntimeException
  } catch (error: Throwable) {
    throw escalate(error)
  }
}
