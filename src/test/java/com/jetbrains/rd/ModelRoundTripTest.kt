package com.jetbrains.rd

import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.Serializers
import com.jetbrains.rd.framework.UnsafeBuffer
import com.jetbrains.rd.ide.model.ImplementationViewElementModel
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

/** Every plain-data model in the build whose fields are simple values reads back exactly what it writes. */
class ModelRoundTripTest {
    /**
     * Builds an argument for one constructor parameter; i varies it between rounds, e.g. an Int is
     * 7 then 8. Any other type throws UnsupportedOperationException, and the caller then skips the
     * class.
     */
    private fun sample(t: Type, i: Int): Any? {
        val c: Class<*> = when (t) {
            is ParameterizedType -> t.rawType as Class<*>
            is Class<*> -> t
            else -> throw UnsupportedOperationException(t.toString())
        }
        return when {
            c == String::class.java -> "s$i"
            c == Int::class.javaPrimitiveType || c == Integer::class.java -> 7 + i
            c == Long::class.javaPrimitiveType || c == java.lang.Long::class.java -> 70L + i
            // True in the first round and false in the second, so both values are written.
            c == Boolean::class.javaPrimitiveType || c == java.lang.Boolean::class.java -> i % 2 == 0
            c == Double::class.javaPrimitiveType -> 1.5 + i
            c == Float::class.javaPrimitiveType -> 2.5f + i
            c == Char::class.javaPrimitiveType -> 'c'
            // Enum constants are taken in turn by i; with a single constant both rounds use it.
            c.isEnum -> c.enumConstants.let { it[i % it.size] }
            // A list gets one element of its element type; for a wildcard such as "? extends T"
            // the upper bound is sampled.
            c == List::class.java -> listOf(sample((t as ParameterizedType).actualTypeArguments[0].let { if (it is WildcardType) it.upperBounds[0] else it }, i))
            else -> throw UnsupportedOperationException(c.toString())
        }
    }

    private fun bytes(m: IMarshaller<Any>, v: Any): ByteArray {
        val b = UnsafeBuffer()
        m.write(SerializationCtx(Serializers()), b, v)
        return b.toByteArray()
    }

    @Test
    fun plainModelsReadBackWhatTheyWrite() {
        // The directory the model classes were loaded from. If it is not a directory of class
        // files nothing matches, and the count check below fails.
        val root = File(ImplementationViewElementModel::class.java.protectionDomain.codeSource.location.toURI())
        val failures = ArrayList<String>()
        var checked = 0
        // Names with '$' (nested and companion classes) are left out. Paths become class names,
        // e.g. com/jetbrains/rd/ide/model/Foo.class gives com.jetbrains.rd.ide.model.Foo.
        root.walk().filter { it.isFile && it.name.endsWith(".class") && !it.name.contains('$') }
            .map { it.relativeTo(root).path.removeSuffix(".class").replace(File.separatorChar, '.') }
            .filter { it.startsWith("com.jetbrains.rd.ide.model.") || it.startsWith("com.jetbrains.ide.model.") || it.startsWith("com.jetbrains.codeWithMe.model.") }
            .forEach { name ->
                val k = Class.forName(name)
                // Abstract classes and interfaces cannot be constructed.
                if (Modifier.isAbstract(k.modifiers) || k.isInterface) return@forEach
                @Suppress("UNCHECKED_CAST")
                val m = (try { k.getField("Companion").get(null) } catch (e: ReflectiveOperationException) { null }) as? IMarshaller<Any> ?: return@forEach
                // Kotlin's synthetic default-arguments constructor is excluded. Of the rest, the
                // one with the most parameters is taken so every field gets a value.
                val ctor = k.declaredConstructors.filter { c -> c.parameterTypes.none { it.name.endsWith("DefaultConstructorMarker") } }
                    .maxByOrNull { it.parameterCount } ?: return@forEach
                for (i in 0..1) {
                    // A parameter type sample cannot build skips the class rather than failing it.
                    val args = try { ctor.genericParameterTypes.map { sample(it, i) } } catch (e: UnsupportedOperationException) { return@forEach }
                    try {
                        // Lets non-public constructors be called.
                        ctor.isAccessible = true
                        val value = ctor.newInstance(*args.toTypedArray())
                        val written = bytes(m, value)
                        val buffer = UnsafeBuffer(written)
                        val back = m.read(SerializationCtx(Serializers()), buffer)
                        // Values are compared only when the class declares equals; with the
                        // inherited identity equals the comparison would always fail.
                        val definesEquals = k.getMethod("equals", Any::class.java).declaringClass == k
                        when {
                            // The reader must consume exactly the bytes the writer produced.
                            buffer.position != written.size -> failures.add("$name reads ${buffer.position} of ${written.size} bytes")
                            // Rewriting the value that was read must give the same bytes; this
                            // still checks classes without equals.
                            !bytes(m, back).contentEquals(written) -> failures.add("$name writes back other bytes")
                            definesEquals && back != value -> failures.add("$name: $value read back as $back")
                            else -> checked++
                        }
                    } catch (e: Exception) {
                        // Unwraps the constructor's own exception so the failure names it.
                        val cause = (e as? java.lang.reflect.InvocationTargetException)?.targetException ?: e
                        failures.add("$name: ${cause.javaClass.simpleName} ${cause.message}")
                    }
                }
            }
        // Stops the test passing when the scan finds few or no models.
        assertTrue(checked > 300, "only $checked models checked")
        assertEquals(emptyList<String>(), failures)
    }
}
