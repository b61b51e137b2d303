/*
 * Receives batches of requests from a document synchronization model, runs each one through a
 * handler looked up for its request type, and sends the results back on the same model's response
 * signal. A batch of one is answered at once through a callback that fires its response. A larger
 * batch runs with global markup suppression held for its whole length, gathers failure responses
 * into one list, and fires that list once. Handler exceptions become failure responses that carry
 * the request id. Each batch is bracketed by before and after calls on a message bus listener, and
 * log text comes from an encoded table in the companion that is decoded on first use and cached.
 */
package com.jetbrains.rdserver.requests

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.ActivityTracker
import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.util.ExceptionUtil
import com.intellij.util.SmartList
import com.intellij.util.application
import com.jetbrains.rd.framework.util.adviseSuspend
import com.jetbrains.rd.ide.model.RdAsyncDocumentModel
import com.jetbrains.rd.ide.model.RdFailureResponse
import com.jetbrains.rd.ide.model.RdRequest
import com.jetbrains.rd.ide.model.RdResponse
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.GuestProjectSession
import com.jetbrains.rdserver.daemon.BackendMarkupSuppressors

/**
 * Lives as long as serviceLifetime, which bounds both the startup coroutine and the request
 * subscription.
 */
class BackendAsyncRequestExecutor(private val session: GuestProjectSession) : LifetimedService() {

    /**
     * Read through the session on every access, so each use sees whatever synchronization model
     * the session holds at that moment.
     */
    private val protocolModel: RdAsyncDocumentModel
        get() = session.solution.documentsOperationModel.synchronizationModel

    init {
        // Starts a coroutine on the UI thread, tied to serviceLifetime, and hands it this instance
        // through a closure object.
        serviceLifetime.launchOnUi(action = BackendAsyncRequestExecutorClosure(this))
    }

    /**
     * Until this runs, no request batch reaches executeRequests.
     */
    internal fun bindWithModel() {
        // The suspend handler runs on the protocol's scheduler and is dropped when serviceLifetime
        // ends; each fired list is passed on unchanged as one batch.
        protocolModel.requests.adviseSuspend(serviceLifetime, protocolModel.protocol.scheduler) { requests ->
            executeRequests(requests)
        }
    }

    /**
     * Reports every outcome through consumer. On success the handler gets the consumer wrapped in
     * a closure; on any exception this method builds an RdFailureResponse itself, so the caller
     * always gets a response for request.id.
     */
    private suspend fun executeRequest(request: RdRequest, consumer: (RdResponse) -> Unit) {
        // The Long is narrowed to its low 32 bits, and that value is the key every decodeString
        // call in this method passes.
        val stringKey = 86222181536128L.toInt()
        // Built once and reused by the trace and debug lines below, so the request is formatted a
        // single time.
        val requestStr = request.debugString()
        if (logger.isTraceEnabled) {
            logger.trace(decodeString(713087034, 713092397, stringKey) + requestStr)
        }
        // Start time for the trace in the finally block, taken before the handler is looked up so
        // the lookup counts toward the duration.
        val nanoStart = System.nanoTime()
        // success and failure paths use separately stored messages
        var completed = false
        try {
            try {
                // Counts the request as user activity and restarts the idle timer before the
                // handler runs, so remote work registers with the IDE the same way local input
                // does.
                ActivityTracker.getInstance().inc()
                IdeEventQueue.getInstance().restartIdleTimer()
                // A request type with no registered delegate throws IllegalStateException here;
                // the Throwable catch below logs it and answers with a failure response.
                val asyncRequestExecutorHandler = BackendAsyncRequestDelegates.getDelegate(request)
                    ?: error(decodeString(713087035, 713082717, stringKey) + request::class.simpleName +
                                 decodeString(713087032, 713073309, stringKey) + request.id)
                asyncRequestExecutorHandler.execute(session, request, BackendAsyncRequestExecutorExecuteRequestClosure3(consumer))
                // Reached only when execute returns normally, so any exception leaves completed
                // false and the finally block logs the failure message.
                completed = true
            } catch (e: ProcessCanceledException) {
                // ProcessCanceledException is caught before the general Throwable branch so
                // cancellation is logged only at debug level, not as an error, yet the client
                // still gets a failure response with the stack text.
                val errorText = ExceptionUtil.getThrowableText(e)
                if (logger.isDebugEnabled) {
                    logger.debug(decodeString(713087037, -713085173, stringKey) + requestStr +
                                     decodeString(713087026, -713097214, stringKey) + ClientId.current +
                                     decodeString(713087027, -713094685, stringKey) + errorText, null)
                }
                consumer(RdFailureResponse(errorText, request.id))
            } catch (e: Throwable) {
                // Any other exception is logged as an error and turned into a failure response, so
                // one bad request does not reach the caller of this method.
                val errorText = ExceptionUtil.getThrowableText(e)
                logger.error(e)
                consumer(RdFailureResponse(errorText, request.id))
            }
        } finally {
            if (logger.isTraceEnabled) {
                // Nanoseconds divided by 1_000_000.0 give milliseconds as a Double, for example
                // 2_500_000 ns traces as 2.5.
                val duration = (System.nanoTime() - nanoStart) / 1000_000.0
                if (completed) {
                    logger.trace(decodeString(713087033, -713089668, stringKey) + requestStr +
                                     decodeString(713087038, 713093900, stringKey) + duration +
                                     decodeString(713087039, 713072134, stringKey) + ClientId.current)
                } else {
                    logger.trace(decodeString(713087024, -713081836, stringKey) + requestStr +
                                     decodeString(713087025, -713080536, stringKey) + duration +
                                     decodeString(713087030, 713083250, stringKey) + ClientId.current)
                }
            }
        }
    }

    /**
     * Must run on the dispatch thread. An empty list has size 0, so isMultiple is false and
     * requests.single() throws NoSuchElementException before the listener is called.
     */
    private suspend fun executeRequests(requests: List<RdRequest>) {
        // Same narrowing as in executeRequest, with a different constant, so this method's
        // decodeString calls use their own key.
        val stringKey = 105895574198066L.toInt()
        application.assertIsDispatchThread()
        val isMultiple = requests.size > 1
        // A single request is named by its own debug string; a batch gets one fixed name from the
        // table.
        val operationName =
            if (isMultiple) decodeString(-1139466618, 1139446487, stringKey) else requests.single().debugString()
        // syncPublisher calls every subscriber of the topic directly on this thread.
        val listener = application.messageBus.syncPublisher(BackendClientOperationListener.TOPIC)
        try {
            // beforeGuestOperation sits inside the try, so afterGuestOperation in the finally runs
            // even if the before call or the execution throws.
            listener.beforeGuestOperation(session.appSession, operationName)
            if (!isMultiple) {
                // Each response from the single request is wrapped in its own SmartList and fired
                // at once, so a handler that reports more than once produces several fires.
                executeRequest(requests.single()) { response ->
                    protocolModel.responses.fire(SmartList(response))
                }
            } else {
                // Start time for the whole batch, separate from the per-request start time taken
                // inside the loop.
                val nanoStart = System.nanoTime()
                // Holds the failure responses from the loop and goes to the handler callback, so
                // all answers for the batch go out in one fire after the loop.
                val responses = SmartList<RdResponse>()

                // The suppression below lasts only as long as this definition, and the inner
                // finally terminates it.
                val definition = LifetimeDefinition()
                try {
                    val lifetime = definition.lifetime
                    // Global markup suppression is held on this lifetime for the whole loop and
                    // ends when the definition terminates.
                    BackendMarkupSuppressors.getInstance(session.appSession)
                        .getGlobalSuppressor()
                        .suppress(lifetime, decodeString(-1139466608, 1139464204, stringKey))

                    // Requests run strictly in list order, one after another. Each iteration
                    // catches its own exceptions, so a failing request adds a failure response and
                    // the loop moves on to the next one.
                    for (it in requests) {
                        val requestStr = it.debugString()
                        if (logger.isTraceEnabled) {
                            logger.trace(decodeString(-1139466600, 1139444433, stringKey) + requestStr)
                        }
                        val nanoStartInternal = System.nanoTime()
                        try {
                            try {
                                ActivityTracker.getInstance().inc()
                                IdeEventQueue.getInstance().restartIdleTimer()
                                val asyncRequestExecutorHandler = BackendAsyncRequestDelegates.getDelegate(it)
                                    ?: error(decodeString(-1139466599, -1139450634, stringKey) + it::class.simpleName +
                                                 decodeString(-1139466598, -1139460476, stringKey) + it.id)
                                // Unlike the single path, the handler gets a callback built from
                                // this executor, the whole request list, the shared responses list
                                // and the batch start time.
                                asyncRequestExecutorHandler.execute(session, it,
                                                                    BackendAsyncRequestExecutorExecuteRequestsInlinedFullSuppressMarkupSynchronizationLambda1(
                                                                        this, requests, responses, nanoStart))
                            } catch (e: ProcessCanceledException) {
                                // Same split as in executeRequest: cancellation goes to debug and
                                // any other Throwable to error, and either way a failure for it.id
                                // is appended to responses, not fired at once.
                                val errorText = ExceptionUtil.getThrowableText(e)
                                if (logger.isDebugEnabled) {
                                    logger.debug(decodeString(-1139466596, 1139445403, stringKey) + requestStr +
                                                     decodeString(-1139466595, 1139457251, stringKey) + ClientId.current +
                                                     decodeString(-1139466594, 1139448669, stringKey) + errorText, null)
                                }
                                responses.add(RdFailureResponse(errorText, it.id))
                            } catch (e: Throwable) {
                                val errorText = ExceptionUtil.getThrowableText(e)
                                logger.error(e)
                                responses.add(RdFailureResponse(errorText, it.id))
                            }
                        } finally {
                            // The per-request trace has one message for success and failure alike,
                            // because this loop keeps no completed flag.
                            if (logger.isTraceEnabled) {
                                val duration = (System.nanoTime() - nanoStartInternal) / 1000_000.0
                                logger.trace(decodeString(-1139466622, 1139473062, stringKey) + requestStr +
                                                 decodeString(-1139466621, 1139443610, stringKey) + duration +
                                                 decodeString(-1139466620, -1139470400, stringKey) + ClientId.current)
                            }
                        }
                    }

                    if (logger.isTraceEnabled) {
                        // The total for the batch is measured from nanoStart, so it covers the
                        // suppression setup and every request.
                        val duration = (System.nanoTime() - nanoStart) / 1000_000.0
                        logger.trace(decodeString(-1139466607, 1139471502, stringKey) + requests.size +
                                         decodeString(-1139466606, -1139445984, stringKey) + duration)
                    }

                    // Fired once, only after the loop finishes, and carries every response
                    // gathered in the list.
                    protocolModel.responses.fire(responses)
                } finally {
                    // Terminating here removes the markup suppression, even when the loop or the
                    // fire throws.
                    definition.terminate()
                }
            }
        } finally {
            // Runs on every exit from the try, normal or exceptional, with the same operationName
            // passed to the before call.
            listener.afterGuestOperation(session.appSession, operationName)
        }
    }

    private companion object {
        /**
         * Holds 29 encoded entries built by the init block, indexed by the slot that decodeString
         * computes.
         */
        private val encodedStrings: Array<String?>
        /**
         * Cache with one entry per encoded slot, filled lazily the first time decodeString asks
         * for that slot.
         */
        private val decodedStrings: Array<String?>

        init {
            val table = arrayOfNulls<String>(29)
            var count = 0
            var blob = ""
            var chunkLength = 3
            var position = -1
            var key = 37
            var lastBlob = false
            // Walks the blob in chunks. chunkLength chars are read starting at position + 1, each
            // char is XORed with key xor a mask chosen by its index within the chunk, and the
            // result is stored in the next table entry. The char right after a chunk gives the
            // length of the next chunk.
            while (true) {
                position++
                val chars = blob.substring(position, position + chunkLength).toCharArray()
                for (j in chars.indices) {
                    // The mask cycles with period 7 over the chunk's char index, so chars 0 and 7
                    // of a chunk share the mask 120.
                    val mask = when (j % 7) {
                        0 -> 120
                        1 -> 12
                        2 -> 105
                        3 -> 28
                        4 -> 16
                        5 -> 82
                        else -> 58
                    }
                    chars[j] = (chars[j].code xor (key xor mask)).toChar()
                }
                table[count++] = String(chars).intern()
                // After this step position points at the length char that follows the chunk, or
                // past the end when the blob is used up.
                position += chunkLength
                if (position < blob.length) {
                    chunkLength = blob[position].code
                    continue
                }
                // Two passes in total: when the first blob runs out, the state is reset for the
                // second blob, and the loop stops after the second one runs out.
                if (lastBlob) {
                    break
                }
                // the rest of the table is stored separately with its own key
                blob = ""
                // The second pass starts again at position -1, with a fixed first chunk length and
                // its own XOR key.
                chunkLength = '/'.code
                position = -1
                key = 98
                lastBlob = true
            }
            encodedStrings = table
            // Both arrays have 29 entries, so any slot outside 0..28 throws
            // ArrayIndexOutOfBoundsException.
            decodedStrings = arrayOfNulls(29)
        }

        // Strings are stored encoded and decoded on first use
        private fun decodeString(slotKey: Int, streamKey: Int, key: Int): String {
            // The slot is the three XORed values cut to their low 16 bits, so each call site's
            // pair of slotKey and method key must land on an index in 0..28.
            val slot = (slotKey xor key xor 0x49ba) and 0xffff
            // Decoding happens once per slot; later calls return the cached interned string.
            if (decodedStrings[slot] == null) {
                val chars = encodedStrings[slot]!!.toCharArray()
                // The low byte of the first encoded char picks an offset from a 256-entry lookup,
                // and both running keys below are derived from it.
                val offset = when (chars[0].code and 0xff) {
                    0 -> 138
                    1 -> 70
                    2 -> 52
                    3 -> 182
                    4 -> 143
                    5 -> 81
                    6 -> 128
                    7 -> 193
                    8 -> 235
                    9 -> 97
                    10 -> 115
                    11 -> 146
                    12 -> 59
                    13 -> 156
                    14 -> 170
                    15 -> 181
                    16 -> 5
                    17 -> 169
                    18 -> 94
                    19 -> 155
                    20 -> 224
                    21 -> 164
                    22 -> 38
                    23 -> 96
                    24 -> 135
                    25 -> 195
                    26 -> 174
                    27 -> 228
                    28 -> 168
                    29 -> 137
                    30 -> 88
                    31 -> 0
                    32 -> 254
                    33 -> 13
                    34 -> 109
                    35 -> 105
                    36 -> 34
                    37 -> 125
                    38 -> 213
                    39 -> 46
                    40 -> 133
                    41 -> 148
                    42 -> 192
                    43 -> 144
                    44 -> 222
                    45 -> 101
                    46 -> 78
                    47 -> 129
                    48 -> 79
                    49 -> 199
                    50 -> 3
                    51 -> 189
                    52 -> 226
                    53 -> 223
                    54 -> 158
                    55 -> 160
                    56 -> 107
                    57 -> 80
                    58 -> 220
                    59 -> 7
                    60 -> 186
                    61 -> 131
                    62 -> 238
                    63 -> 210
                    64 -> 103
                    65 -> 153
                    66 -> 30
                    67 -> 1
                    68 -> 255
                    69 -> 130
                    70 -> 215
                    71 -> 118
                    72 -> 140
                    73 -> 183
                    74 -> 41
                    75 -> 245
                    76 -> 73
                    77 -> 219
                    78 -> 11
                    79 -> 253
                    80 -> 48
                    81 -> 10
                    82 -> 18
                    83 -> 64
                    84 -> 45
                    85 -> 17
                    86 -> 242
                    87 -> 157
                    88 -> 95
                    89 -> 69
                    90 -> 154
                    91 -> 112
                    92 -> 241
                    93 -> 229
                    94 -> 108
                    95 -> 55
                    96 -> 6
                    97 -> 86
                    98 -> 58
                    99 -> 9
                    100 -> 31
                    101 -> 53
                    102 -> 51
                    103 -> 60
                    104 -> 72
                    105 -> 42
                    106 -> 227
                    107 -> 47
                    108 -> 194
                    109 -> 43
                    110 -> 221
                    111 -> 204
                    112 -> 63
                    113 -> 102
                    114 -> 239
                    115 -> 16
                    116 -> 150
                    117 -> 54
                    118 -> 166
                    119 -> 247
                    120 -> 36
                    121 -> 145
                    122 -> 231
                    123 -> 62
                    124 -> 4
                    125 -> 14
                    126 -> 76
                    127 -> 122
                    128 -> 250
                    129 -> 251
                    130 -> 208
                    131 -> 127
                    132 -> 87
                    133 -> 244
                    134 -> 178
                    135 -> 173
                    136 -> 15
                    137 -> 237
                    138 -> 27
                    139 -> 113
                    140 -> 57
                    141 -> 110
                    142 -> 19
                    143 -> 24
                    144 -> 21
                    145 -> 85
                    146 -> 236
                    147 -> 40
                    148 -> 232
                    149 -> 56
                    150 -> 167
                    151 -> 205
                    152 -> 65
                    153 -> 67
                    154 -> 172
                    155 -> 248
                    156 -> 162
                    157 -> 198
                    158 -> 234
                    159 -> 71
                    160 -> 90
                    161 -> 8
                    162 -> 134
                    163 -> 136
                    164 -> 117
                    165 -> 216
                    166 -> 147
                    167 -> 203
                    168 -> 89
                    169 -> 121
                    170 -> 175
                    171 -> 240
                    172 -> 165
                    173 -> 149
                    174 -> 211
                    175 -> 217
                    176 -> 124
                    177 -> 190
                    178 -> 25
                    179 -> 32
                    180 -> 92
                    181 -> 26
                    182 -> 37
                    183 -> 246
                    184 -> 93
                    185 -> 207
                    186 -> 68
                    187 -> 114
                    188 -> 214
                    189 -> 230
                    190 -> 82
                    191 -> 106
                    192 -> 139
                    193 -> 75
                    194 -> 185
                    195 -> 191
                    196 -> 29
                    197 -> 61
                    198 -> 161
                    199 -> 120
                    200 -> 91
                    201 -> 188
                    202 -> 77
                    203 -> 99
                    204 -> 187
                    205 -> 201
                    206 -> 116
                    207 -> 28
                    208 -> 159
                    209 -> 197
                    210 -> 142
                    211 -> 218
                    212 -> 49
                    213 -> 132
                    214 -> 104
                    215 -> 184
                    216 -> 39
                    217 -> 209
                    218 -> 33
                    219 -> 151
                    220 -> 212
                    221 -> 98
                    222 -> 206
                    223 -> 163
                    224 -> 225
                    225 -> 20
                    226 -> 249
                    227 -> 180
                    228 -> 74
                    229 -> 100
                    230 -> 202
                    231 -> 233
                    232 -> 22
                    233 -> 66
                    234 -> 196
                    235 -> 141
                    236 -> 177
                    237 -> 2
                    238 -> 200
                    239 -> 111
                    240 -> 23
                    241 -> 83
                    242 -> 44
                    243 -> 126
                    244 -> 119
                    245 -> 252
                    246 -> 176
                    247 -> 84
                    248 -> 152
                    249 -> 179
                    250 -> 123
                    251 -> 243
                    252 -> 35
                    253 -> 171
                    254 -> 12
                    else -> 50
                }
                // The low byte of streamKey xor key seeds the even-position key and the next byte
                // seeds the odd-position key, each lowered by offset modulo 256. For example,
                // mixed 0x1234 and offset 0x40 give evenKey 0x34 - 0x40 = -12, then 244, and
                // oddKey 0x12 - 0x40 = -46, then 210.
                val mixed = streamKey xor key
                var evenKey = (mixed and 0xff) - offset
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - offset
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions use separate running keys, so the two halves of the
                // string are decoded independently of each other.
                for (j in chars.indices) {
                    if (j % 2 == 0) {
                        chars[j] = (chars[j].code xor evenKey).toChar()
                        // After each char, the key is rotated right by 3 within 8 bits and XORed
                        // with the char just decoded, so every char's key depends on all earlier
                        // chars of the same parity.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                    } else {
                        chars[j] = (chars[j].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                    }
                }
                // Interning means repeated lookups of a slot all return the same String instance.
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }
    }
}
