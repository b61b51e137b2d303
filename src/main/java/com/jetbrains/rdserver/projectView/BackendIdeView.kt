/*
 * Presents a fixed array of PSI files and directories as an IdeView, returning either the
 * directories among them or, when there are none, their parent directories, and sending element
 * selections to the project view of a non-local client session. getOrChooseDirectory relies on
 * getDirectories, and selectElement hands off to selectElementOnClient, which may select twice
 * with an editor-open attempt in between. Flag checks and the replacement of caught
 * NullPointerExceptions go through call sites. Each call site is linked lazily, once per slot,
 * through a bootstrap method on CallSiteBootstrap and kept in a shared 21-slot atomic array.
 * Messages and keys come from a string table that the companion's init unpacks before any method
 * runs; decryptString then decodes each entry on first use.
 */
package com.jetbrains.rdserver.projectView

import com.intellij.ide.IdeView
import com.intellij.ide.util.DirectoryChooserUtil
import com.intellij.ide.util.EditorHelper
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.rd.ide.model.CallSiteBootstrap
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

/**
 * The psiElements array is read on every call, and nothing derived from it is cached, so both
 * results always reflect the array's current contents.
 */
class BackendIdeView(private val psiElements: Array<PsiFileSystemItem>) : IdeView {

    /**
     * Builds its result in two passes: first it keeps the PsiDirectory items in their original
     * order. If that list is empty, it collects the parents of all items and keeps the parents
     * that are directories. For example, [dir A, file b.txt] gives [A], while [file a.kt, file
     * b.kt], both under dir src, gives [src, src], because duplicates are not removed.
     */
    override fun getDirectories(): Array<PsiDirectory> {
        val seed = 4676116889419L
        // Comes from the call site in cell 0. Any non-zero value stops the loop before the first
        // item, leaves directories null, and so ends in the NullPointerException thrown below.
        var flag = intSite0(4307545832109779358L, seed)
        // Only PsiDirectory instances are ever added here, and the typed toArray call below
        // depends on that.
        val items = ArrayList<PsiFileSystemItem>()
        for (item in psiElements) {
            try {
                if (flag != 0) break
                if (item !is PsiDirectory) continue
            } catch (e: NullPointerException) {
                try {
                    // The throw happens inside a try whose own catch takes NullPointerException,
                    // so npeSite1's result is caught at once and handed to npeSite2. The exception
                    // that leaves this method is whatever npeSite2 returns.
                    throw npeSite1(e, 4307646485288716782L, seed)
                } catch (e1: NullPointerException) {
                    throw npeSite2(e1, 4307646485288716782L, seed)
                }
            }
            try {
                // Any NullPointerException here goes directly to npeSite2, without the first
                // replacement step used for the filter check above.
                items.add(item)
            } catch (e: NullPointerException) {
                throw npeSite2(e, 4307646485288716782L, seed)
            }
        }
        // Stays null only when flag is non-zero, because ArrayList.toArray never returns null.
        var directories: Array<PsiDirectory>? = null
        try {
            if (flag == 0) {
                // Passing an empty PsiDirectory array makes toArray allocate a new PsiDirectory
                // array of the list's size. The copy succeeds only because every element passed
                // the PsiDirectory filter; a non-directory element would raise
                // ArrayStoreException.
                directories = items.toArray(arrayOf<PsiDirectory>())
            }
        } catch (e: NullPointerException) {
            try {
                throw npeSite3(e, 4307646485288716782L, seed)
            } catch (e1: NullPointerException) {
                throw npeSite4(e1, 4307646485288716782L, seed)
            }
        }
        if (directories == null) {
            // The message text is taken from the string table through decryptString. Both selector
            // expressions are evaluated first, with each negative Int wrapping into 0..65535 when
            // it is converted to Char, and seed.toInt() keeps only the low 32 bits of the long
            // seed.
            throw NullPointerException(decryptString(1102560840 - (-15527).toChar().code, 1102429770 + (-12775).toChar().code, seed.toInt()))
        }
        // An empty result here is the only route into the parent fallback. A non-empty list is
        // returned as is, after the stringSite10 check.
        val noDirectories = try {
            directories.isEmpty()
        } catch (e: NullPointerException) {
            throw npeSite5(e, 4307646485288716782L, seed)
        }
        if (noDirectories) {
            // Fall back to the parents of the given items
            val parents = ArrayList<PsiFileSystemItem?>(psiElements.size)
            for (item in psiElements) {
                // The parent may be null, for example for a root item, and a null parent is still
                // added here; it is only filtered out in the next loop.
                val parent = item.parent
                try {
                    parents.add(parent)
                } catch (e: NullPointerException) {
                    throw npeSite6(e, 4307646485288716782L, seed)
                }
            }
            val parentDirectories = ArrayList<PsiFileSystemItem?>()
            for (parent in parents) {
                val isDirectory = try {
                    // The check is false for a null parent and for any non-directory, so both are
                    // dropped. If psiElements is empty, nothing passes and an empty array is
                    // returned.
                    parent is PsiDirectory
                } catch (e: NullPointerException) {
                    throw npeSite7(e, 4307646485288716782L, seed)
                }
                if (isDirectory) {
                    parentDirectories.add(parent)
                }
            }
            try {
                // The same typed-array rule applies: only PsiDirectory parents reach this list, so
                // the copy into a PsiDirectory array succeeds.
                return parentDirectories.toArray(arrayOf<PsiDirectory>())
            } catch (e: NullPointerException) {
                try {
                    throw npeSite8(e, 4307646485288716782L, seed)
                } catch (e1: NullPointerException) {
                    throw npeSite9(e1, 4307646485288716782L, seed)
                }
            }
        }
        try {
            // A non-null result from the call site in cell 11 bumps the local flag and passes it
            // to voidSite11. This does not change the array that is returned. Any
            // NullPointerException from either call, or from the return, is replaced through
            // npeSite12.
            if (stringSite10(4464667112387047900L, seed) != null) {
                flag++
                voidSite11(flag, 4307591246302261365L, seed)
            }
            return directories
        } catch (e: NullPointerException) {
            throw npeSite12(e, 4307646485288716782L, seed)
        }
    }

    /**
     * Passes this view so that DirectoryChooserUtil can work from the array that getDirectories
     * produces.
     */
    override fun getOrChooseDirectory(): PsiDirectory? {
        return DirectoryChooserUtil.getOrChooseDirectory(this)
    }

    /**
     * Every selection request goes through selectElementOnClient, which silently ignores elements
     * it cannot forward.
     */
    override fun selectElement(element: PsiElement?) {
        selectElementOnClient(element)
    }

    /**
     * Forwards a selection to the client's project view host. Directories are selected once with
     * focus requested. For any other element, it first selects without focus and then tries to
     * open the element in an editor. Only if that open returns null does it select again with
     * focus requested and a different key string.
     */
    private fun selectElementOnClient(element: PsiElement?) {
        val seed = 102510639943525L
        // A non-zero value from the call site in cell 14 makes the whole method a no-op.
        val flag = intSite13(-8365115905284204112L, seed)
        try {
            // Nested handlers: a NullPointerException from the check goes to npeSite14, and the
            // exception it returns is thrown from inside the outer try, so the outer catch passes
            // it on to npeSite15.
            try {
                if (flag != 0) return
            } catch (e: NullPointerException) {
                throw npeSite14(e, -8364999952357213760L, seed)
            }
        } catch (e: NullPointerException) {
            throw npeSite15(e, -8364999952357213760L, seed)
        }
        if (element == null) return
        val project = element.project
        // No session for the project, or a local session, ends the method, so only non-local
        // sessions ever receive a selection.
        val session = ClientSessionsManager.getProjectSession(project)
        if (session == null) return
        try {
            try {
                if (session.isLocal) return
            } catch (e: NullPointerException) {
                throw npeSite16(e, -8364999952357213760L, seed)
            }
        } catch (e: NullPointerException) {
            throw npeSite17(e, -8364999952357213760L, seed)
        }
        val file: VirtualFile?
        file = PsiUtilCore.getVirtualFile(element)
        // Directories ask the host for focus on the first select and skip the editor step.
        val requestFocus = element is PsiDirectory
        val backendProjectViewHost = BackendProjectViewHost.getInstance(session)
        try {
            // The first argument is a key decoded from the string table. For a non-directory, this
            // call runs with focus off, before the editor attempt.
            backendProjectViewHost.select(decryptString(1639423560 + (-21382).toChar().code, 1639423560 + (-18305).toChar().code, seed.toInt()), element, file, requestFocus)
            if (requestFocus) {
                return
            }
            // A non-null result ends the method. A null result falls through to the second,
            // focused select below.
            if (EditorHelper.openInEditor(element, false, true) != null) {
                return
            }
        } catch (e: NullPointerException) {
            try {
                // As in the flag check, npeSite18's result is caught by the sibling handler and
                // replaced through npeSite19.
                throw npeSite18(e, -8364999952357213760L, seed)
            } catch (e1: NullPointerException) {
                throw npeSite19(e1, -8364999952357213760L, seed)
            }
        }
        try {
            // Reached only for a non-directory whose editor open returned null. It always requests
            // focus, and uses a different key than the first select.
            backendProjectViewHost.select(decryptString(1639423560 + (-21379).toChar().code, 1639423560 + (-11214).toChar().code, seed.toInt()), element, file, true)
        } catch (e: NullPointerException) {
            throw npeSite19(e, -8364999952357213760L, seed)
        }
    }

    companion object {
        /**
         * Filled by the companion's init and indexed by decryptString. Entries are the encoded
         * forms, and each one is decoded on first use.
         */
        private lateinit var encodedStrings: Array<String?>
        /**
         * A cache parallel to encodedStrings. A null slot means that entry has not been decoded
         * yet.
         */
        private lateinit var decodedStrings: Array<String?>
        /**
         * Each slot holds a CallSiteLinker once linking has been tried. Slot 1 holds the bootstrap
         * handle, and slots 0 and 2 to 20 each hold one call site, so every slot has exactly one
         * user.
         */
        private val cells = AtomicReferenceArray<CallSiteLinker?>(21)
            get() = field

        private fun passNpe(npe: NullPointerException): NullPointerException {
            return npe
        }

        // Unpacks the encoded string table in two parts, each chunk prefixed by its length
        init {
            // Six slots. Each unpacked chunk fills the next one, so a seventh chunk would overflow
            // with ArrayIndexOutOfBoundsException.
            val strings = arrayOfNulls<String>(6)
            var index = 0
            var value = ""
            // size is the length of the current source, code is the length of the next chunk,
            // position is the index of the length character read last, and key is the XOR key for
            // the current part.
            var size = "".length
            var code = 'm'.code
            var position = -1
            var key = 24
            var secondPart = false
            position++
            var group = value.substring(position, position + code)
            while (true) {
                val chars = group.toCharArray()
                var j = 0
                do {
                    // Each character is XORed with the part's key combined with a value that
                    // repeats every 7 positions. Position j uses entry j mod 7, so positions 0 and
                    // 7 use the same value.
                    chars[j] = (chars[j].code xor (key xor when (j % 7) {
                        0 -> 123
                        1 -> 80
                        2 -> 6
                        3 -> 66
                        4 -> 33
                        5 -> 123
                        else -> 38
                    })).toChar()
                    j++
                } while (j < chars.size)
                // Interning makes equal decoded strings share one instance. index counts chunks
                // across both parts.
                strings[index++] = String(chars).intern()
                position += code
                // If source remains, the character at position gives the next chunk's length;
                // otherwise the current part is finished.
                if (position < size) {
                    code = value[position].code
                } else if (secondPart) {
                    encodedStrings = strings
                    decodedStrings = arrayOfNulls<String?>(6)
                    break
                } else {
                    // Switches to the second source, with its own starting length and key. The
                    // position is reset to -1 so that the increment below starts at 0.
                    value = ""
                    size = "".length
                    code = '\u000b'.code
                    position = -1
                    key = 115
                    secondPart = true
                }
                position++
                group = value.substring(position, position + code)
            }
        }

        /**
         * Finds the static bootstrap method on CallSiteBootstrap once and keeps it in cell 1. A
         * reflective failure is turned into a LinkageError and stored, so every later call throws
         * that same error instead of retrying the lookup.
         */
        private fun bootstrapHandle(): MethodHandle {
            var linker = cells.get(1)
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(CallSiteBootstrap::class.java, "", bootstrapType()), null)
                } catch (ex: ReflectiveOperationException) {
                    linker = CallSiteLinker.keep(1, null, CallSiteLinker.failure(ex))
                } catch (err: LinkageError) {
                    linker = CallSiteLinker.keep(1, null, err)
                }
            }
            // get either returns the stored handle or throws the stored error.
            return linker.get() as MethodHandle
        }

        private fun bootstrapType(): MethodType {
            // Lookup, name and type returning CallSite is the standard parameter shape of an
            // invokedynamic bootstrap method.
            return MethodType.methodType(CallSite::class.java, MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)
        }

        private fun intSiteType(): MethodType {
            // Two longs in, one int out; used by the flag call sites in cells 0 and 14.
            return MethodType.methodType(Integer.TYPE, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)
        }

        private fun npeSiteType(): MethodType {
            // Takes the caught exception as Any plus two longs and returns the
            // NullPointerException to be thrown.
            return MethodType.methodType(NullPointerException::class.java, Any::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)
        }

        private fun stringSiteType(): MethodType {
            // Two longs in, a nullable String out; used only by stringSite10.
            return MethodType.methodType(String::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)
        }

        private fun voidSiteType(): MethodType {
            // An int and two longs in, nothing out; used only by voidSite11.
            return MethodType.methodType(Void.TYPE, Integer.TYPE, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)
        }

        /**
         * Every site method follows this pattern. If its cell is empty, it links a call site
         * through the bootstrap handle and stores it with keep. A LinkageError is stored in place
         * of the site, so each later call rethrows it. It then invokes the site's target with its
         * arguments.
         */
        private fun intSite0(p: Long, l: Long): Int {
            var linker = cells.get(0)
            if (linker == null) {
                try {
                    // site checks that the target's type equals intSiteType. Without that check,
                    // invokeExact below would fail on any mismatch.
                    linker = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", intSiteType()), null)
                } catch (err: LinkageError) {
                    linker = CallSiteLinker.keep(0, null, err)
                }
            }
            try {
                // invokeExact requires the call's argument and return types to match the target's
                // type exactly, which the earlier type check in site establishes.
                return (linker.get() as CallSite).target.invokeExact(p, l) as Int
            } catch (t: Throwable) {
                // pass rethrows t unchanged. Its return type only lets this be written as a throw
                // statement.
                throw CallSiteLinker.pass(t)
            }
        }

        /**
         * Cell 2. Called in getDirectories when the directory filter check throws; its result is
         * then handed on to npeSite2.
         */
        private fun npeSite1(l: Any?, l1: Long, l2: Long): NullPointerException {
            var linker = cells.get(2)
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", npeSiteType()), null)
                } catch (err: LinkageError) {
                    linker = CallSiteLinker.keep(2, null, err)
                }
            }
            try {
                return (linker.get() as CallSite).target.invokeExact(l, l1, l2) as NullPointerException
            } catch (t: Throwable) {
                throw CallSiteLinker.pass(t)
            }
        }

        /**
         * Cell 3. Called in getDirectories after npeSite1, and directly when adding a directory to
         * the list fails.
         */
        private fun npeSite2(l: Any?, l1: Long, l2: Long): NullPointerException {
            var linker = cells.get(3)
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", npeSiteType()), null)
                } catch (err: LinkageError) {
                    linker = CallSiteLinker.keep(3, null, err)
                }
            }
            try {
                return (linker.get() as CallSite).target.invokeExact(l, l1, l2) as NullPointerException
            } catch (t: Throwable) {
                throw CallSiteLinker.pass(t)
            }
        }

        /**
         * Cell 4. Called when building the directory array in getDirectories throws; its result is
         * handed on to npeSite4.
         */
        private fun npeSite3(l: Any?, l1: Long, l2: Long): NullPointerException {
            var linker = cells.get(4)
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", npeSiteType()), null)
                } catch (err: LinkageError) {
                    linker = CallSiteLinker.keep(4, null, err)
                }
            }
            try {
                return (linker.get() as CallSite).target.invokeExact(l, l1, l2) as NullPointerException
            } catch (t: Throwable) {
                throw CallSiteLinker.pass(t)
            }
        }

        /**
         * Cell 5. Receives the exception produced by npeSite3 and returns the one that leaves
         * getDirectories.
         */
        private fun npeSite4(l: Any?, l1: Long, l2: Long): NullPointerException {
            var linker = cells.get(5)
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", npeSiteType()), null)
                } catch (err: LinkageError) {
                    linker = CallSiteLinker.keep(5, null, err)
                }
            }
            try {
                return (linker.get() as CallSite).target.invokeExact(l, l1, l2) as NullPointerException
            } catch (t: Throwable) {
                throw CallSiteLinker.pass(t)
            }
        }

        /**
         * Cell 6. Replaces a NullPointerException from the emptiness check on the directory array.
         */
        private fun npeSite5(l: Any?, l1: Long, l2: Long): NullPointerException {
            var linker = cells.get(6)
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", npeSiteType()), null)
                } catch (err: LinkageError) {
                    linker = CallSiteLinker.keep(6, null, err)
                }
            }
            try {
                return (linker.get() as CallSite).target.invokeExact(l, l1, l2) as NullPointerException
            } catch (t: Throwable) {
                throw CallSiteLinker.pass(t)
            }
        }

        /**
         * Cell 7. Replaces a NullPointerException raised while collecting parents in the fallback.
         */
        private fun npeSite6(l: Any?, l1: Long, l2: Long): NullPointerException {
            var linker = cells.get(7)
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", npeSiteType()), null)
                } catch (err: LinkageError) {
                    linker = CallSiteLinker.keep(7, null, err)
                }
            }
            try {
                return (linker.get() as CallSite).target.invokeExact(l, l1, l2) as NullPointerException
            } catch (t: Throwable) {
                throw CallSiteLinker.pass(t)
            }
        }

        /**
         * Cell 8. Replaces a NullPointerException from the directory check on a parent.
         */
        private fun npeSite7(l: Any?, l1: Long, l2: Long): NullPointerException {
            var linker = cells.get(8)
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", npeSiteType()), null)
                } catch (err: LinkageError) {
                    linker = CallSiteLinker.keep(8, null, err)
                }
            }
            try {
                return (linker.get() as CallSite).target.invokeExact(l, l1, l2) as NullPointerException
            } catch (t: Throwable) {
                throw CallSiteLinker.pass(t)
            }
        }

        /**
         * Cell 9. Called when building the fallback parent array throws; its result is handed on
         * to npeSite9.
         */
        private fun npeSite8(l: Any?, l1: Long, l2: Long): NullPointerException {
            var linker = cells.get(9)
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", npeSiteType()), null)
                } catch (err: LinkageError) {
                    linker = CallSiteLinker.keep(9, null, err)
                }
            }
            try {
                return (linker.get() as CallSite).target.invokeExact(l, l1, l2) as NullPointerException
            } catch (t: Throwable) {
                throw CallSiteLinker.pass(t)
            }
        }

        /**
         * Cell 10. Receives npeSite8's exception and returns the one that leaves the fallback
         * path.
         */
        private fun npeSite9(l: Any?, l1: Long, l2: Long): NullPointerException {
            var linker = cells.get(10)
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", npeSiteType()), null)
                } catch (err: LinkageError) {
                    linker = CallSiteLinker.keep(10, null, err)
                }
            }
            try {
                return (linker.get() as CallSite).target.invokeExact(l, l1, l2) as NullPointerException
            } catch (t: Throwable) {
                throw CallSiteLinker.pass(t)
            }
        }

        /**
         * Cell 11. Its null or non-null result decides whether getDirectories bumps its flag and
         * calls voidSite11.
         */
        private fun stringSite10(p: Long, l: Long): String? {
            var linker = cells.get(11)
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null)
                } catch (err: LinkageError) {
                    linker = CallSiteLinker.keep(11, null, err)
                }
            }
            try {
                return (linker.get() as CallSite).target.invokeExact(p, l) as String?
            } catch (t: Throwable) {
                throw CallSiteLinker.pass(t)
            }
        }

        /**
         * Cell 12. Receives the incremented flag from getDirectories and returns nothing.
         */
        private fun voidSite11(p: Int, p1: Long, l: Long) {
            var linker = cells.get(12)
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(12, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSiteType()), null)
                } catch (err: LinkageError) {
                    linker = CallSiteLinker.keep(12, null, err)
                }
            }
            try {
                (linker.get() as CallSite).target.invokeExact(p, p1, l)
            } catch (t: Throwable) {
                throw CallSiteLinker.pass(t)
            }
        }

        /**
         * Cell 13. Covers the stringSite10 check, the voidSite11 call and the final return in
         * getDirectories.
         */
        private fun npeSite12(l: Any?, l1: Long, l2: Long): NullPointerException {
            var linker = cells.get(13)
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(13, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", npeSiteType()), null)
                } catch (err: LinkageError) {
                    linker = CallSiteLinker.keep(13, null, err)
                }
            }
            try {
                return (linker.get() as CallSite).target.invokeExact(l, l1, l2) as NullPointerException
            } catch (t: Throwable) {
                throw CallSiteLinker.pass(t)
            }
        }

        /**
         * Cell 14. Supplies the flag that can turn selectElementOnClient into a no-op.
         */
        private fun intSite13(p: Long, l: Long): Int {
            var linker = cells.get(14)
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(14, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", intSiteType()), null)
                } catch (err: LinkageError) {
                    linker = CallSiteLinker.keep(14, null, err)
                }
            }
            try {
                return (linker.get() as CallSite).target.invokeExact(p, l) as Int
            } catch (t: Throwable) {
                throw CallSiteLinker.pass(t)
            }
        }

        /**
         * Cell 15. The first replacement step for the flag check in selectElementOnClient.
         */
        private fun npeSite14(l: Any?, l1: Long, l2: Long): NullPointerException {
            var linker = cells.get(15)
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(15, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", npeSiteType()), null)
                } catch (err: LinkageError) {
                    linker = CallSiteLinker.keep(15, null, err)
                }
            }
            try {
                return (linker.get() as CallSite).target.invokeExact(l, l1, l2) as NullPointerException
            } catch (t: Throwable) {
                throw CallSiteLinker.pass(t)
            }
        }

        /**
         * Cell 16. Receives npeSite14's exception through the outer handler of the flag check.
         */
        private fun npeSite15(l: Any?, l1: Long, l2: Long): NullPointerException {
            var linker = cells.get(16)
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(16, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", npeSiteType()), null)
                } catch (err: LinkageError) {
                    linker = CallSiteLinker.keep(16, null, err)
                }
            }
            try {
                return (linker.get() as CallSite).target.invokeExact(l, l1, l2) as NullPointerException
            } catch (t: Throwable) {
                throw CallSiteLinker.pass(t)
            }
        }

        /**
         * Cell 17. The first replacement step for the session's isLocal check.
         */
        private fun npeSite16(l: Any?, l1: Long, l2: Long): NullPointerException {
            var linker = cells.get(17)
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(17, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", npeSiteType()), null)
                } catch (err: LinkageError) {
                    linker = CallSiteLinker.keep(17, null, err)
                }
            }
            try {
                return (linker.get() as CallSite).target.invokeExact(l, l1, l2) as NullPointerException
            } catch (t: Throwable) {
                throw CallSiteLinker.pass(t)
            }
        }

        /**
         * Cell 18. Receives npeSite16's exception through the outer handler.
         */
        private fun npeSite17(l: Any?, l1: Long, l2: Long): NullPointerException {
            var linker = cells.get(18)
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(18, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", npeSiteType()), null)
                } catch (err: LinkageError) {
                    linker = CallSiteLinker.keep(18, null, err)
                }
            }
            try {
                return (linker.get() as CallSite).target.invokeExact(l, l1, l2) as NullPointerException
            } catch (t: Throwable) {
                throw CallSiteLinker.pass(t)
            }
        }

        /**
         * Cell 19. Covers the first select and the editor open; its result is handed on to
         * npeSite19.
         */
        private fun npeSite18(l: Any?, l1: Long, l2: Long): NullPointerException {
            var linker = cells.get(19)
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(19, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", npeSiteType()), null)
                } catch (err: LinkageError) {
                    linker = CallSiteLinker.keep(19, null, err)
                }
            }
            try {
                return (linker.get() as CallSite).target.invokeExact(l, l1, l2) as NullPointerException
            } catch (t: Throwable) {
                throw CallSiteLinker.pass(t)
            }
        }

        /**
         * Cell 20. Shared by the chain after npeSite18 and by the second, focused select call.
         */
        private fun npeSite19(l: Any?, l1: Long, l2: Long): NullPointerException {
            var linker = cells.get(20)
            if (linker == null) {
                try {
                    linker = CallSiteLinker.keep(20, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", npeSiteType()), null)
                } catch (err: LinkageError) {
                    linker = CallSiteLinker.keep(20, null, err)
                }
            }
            try {
                return (linker.get() as CallSite).target.invokeExact(l, l1, l2) as NullPointerException
            } catch (t: Throwable) {
                throw CallSiteLinker.pass(t)
            }
        }

        // Decodes an entry of the string table once and caches the result
        private fun decryptString(indexSeed: Int, keySeed: Int, seed: Int): String {
            // Only the low 16 bits of the mixed value are kept. The result must fall in 0..5, or
            // the array reads below throw ArrayIndexOutOfBoundsException.
            val index: Int = (indexSeed xor seed xor 0xffffc5a4.toInt()) and 0xffff
            // The cache is not synchronized, so two threads may both miss and each decode and
            // store an entry.
            var decoded = decodedStrings[index]
            if (decoded == null) {
                // The !! requires the init block to have filled this slot.
                val chars = encodedStrings[index]!!.toCharArray()
                // The low byte of the encoded first character selects k1 from a fixed 256-case
                // mapping, and k1 is subtracted from both starting keys below.
                val k1 = when (chars[0].code and 0xff) {
                    0 -> 191
                    1 -> 221
                    2 -> 163
                    3 -> 71
                    4 -> 138
                    5 -> 186
                    6 -> 24
                    7 -> 102
                    8 -> 179
                    9 -> 119
                    10 -> 84
                    11 -> 3
                    12 -> 36
                    13 -> 100
                    14 -> 49
                    15 -> 21
                    16 -> 183
                    17 -> 68
                    18 -> 81
                    19 -> 114
                    20 -> 210
                    21 -> 13
                    22 -> 125
                    23 -> 47
                    24 -> 29
                    25 -> 142
                    26 -> 158
                    27 -> 219
                    28 -> 237
                    29 -> 240
                    30 -> 80
                    31 -> 134
                    32 -> 145
                    33 -> 184
                    34 -> 190
                    35 -> 180
                    36 -> 203
                    37 -> 162
                    38 -> 17
                    39 -> 224
                    40 -> 252
                    41 -> 28
                    42 -> 112
                    43 -> 57
                    44 -> 63
                    45 -> 127
                    46 -> 220
                    47 -> 73
                    48 -> 215
                    49 -> 130
                    50 -> 129
                    51 -> 225
                    52 -> 113
                    53 -> 147
                    54 -> 85
                    55 -> 22
                    56 -> 2
                    57 -> 149
                    58 -> 239
                    59 -> 109
                    60 -> 95
                    61 -> 226
                    62 -> 214
                    63 -> 207
                    64 -> 174
                    65 -> 70
                    66 -> 164
                    67 -> 192
                    68 -> 41
                    69 -> 79
                    70 -> 66
                    71 -> 181
                    72 -> 15
                    73 -> 123
                    74 -> 228
                    75 -> 135
                    76 -> 48
                    77 -> 188
                    78 -> 90
                    79 -> 77
                    80 -> 153
                    81 -> 46
                    82 -> 51
                    83 -> 243
                    84 -> 176
                    85 -> 154
                    86 -> 205
                    87 -> 37
                    88 -> 189
                    89 -> 39
                    90 -> 126
                    91 -> 60
                    92 -> 170
                    93 -> 69
                    94 -> 38
                    95 -> 139
                    96 -> 156
                    97 -> 155
                    98 -> 255
                    99 -> 222
                    100 -> 16
                    101 -> 75
                    102 -> 65
                    103 -> 14
                    104 -> 159
                    105 -> 118
                    106 -> 171
                    107 -> 217
                    108 -> 88
                    109 -> 103
                    110 -> 50
                    111 -> 96
                    112 -> 107
                    113 -> 11
                    114 -> 196
                    115 -> 250
                    116 -> 32
                    117 -> 5
                    118 -> 98
                    119 -> 182
                    120 -> 172
                    121 -> 12
                    122 -> 104
                    123 -> 82
                    124 -> 165
                    125 -> 122
                    126 -> 83
                    127 -> 254
                    128 -> 148
                    129 -> 101
                    130 -> 6
                    131 -> 89
                    132 -> 160
                    133 -> 72
                    134 -> 64
                    135 -> 236
                    136 -> 235
                    137 -> 136
                    138 -> 152
                    139 -> 187
                    140 -> 19
                    141 -> 197
                    142 -> 10
                    143 -> 53
                    144 -> 177
                    145 -> 67
                    146 -> 44
                    147 -> 211
                    148 -> 61
                    149 -> 213
                    150 -> 115
                    151 -> 56
                    152 -> 201
                    153 -> 45
                    154 -> 86
                    155 -> 168
                    156 -> 161
                    157 -> 157
                    158 -> 150
                    159 -> 194
                    160 -> 97
                    161 -> 140
                    162 -> 231
                    163 -> 91
                    164 -> 247
                    165 -> 76
                    166 -> 1
                    167 -> 9
                    168 -> 218
                    169 -> 110
                    170 -> 245
                    171 -> 241
                    172 -> 229
                    173 -> 223
                    174 -> 26
                    175 -> 234
                    176 -> 74
                    177 -> 133
                    178 -> 141
                    179 -> 227
                    180 -> 43
                    181 -> 146
                    182 -> 209
                    183 -> 20
                    184 -> 111
                    185 -> 30
                    186 -> 40
                    187 -> 151
                    188 -> 7
                    189 -> 244
                    190 -> 246
                    191 -> 87
                    192 -> 78
                    193 -> 143
                    194 -> 137
                    195 -> 62
                    196 -> 8
                    197 -> 106
                    198 -> 193
                    199 -> 42
                    200 -> 166
                    201 -> 253
                    202 -> 232
                    203 -> 33
                    204 -> 199
                    205 -> 23
                    206 -> 93
                    207 -> 55
                    208 -> 200
                    209 -> 58
                    210 -> 121
                    211 -> 99
                    212 -> 108
                    213 -> 248
                    214 -> 195
                    215 -> 242
                    216 -> 204
                    217 -> 198
                    218 -> 185
                    219 -> 117
                    220 -> 230
                    221 -> 59
                    222 -> 34
                    223 -> 173
                    224 -> 175
                    225 -> 92
                    226 -> 206
                    227 -> 249
                    228 -> 128
                    229 -> 208
                    230 -> 18
                    231 -> 35
                    232 -> 212
                    233 -> 0
                    234 -> 25
                    235 -> 178
                    236 -> 52
                    237 -> 202
                    238 -> 27
                    239 -> 124
                    240 -> 167
                    241 -> 31
                    242 -> 169
                    243 -> 251
                    244 -> 105
                    245 -> 120
                    246 -> 132
                    247 -> 131
                    248 -> 216
                    249 -> 4
                    250 -> 144
                    251 -> 116
                    252 -> 54
                    253 -> 233
                    254 -> 94
                    else -> 238
                }
                // v1 starts from the low byte and v2 from the second byte of the mixed seeds, each
                // reduced by k1 modulo 256. For example, a low byte of 0x10 with k1 0x20 gives
                // -0x10, which wraps to 0xF0.
                val mixed = keySeed xor seed
                var v1 = (mixed and 0xff) - k1
                if (v1 < 0) {
                    v1 += 0x100
                }
                var v2 = ((mixed and 0xffff) ushr 8) - k1
                if (v2 < 0) {
                    v2 += 0x100
                }
                // Even positions use the v1 chain and odd positions use the v2 chain. Position 0
                // is decoded as well, even though its encoded value chose k1.
                for (j in chars.indices) {
                    if (j % 2 == 0) {
                        chars[j] = (chars[j].code xor v1).toChar()
                        // The key rotates right by 3 within 8 bits and is then XORed with the
                        // just-decoded character. For example, v1 0x81 rotates to 0x30, and XOR
                        // with a decoded 0x41 gives 0x71. Each key therefore depends on all
                        // earlier output in its chain.
                        v1 = (((v1 ushr 3) or (v1 shl 5)) xor chars[j].code) and 0xff
                    } else {
                        chars[j] = (chars[j].code xor v2).toChar()
                        v2 = (((v2 ushr 3) or (v2 shl 5)) xor chars[j].code) and 0xff
                    }
                }
                // Interned and cached, so later calls with the same index return this instance
                // without decoding.
                decoded = String(chars).intern()
                decodedStrings[index] = decoded
            }
            return decoded
        }

        /**
         * Holds either a linked value or the LinkageError from linking, never replaced once it
         * sits in a cell. A failed link therefore fails the same way on every later use.
         */
        private class CallSiteLinker(
            private val value: Any?,
            private val error: LinkageError?,
        ) {
            /**
             * A stored error is thrown on every call, not only the first.
             */
            fun get(): Any? {
                if (error != null) {
                    throw error
                }
                return value
            }

            companion object {
                /**
                 * compareAndSet lets only the first linker stored in a cell survive. The method
                 * then returns whatever the cell holds, so racing threads all use the same linker,
                 * and a later failure never replaces an earlier success.
                 */
                fun keep(cell: Int, value: Any?, error: LinkageError?): CallSiteLinker {
                    cells.compareAndSet(cell, null, CallSiteLinker(value, error))
                    return cells.get(cell) as CallSiteLinker
                }

                /**
                 * Runs the bootstrap with lookup, name and type and checks the result before it is
                 * cached.
                 */
                fun site(bootstrap: MethodHandle, vararg args: Any?): Any {
                    try {
                        val result = bootstrap.invokeWithArguments(*args)
                        if (result !is CallSite) {
                            throw ClassCastException()
                        }
                        // args[2] is the requested MethodType. A site whose target has any other
                        // type is rejected here, before invokeExact could fail on it.
                        if (result.target.type() != args[2]) {
                            throw WrongMethodTypeException()
                        }
                        return result
                    } catch (err: Error) {
                        throw err
                    } catch (ex: Throwable) {
                        throw BootstrapMethodError(ex)
                    }
                }

                fun constant(type: MethodHandle, vararg args: Any?): Any? {
                    try {
                        if (type.type().parameterCount() >= 2
                            && type.type().parameterType(0) == MethodHandles.Lookup::class.java) {
                            val result = type.invokeWithArguments(*args)
                            return MethodHandles.identity(args[2] as Class<*>).invoke(result)
                        }
                    } catch (err: Error) {
                        throw err
                    } catch (ex: Throwable) {
                        throw BootstrapMethodError(ex)
                    }
                    throw BootstrapMethodError()
                }

                /**
                 * Maps reflective exceptions to their linkage-error counterparts. An existing
                 * LinkageError cause is returned directly, and anything unmatched becomes
                 * IncompatibleClassChangeError.
                 */
                fun failure(cause: ReflectiveOperationException): LinkageError {
                    if (cause.cause is LinkageError) {
                        return cause.cause as LinkageError
                    }
                    var result: LinkageError = IncompatibleClassChangeError(cause.message)
                    // The three exception types are unrelated classes, so at most one of these
                    // checks matches and overrides the default.
                    if (cause is IllegalAccessException) {
                        result = IllegalAccessError(cause.message)
                    }
                    if (cause is NoSuchMethodException) {
                        result = NoSuchMethodError(cause.message)
                    }
                    if (cause is NoSuchFieldException) {
                        result = NoSuchFieldError(cause.message)
                    }
                    // Keeps the underlying cause when there is one, and the reflective exception
                    // itself otherwise.
                    result.initCause(if (cause.cause != null) cause.cause else cause as Throwable?)
                    return result
                }

                /**
                 * Always throws its argument and never returns normally; callers write throw
                 * pass(t) only so the compiler treats that branch as ending.
                 */
                fun pass(ex: Throwable): RuntimeException {
                    throw ex
                }
            }
        }

    }
}
