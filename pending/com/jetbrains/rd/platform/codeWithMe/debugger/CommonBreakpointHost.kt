/*
 * Keeps the project's local debugger breakpoints in step with a breakpoints model shared over an
 * rd protocol. Each local breakpoint gets a string id, kept in a bidirectional map so lookups work
 * both ways, and line breakpoints are published to the model with their enabled state, suspend
 * policy and condition. bindWithModel first sets up a view over the model's breakpoint map for the
 * service lifetime, then subscribes to local breakpoint events on the project message bus.
 * Subclasses supply the mapping between files and file ids, the ignore filter, and a hook that
 * runs just before a breakpoint is published.
 */
package com.jetbrains.rd.platform.codeWithMe.debugger

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.util.application
import com.intellij.util.containers.BidirectionalMap
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointListener
import com.intellij.xdebugger.breakpoints.XBreakpointManager
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpointType
import com.jetbrains.codeWithMe.model.CWMBreakpointModelBase
import com.jetbrains.codeWithMe.model.CWMLineBreakpointModel
import com.jetbrains.codeWithMe.model.CodeWithMeBreakpointsModel
import com.jetbrains.codeWithMe.model.codeWithMeBreakpointsModel
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.platform.codeWithMe.util.toModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.reactive.adviseEternal

@Suppress("UnstableApiUsage")
abstract class CommonBreakpointHost(
        val project: Project,
        val protocol: IProtocol
) : LifetimedService() {
  /**
   * Shared by every host instance in the process: the id counter, the logger and the string table
   * used for log and error messages.
   */
  companion object {
    private val encryptedStrings: Array<String?>
    private val decryptedStrings: Array<String?>

    // Unpacks the string table read by decryptString
    init {
      // The table and its decoded cache both have 23 slots, so any slot that decryptString
      // computes must fall in 0..22.
      val strings = arrayOfNulls<String>(23)
      var count = 0
      var data = ""
      // Each chunk's length comes from the character just after the previous chunk; a second block
      // with its own chunk length and key follows before the loop stops.
      var chunkLength = 27
      var xorKey = 21
      var lastBlock = false
      var position = -1
      while (true) {
        position++
        val chars = data.substring(position, position + chunkLength).toCharArray()
        var index = 0
        do {
          // The mask cycles through seven values by character position and is combined with the
          // block's key before being applied.
          val mask = when (index % 7) {
            0 -> 97
            1 -> 122
            2 -> 95
            3 -> 100
            4 -> 77
            5 -> 74
            else -> 72
          }
          chars[index] = (chars[index].code xor (xorKey xor mask)).toChar()
          index++
        } while (index < chars.size)
        strings[count++] = String(chars).intern()
        position += chunkLength
        if (position < data.length) {
          chunkLength = data[position].code
          continue
        }
        if (lastBlock) break
        // the second block is decoded with its own key
        data = ""
        chunkLength = 8
        xorKey = 4
        lastBlock = true
        position = -1
      }
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(23)
    }

    internal val logger = Logger.getInstance(CommonBreakpointHost::class.java)

    /**
     * Lives in the companion object, so ids are unique across all hosts in the process. It returns
     * 0, 1, 2, … in order, and addBreakpointToModel appends that number to the local client id;
     * for example, a local id "abc" yields "abc0", then "abc1".
     */
    private object BreakpointIdCounter {
      private var nextId = 0

      fun nextId(): Int {
        return nextId++
      }
    }

    // Decodes an entry of the string table; decoded entries are cached
    private fun decryptString(index: Int, key: Int, seed: Int): String {
      // The slot is the index XORed with the seed and a constant, masked to 16 bits. Each slot is
      // decoded at most once, then interned and cached.
      val slot = (index xor seed xor 0x124e) and 0xffff
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // A per-string offset is looked up from the low byte of the first stored character.
        val shift = when (chars[0].code and 0xff) {
          0 -> 169; 1 -> 38; 2 -> 202; 3 -> 100; 4 -> 8; 5 -> 1; 6 -> 118; 7 -> 76
          8 -> 105; 9 -> 138; 10 -> 6; 11 -> 63; 12 -> 10; 13 -> 110; 14 -> 25; 15 -> 171
          16 -> 141; 17 -> 127; 18 -> 254; 19 -> 135; 20 -> 198; 21 -> 71; 22 -> 238; 23 -> 88
          24 -> 142; 25 -> 144; 26 -> 157; 27 -> 151; 28 -> 140; 29 -> 46; 30 -> 74; 31 -> 235
          32 -> 209; 33 -> 143; 34 -> 43; 35 -> 194; 36 -> 225; 37 -> 132; 38 -> 123; 39 -> 133
          40 -> 214; 41 -> 184; 42 -> 70; 43 -> 82; 44 -> 224; 45 -> 92; 46 -> 5; 47 -> 185
          48 -> 206; 49 -> 244; 50 -> 75; 51 -> 13; 52 -> 0; 53 -> 240; 54 -> 44; 55 -> 21
          56 -> 255; 57 -> 93; 58 -> 131; 59 -> 183; 60 -> 3; 61 -> 241; 62 -> 237; 63 -> 77
          64 -> 137; 65 -> 218; 66 -> 15; 67 -> 73; 68 -> 199; 69 -> 233; 70 -> 128; 71 -> 39
          72 -> 103; 73 -> 200; 74 -> 252; 75 -> 243; 76 -> 79; 77 -> 60; 78 -> 59; 79 -> 50
          80 -> 91; 81 -> 23; 82 -> 78; 83 -> 236; 84 -> 107; 85 -> 45; 86 -> 212; 87 -> 159
          88 -> 222; 89 -> 98; 90 -> 19; 91 -> 17; 92 -> 229; 93 -> 147; 94 -> 124; 95 -> 65
          96 -> 177; 97 -> 37; 98 -> 108; 99 -> 29; 100 -> 27; 101 -> 104; 102 -> 4; 103 -> 154
          104 -> 223; 105 -> 239; 106 -> 251; 107 -> 115; 108 -> 111; 109 -> 139; 110 -> 191; 111 -> 136
          112 -> 95; 113 -> 178; 114 -> 96; 115 -> 47; 116 -> 35; 117 -> 67; 118 -> 207; 119 -> 197
          120 -> 72; 121 -> 208; 122 -> 166; 123 -> 26; 124 -> 186; 125 -> 156; 126 -> 83; 127 -> 250
          128 -> 28; 129 -> 52; 130 -> 40; 131 -> 179; 132 -> 232; 133 -> 97; 134 -> 231; 135 -> 94
          136 -> 148; 137 -> 175; 138 -> 41; 139 -> 114; 140 -> 145; 141 -> 193; 142 -> 189; 143 -> 120
          144 -> 253; 145 -> 85; 146 -> 99; 147 -> 64; 148 -> 203; 149 -> 242; 150 -> 192; 151 -> 181
          152 -> 116; 153 -> 170; 154 -> 188; 155 -> 173; 156 -> 53; 157 -> 9; 158 -> 84; 159 -> 201
          160 -> 213; 161 -> 249; 162 -> 57; 163 -> 163; 164 -> 48; 165 -> 245; 166 -> 160; 167 -> 11
          168 -> 164; 169 -> 87; 170 -> 24; 171 -> 226; 172 -> 68; 173 -> 161; 174 -> 155; 175 -> 31
          176 -> 195; 177 -> 42; 178 -> 167; 179 -> 81; 180 -> 204; 181 -> 49; 182 -> 149; 183 -> 34
          184 -> 205; 185 -> 89; 186 -> 112; 187 -> 20; 188 -> 54; 189 -> 217; 190 -> 101; 191 -> 146
          192 -> 165; 193 -> 113; 194 -> 174; 195 -> 2; 196 -> 61; 197 -> 176; 198 -> 102; 199 -> 80
          200 -> 210; 201 -> 119; 202 -> 152; 203 -> 109; 204 -> 56; 205 -> 153; 206 -> 248; 207 -> 190
          208 -> 16; 209 -> 211; 210 -> 227; 211 -> 121; 212 -> 220; 213 -> 30; 214 -> 86; 215 -> 66
          216 -> 12; 217 -> 62; 218 -> 221; 219 -> 32; 220 -> 130; 221 -> 122; 222 -> 215; 223 -> 51
          224 -> 90; 225 -> 134; 226 -> 230; 227 -> 22; 228 -> 55; 229 -> 58; 230 -> 69; 231 -> 18
          232 -> 162; 233 -> 182; 234 -> 180; 235 -> 125; 236 -> 219; 237 -> 7; 238 -> 234; 239 -> 33
          240 -> 36; 241 -> 247; 242 -> 196; 243 -> 216; 244 -> 172; 245 -> 150; 246 -> 228; 247 -> 117
          248 -> 158; 249 -> 126; 250 -> 168; 251 -> 106; 252 -> 14; 253 -> 187; 254 -> 129
          else -> 246
        }
        // Two running keys are used, one for even positions and one for odd. They come from the
        // low and high bytes of key XOR seed, minus the offset, and wrap into 0..255; for example,
        // a low byte of 10 with an offset of 20 gives 10 − 20 + 256 = 246.
        val mixed = key xor seed
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // After each character, the key is rotated right by 3 bits within a byte and mixed
            // with the decoded character, so each character depends on the ones before it at the
            // same parity.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }

  /**
   * Lazy, so the protocol's breakpoints model is not touched until first use.
   */
  protected val model: CodeWithMeBreakpointsModel by lazy { protocol.codeWithMeBreakpointsModel }

  /**
   * Local breakpoints (keys) paired with their ids in the breakpoints model (values).
   */
  protected val breakpointMap = BidirectionalMap<XBreakpoint<*>, String>()

  /**
   * Implementations return null when the id cannot be resolved to a file in this project.
   */
  abstract fun findFile(fileId: RdFileId): VirtualFile?

  abstract fun findFileId(file: VirtualFile): RdFileId?

  protected open fun bindWithModel() {
    // The model view is set up before the local listener is subscribed.
    syncBreakpointsFromModel()
    syncBreakpointsToModel()
  }

  abstract fun doIgnoreBreakpoint(breakpoint: XBreakpoint<*>): Boolean

  /**
   * Called after the breakpoint got its id in [breakpointMap] and before it goes to the model. Can be used to modify it before it goes to remote
   */
  abstract fun beforeBreakpointAdd(breakpoint: XBreakpoint<*>)

  /**
   * Returns null for a breakpoint that never went through addBreakpointToModel.
   */
  fun getBreakpointId(breakpoint: XBreakpoint<*>): String? = breakpointMap[breakpoint]

  /**
   * Reverse lookup through the bidirectional map; returns null when no local breakpoint has this
   * id.
   */
  fun getBreakpointById(breakpointId: String): XBreakpoint<*>? {
    val seed = 64497191802971L.toInt()
    val keys = breakpointMap.getKeysByValue(breakpointId)
    if (keys.isNullOrEmpty()) {
      return null
    }
    // More than one local breakpoint sharing one id is logged with the id and the keys, then
    // error() throws IllegalStateException.
    if (keys.size != 1) {
      val keysString = keys.joinToString()
      logger.error(decryptString(-332084718, -332087423, seed) + breakpointId + decryptString(-332084707, 332077832, seed) + keysString)
      error(decryptString(-332084708, 332094658, seed))
    }
    return keys.single()
  }

  private fun syncBreakpointsFromModel() {
    val manager = XDebuggerManager.getInstance(project).breakpointManager
    // The view ties per-entry handling to serviceLifetime; the closure receives this host and the
    // project's breakpoint manager.
    model.breakpoints.view(serviceLifetime, CommonBreakpointHostSyncBreakpointsFromModelClosure(this, manager))
  }

  /**
   * Open so subclasses can change how the breakpoint is created. Properties come from the type for
   * the file and line, and the final false makes the breakpoint non-temporary.
   */
  open fun <P : XBreakpointProperties<*>> XLineBreakpointType<P>.addLineBreakpointImpl(breakpointManager: XBreakpointManager, file: VirtualFile, model: CWMLineBreakpointModel): XLineBreakpoint<P> =
          breakpointManager.addLineBreakpoint(this, file.url, model.line, createBreakpointProperties(file, model.line), false)

  /**
   * Adds a line breakpoint unless one already exists at that line, in which case null is returned
   */
  internal fun <P : XBreakpointProperties<*>> XLineBreakpointType<P>.addLineBreakpoint(breakpointManager: XBreakpointManager, file: VirtualFile, model: CWMLineBreakpointModel): XLineBreakpoint<P>? {
    // The duplicate check is per breakpoint type, file and line, so a breakpoint of another type
    // on the same line does not block the add.
    val breakpoint = breakpointManager.findBreakpointAtLine(this, file, model.line)
    if (breakpoint != null) {
      return null
    }
    return addLineBreakpointImpl(breakpointManager, file, model)
  }

  internal fun setBreakpointProperties(breakpoint: XBreakpoint<*>, breakpointModel: CWMBreakpointModelBase) {
    // Throws when not on the event dispatch thread.
    application.assertIsDispatchThread()
    breakpointModel.isEnabled.set(breakpoint.isEnabled)
    breakpointModel.suspendPolicy.set(breakpoint.suspendPolicy.toModel())
    // Set to null when the breakpoint has no condition expression.
    breakpointModel.condition.set(breakpoint.conditionExpression?.expression)
  }

  internal fun adviseOnBreakpointProperties(breakpoint: XBreakpoint<*>, breakpointModel: CWMBreakpointModelBase) {
    application.assertIsDispatchThread()
    // The subscriptions are eternal, so they are not released with serviceLifetime; each closure
    // receives the local breakpoint for its property.
    breakpointModel.isEnabled.adviseEternal(CommonBreakpointHostAdviseOnBreakpointPropertiesClosure(breakpoint))
    breakpointModel.suspendPolicy.adviseEternal(CommonBreakpointHostAdviseOnBreakpointPropertiesClosure2(breakpoint))
    breakpointModel.condition.adviseEternal(CommonBreakpointHostAdviseOnBreakpointPropertiesClosure3(breakpoint))
  }

  /**
   * Syncs breakpoints between client and host model
   */
  private fun syncBreakpointsToModel() {
    // The connection is tied to this service, so the subscription ends when the service is
    // disposed.
    val connection = project.messageBus.connect(this)
    // The client id is captured at subscription time and handed to the listener closure.
    val currentClientId = ClientId.currentOrNull
    connection.subscribe(XBreakpointListener.TOPIC, CommonBreakpointHostSyncBreakpointsToModelClosure(this, currentClientId))
  }

  private fun createLineBreakpointModel(breakpoint: XLineBreakpoint<*>, breakpointId: String): CWMLineBreakpointModel? {
    application.assertIsDispatchThread()
    // Returns null when the URL no longer resolves to a file or the subclass has no file id for
    // it; addBreakpointToModel logs that case.
    val file = VirtualFileManager.getInstance().findFileByUrl(breakpoint.fileUrl) ?: return null
    val fileId = findFileId(file) ?: return null
    // The model carries the file id, line, host breakpoint id and breakpoint type id; local
    // properties are copied in before listening starts.
    return CWMLineBreakpointModel(fileId, breakpoint.line, breakpointId, breakpoint.type.id).also {
      setBreakpointProperties(breakpoint, it)
      adviseOnBreakpointProperties(breakpoint, it)
    }
  }

  /**
   * Gives the breakpoint a new id and, for line breakpoints, publishes it to the model
   */
  protected fun addBreakpointToModel(breakpoint: XBreakpoint<*>) {
    val seed = 134813076300660L.toInt()
    // Repeated calls for the same breakpoint are ignored, so a breakpoint keeps its first id.
    if (breakpointMap.containsKey(breakpoint)) return
    val breakpointId = ClientId.localId.value + BreakpointIdCounter.nextId()
    breakpointMap[breakpoint] = breakpointId

    // The map entry already exists here, so getBreakpointId works inside the hook.
    beforeBreakpointAdd(breakpoint)

    // Non-line breakpoints get an id in the map but are never published to the model.
    if (breakpoint !is XLineBreakpoint<*>) return
    val rdBreakpointModel = createLineBreakpointModel(breakpoint, breakpointId)
    // When no model can be built, the error is logged and the id stays in breakpointMap without a
    // model entry.
    if (rdBreakpointModel == null) {
      logger.error(decryptString(-1652149973, 1652139558, seed) + breakpoint)
      return
    }
    // The model entry is keyed by the same id stored in breakpointMap, so either side can be found
    // from the other.
    model.breakpoints[breakpointId] = rdBreakpointModel
  }

}
