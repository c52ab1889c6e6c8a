/*
 * Holds a version made of integer components read from a binary stream, and judges it compatible
 * by comparing it against the fixed CURRENT version 1.0.7 through BaseVersion's rule.
 */
package app.binary

import java.io.DataInputStream
import java.io.InputStream
import versioning.BaseVersion

class BinaryVersion(vararg numbers: Int) : BaseVersion(*numbers) {
    override fun isCompatible(): Boolean {
        return isCompatibleWith(CURRENT)
    }

    companion object {
        @JvmField
        val EMPTY = BinaryVersion()

        @JvmField
        val CURRENT = BinaryVersion(1, 0, 7)

        // Reads a count followed by that many version components.
        fun readVersion(stream: InputStream): BinaryVersion {
            val dataStream = DataInputStream(stream)
            // A count of zero or less makes the range empty, so nothing more is read. A count of 3
            // followed by 1, 0, 7 gives version 1.0.7.
            val numbers = (1..dataStream.readInt())
                .map { dataStream.readInt() }
                .toIntArray()
            return BinaryVersion(*numbers)
        }
    }
}
