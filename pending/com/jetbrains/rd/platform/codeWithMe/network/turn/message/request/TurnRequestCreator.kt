/*
 * Builds TURN request messages through the inherited create: an allocation request carrying a UDP
 * requested-transport attribute, a refresh request with an optional lifetime, a channel-bind
 * request with channel number and XOR peer address, and a permission request with an XOR peer
 * address. Each builder hands create a string assembled from table entries and its arguments, plus
 * a lambda that puts attributes on the new request. If a long-term credential session is given,
 * requestWithAuth then adds its attributes to that same request. The string table is decoded once
 * by decodeStrings while the object initializes, and decryptString caches each entry in
 * decryptedStrings on first use.
 */
package com.jetbrains.rd.platform.codeWithMe.network.turn.message.request

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.network.quic.QuicheCommon
import com.jetbrains.rd.platform.codeWithMe.network.turn.TurnMessageUtil
import com.jetbrains.rd.platform.codeWithMe.network.turn.message.TurnMessageCreator
import org.ice4j.TransportAddress
import org.ice4j.attribute.AttributeFactory
import org.ice4j.attribute.RequestedTransportAttribute
import org.ice4j.message.Request
import org.ice4j.security.LongTermCredentialSession

/**
 * Singleton with no per-call state apart from the string cache, so every builder can be called in
 * any order and any number of times.
 */
object TurnRequestCreator : TurnMessageCreator<Request>() {
    // Encoded string table, decoded once when the object is initialized
    private val encryptedStrings: Array<String?> = decodeStrings()
    /**
     * One cache cell per table entry; a slot outside 0..10 would throw an index exception here and
     * in the encoded table.
     */
    private val decryptedStrings = arrayOfNulls<String>(11)
    /**
     * Used only by requestWithAuth, and only when debug logging is on.
     */
    private val logger = Logger.getInstance(TurnRequestCreator::class.java)

    /**
     * With the default null session, the request is returned without credential attributes.
     */
    fun createAllocationRequest(longTermCredentialSession: LongTermCredentialSession? = null): Request {
        // The trailing let passes the request to requestWithAuth only for a non-null session;
        // otherwise the elvis returns the request unchanged.
        return create(decryptString(1122221340 + 29862, 1122221340 + 28660, 37401697484553L.toInt())) { request ->
            request.putAttribute(AttributeFactory.createRequestedTransportAttribute(RequestedTransportAttribute.UDP))
        }.let { request -> longTermCredentialSession?.let { requestWithAuth(request, it) } ?: request }
    }

    fun createRefreshRequest(allocationLifetimeSeconds: Int? = null, longTermCredentialSession: LongTermCredentialSession? = null): Request {
        // Null when no lifetime is given. Kotlin string concatenation then appends the text "null"
        // on the next line instead of failing.
        val allocationLifetimeAttributeValue = allocationLifetimeSeconds?.let {
            it.toString() + decryptString(1405856820 - 58333, 1405856820 - 48587, 90427647231645L.toInt())
        }
        // The lambda adds a lifetime attribute only for a non-null value, so a refresh without
        // seconds carries none.
        return create(decryptString(1405856820 - 58336, 1405725750 + 56577, 90427647231645L.toInt()) + allocationLifetimeAttributeValue) { request ->
            allocationLifetimeSeconds?.let { request.putAttribute(AttributeFactory.createLifetimeAttribute(it)) }
        }.let { request -> longTermCredentialSession?.let { requestWithAuth(request, it) } ?: request }
    }

    fun createChannelBindRequest(
        channelNumber: Char,
        transportPeerAddress: TransportAddress,
        longTermCredentialSession: LongTermCredentialSession? = null,
    ): Request {
        // The hex text goes only into the string. The channel-number attribute below takes the raw
        // Char.
        val channelNumberAttributeValue = TurnMessageUtil.toHex(channelNumber)
        return create(
            decryptString(-150337290 + 39092, -150337290 + 35459, 136867572543333L.toInt()) + channelNumberAttributeValue +
                decryptString(-150337290 + 39093, -150337290 + 55323, 136867572543333L.toInt()) + transportPeerAddress
        ) { request ->
            request.putAttribute(AttributeFactory.createChannelNumberAttribute(channelNumber))
            // The XOR peer address encoding depends on the transaction ID, so it is read from this
            // same request inside the lambda, after create has assigned it.
            request.putAttribute(AttributeFactory.createXorPeerAddressAttribute(transportPeerAddress, request.transactionID))
        }.let { request -> longTermCredentialSession?.let { requestWithAuth(request, it) } ?: request }
    }

    /**
     * Same shape as the channel-bind builder, with the peer address as the only attribute.
     */
    fun createPermissionsRequest(transportPeerAddress: TransportAddress, longTermCredentialSession: LongTermCredentialSession? = null): Request {
        return create(decryptString(-1216984950 - 14562, 1216984950 + 12910, 7789853688164L.toInt()) + transportPeerAddress) { request ->
            request.putAttribute(AttributeFactory.createXorPeerAddressAttribute(transportPeerAddress, request.transactionID))
        }.let { request -> longTermCredentialSession?.let { requestWithAuth(request, it) } ?: request }
    }

    /**
     * @param request the request to add long-term credential attributes to
     * @param longTermCredentialSession the session containing the long-term credential attributes to add
     * @return the [request] with added long-term credential attributes
     */
    private fun requestWithAuth(request: Request, longTermCredentialSession: LongTermCredentialSession): Request {
        // The check skips building the hex form of the transaction ID when debug logging is off.
        if (logger.isDebugEnabled) {
            val transactionID = request.transactionID
            logger.debug(
                decryptString(-2069202090 - 29025, -2069202090 - 11124, 103012721379127L.toInt()) + QuicheCommon.toHexString(transactionID),
                null as Throwable?
            )
        }
        // The session writes its attributes into the request itself, so the returned object is the
        // one passed in.
        longTermCredentialSession.addAttributes(request)
        return request
    }

    // Splits the two length-prefixed blobs into the encoded table, unmasking each entry with the blob's key
    private fun decodeStrings(): Array<String?> {
        // Fixed at 11 entries; count advances once per decoded entry across both blobs.
        val strings = arrayOfNulls<String>(11)
        var count = 0
        var blob = ""
        // Each blob has its own key, which is XORed with a position mask for every character.
        var blobKey = 79
        var position = 0
        // The first entry of each blob has this preset length. Each later entry is preceded by one
        // char whose code is its length.
        var length = 10
        var onSecondBlob = false
        while (true) {
            val chars = blob.substring(position, position + length).toCharArray()
            var j = 0
            do {
                // The mask repeats every 7 positions and restarts at 0 for each entry, because j
                // is reset per entry.
                val mask = when (j % 7) {
                    0 -> 127
                    1 -> 57
                    2 -> 107
                    3 -> 72
                    4 -> 127
                    5 -> 83
                    else -> 9
                }
                // For example, at j = 9 the mask is 107 (9 % 7 = 2), and with blobKey 79 the char
                // is XORed with 79 xor 107 = 36.
                chars[j] = (chars[j].code xor (blobKey xor mask)).toChar()
                j++
            } while (j < chars.size)
            // Entries are stored in the order they appear: first blob, then second.
            strings[count++] = String(chars).intern()
            position += length
            // More chars remain, so the next one is the length prefix of the following entry. It
            // is skipped before slicing.
            if (position < blob.length) {
                length = blob[position].code
                position++
                continue
            }
            // The end of the second blob ends decoding. The end of the first switches to the
            // second blob, with key 4 and a first length of 58.
            if (onSecondBlob) {
                return strings
            }
            blob = ""
            blobKey = 4
            position = 0
            length = 58
            onSecondBlob = true
        }
    }

    // Looks up the table slot from the arguments and decodes it once, caching the result
    private fun decryptString(index: Int, key: Int, salt: Int): String {
        // The three arguments are XORed with a constant and cut to 16 bits to give the slot. Only
        // results from 0 to 10 are valid.
        val slot = (index xor salt xor 0x4ecb) and 0xffff
        // A cached entry is returned without decoding it again.
        decryptedStrings[slot]?.let { return it }
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The low byte of the first encoded char picks the shift. That char is still decoded as
        // part of the output.
        val shift = stringKeyShift(chars[0].code and 0xff)
        val mixed = key xor salt
        // Wraps the byte into 0..255. For example, a low byte of 10 with shift 20 gives -10, which
        // becomes 246.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
            evenKey += 256
        }
        // Bits 8 to 15 of the mixed value give the odd-position key, wrapped the same way.
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
            oddKey += 256
        }
        for (j in chars.indices) {
            if (j % 2 == 0) {
                chars[j] = (chars[j].code xor evenKey).toChar()
                // Rotates the 8-bit key right by 3, then XORs in the decoded char. With key 246,
                // the rotation gives 30 or 192 = 222. Each even-position char therefore depends on
                // all earlier even-position chars.
                evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
            } else {
                chars[j] = (chars[j].code xor oddKey).toChar()
                // Same key update for odd positions, kept separate from the even key.
                oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
            }
        }
        val decrypted = String(chars).intern()
        // Later calls that resolve to this slot reuse the decoded string.
        decryptedStrings[slot] = decrypted
        return decrypted
    }

    /**
     * Maps a byte 0..254 to a shift from the table; any other code, including 255, gives 209.
     */
    private fun stringKeyShift(code: Int): Int = when (code) {
        0 -> 192
        1 -> 165
        2 -> 20
        3 -> 56
        4 -> 17
        5 -> 98
        6 -> 7
        7 -> 51
        8 -> 164
        9 -> 61
        10 -> 90
        11 -> 125
        12 -> 241
        13 -> 138
        14 -> 188
        15 -> 159
        16 -> 43
        17 -> 82
        18 -> 251
        19 -> 2
        20 -> 44
        21 -> 139
        22 -> 130
        23 -> 255
        24 -> 140
        25 -> 8
        26 -> 243
        27 -> 131
        28 -> 184
        29 -> 57
        30 -> 77
        31 -> 52
        32 -> 120
        33 -> 135
        34 -> 212
        35 -> 176
        36 -> 24
        37 -> 194
        38 -> 53
        39 -> 220
        40 -> 105
        41 -> 36
        42 -> 181
        43 -> 109
        44 -> 46
        45 -> 235
        46 -> 114
        47 -> 34
        48 -> 83
        49 -> 195
        50 -> 86
        51 -> 39
        52 -> 182
        53 -> 129
        54 -> 232
        55 -> 95
        56 -> 156
        57 -> 190
        58 -> 93
        59 -> 222
        60 -> 198
        61 -> 248
        62 -> 171
        63 -> 14
        64 -> 23
        65 -> 219
        66 -> 3
        67 -> 228
        68 -> 223
        69 -> 19
        70 -> 122
        71 -> 121
        72 -> 75
        73 -> 60
        74 -> 178
        75 -> 187
        76 -> 244
        77 -> 104
        78 -> 89
        79 -> 206
        80 -> 197
        81 -> 37
        82 -> 113
        83 -> 218
        84 -> 189
        85 -> 29
        86 -> 237
        87 -> 217
        88 -> 180
        89 -> 166
        90 -> 64
        91 -> 21
        92 -> 16
        93 -> 48
        94 -> 229
        95 -> 185
        96 -> 78
        97 -> 245
        98 -> 161
        99 -> 103
        100 -> 111
        101 -> 107
        102 -> 158
        103 -> 186
        104 -> 97
        105 -> 67
        106 -> 224
        107 -> 201
        108 -> 174
        109 -> 200
        110 -> 239
        111 -> 13
        112 -> 70
        113 -> 76
        114 -> 134
        115 -> 127
        116 -> 202
        117 -> 1
        118 -> 65
        119 -> 143
        120 -> 233
        121 -> 112
        122 -> 147
        123 -> 211
        124 -> 110
        125 -> 35
        126 -> 108
        127 -> 153
        128 -> 238
        129 -> 99
        130 -> 132
        131 -> 38
        132 -> 85
        133 -> 236
        134 -> 26
        135 -> 196
        136 -> 124
        137 -> 207
        138 -> 193
        139 -> 146
        140 -> 68
        141 -> 118
        142 -> 45
        143 -> 84
        144 -> 230
        145 -> 172
        146 -> 6
        147 -> 71
        148 -> 136
        149 -> 246
        150 -> 151
        151 -> 154
        152 -> 252
        153 -> 133
        154 -> 62
        155 -> 22
        156 -> 12
        157 -> 9
        158 -> 94
        159 -> 141
        160 -> 208
        161 -> 183
        162 -> 50
        163 -> 66
        164 -> 5
        165 -> 92
        166 -> 55
        167 -> 117
        168 -> 18
        169 -> 170
        170 -> 91
        171 -> 11
        172 -> 149
        173 -> 142
        174 -> 80
        175 -> 177
        176 -> 42
        177 -> 203
        178 -> 160
        179 -> 15
        180 -> 254
        181 -> 199
        182 -> 137
        183 -> 253
        184 -> 54
        185 -> 173
        186 -> 106
        187 -> 148
        188 -> 214
        189 -> 150
        190 -> 28
        191 -> 74
        192 -> 231
        193 -> 72
        194 -> 216
        195 -> 100
        196 -> 144
        197 -> 0
        198 -> 123
        199 -> 88
        200 -> 204
        201 -> 49
        202 -> 59
        203 -> 145
        204 -> 175
        205 -> 210
        206 -> 101
        207 -> 128
        208 -> 10
        209 -> 126
        210 -> 227
        211 -> 162
        212 -> 27
        213 -> 179
        214 -> 47
        215 -> 191
        216 -> 96
        217 -> 247
        218 -> 116
        219 -> 25
        220 -> 234
        221 -> 226
        222 -> 119
        223 -> 250
        224 -> 205
        225 -> 163
        226 -> 79
        227 -> 249
        228 -> 58
        229 -> 4
        230 -> 157
        231 -> 167
        232 -> 73
        233 -> 155
        234 -> 213
        235 -> 32
        236 -> 87
        237 -> 63
        238 -> 31
        239 -> 221
        240 -> 102
        241 -> 81
        242 -> 240
        243 -> 41
        244 -> 242
        245 -> 169
        246 -> 33
        247 -> 40
        248 -> 215
        249 -> 115
        250 -> 30
        251 -> 225
        252 -> 152
        253 -> 168
        254 -> 69
        else -> 209
    }
}
