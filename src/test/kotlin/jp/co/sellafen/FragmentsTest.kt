/*
 * Tests metadata reading, array holders, variance projection and reflected parameters on the plain
 * JVM, without Robolectric. stream builds the input that readVersion and readMetadata consume: a
 * count, that many big-endian ints, then any body bytes.
 */
package jp.co.sellafen

import app.arrays.ByteArrayHolder
import app.arrays.ShortArrayHolder
import app.binary.BinaryVersion
import app.binary.readMetadata
import app.types.ProjectionKind
import app.types.toProjection
import naming.FqName
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import reflect.ReflectType
import reflect.ReflectValueParameter
import typesystem.Variance
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException

class FragmentsTest {
    /**
     * Kotlin annotations keep runtime retention by default, so reflection sees Marker on sample's
     * parameter.
     */
    annotation class Marker

    /**
     * sample is reached only through reflection in reflectValueParameterDescribesARealParameter.
     */
    @Suppress("unused")
    fun sample(@Marker vararg values: String) = Unit

    private fun stream(vararg version: Int, body: ByteArray = ByteArray(0)) = ByteArrayOutputStream().apply {
        DataOutputStream(this).run {
            // DataOutputStream writes each int as four big-endian bytes, with the count first.
            writeInt(version.size)
            version.forEach { writeInt(it) }
        }
        write(body)
    }.toByteArray()

    @Test
    fun versionsAndMetadataRead() {
        assertArrayEquals(intArrayOf(1, 0, 5), BinaryVersion.readVersion(ByteArrayInputStream(stream(1, 0, 5))).toArray())
        // A zero count gives a version with no components.
        assertArrayEquals(intArrayOf(), BinaryVersion.readVersion(ByteArrayInputStream(stream())).toArray())
        // Overrides close to record the call, because readMetadata must close the stream it reads.
        val compatible = object : ByteArrayInputStream(stream(1, 0, 7, body = byteArrayOf(9, 8))) {
            var closed = false
            override fun close() { closed = true }
        }
        val (body, version) = compatible.readMetadata()
        assertArrayEquals(byteArrayOf(9, 8), body!!.bytes)
        assertEquals("1.0.7", version.toString())
        assertEquals(true, compatible.closed)
        // Against the 1.0.7 that passed above, each case differs in one place: a newer minor,
        // another major, a newer patch, or no components at all. Each must give a null body.
        for (incompatible in listOf(stream(1, 1, 0), stream(2, 0, 0), stream(1, 0, 8), stream())) {
            assertNull(ByteArrayInputStream(incompatible).readMetadata().first)
        }
        // Two bytes are fewer than the four of the count int, so reading must fail with an
        // IOException rather than return null.
        assertThrows(IOException::class.java) { ByteArrayInputStream(byteArrayOf(0, 0)).readMetadata() }
    }

    @Test
    fun holdersKeepAndHandOutCopies() {
        // Changing the source array after construction, or the array handed back, must not reach
        // what the holder keeps.
        val bytes = byteArrayOf(1, 2)
        val byteHolder = ByteArrayHolder(bytes)
        bytes[0] = 9
        byteHolder.data[1] = 9
        assertArrayEquals(byteArrayOf(1, 2), byteHolder.data)
        val shorts = shortArrayOf(3, 4)
        val shortHolder = ShortArrayHolder(shorts)
        shorts[0] = 9
        shortHolder.data[1] = 9
        assertArrayEquals(shortArrayOf(3, 4), shortHolder.data)
    }

    @Test
    fun variancesMapToProjections() {
        // Variance.entries follows declaration order, so this list pins INVARIANT, IN_VARIANCE and
        // OUT_VARIANCE to INV, IN and OUT.
        assertEquals(listOf(ProjectionKind.INV, ProjectionKind.IN, ProjectionKind.OUT), Variance.entries.map { it.toProjection() })
    }

    @Test
    fun reflectValueParameterDescribesARealParameter() {
        // A vararg String parameter compiles to String[], so getMethod needs Array<String>.
        val parameter = javaClass.getMethod("sample", Array<String>::class.java).parameters.single()
        // parameter.name is passed as it comes, since it is a generated name like arg0 when the
        // class is compiled without parameter names.
        val reflected = ReflectValueParameter(ReflectType(parameter.parameterizedType), parameter.annotations, parameter.name, parameter.isVarArgs)
        // The lookup name must take the Class.getName form, with the nested class joined by $, as
        // ReflectAnnotation builds it.
        assertEquals(FqName(Marker::class.java.name), reflected.findAnnotation(FqName(Marker::class.java.name))!!.fqName)
        assertNull(reflected.findAnnotation(FqName("java.lang.Deprecated")))
        assertEquals(1, reflected.annotations.size)
        // The text is the class name, then vararg when set, then the name or null, then the type
        // name.
        assertEquals("reflect.ReflectValueParameter: vararg ${parameter.name}: java.lang.String[]", reflected.toString())
        assertEquals("reflect.ReflectValueParameter: null: java.lang.String[]",
            ReflectValueParameter(ReflectType(parameter.parameterizedType), arrayOf(), null, false).toString())
    }
}
