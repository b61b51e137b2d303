package com.jetbrains.rdserver.fileEditors

import com.jetbrains.rd.platform.util.idea.LifetimedService
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandles

class GuestFileEditorManager : LifetimedService(), ClientFileEditorManager {

    companion object {

        private lateinit var strings: Array<String?>
        private lateinit var stringCache: Array<String?>

        private val decodedStrings: Array<String?>
        private val encodedStrings: Array<String?>

        // Decodes the string table chunk by chunk; each chunk after the first is prefixed by its length.
        init {
            val decoded = arrayOfNulls<String>(4)
            var count = 0
            var strSource = ""
            var strDataLength = "".length
            var chunkLength = '\u0007'.code
            var charIndex = -1
            var key = 39
            var secondSource = false

            charIndex++
            var chunk = strSource.substring(charIndex, charIndex + chunkLength)
            while (true) {
                val chunkChars = chunk.toCharArray()
                var index = 0
                do {
                    val mask = when (index % 7) {
                        0 -> 9
                        1 -> 50
                        2 -> 112
                        3 -> 36
                        4 -> 53
                        5 -> 85
                        else -> 82
                    }
                    chunkChars[index] = (chunkChars[index].code xor (key xor mask)).toChar()
                    index++
                } while (index < chunkChars.size)

                decoded[count++] = String(chunkChars).intern()
                charIndex += chunkLength
                if (charIndex < strDataLength) {
                    chunkLength = strSource[charIndex].code
                } else if (secondSource) {
                    break
                } else {
                    strSource = ""
                    strDataLength = "".length
                    chunkLength = '\u0007'.code
                    charIndex = -1
                    secondSource = true
                }

                key = if (secondSource) 118 else 39
                charIndex++
                chunk = strSource.substring(charIndex, charIndex + chunkLength)
            }
            decodedStrings = decoded
            encodedStrings = arrayOfNulls(4)
        }

        // Each helper links the call site of its slot once, caching a linkage failure, then invokes it.
        private fun throwableSite58(value: Any?, first: Long, second: Long): Throwable {
            val linked = Linkage.cells.get(58) ?: try {
                Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(58, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite59(value: Any?, first: Long, second: Long): Throwable {
            val linked = Linkage.cells.get(59) ?: try {
                Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(59, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite60(value: Any?, first: Long, second: Long): Throwable {
            val linked = Linkage.cells.get(60) ?: try {
                Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(60, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun intSite61(first: Long, second: Long): Int {
            val linked = Linkage.cells.get(61) ?: try {
                Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(61, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(first, second) as Int
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite62(value: Any?, first: Long, second: Long): Throwable {
            val linked = Linkage.cells.get(62) ?: try {
                Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(62, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite63(value: Any?, first: Long, second: Long): Throwable {
            val linked = Linkage.cells.get(63) ?: try {
                Linkage.keep(63, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(63, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun intSite64(first: Long, second: Long): Int {
            val linked = Linkage.cells.get(64) ?: try {
                Linkage.keep(64, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(64, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(first, second) as Int
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite65(value: Any?, first: Long, second: Long): Throwable {
            val linked = Linkage.cells.get(65) ?: try {
                Linkage.keep(65, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(65, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite66(value: Any?, first: Long, second: Long): Throwable {
            val linked = Linkage.cells.get(66) ?: try {
                Linkage.keep(66, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(66, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite67(value: Any?, first: Long, second: Long): Throwable {
            val linked = Linkage.cells.get(67) ?: try {
                Linkage.keep(67, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(67, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite68(value: Any?, first: Long, second: Long): Throwable {
            val linked = Linkage.cells.get(68) ?: try {
                Linkage.keep(68, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(68, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun intSite69(first: Long, second: Long): Int {
            val linked = Linkage.cells.get(69) ?: try {
                Linkage.keep(69, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(69, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(first, second) as Int
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite70(value: Any?, first: Long, second: Long): Throwable {
            val linked = Linkage.cells.get(70) ?: try {
                Linkage.keep(70, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(70, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite71(value: Any?, first: Long, second: Long): Throwable {
            val linked = Linkage.cells.get(71) ?: try {
                Linkage.keep(71, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(71, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite72(value: Any?, first: Long, second: Long): Throwable {
            val linked = Linkage.cells.get(72) ?: try {
                Linkage.keep(72, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(72, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite73(value: Any?, first: Long, second: Long): Throwable {
            val linked = Linkage.cells.get(73) ?: try {
                Linkage.keep(73, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(73, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun intSite74(first: Long, second: Long): Int {
            val linked = Linkage.cells.get(74) ?: try {
                Linkage.keep(74, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(74, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(first, second) as Int
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite75(value: Any?, first: Long, second: Long): Throwable {
            val linked = Linkage.cells.get(75) ?: try {
                Linkage.keep(75, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(75, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite76(value: Any?, first: Long, second: Long): Throwable {
            val linked = Linkage.cells.get(76) ?: try {
                Linkage.keep(76, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(76, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite77(value: Any?, first: Long, second: Long): Throwable {
            val linked = Linkage.cells.get(77) ?: try {
                Linkage.keep(77, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(77, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite78(value: Any?, first: Long, second: Long): Throwable {
            val linked = Linkage.cells.get(78) ?: try {
                Linkage.keep(78, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(78, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite79(value: Any?, first: Long, second: Long): Throwable {
            val linked = Linkage.cells.get(79) ?: try {
                Linkage.keep(79, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(79, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun intSite80(first: Long, second: Long): Int {
            val linked = Linkage.cells.get(80) ?: try {
                Linkage.keep(80, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(80, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(first, second) as Int
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite81(value: Any?, first: Long, second: Long): Throwable {
            val linked = Linkage.cells.get(81) ?: try {
                Linkage.keep(81, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(81, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun intSite82(first: Long, second: Long): Int {
            val linked = Linkage.cells.get(82) ?: try {
                Linkage.keep(82, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(82, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(first, second) as Int
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite83(value: Any?, first: Long, second: Long): Throwable {
            val linked = Linkage.cells.get(83) ?: try {
                Linkage.keep(83, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(83, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun intSite84(first: Long, second: Long): Int {
            val linked = Linkage.cells.get(84) ?: try {
                Linkage.keep(84, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(84, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(first, second) as Int
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite85(value: Any?, first: Long, second: Long): Throwable {
            val linked = Linkage.cells.get(85) ?: try {
                Linkage.keep(85, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(85, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite86(value: Any?, first: Long, second: Long): Throwable {
            val linked = Linkage.cells.get(86) ?: try {
                Linkage.keep(86, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(86, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun intSite87(first: Long, second: Long): Int {
            val linked = Linkage.cells.get(87) ?: try {
                Linkage.keep(87, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(87, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(first, second) as Int
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }
    }
}
