/*
 * Redirects list popups opened in one client project session to backend popups driven through the
 * UI automation model, and for popups it does not redirect it shifts the anchor point by the
 * backend anchor's screen offset. The two shouldIntercept overloads filter each popup: they need a
 * matching session, and they reject combo-box popups, action-group popups and anything that is not
 * a ListPopupImpl. doIntercept then asks tryCreatePopup, which applies the same filter, for a
 * BackendBeAbstractPopup and shows it. The companion object holds a cached string decoder, a
 * lookup-key holder and many lazily linked call sites. Each call site is bound once through a
 * bootstrap handle and stored in its own slot of a 38-slot atomic array, and a linkage failure is
 * stored there too and thrown again on every later use.
 */
package com.jetbrains.rdserver.ui.interceptors

import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.ui.UiInterceptors
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.popup.AbstractPopup
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.ui.popup.list.ComboBoxPopup
import com.intellij.ui.popup.list.ListPopupImpl
import com.jetbrains.ide.model.uiautomation.UIAutomationInteractionModel
import com.jetbrains.rd.ide.model.CallSiteBootstrap
import com.jetbrains.rdserver.core.GuestProjectSession
import com.jetbrains.rdserver.ui.BackendClientComponentHost
import com.jetbrains.rdserver.ui.popup.BackendBeAbstractPopup
import com.jetbrains.rdserver.ui.popup.BackendPopupModelHost
import com.jetbrains.rdserver.ui.popup.settings.BeChildPopupBehavior
import com.jetbrains.rdserver.ui.popup.settings.BeMenuPopupSettings
import com.jetbrains.rdserver.unattendedHost.UnattendedHostManager
import java.awt.Component
import java.awt.Point
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray
import javax.swing.SwingUtilities

/**
 * Persistent interceptor for every AbstractPopup, tied to one GuestProjectSession. That session is
 * compared with the project's current session on every check, so a popup raised while another
 * session is current is not intercepted.
 */
class CwmPopupInterceptor(private val session: GuestProjectSession) : UiInterceptors.PersistentUiInterceptor<AbstractPopup>(AbstractPopup::class.java) {
    /**
     * Read through BackendPopupModelHost.currentInstance on each access and never cached, so each
     * backend popup is built against whatever model host is current at that moment.
     */
    private val uiModel: UIAutomationInteractionModel
        get() = BackendPopupModelHost.currentInstance.uiModel

    /**
     * Replaces the original popup with a backend one. When tryCreatePopup declines and returns
     * null, nothing is shown by this method.
     */
    override fun doIntercept(component: AbstractPopup, relativePoint: RelativePoint?) {
        when {
            // With an anchor point, the backend popup is shown at that point. Without one, the
            // argument-less show overload is used and the placement is left to
            // BackendBeAbstractPopup.
            relativePoint != null -> {
                tryCreatePopup(component)?.show(relativePoint)
            }
            else -> {
                tryCreatePopup(component)?.show()
            }
        }
    }

    /**
     * Builds the backend replacement, or returns null for popup kinds it does not handle. The
     * filter matches shouldIntercept(component) case by case, so a popup that passed that check
     * always yields a non-null result here.
     */
    private fun tryCreatePopup(component: AbstractPopup): BackendBeAbstractPopup? {
        // These exclusions run before the ListPopupImpl cast, so a combo-box or action-group popup
        // is refused even where it would also pass that cast.
        val isDropDownList = component is ComboBoxPopup
        if (isDropDownList) return null

        // A safe cast compared with null gives the same answer as an is-check: true exactly when
        // the popup is a PopupFactoryImpl.ActionGroupPopup.
        val isAutocomplete = component as? PopupFactoryImpl.ActionGroupPopup != null
        if (isAutocomplete) return null

        // From here on only ListPopupImpl instances remain, and their list step is what feeds the
        // backend menu settings.
        val listComponent = component as? ListPopupImpl ?: return null
        val listPopupStep = listComponent.listStep
        // Child popups of the backend menu are configured to open on a button click rather than
        // any other BeChildPopupBehavior.
        val settings = BeMenuPopupSettings(listComponent, listPopupStep, BeChildPopupBehavior.ShowOnButtonClick)
        // Listeners of the original popup are notified before the backend popup object exists, so
        // they run even though the original popup itself is never displayed.
        component.notifyListeners()
        // The settings carry both the list component and its step, so the backend popup reads
        // items and callbacks from the original list popup.
        return BackendBeAbstractPopup(uiModel, settings)
    }

    /**
     * Decides whether a popup is taken over. A true result always means that tryCreatePopup will
     * return a popup for the same component.
     */
    override fun shouldIntercept(component: AbstractPopup): Boolean {
        // Popups that belong to the project while another client session is current are left to
        // that session's own handling.
        if (ClientSessionsManager.getProjectSession(session.project) != session)
            return false

        // Combo-box drop-downs are refused, the same as in tryCreatePopup.
        val isDropDownList = component is ComboBoxPopup
        if (isDropDownList)
            return false

        // Action-group popups are refused here with an is-check, which matches the safe-cast test
        // used in tryCreatePopup.
        val isAutocomplete = component is PopupFactoryImpl.ActionGroupPopup
        if (isAutocomplete)
            return false

        // Only list popups, such as menus and other step-driven lists, can be mapped to
        // BeMenuPopupSettings, so every other AbstractPopup is refused.
        val isMenuOrParameterizedPopup = component is ListPopupImpl
        if (!isMenuOrParameterizedPopup)
            return false

        val isUnattended = UnattendedHostManager.instance.isUnattendedMode && UnattendedHostManager.instance.isUnderControllerClientId

        // Reaching this point means the session matches and the popup is a plain ListPopupImpl.
        return true
    }

    /**
     * Same decision as the one-argument overload, with a side step. A popup that is not
     * intercepted but has an anchor point in the current session gets its point shifted by the
     * anchor offset between backend and local screen coordinates.
     */
    override fun shouldIntercept(component: AbstractPopup, relativePoint: RelativePoint?): Boolean {
        // The main decision is made first, and the shift below only runs when it is false, so
        // redirected popups are never shifted.
        val mainCheck = shouldIntercept(component)

        // The session test is repeated because mainCheck can also be false for a session mismatch,
        // and in that case no shift is wanted.
        if (!mainCheck && relativePoint != null && ClientSessionsManager.getProjectSession(session.project) == session) {
            // Shift the point by the offset between the anchor's reported screen position and its local screen position
            val anchorComponent: Component = relativePoint.originalComponent
            // When the host has not been created, or it returns no pair for this anchor, the point
            // is left untouched. The pair gives a backend anchor component and the screen position
            // reported for it.
            BackendClientComponentHost.instanceIfCreated?.getAnchorComponentAndScreenPosition(anchorComponent)?.let { (backendAnchorComponent, backendAnchorScreenPosition) ->
                val clientAnchorScreenPosition = Point()
                // Converting the origin (0,0) to screen space yields the top-left corner of the
                // backend anchor component as this process sees it.
                SwingUtilities.convertPointToScreen(clientAnchorScreenPosition, backendAnchorComponent)
                // Example: with a reported anchor position of (500,300) and a local origin of
                // (120,80), the offset is (380,220). A point at (10,20) then becomes (390,240).
                val offsetX = backendAnchorScreenPosition.x - clientAnchorScreenPosition.x
                val offsetY = backendAnchorScreenPosition.y - clientAnchorScreenPosition.y
                // translate adds the offset to the Point returned by relativePoint.point.
                relativePoint.point.translate(offsetX, offsetY)
            }
        }

        // The shift never changes the answer. The result is exactly what the one-argument check
        // decided.
        return mainCheck
    }

    /**
     * Static helpers shared by every interceptor instance. A string table with a decode cache, a
     * lookup-key holder and a set of call-site stubs backed by CallSiteCache.
     */
    companion object {
        /**
         * Plain static holder with no synchronization. A value set on one thread has no visibility
         * guarantee on another.
         */
        private var lookupKey: String? = null
        /**
         * Source entries for decodeString. The array has 5 slots, so only indexes 0 to 4 can be
         * looked up.
         */
        private var encodedStrings: Array<String?> = arrayOfNulls(5)
        /**
         * Decode cache parallel to encodedStrings. A slot stays null until its entry is first
         * decoded, and after that decodeString returns the stored interned string.
         */
        private var decodedStrings: Array<String?> = arrayOfNulls(5)

        /**
         * Returns its argument unchanged. It lets an exception pass through an expression position
         * without being wrapped.
         */
        private fun identity(e: RuntimeException): RuntimeException {
            return e
        }

        /**
         * Overwrites any earlier key. null is accepted and getLookupKey then returns null.
         */
        fun setLookupKey(key: String?) {
            lookupKey = key
        }

        /**
         * Returns whatever setLookupKey last stored, or null if it was never called.
         */
        fun getLookupKey(): String? {
            return lookupKey
        }

        // Decodes an entry of the string table and caches the result
        private fun decodeString(start: Int, end: Int, middle: Int): String {
            // The slot index is start xor middle xor -23654, masked to 16 bits, and it must land
            // in 0 to 4 or the array access throws. Example: start 41880 and middle 0 give 0xA398
            // xor 0xA39A = 2.
            val index = (start xor middle xor -23654) and 65535
            // Decoding happens only on the first request for a slot. Later calls skip straight to
            // the cached value.
            if (decodedStrings[index] == null) {
                // The encoded text is copied into a char array that is rewritten in place. The
                // base value is taken from this array before any rewriting.
                val chars = encodedStrings[index]!!.toCharArray()
                // Only the low byte of the first character picks the base, so codes 0 and 256 give
                // the same base, and a low byte of 255 takes the else branch.
                val base = when (chars[0].code and 255) {
                    0 -> 54
                    1 -> 57
                    2 -> 150
                    3 -> 106
                    4 -> 238
                    5 -> 124
                    6 -> 103
                    7 -> 16
                    8 -> 246
                    9 -> 152
                    10 -> 82
                    11 -> 226
                    12 -> 35
                    13 -> 167
                    14 -> 148
                    15 -> 70
                    16 -> 102
                    17 -> 183
                    18 -> 206
                    19 -> 36
                    20 -> 77
                    21 -> 60
                    22 -> 164
                    23 -> 38
                    24 -> 117
                    25 -> 105
                    26 -> 235
                    27 -> 252
                    28 -> 249
                    29 -> 129
                    30 -> 110
                    31 -> 136
                    32 -> 108
                    33 -> 48
                    34 -> 243
                    35 -> 209
                    36 -> 19
                    37 -> 198
                    38 -> 12
                    39 -> 62
                    40 -> 1
                    41 -> 208
                    42 -> 230
                    43 -> 78
                    44 -> 50
                    45 -> 20
                    46 -> 11
                    47 -> 156
                    48 -> 67
                    49 -> 146
                    50 -> 32
                    51 -> 221
                    52 -> 28
                    53 -> 169
                    54 -> 5
                    55 -> 56
                    56 -> 134
                    57 -> 223
                    58 -> 184
                    59 -> 122
                    60 -> 24
                    61 -> 175
                    62 -> 31
                    63 -> 49
                    64 -> 191
                    65 -> 231
                    66 -> 158
                    67 -> 98
                    68 -> 193
                    69 -> 165
                    70 -> 186
                    71 -> 71
                    72 -> 44
                    73 -> 73
                    74 -> 21
                    75 -> 0
                    76 -> 111
                    77 -> 201
                    78 -> 160
                    79 -> 247
                    80 -> 125
                    81 -> 145
                    82 -> 207
                    83 -> 239
                    84 -> 138
                    85 -> 139
                    86 -> 66
                    87 -> 15
                    88 -> 97
                    89 -> 58
                    90 -> 253
                    91 -> 121
                    92 -> 168
                    93 -> 53
                    94 -> 143
                    95 -> 52
                    96 -> 116
                    97 -> 228
                    98 -> 202
                    99 -> 94
                    100 -> 176
                    101 -> 133
                    102 -> 8
                    103 -> 99
                    104 -> 232
                    105 -> 195
                    106 -> 112
                    107 -> 255
                    108 -> 159
                    109 -> 250
                    110 -> 181
                    111 -> 151
                    112 -> 123
                    113 -> 131
                    114 -> 22
                    115 -> 119
                    116 -> 95
                    117 -> 196
                    118 -> 115
                    119 -> 74
                    120 -> 144
                    121 -> 14
                    122 -> 157
                    123 -> 241
                    124 -> 215
                    125 -> 45
                    126 -> 153
                    127 -> 187
                    128 -> 245
                    129 -> 89
                    130 -> 233
                    131 -> 65
                    132 -> 55
                    133 -> 75
                    134 -> 137
                    135 -> 220
                    136 -> 210
                    137 -> 174
                    138 -> 155
                    139 -> 251
                    140 -> 93
                    141 -> 162
                    142 -> 79
                    143 -> 171
                    144 -> 204
                    145 -> 166
                    146 -> 85
                    147 -> 132
                    148 -> 109
                    149 -> 237
                    150 -> 179
                    151 -> 59
                    152 -> 30
                    153 -> 242
                    154 -> 200
                    155 -> 96
                    156 -> 141
                    157 -> 43
                    158 -> 100
                    159 -> 213
                    160 -> 212
                    161 -> 254
                    162 -> 13
                    163 -> 118
                    164 -> 178
                    165 -> 27
                    166 -> 173
                    167 -> 161
                    168 -> 234
                    169 -> 47
                    170 -> 218
                    171 -> 40
                    172 -> 127
                    173 -> 236
                    174 -> 6
                    175 -> 219
                    176 -> 37
                    177 -> 83
                    178 -> 92
                    179 -> 68
                    180 -> 199
                    181 -> 23
                    182 -> 135
                    183 -> 7
                    184 -> 229
                    185 -> 189
                    186 -> 42
                    187 -> 188
                    188 -> 192
                    189 -> 225
                    190 -> 177
                    191 -> 224
                    192 -> 87
                    193 -> 120
                    194 -> 88
                    195 -> 163
                    196 -> 9
                    197 -> 182
                    198 -> 194
                    199 -> 3
                    200 -> 18
                    201 -> 216
                    202 -> 34
                    203 -> 217
                    204 -> 86
                    205 -> 130
                    206 -> 4
                    207 -> 227
                    208 -> 211
                    209 -> 41
                    210 -> 240
                    211 -> 197
                    212 -> 10
                    213 -> 154
                    214 -> 26
                    215 -> 248
                    216 -> 39
                    217 -> 29
                    218 -> 25
                    219 -> 101
                    220 -> 149
                    221 -> 69
                    222 -> 84
                    223 -> 214
                    224 -> 63
                    225 -> 180
                    226 -> 80
                    227 -> 46
                    228 -> 128
                    229 -> 222
                    230 -> 114
                    231 -> 72
                    232 -> 142
                    233 -> 107
                    234 -> 185
                    235 -> 140
                    236 -> 147
                    237 -> 104
                    238 -> 113
                    239 -> 126
                    240 -> 17
                    241 -> 170
                    242 -> 64
                    243 -> 2
                    244 -> 33
                    245 -> 203
                    246 -> 205
                    247 -> 190
                    248 -> 81
                    249 -> 51
                    250 -> 76
                    251 -> 244
                    252 -> 61
                    253 -> 90
                    254 -> 172
                    else -> 91
                }
                // The first key byte is the low byte of end xor middle minus the base, wrapped
                // into 0 to 255. Example: for end xor middle = 0x1234 and a base of 60, 0x34 = 52
                // and 52 - 60 = -8, which wraps to 248.
                var low = ((end xor middle) and 255) - base
                // The subtraction can only go down to -255, so a single add of 256 is enough to
                // bring the value back into range.
                if (low < 0) {
                    low += 256
                }
                // The second key byte comes from bits 8 to 15. In the same example, 0x12 = 18 and
                // 18 - 60 = -42, which wraps to 214.
                var high = (((end xor middle) and 65535) ushr 8) - base
                if (high < 0) {
                    high += 256
                }

                // Characters at even positions, the first one included, use the low key.
                // Characters at odd positions use the high key, so the two keys alternate through
                // the text.
                chars.indices.forEach {
                    // The key is at most 255, so the xor only changes the low byte of each 16-bit
                    // char. Its high byte is kept.
                    if (it % 2 == 0) {
                        chars[it] = (chars[it].code xor low).toChar()
                        val i = chars[it].code
                        // The key is rotated right by 3 within 8 bits, then xored with the decoded
                        // char and masked to 8 bits. Example: 248 (11111000) rotates to 31
                        // (00011111).
                        low = (low ushr 3 or (low shl 5) xor i) and 255
                    } else {
                        // The odd-position path works like the even one but uses its own key, so a
                        // mistake in one key never affects the other half of the characters.
                        chars[it] = (chars[it].code xor high).toChar()
                        val i = chars[it].code
                        // Each key is updated from the char it just decoded, so every later char
                        // of the same parity depends on all earlier ones. Decoding must run
                        // strictly from left to right.
                        high = (high ushr 3 or (high shl 5) xor i) and 255
                    }
                }

                // Interning makes repeated decodes of the same text share one String instance.
                decodedStrings[index] = String(chars).intern()
            }
            // The slot was filled above if it was empty, so the error branch is only reached if
            // the slot is cleared in between.
            return decodedStrings[index] ?: error("Decoded string should not be null")
        }

        /**
         * Finds the static bootstrap method on CallSiteBootstrap once and keeps it in slot 1.
         * Every call-site stub below links itself through this handle.
         */
        private fun bootstrapHandle(): MethodHandle {
            // @formatter:off
            return (CallSiteCache.cells.get(1) ?: try {
                // keep only stores when the slot is still empty, so if two threads race, both get
                // back whichever entry was stored first.
                CallSiteCache.keep(
                    1,
                    MethodHandles.lookup()
                        .findStatic(
                            CallSiteBootstrap::class.java,
                            "",
                            bootstrapType()
                        ),
                    null
                )
            } catch (e: ReflectiveOperationException) {
                // A reflective failure is turned into a LinkageError and cached, so every later
                // call throws the same error instead of searching again.
                CallSiteCache.keep(1, null, CallSiteCache.failure(e))
            } catch (e: LinkageError) {
                // A LinkageError raised during the lookup is cached as it is, and get() throws it
                // on each later request.
                CallSiteCache.keep(1, null, e)
            }
            ).get() as MethodHandle
            // @formatter:on
        }

        /**
         * The bootstrap signature: it takes a Lookup, a name String and a MethodType and returns a
         * CallSite, which is the shape invokedynamic bootstrap methods use.
         */
        private fun bootstrapType(): MethodType {
            val types = arrayOfNulls<Class<*>>(3)
            types[0] = MethodHandles.Lookup::class.java
            types[1] = String::class.java
            types[2] = MethodType::class.java
            return MethodType.methodType(CallSite::class.java, *types)
        }

        /**
         * Type (Object, long, long) returning void. Used by the stubs that return nothing: step0,
         * site25 and site30.
         */
        private fun voidSiteType(): MethodType {
            val types = arrayOfNulls<Class<*>>(3)
            types[0] = Any::class.java
            types[1] = Long::class.javaPrimitiveType!!
            types[2] = Long::class.javaPrimitiveType!!
            return MethodType.methodType(Void.TYPE, *types)
        }

        /**
         * Type (long, long) returning String. Used by site1, site6, site13, site24 and site27,
         * whose only inputs are the two long arguments.
         */
        private fun stringSiteType(): MethodType {
            val types = arrayOfNulls<Class<*>>(2)
            types[0] = Long::class.javaPrimitiveType!!
            types[1] = Long::class.javaPrimitiveType!!
            return MethodType.methodType(String::class.java, *types)
        }

        /**
         * Type (Object, long, long) returning RuntimeException. Shared by every stub that returns
         * an exception object for its caller to throw.
         */
        private fun failureSiteType(): MethodType {
            val types = arrayOfNulls<Class<*>>(3)
            types[0] = Any::class.java
            types[1] = Long::class.javaPrimitiveType!!
            types[2] = Long::class.javaPrimitiveType!!
            return MethodType.methodType(RuntimeException::class.java, *types)
        }

        /**
         * Void stub in slot 0. Unlike the siteN stubs, it unwraps the cached entry before its try
         * block, so a cached linkage error is thrown directly instead of passing through pass.
         */
        private fun step0(reason: Any?, callbackArg: Long, callbackArg1: Long) {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(0) ?: try {
                // site() checks that the bootstrap returned a CallSite whose target type equals
                // voidSiteType(), and wraps any other failure into a BootstrapMethodError.
                CallSiteCache.keep(
                    0,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        voidSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                // BootstrapMethodError is a LinkageError, so every failure raised inside site()
                // ends up cached in slot 0.
                CallSiteCache.keep(0, null, e)
            }
            ).get() as CallSite
            // invokeExact needs the call's type to match the target exactly. The target was
            // already checked against voidSiteType() during linking.
            try {
                (handle as CallSite).target.invokeExact(reason, callbackArg, callbackArg1)
            } catch (e: Throwable) {
                // Any throwable from the target leaves unchanged through pass, so checked
                // exceptions escape even though this function declares none.
                CallSiteCache.pass<Throwable>(e)
            }
            // @formatter:on
        }

        /**
         * String stub in slot 2, linked with stringSiteType(). It takes only the two long
         * arguments, and the target's result is cast to String.
         */
        private fun site1(callbackArg: Long, callbackArg1: Long): String {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(2) ?: try {
                // This is the first link for slot 2. The bootstrap receives this class's own
                // lookup, so the target is resolved with its access rights.
                CallSiteCache.keep(
                    2,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                // A failed link is stored with a null value, so every later call throws the same
                // error from get().
                CallSiteCache.keep(2, null, e)
            }
            )
            // get() runs inside the try here, so a cached linkage error is caught and thrown again
            // by pass without change.
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                // pass never returns normally. The cast to String only applies to a normal result
                // of the target.
                CallSiteCache.pass<Throwable>(e)
            }) as String
            // @formatter:on
        }

        /**
         * Exception-producing stub in slot 3. It returns the RuntimeException built by its target,
         * and leaves throwing it to the caller.
         */
        private fun site2(reason: Any?, callbackArg: Long, callbackArg1: Long): RuntimeException {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(3) ?: try {
                CallSiteCache.keep(
                    3,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        failureSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(3, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as RuntimeException
            // @formatter:on
        }

        /**
         * Exception stub in slot 4 with the same shape as site2: it forwards the reason object and
         * both longs.
         */
        private fun site3(reason: Any?, callbackArg: Long, callbackArg1: Long): RuntimeException {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(4) ?: try {
                CallSiteCache.keep(
                    4,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        failureSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(4, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as RuntimeException
            // @formatter:on
        }

        /**
         * Slot 5 exception stub. Its first call links it, and every later call reuses the cached
         * CallSite or throws the cached error.
         */
        private fun site4(reason: Any?, callbackArg: Long, callbackArg1: Long): RuntimeException {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(5) ?: try {
                CallSiteCache.keep(
                    5,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        failureSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(5, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as RuntimeException
            // @formatter:on
        }

        /**
         * Slot 6, failureSiteType(). Each stub owns exactly one slot, so no two stubs share a
         * linked CallSite.
         */
        private fun site5(reason: Any?, callbackArg: Long, callbackArg1: Long): RuntimeException {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(6) ?: try {
                CallSiteCache.keep(
                    6,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        failureSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(6, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as RuntimeException
            // @formatter:on
        }

        /**
         * String stub in slot 7, the second of the five (long, long) to String sites.
         */
        private fun site6(callbackArg: Long, callbackArg1: Long): String {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(7) ?: try {
                CallSiteCache.keep(
                    7,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(7, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as String
            // @formatter:on
        }

        /**
         * Slot 8 exception stub. A throwable raised by the target itself is passed on unchanged
         * instead of being returned.
         */
        private fun site7(reason: Any?, callbackArg: Long, callbackArg1: Long): RuntimeException {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(8) ?: try {
                CallSiteCache.keep(
                    8,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        failureSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(8, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as RuntimeException
            // @formatter:on
        }

        /**
         * Slot 9. Its CallSite is linked by the same bootstrap handle as every other stub, with
         * failureSiteType() as the requested type.
         */
        private fun site8(reason: Any?, callbackArg: Long, callbackArg1: Long): RuntimeException {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(9) ?: try {
                CallSiteCache.keep(
                    9,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        failureSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(9, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as RuntimeException
            // @formatter:on
        }

        /**
         * Slot 10 exception stub. If site() fails to link it, the BootstrapMethodError is stored
         * in slot 10 alone, and other slots are unaffected.
         */
        private fun site9(reason: Any?, callbackArg: Long, callbackArg1: Long): RuntimeException {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(10) ?: try {
                CallSiteCache.keep(
                    10,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        failureSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(10, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as RuntimeException
            // @formatter:on
        }

        /**
         * Slot 11, same shape: a reason object and two longs in, a RuntimeException out.
         */
        private fun site10(reason: Any?, callbackArg: Long, callbackArg1: Long): RuntimeException {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(11) ?: try {
                CallSiteCache.keep(
                    11,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        failureSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(11, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as RuntimeException
            // @formatter:on
        }

        /**
         * Slot 12 exception stub. If two threads link it at once, both use whichever entry keep
         * stored first.
         */
        private fun site11(reason: Any?, callbackArg: Long, callbackArg1: Long): RuntimeException {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(12) ?: try {
                CallSiteCache.keep(
                    12,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        failureSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(12, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as RuntimeException
            // @formatter:on
        }

        /**
         * Slot 13. Only a LinkageError from linking is cached. Any other Error from site() leaves
         * the slot empty, so the next call tries to link again.
         */
        private fun site12(reason: Any?, callbackArg: Long, callbackArg1: Long): RuntimeException {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(13) ?: try {
                CallSiteCache.keep(
                    13,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        failureSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(13, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as RuntimeException
            // @formatter:on
        }

        /**
         * String stub in slot 14, typed by stringSiteType().
         */
        private fun site13(callbackArg: Long, callbackArg1: Long): String {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(14) ?: try {
                CallSiteCache.keep(
                    14,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(14, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as String
            // @formatter:on
        }

        /**
         * Slot 15 exception stub. The cast to RuntimeException is applied to the target's normal
         * result only.
         */
        private fun site14(reason: Any?, callbackArg: Long, callbackArg1: Long): RuntimeException {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(15) ?: try {
                CallSiteCache.keep(
                    15,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        failureSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(15, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as RuntimeException
            // @formatter:on
        }

        /**
         * Slot 16. Like every siteN stub, it calls get() inside its try block, so failures go
         * through pass.
         */
        private fun site15(reason: Any?, callbackArg: Long, callbackArg1: Long): RuntimeException {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(16) ?: try {
                CallSiteCache.keep(
                    16,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        failureSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(16, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as RuntimeException
            // @formatter:on
        }

        /**
         * Slot 17 exception stub, linked lazily on first use.
         */
        private fun site16(reason: Any?, callbackArg: Long, callbackArg1: Long): RuntimeException {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(17) ?: try {
                CallSiteCache.keep(
                    17,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        failureSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(17, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as RuntimeException
            // @formatter:on
        }

        /**
         * Slot 18. It forwards the reason and both longs, and returns the RuntimeException built
         * by its target.
         */
        private fun site17(reason: Any?, callbackArg: Long, callbackArg1: Long): RuntimeException {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(18) ?: try {
                CallSiteCache.keep(
                    18,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        failureSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(18, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as RuntimeException
            // @formatter:on
        }

        /**
         * Slot 19 exception stub. A cached linkage error is thrown again on every call, with no
         * retry.
         */
        private fun site18(reason: Any?, callbackArg: Long, callbackArg1: Long): RuntimeException {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(19) ?: try {
                CallSiteCache.keep(
                    19,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        failureSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(19, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as RuntimeException
            // @formatter:on
        }

        /**
         * Slot 20, failureSiteType().
         */
        private fun site19(reason: Any?, callbackArg: Long, callbackArg1: Long): RuntimeException {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(20) ?: try {
                CallSiteCache.keep(
                    20,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        failureSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(20, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as RuntimeException
            // @formatter:on
        }

        /**
         * Slot 21 exception stub. The target type was checked against failureSiteType() when it
         * was linked, which invokeExact relies on.
         */
        private fun site20(reason: Any?, callbackArg: Long, callbackArg1: Long): RuntimeException {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(21) ?: try {
                CallSiteCache.keep(
                    21,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        failureSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(21, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as RuntimeException
            // @formatter:on
        }

        /**
         * Slot 22, same reason-plus-two-longs signature.
         */
        private fun site21(reason: Any?, callbackArg: Long, callbackArg1: Long): RuntimeException {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(22) ?: try {
                CallSiteCache.keep(
                    22,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        failureSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(22, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as RuntimeException
            // @formatter:on
        }

        /**
         * Slot 23 exception stub.
         */
        private fun site22(reason: Any?, callbackArg: Long, callbackArg1: Long): RuntimeException {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(23) ?: try {
                CallSiteCache.keep(
                    23,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        failureSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(23, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as RuntimeException
            // @formatter:on
        }

        /**
         * Slot 24 exception stub. Its CallSite stays in the shared array for the rest of the
         * process once linked.
         */
        private fun site23(reason: Any?, callbackArg: Long, callbackArg1: Long): RuntimeException {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(24) ?: try {
                CallSiteCache.keep(
                    24,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        failureSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(24, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as RuntimeException
            // @formatter:on
        }

        /**
         * String stub in slot 25, the fourth (long, long) to String site.
         */
        private fun site24(callbackArg: Long, callbackArg1: Long): String {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(25) ?: try {
                CallSiteCache.keep(
                    25,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(25, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as String
            // @formatter:on
        }

        /**
         * Void stub in slot 26. Unlike step0, it unwraps the cached entry inside the try block, so
         * a cached error passes through pass.
         */
        private fun site25(reason: Any?, callbackArg: Long, callbackArg1: Long) {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(26) ?: try {
                CallSiteCache.keep(
                    26,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        voidSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(26, null, e)
            }
            )
            try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }
            // @formatter:on
        }

        /**
         * Slot 27 exception stub.
         */
        private fun site26(reason: Any?, callbackArg: Long, callbackArg1: Long): RuntimeException {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(27) ?: try {
                CallSiteCache.keep(
                    27,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        failureSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(27, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as RuntimeException
            // @formatter:on
        }

        /**
         * String stub in slot 28, the last of the String-returning sites.
         */
        private fun site27(callbackArg: Long, callbackArg1: Long): String {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(28) ?: try {
                CallSiteCache.keep(
                    28,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(28, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as String
            // @formatter:on
        }

        /**
         * Slot 29 exception stub.
         */
        private fun site28(reason: Any?, callbackArg: Long, callbackArg1: Long): RuntimeException {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(29) ?: try {
                CallSiteCache.keep(
                    29,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        failureSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(29, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as RuntimeException
            // @formatter:on
        }

        /**
         * Slot 30 exception stub, linked with failureSiteType().
         */
        private fun site29(reason: Any?, callbackArg: Long, callbackArg1: Long): RuntimeException {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(30) ?: try {
                CallSiteCache.keep(
                    30,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        failureSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(30, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as RuntimeException
            // @formatter:on
        }

        /**
         * Void stub in slot 31, typed by voidSiteType(). Only a throwable from the target can end
         * it abnormally.
         */
        private fun site30(reason: Any?, callbackArg: Long, callbackArg1: Long) {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(31) ?: try {
                CallSiteCache.keep(
                    31,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        voidSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(31, null, e)
            }
            )
            try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }
            // @formatter:on
        }

        /**
         * Slot 32 exception stub.
         */
        private fun site31(reason: Any?, callbackArg: Long, callbackArg1: Long): RuntimeException {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(32) ?: try {
                CallSiteCache.keep(
                    32,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        failureSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(32, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as RuntimeException
            // @formatter:on
        }

        /**
         * Slot 33 exception stub.
         */
        private fun site32(reason: Any?, callbackArg: Long, callbackArg1: Long): RuntimeException {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(33) ?: try {
                CallSiteCache.keep(
                    33,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        failureSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(33, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as RuntimeException
            // @formatter:on
        }

        /**
         * Slot 34, reason plus two longs to a RuntimeException.
         */
        private fun site33(reason: Any?, callbackArg: Long, callbackArg1: Long): RuntimeException {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(34) ?: try {
                CallSiteCache.keep(
                    34,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        failureSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(34, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as RuntimeException
            // @formatter:on
        }

        /**
         * Slot 35 exception stub.
         */
        private fun site34(reason: Any?, callbackArg: Long, callbackArg1: Long): RuntimeException {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(35) ?: try {
                CallSiteCache.keep(
                    35,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        failureSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(35, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as RuntimeException
            // @formatter:on
        }

        /**
         * Slot 36 exception stub.
         */
        private fun site35(reason: Any?, callbackArg: Long, callbackArg1: Long): RuntimeException {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(36) ?: try {
                CallSiteCache.keep(
                    36,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        failureSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(36, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as RuntimeException
            // @formatter:on
        }

        /**
         * Slot 37, the highest slot, which fits the 38-slot array exactly.
         */
        private fun site36(reason: Any?, callbackArg: Long, callbackArg1: Long): RuntimeException {
            // @formatter:off
            val handle = (CallSiteCache.cells.get(37) ?: try {
                CallSiteCache.keep(
                    37,
                    CallSiteCache.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        failureSiteType()
                    ),
                    null
                )
            } catch (e: LinkageError) {
                CallSiteCache.keep(37, null, e)
            }
            )
            return (try {
                (handle.get() as CallSite).target.invokeExact(
                    reason,
                    callbackArg,
                    callbackArg1
                )
            } catch (e: Throwable) {
                CallSiteCache.pass<Throwable>(e)
            }) as RuntimeException
            // @formatter:on
        }

        // Holds a linked call site or handle, or the error its linking raised
        private class CallSiteCache {
            /**
             * Either the linked object, or null when linking failed. In that case error holds the
             * reason.
             */
            private val value: Any?
            private val error: LinkageError?

            constructor(value: Any?, error: LinkageError?) {
                this.value = value
                this.error = error
            }

            /**
             * A stored error is thrown on every call, so a failed link cannot be mistaken for a
             * null value.
             */
            fun get(): Any? {
                error?.also {
                    throw it
                }
                return value
            }

            companion object {
                /**
                 * One slot per linked object. Slot 0 is step0, slot 1 is the bootstrap handle, and
                 * slots 2 to 37 are site1 to site36.
                 */
                val cells: AtomicReferenceArray<CallSiteCache?> = AtomicReferenceArray<CallSiteCache?>(38)

                /**
                 * Stores a new entry only into an empty slot and then returns the slot's current
                 * entry, so the first result to land in a slot is the one every caller uses.
                 */
                fun keep(
                    i: Int,
                    obj: Any?,
                    linkageError: LinkageError?
                ): CallSiteCache {
                    // The result of compareAndSet is ignored. Losing a race simply means the other
                    // thread's entry is returned below.
                    cells.compareAndSet(i, null, CallSiteCache(obj, linkageError))
                    return cells.get(i)!!
                }

                /**
                 * Runs the bootstrap with (lookup, name, type) and checks the result. objArr[2]
                 * must be the requested MethodType.
                 */
                fun site(
                    methodHandle: MethodHandle,
                    vararg objArr: Any?
                ): Any? {
                    try {
                        // The bootstrap's result is first checked to be a CallSite, and then its
                        // target type is checked.
                        val invokeWithArguments: Any = methodHandle.invokeWithArguments(
                            *objArr
                        )
                        if (invokeWithArguments !is CallSite) {
                            throw ClassCastException()
                        }
                        val callSite: CallSite = invokeWithArguments
                        // A target whose type differs from the requested one is rejected, so
                        // invokeExact in the stubs is never reached with a mismatched target.
                        if (callSite.target.type() != objArr[2]) {
                            throw WrongMethodTypeException()
                        }
                        return callSite
                    } catch (e: Error) {
                        // Errors, linkage errors included, pass through unchanged.
                        throw e
                    } catch (th: Throwable) {
                        // Every non-Error failure, including the ClassCastException and
                        // WrongMethodTypeException thrown above, becomes a BootstrapMethodError,
                        // which the stubs' LinkageError handlers can cache.
                        throw BootstrapMethodError(th)
                    }
                }

                /**
                 * Links a constant instead of a call site. The handle must take at least two
                 * parameters, the first a Lookup, or the call fails with BootstrapMethodError.
                 */
                fun constant(
                    methodHandle: MethodHandle,
                    vararg objArr: Any?
                ): Any? {
                    try {
                        if (methodHandle.type()
                                .parameterCount() < 2 || methodHandle.type()
                                .parameterType(0) != MethodHandles.Lookup::class.java
                        ) {
                            throw BootstrapMethodError()
                        }
                        // The bootstrap's result is passed through an identity handle for the
                        // class in objArr[2], which checks that it fits that type.
                        return MethodHandles.identity(objArr[2] as Class<*>)
                            .invoke(methodHandle.invokeWithArguments(*objArr))
                    } catch (e: Error) {
                        throw e
                    } catch (th: Throwable) {
                        // As in site(), Errors pass through and every other failure becomes a
                        // BootstrapMethodError.
                        throw BootstrapMethodError(th)
                    }
                }

                /**
                 * Maps a reflective exception to the LinkageError that the JVM's own linking would
                 * raise. A cause that is already a LinkageError is returned as it is.
                 */
                fun failure(reflectiveOperationException: ReflectiveOperationException): LinkageError {
                    if (reflectiveOperationException.cause is LinkageError) {
                        return reflectiveOperationException.cause as LinkageError
                    }
                    // The general fallback is IncompatibleClassChangeError. The three checks below
                    // narrow it to an access, method or field error.
                    var error: LinkageError = IncompatibleClassChangeError(
                        reflectiveOperationException.message
                    )
                    if (reflectiveOperationException is IllegalAccessException) {
                        error = IllegalAccessError(reflectiveOperationException.message)
                    }
                    if (reflectiveOperationException is NoSuchMethodException) {
                        error = NoSuchMethodError(reflectiveOperationException.message)
                    }
                    if (reflectiveOperationException is NoSuchFieldException) {
                        error = NoSuchFieldError(reflectiveOperationException.message)
                    }
                    // The chained cause is the original exception's own cause when there is one,
                    // otherwise the exception itself.
                    error.initCause(
                        (if (reflectiveOperationException.cause == null) reflectiveOperationException else reflectiveOperationException.cause) as Throwable?
                    )
                    return error
                }

                @Suppress("UNCHECKED_CAST")
                @Throws(Throwable::class)
                fun <T : Throwable> pass(th: Throwable): RuntimeException {
                    // The cast to T is unchecked and erased, so it never fails. The throwable is
                    // thrown unchanged, and the RuntimeException return type only lets callers use
                    // the call as an expression.
                    throw th as T
                }
            }
        }
    }
}
