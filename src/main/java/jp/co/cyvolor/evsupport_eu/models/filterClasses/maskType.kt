/*
 * Stores an 80-bit mask as five 16-bit Short sub-masks, where flat bit i lives in sub-mask i / 16
 * at bit i % 16. Bits are read and written one at a time, and the top bit of the last sub-mask
 * serves as an active flag. AND and XOR build new masks for the set tests in masksType. Equality
 * and hashing use the sub-mask values, and sub-masks are moved to and from bytes as big-endian
 * shorts.
 */
package jp.co.cyvolor.evsupport_eu.models.filterClasses

import java.nio.ByteBuffer
import jp.co.cyvolor.evsupport_eu.other.utilities

data class maskType (

    var _subMasks: Array<Short>) {

    private var isEmpty: Boolean = true

    /**
     * Builds an all-zero mask with numberOfSubMasks (5) sub-masks.
     */
    constructor() : this(Array<Short>(numberOfSubMasks) { 0 })

    override fun hashCode(): Int {
        // Hashes the first numberOfSubMasks values as a List, so masks that equals treats as equal
        // hash alike.
        return _subMasks.take(numberOfSubMasks).hashCode()
    }

    fun setEmpty(isEmpty: Boolean) {

        this.isEmpty = isEmpty

    }

    fun isEmpty(): Boolean {

        // True only when every sub-mask is zero, so a mask holding just the active bit is not
        // empty.
        for (o in _subMasks) {
            if (0 != o.toInt()) {
                return false
            }
        }
        return true
    }

    fun getBitAtIndex(index: Int): Boolean {
        // Example: flat index 37 maps to sub-mask 2, bit 5.
        return getBitAtIndex(index / subMaskBitWidth, index % subMaskBitWidth)
    }

    private fun getBitAtIndex(subMaskIndex: Int, bitIndex: Int): Boolean {
        // toInt sign-extends negative shorts, but a shift of at most 15 followed by "and 1" still
        // yields the stored bit; for example, -32768 gives true at bit 15.
        return (_subMasks[subMaskIndex].toInt()  shr bitIndex) and 1 > 0
    }

    fun setBitAtIndex(index: Int, value: Boolean) {
        setBitAtIndex(index / subMaskBitWidth, index % subMaskBitWidth, value)
    }
    private fun setBitAtIndex(subMaskIndex: Int, bitIndex: Int) {

        // Adding acts as a bit set only because the caller first checks that the bit is clear. For
        // bit 15 the sum 32768 wraps to -32768 under toShort, which has the same bit pattern.
        _subMasks[subMaskIndex] = (_subMasks[subMaskIndex] + (1 shl bitIndex)).toShort()

    }
    private fun unsetBitAtIndex(subMaskIndex: Int, bitIndex: Int) {
        // Subtracting clears the bit only because the caller first checks that it is set;
        // otherwise it would borrow from higher bits.
        _subMasks[subMaskIndex] = (_subMasks[subMaskIndex] - (1 shl bitIndex)).toShort()
    }

    private fun setBitAtIndex(subMaskIndex: Int, bitIndex: Int, value: Boolean) {
        // Checking the current bit first keeps the add or subtract from ever running on a bit
        // already in the target state, where it would carry or borrow into neighbouring bits.
        if (value) {
            if (!getBitAtIndex(subMaskIndex, bitIndex)) {
                setBitAtIndex(subMaskIndex, bitIndex) //if bit is zero it must be set to one
            }
        } else {
            if (getBitAtIndex(subMaskIndex, bitIndex)) {
                unsetBitAtIndex(subMaskIndex, bitIndex) //bit is on and must be unset
            }
        }
    }

    fun setActiveBit(isActive: Boolean) {
        // Targets sub-mask 4, bit 15, which is flat index 79, the same as indexOfActiveBit.
        setBitAtIndex(numberOfSubMasks - 1, subMaskBitWidth - activeBitOffset, isActive)
    }

    fun isActive(): Boolean {
        return getBitAtIndex(numberOfSubMasks - 1, subMaskBitWidth - activeBitOffset)
    }
    fun getBitArray(): Array<Boolean>  {
        val result = mutableListOf<Boolean>()
        // Covers flat indices 0 to 79, so the active bit comes last.
        for (i in 0 ..maskBitWidth-1) {
            result.add(getBitAtIndex(i))
        }
        return result.toTypedArray()
    }

    fun getSubMask (index: Int): Short {
        return _subMasks[index]
    }
    fun setSubMask (index: Int, subMask: Short) {
        _subMasks[index]= subMask
    }

    override fun equals(other: Any?): Boolean {
        if (other !is maskType) {
            return false
        }
        // Compares only the first numberOfSubMasks entries, matching hashCode.
        for (i in 0..numberOfSubMasks - 1) {
            if (_subMasks[i] != other._subMasks[i]) {
                return false
            }
        }
        return true
    }

    fun  AND(a: maskType): maskType {

        // Writes into a fresh zeroed mask, so neither operand is changed.
        val data = maskType()

        for (i in 0..numberOfSubMasks - 1) {
            data._subMasks[i] = (_subMasks[i].toInt() and a._subMasks[i].toInt()).toShort()
        }
        return data
    }

    fun  XOR(a: maskType): maskType {

        val data = maskType()

        for (i in 0..numberOfSubMasks - 1) {
            data._subMasks[i] = (_subMasks[i].toInt() xor a._subMasks[i].toInt()).toShort()
        }
        return data
    }

    fun read (buffer: ByteBuffer) {
        val b = ByteArray(maskBitWidth)
        val result = ByteBuffer.wrap(b)
        buffer.get(b, 0, maskBitWidth)
        for (i in 0..numberOfSubMasks - 1) {
            _subMasks[i] = result.short
        }
    }
    /**
     * Sub-masks are packed from the start of the local array in big-endian order before the whole
     * array is put into buffer.
     */
    fun write (buffer: ByteBuffer) {

        val a = ByteArray(maskBitWidth)
        val result = ByteBuffer.wrap(a)

        for (i in 0..numberOfSubMasks - 1) {
            result.putShort(_subMasks[i])
        }
        buffer.put(a)
    }
    /**
     * Reads five big-endian shorts from the start; an array shorter than 10 bytes makes ByteBuffer
     * throw an underflow exception.
     */
    fun fromByteArray(byteArray:ByteArray) {
        val buffer = ByteBuffer.wrap(byteArray)
        for (i in 0..numberOfSubMasks - 1) {
            _subMasks[i] = buffer.short
        }
    }
    fun toByteArray(): ByteArray {
        val byteArray = ByteArray(maskBitWidth)
        val buffer = ByteBuffer.wrap(byteArray)
        for (i in 0..numberOfSubMasks - 1) {
            buffer.putShort(_subMasks[i])
        }
        return byteArray
    }

    fun print (label: String) {
        var result = "$label: "
        // Prints bit 0 first, so the leftmost character is the lowest bit of sub-mask 0, the
        // reverse of usual binary notation.
        for (bit in getBitArray()) {
            result += (if (bit) "1" else "0")
        }
        utilities.msg(result)
    }

    companion object {
        var sizeOf: Int = 0
            get() {
                return subMaskBitWidth * numberOfSubMasks
            }

        var maskBitWidth  = 80     // mask bit width of masks (array of subMasks)
        var subMaskBitWidth  = 16     // bit width of subMask
        private var numberOfSubMasks = 5        // number of subMasks
        private var activeBitOffset = 1         // offset of the active bit from the top of the last subMask
        // maximumNumberOfOptions must be adjusted with  maskBitWidth and activeBitOffset
        var maximumNumberOfOptions = maskBitWidth - activeBitOffset    // reduce by 1 for activeBit
        val indexOfActiveBit: Int
            get() = maskBitWidth - activeBitOffset
        val defaultMask: maskType
            get() {
                return maskType()
            }

        fun  ToByteArray(masks: Array<maskType>): ByteArray {

            val subMasksArray = Array<Short>((masks.size * numberOfSubMasks)) { i -> 0}

            var i = 0
            for (j in 0..masks.size - 1) {
                for (k in 0..numberOfSubMasks -1) {
                    subMasksArray[i] = masks[j].getSubMask(k)
                    i++

                }
            }
            return ByteArray(masks.size * subMaskBitWidth * numberOfSubMasks)
        }

        fun  FromByteArray(bytes: ByteArray): Array<maskType>? {
            try {
                var subMasksArray : Array<Short> = Array<Short>( (bytes.size / subMaskBitWidth)) { i -> 0}
                val result = Array<maskType>((subMasksArray.size / numberOfSubMasks)) { i -> maskType() }
                var k = 0
                for (j in 0..result.size -1) {
                    for (i in 0..numberOfSubMasks -1) {
                        result[j].setSubMask(i,subMasksArray[k])
                        k++
                    }
                }
                return result
            } catch (error: Exception) {
                utilities.msg(error)
            }
            return null
        }
    }
}
