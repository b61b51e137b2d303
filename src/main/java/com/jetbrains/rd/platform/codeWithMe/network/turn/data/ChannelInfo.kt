/*
 * Keeps the per-channel record of a TURN channel binding: its channel number, peer address, owning
 * lifetime, expiration instant and a reactive state that starts as FREE. Construction immediately
 * sets the expiration to the default lifetime from now, and updateChannelLifetimeFromNow can push
 * it forward again later. isRefreshRequired compares the current time with that expiration, so
 * callers poll it and then renew the lifetime. The companion decodes the string table once, when
 * the class is loaded, and decryptString turns table entries into cached text for log lines and
 * toString.
 */
package com.jetbrains.rd.platform.codeWithMe.network.turn.data

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.network.turn.TurnMessageUtil
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import java.net.InetSocketAddress
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.atomic.AtomicReference

/**
 * Only lifetime, channelNumber and peerAddress take part in the generated equals, hashCode and
 * copy, so two records with different expiration or state still compare equal.
 */
data class ChannelInfo(val lifetime: LifetimeDefinition, val channelNumber: Char, val peerAddress: InetSocketAddress) {
    companion object {
        // Packed string table and the cache of already decrypted entries
        private val packedStrings: Array<String?> = unpackStrings()
        /**
         * Holds decoded results per slot, filled lazily by decryptString and sized like the packed
         * table so the same slot indexes both.
         */
        private val stringCache = arrayOfNulls<String>(16)

        private val logger = Logger.getInstance(ChannelInfo::class.java)

        private const val defaultChannelLifetimeSeconds = 600
        /**
         * Formats in the system default zone without an offset, so logged expirations read as
         * local wall-clock time.
         */
        private val dateFormatter =
            DateTimeFormatter
                .ISO_LOCAL_DATE_TIME
                .withZone(ZoneId.systemDefault())

        private var debugEnabled = false

        @JvmStatic
        fun setDebugFlag(enabled: Boolean) { debugEnabled = enabled }

        @JvmStatic
        fun getDebugFlag() = debugEnabled

        @JvmStatic
        @JvmName("checkDebugFlag")
        fun checkDebugFlag(): Boolean = !getDebugFlag()

        /**
         * The second blob starts writing at the index the first one returned, so entries from both
         * blobs sit contiguously in one array.
         */
        private fun unpackStrings(): Array<String?> {
            val strings = arrayOfNulls<String>(16)
            val count = unpackBlob("", 13, 117, strings, 0)
            unpackBlob("", 8, 68, strings, count)
            return strings
        }

        // A blob is a chain of segments, each one followed by the length of the next
        private fun unpackBlob(blob: String, firstLength: Int, blobKey: Int, target: Array<String?>, start: Int): Int {
            var count = start
            var length = firstLength
            var position = 0
            while (true) {
                // Each segment is cut at the current position with the length read from the
                // previous step; the first segment's length comes from the caller.
                val chars = blob.substring(position, position + length).toCharArray()
                for (i in chars.indices) {
                    // The per-position mask repeats every 7 characters, e.g. index 8 gives 8 % 7 =
                    // 1 and mask 43, combined with the blob-wide key.
                    chars[i] = (chars[i].code xor (blobKey xor packMask(i))).toChar()
                }
                // The returned count is the next free slot, so a second call can append after the
                // first.
                target[count++] = String(chars).intern()
                position += length
                if (position >= blob.length) {
                    return count
                }
                // The length of the next segment is stored inline as a character code; position++
                // then skips that length character.
                length = blob[position].code
                position++
            }
        }

        private fun packMask(position: Int): Int = when (position % 7) {
            0 -> 77; 1 -> 43; 2 -> 57; 3 -> 46; 4 -> 1; 5 -> 43
            else -> 16
        }

        /**
         * Decodes one table entry and memoizes it, so each slot is transformed at most once and
         * later calls only read the cache.
         */
        private fun decryptString(index: Int, key: Int, salt: Int): String {
            // The mask with 0xffff keeps the slot non-negative; it must also fall inside the
            // 16-slot arrays or the lookup throws.
            val slot = (index xor salt xor 0x231d) and 0xffff
            if (stringCache[slot] == null) {
                val chars = packedStrings[slot]!!.toCharArray()
                // The low byte of the entry's first character, passed through the substitution
                // table, becomes the seed subtracted from both keys.
                val seed = substitute(chars[0].code and 0xff)
                val mixedKey = key xor salt
                // The subtraction is wrapped into 0..255; e.g. a low key byte of 10 with seed 20
                // gives -10 + 256 = 246.
                var evenKey = (mixedKey and 0xff) - seed
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixedKey and 0xffff) ushr 8) - seed
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // The key is rotated right by 3 within one byte and mixed with the
                        // just-decoded character, so each even position depends on the earlier
                        // even-position plaintext; odd positions keep their own independent chain.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                stringCache[slot] = String(chars).intern()
            }
            return stringCache[slot]!!
        }

        /**
         * Maps each value 0..254 through the fixed table; any other value, including 255, yields
         * 220.
         */
        private fun substitute(value: Int): Int = when (value) {
            0 -> 55; 1 -> 156; 2 -> 199; 3 -> 16; 4 -> 94; 5 -> 95; 6 -> 247; 7 -> 225
            8 -> 70; 9 -> 91; 10 -> 107; 11 -> 208; 12 -> 205; 13 -> 52; 14 -> 184; 15 -> 23
            16 -> 33; 17 -> 48; 18 -> 54; 19 -> 243; 20 -> 4; 21 -> 200; 22 -> 142; 23 -> 201
            24 -> 157; 25 -> 233; 26 -> 122; 27 -> 214; 28 -> 64; 29 -> 174; 30 -> 34; 31 -> 238
            32 -> 115; 33 -> 57; 34 -> 206; 35 -> 166; 36 -> 120; 37 -> 28; 38 -> 69; 39 -> 9
            40 -> 171; 41 -> 99; 42 -> 155; 43 -> 49; 44 -> 161; 45 -> 153; 46 -> 164; 47 -> 62
            48 -> 246; 49 -> 194; 50 -> 20; 51 -> 217; 52 -> 11; 53 -> 27; 54 -> 41; 55 -> 92
            56 -> 8; 57 -> 248; 58 -> 1; 59 -> 131; 60 -> 211; 61 -> 44; 62 -> 177; 63 -> 103
            64 -> 237; 65 -> 138; 66 -> 6; 67 -> 128; 68 -> 252; 69 -> 117; 70 -> 78; 71 -> 113
            72 -> 207; 73 -> 26; 74 -> 110; 75 -> 215; 76 -> 210; 77 -> 114; 78 -> 40; 79 -> 197
            80 -> 190; 81 -> 97; 82 -> 121; 83 -> 101; 84 -> 38; 85 -> 60; 86 -> 218; 87 -> 89
            88 -> 230; 89 -> 106; 90 -> 172; 91 -> 170; 92 -> 130; 93 -> 35; 94 -> 136; 95 -> 203
            96 -> 254; 97 -> 123; 98 -> 29; 99 -> 145; 100 -> 61; 101 -> 66; 102 -> 165; 103 -> 74
            104 -> 235; 105 -> 150; 106 -> 88; 107 -> 127; 108 -> 111; 109 -> 187; 110 -> 124; 111 -> 212
            112 -> 146; 113 -> 202; 114 -> 191; 115 -> 31; 116 -> 79; 117 -> 137; 118 -> 17; 119 -> 119
            120 -> 224; 121 -> 126; 122 -> 47; 123 -> 151; 124 -> 162; 125 -> 229; 126 -> 81; 127 -> 25
            128 -> 244; 129 -> 222; 130 -> 104; 131 -> 118; 132 -> 216; 133 -> 46; 134 -> 147; 135 -> 96
            136 -> 73; 137 -> 133; 138 -> 159; 139 -> 193; 140 -> 76; 141 -> 192; 142 -> 112; 143 -> 77
            144 -> 232; 145 -> 245; 146 -> 3; 147 -> 213; 148 -> 105; 149 -> 179; 150 -> 58; 151 -> 15
            152 -> 234; 153 -> 51; 154 -> 98; 155 -> 93; 156 -> 168; 157 -> 249; 158 -> 196; 159 -> 173
            160 -> 143; 161 -> 72; 162 -> 30; 163 -> 18; 164 -> 56; 165 -> 181; 166 -> 180; 167 -> 169
            168 -> 42; 169 -> 175; 170 -> 21; 171 -> 24; 172 -> 45; 173 -> 135; 174 -> 132; 175 -> 152
            176 -> 5; 177 -> 185; 178 -> 186; 179 -> 67; 180 -> 82; 181 -> 59; 182 -> 68; 183 -> 87
            184 -> 7; 185 -> 0; 186 -> 109; 187 -> 22; 188 -> 198; 189 -> 100; 190 -> 158; 191 -> 37
            192 -> 231; 193 -> 86; 194 -> 255; 195 -> 141; 196 -> 195; 197 -> 90; 198 -> 183; 199 -> 219
            200 -> 204; 201 -> 241; 202 -> 239; 203 -> 43; 204 -> 14; 205 -> 102; 206 -> 154; 207 -> 144
            208 -> 85; 209 -> 39; 210 -> 12; 211 -> 148; 212 -> 149; 213 -> 188; 214 -> 84; 215 -> 2
            216 -> 140; 217 -> 251; 218 -> 182; 219 -> 227; 220 -> 53; 221 -> 240; 222 -> 50; 223 -> 125
            224 -> 253; 225 -> 19; 226 -> 221; 227 -> 134; 228 -> 178; 229 -> 139; 230 -> 242; 231 -> 236
            232 -> 80; 233 -> 10; 234 -> 209; 235 -> 63; 236 -> 13; 237 -> 116; 238 -> 75; 239 -> 32
            240 -> 189; 241 -> 36; 242 -> 83; 243 -> 250; 244 -> 163; 245 -> 167; 246 -> 65; 247 -> 228
            248 -> 160; 249 -> 71; 250 -> 108; 251 -> 129; 252 -> 226; 253 -> 223; 254 -> 176
            else -> 220
        }
    }

    /**
     * The AtomicReference lets one thread replace the expiration while another reads it; the
     * initial now() is overwritten at once by init.
     */
    val expiration = AtomicReference(Instant.now()!!)

    val state: IProperty<ChannelState> = Property(ChannelState.FREE)

    init {
        // Needs the companion's formatter and decoded strings, which are already initialized
        // because the companion loads with the class.
        updateChannelLifetimeFromNow()
    }

    /**
     * @param lifetimeSeconds seconds from now until the channel expires
     */
    fun updateChannelLifetimeFromNow(lifetimeSeconds: Int = defaultChannelLifetimeSeconds) {
        val now = Instant.now()
        // Only whole epoch seconds are kept, e.g. now at 1000.7 s with 600 seconds gives an
        // expiration of 1600.
        expiration.set(Instant.ofEpochSecond(now.epochSecond + lifetimeSeconds))
        val expirationInstant = expiration.get()
        // toInt keeps the low 32 bits of the literal; the same key is used for all four log
        // fragments.
        val key = 129835129920099L.toInt()
        // Builds the log line from four decoded fragments interleaved with the local expiration
        // time, the requested seconds and the epoch second.
        logger.info(decryptString(-1731434700 - -4680, 1731434700 - 3284, key) + dateFormatter.format(expirationInstant) +
            decryptString(-1731434700 - -4681, -1731434700 - -3649, key) + lifetimeSeconds +
            decryptString(-1731434700 - -4678, 1731434700 - 4115, key) + expirationInstant.epochSecond +
            decryptString(-1731434700 - -4679, -1731434700 - 21894, key))
    }

    fun isRefreshRequired(): Boolean {
        // A channel whose lifetime has ended or that is terminating never asks for a refresh,
        // whatever its expiration.
        if (lifetime.isNotAlive || state.value == ChannelState.TERMINATING) {
            return false
        }

        val nowInSeconds = Instant.now().epochSecond
        // Refresh is due two minutes before the channel expires
        val expiration2to4Minutes = expiration.get().epochSecond - Duration.ofMinutes(2).toSeconds()
        // With expiration at epoch second 1600, refresh becomes due from second 1480 onward, and
        // it stays due until the expiration is pushed forward.
        return nowInSeconds >= expiration2to4Minutes
    }

    override fun toString(): String {
        val channelNumberHex = TurnMessageUtil.toHex(channelNumber)
        val key = 856858185441L.toInt()
        // Three decoded fragments separate the hex channel number, the peer address and the
        // current state name.
        return decryptString(-2135261370 - 4434, -2135261370 - 27923, key) + channelNumberHex +
            decryptString(-2135261370 - 4433, 2135261370 + 14114, key) + peerAddress +
            decryptString(-2135261370 - 4432, 2135261370 + 29050, key) + state.value.name
    }
}
