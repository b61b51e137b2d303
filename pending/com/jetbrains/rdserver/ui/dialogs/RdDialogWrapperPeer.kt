/*
 * Shows a DialogWrapper as a dialog in the UI automation model rather than in a Swing window, and
 * blocks the caller until that dialog finishes. The call to show() takes the content pane,
 * converts its parts to Be models, publishes a BeDialog in activeDialogs, and pumps the IDE event
 * queue until an ActionCallback completes. Window-style operations have no real effect here: they
 * only log an error, throw NotImplementedError or return fixed values. The companion decodes
 * message strings from a packed table and caches them, and it links call sites once into shared
 * cells that the show() path and class initialization call.
 */
package com.jetbrains.rdserver.ui.dialogs

import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.DialogWrapper.IdeModalityType
import com.intellij.openapi.ui.DialogWrapperPeer
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.util.Disposer
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControlSizeProportional
import com.jetbrains.ide.model.uiautomation.BeControlSizeType
import com.jetbrains.ide.model.uiautomation.BeDialog
import com.jetbrains.ide.model.uiautomation.BeMarginType
import com.jetbrains.ide.model.uiautomation.DialogModality
import com.jetbrains.ide.model.uiautomation.UIAutomationInteractionModel
import com.jetbrains.rd.ide.model.CallSiteBootstrap
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder
import com.jetbrains.rd.ui.bedsl.dsl.verticalGrid
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rd.util.reactive.adviseNotNull
import com.jetbrains.rd.util.reactive.adviseUntil
import com.jetbrains.rd.util.threading.SpinWait
import com.jetbrains.rdserver.core.GuestProjectSession
import com.jetbrains.rdserver.ui.converters.toBeModel
import com.jetbrains.rdserver.unattendedHost.UnattendedHostManager

import java.awt.Container
import java.awt.Dimension
import java.awt.Point
import java.awt.Window
import java.awt.event.KeyListener
import java.awt.event.MouseListener
import java.awt.event.MouseMotionListener
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

import javax.swing.JComponent
import javax.swing.JRootPane

import kotlin.NotImplementedError

/**
 * DialogWrapperPeer implementation that publishes the dialog through the UI automation model instead of a Swing window.
 */
class RdDialogWrapperPeer(
  private val session: GuestProjectSession,
  private val uiInteractionModel: UIAutomationInteractionModel,
  val dialogWrapper: DialogWrapper,
  private val modalityType: IdeModalityType) : DialogWrapperPeer() {

  /**
   * Root pane handed out by getRootPane; the init block sets one client property on it to true
   * before any caller can see it.
   */
  private val pane: JRootPane = JRootPane()

  init {
    pane.putClientProperty(decodeString(496231020 - (-14590 and 0xFFFF), -496231020 - -(-15567 and 0xFFFF), 31435361842331L.toInt()), true)
  }

  /**
   * No AWT window exists for this peer, so callers get null here and isHeadless reports true.
   */
  override fun getWindow(): Window? = null

  override fun getRootPane(): JRootPane = pane

  override fun isHeadless() = true

  /**
   * Only logs an error; the runnable is not stored and nothing is registered on the disposable.
   */
  override fun setOnDeactivationAction(disposable: Disposable, onDialogDeactivated: Runnable) {
    logger.error(decodeString(1163901600 + (-4680 and 0xFFFF), -1164032670 - -(-17400 and 0xFFFF), 102053881890725L.toInt()))
  }

  /**
   * Read once in show() when the BeDialog is built, so a later setTitle changes this field but not
   * a dialog that is already published.
   */
  private var title: String? = null

  override fun getTitle(): String? = title

  override fun setTitle(title: String?) {
    this.title = title
  }

  /**
   * Set by setContentPane and returned by getContentPane; show() returns at once without
   * publishing anything while this is null.
   */
  private var content : JComponent? = null

  override fun setContentPane(content : JComponent?) {
    this.content = content
  }

  /**
   * Returns early with DONE, hands modal dialogs to the backend when allowed, and otherwise
   * publishes a BeDialog and blocks until it is removed from activeDialogs or the wrapper's
   * disposable is disposed. In each guarded step, a RuntimeException is swapped for the exception
   * that the linked call sites return, and that exception is thrown.
   */
  override fun show(): ActionCallback {
    val seed = 102937689459107L
    // A non-null token from the linked call site skips showing the dialog
    val token = fetchToken(937513268697904632L, seed)

    val content = this.content
    // The local copy gives the null check and the later extraction calls a single read of the
    // field.
    if (token != null || content == null) return ActionCallback.DONE

    // Converted models and subscriptions are bound to this lifetime; it ends when
    // dialogWrapper.disposable is disposed or when the dialog's removal is seen below.
    val dialogLifetime = dialogWrapper.disposable.defineNestedLifetime()

    val hostManager = UnattendedHostManager.getInstance()
    val unattendedMode = try {
      hostManager.isUnattendedMode
    }
    catch (e: RuntimeException) {
      throw wrapTwice(5, 6, e, seed)
    }
    // The && short-circuits, so isUnderControllerClientId is queried only when unattended mode is
    // on.
    val unattendedControl = unattendedMode && try {
      hostManager.isUnderControllerClientId
    }
    catch (e: RuntimeException) {
      throw wrapException(6, e, seed)
    }

    // For example, a MODELESS type makes isModal false, so this step is skipped; for a modal type
    // without unattended control, a non-null callback from the backend is returned as-is, and null
    // falls through to the remote dialog.
    if (isModal() && !unattendedControl) {
      val processed = try {
        dialogWrapper.tryProcessModalOnBackend(dialogLifetime, session)
      }
      catch (e: RuntimeException) {
        throw wrapTwice(9, 10, e, seed)
      }
      processed?.let {
        return it
      }
    }

    // Only this extracted part is always converted; the south pane supplies the optional button
    // row and the buttons.
    val mainPane = content.extractCenterPane().toBeModel(lifetime = dialogLifetime.lifetime)
    val southPane = content.extractSouthPane()
    val buttons = mutableListOf<BeButton>()
    val buttonPaneComponent = try {
      southPane?.extractCenterPane()
    }
    catch (e: RuntimeException) {
      throw wrapTwice(12, 13, e, seed)
    }
    val buttonPane = try {
      buttonPaneComponent?.toBeModel(lifetime = dialogLifetime.lifetime)
    }
    catch (e: RuntimeException) {
      throw wrapException(14, e, seed)
    }

    // When a button pane exists, the main pane is placed above it in a two-cell vertical grid;
    // otherwise the main pane alone is the content.
    val dialogContent = try {
      buttonPane?.let {
        verticalGrid {
          cell(mainPane)
          cell(it)
        }
      } ?: mainPane
    }
    catch (e: RuntimeException) {
      throw wrapException(16, e, seed)
    }

    val buttonsPane = try {
      southPane?.extractSouthPane()
    }
    catch (e: RuntimeException) {
      throw wrapTwice(18, 19, e, seed)
    }
    // convertButtons adds to the buttons list declared above, which becomes the BeDialog's button
    // set.
    buttonsPane?.convertButtons(buttons, dialogLifetime.lifetime)

    val completion = ActionCallback()
    // The published dialog is always MODAL and fit-to-content, whatever modalityType is, with the
    // default dialog margin.
    val modalDialog = BeDialog(
      DialogModality.MODAL,
      title,
      BeControlSizeProportional(BeControlSizeType.FIT_TO_CONTENT, 1f),
      BeMarginsBuilder().margin(BeMarginType.DefaultDialogMargin))
    modalDialog.content.set(dialogContent)
    modalDialog.buttons.set(buttons)

    // The dialog is added before its result is advised. A non-null result removes it from the list
    // and closes the wrapper with the returned value, and that removal fires the list adviser
    // below.
    uiInteractionModel.activeDialogs.add(modalDialog)
    modalDialog.result.adviseNotNull(dialogLifetime.lifetime) { result ->
      uiInteractionModel.activeDialogs.remove(modalDialog)
      dialogWrapper.close(result.returnValue)
    }

    // The handler returns true only for the removal of this dialog, which stops the subscription;
    // other list events return false and keep it running.
    uiInteractionModel.activeDialogs.adviseUntil(dialogLifetime) { event ->
      if (event is IViewableList.Event.Remove && event.oldValue == modalDialog) {
        // The lifetime is terminated before the callback completes, so converted models and
        // subscriptions end before the caller resumes.
        dialogLifetime.terminate()
        completion.setDone()
        true
      }
      else false
    }

    // Completes the callback if the wrapper is disposed without the dialog ever leaving
    // activeDialogs, so the wait below still ends.
    Disposer.register(dialogWrapper.disposable) {
      completion.setDone()
    }

    // Pump the event queue until the dialog completes
    SpinWait.spinUntil {
      // The calling thread blocks here, but events in the IDE event queue keep being dispatched on
      // each spin until the callback is processed.
      IdeEventQueue.getInstance().flushQueue()
      completion.isProcessed
    }
    return completion
  }

  /**
   * As with the other logging overrides, nothing changes on the peer; the only effect is an error
   * entry in the log.
   */
  override fun setAppIcons() {
    logger.error(decodeString(-1696963290 + -(-2214 and 0xFFFF), 1697094360 - (-5853 and 0xFFFF), 101819092632117L.toInt()))
  }

  /**
   * Only MODELESS counts as non-modal; every other IdeModalityType returns true.
   */
  override fun isModal(): Boolean = modalityType != IdeModalityType.MODELESS

  /**
   * A fixed 100×100 is returned regardless of content, since no window is sized; setSize only
   * logs.
   */
  override fun getSize(): Dimension = Dimension(100, 100)

  override fun setLocation(p0: Point) {
    logger.error(decodeString(545120130 + 16674, -545120130 - 9121, 66727157059421L.toInt()))
  }

  override fun setLocation(p0: Int, p1: Int) {
    logger.error(decodeString(2060682540 + 27449, -2060682540 - 20152, 41285286338460L.toInt()))
  }

  override fun addKeyListener(p0: KeyListener?) {
    logger.error(decodeString(437118450 - (-9247 and 0xFFFF), -437118450 - -(-17318 and 0xFFFF), 11760057542120L.toInt()))
  }

  override fun pack() {
    logger.error(decodeString(-169473510 - -(-10212 and 0xFFFF), 169473510 - (-18537 and 0xFFFF), 65042815290831L.toInt()))
  }

  override fun centerInParent() {
    logger.error(decodeString(-576314790 + -(-11203 and 0xFFFF), 576314790 + (-19266 and 0xFFFF), 33835175977444L.toInt()))
  }

  /**
   * The NotImplementedError message is two decoded strings joined in order, both decoded with the
   * same seed.
   */
  override fun setResizable(p0: Boolean) {
    val seed = 49181436772554L
    val reason = decodeString(-233697810 - 7867, 233697810 + 16696, seed.toInt())
    throw NotImplementedError(decodeString(-233697810 - 7857, -233697810 - 25277, seed.toInt()) + reason)
  }

  override fun isResizable(): Boolean {
    val seed = 101809144561929L
    val reason = decodeString(1239791130 + 14550, -1239791130 - 5981, seed.toInt())
    throw NotImplementedError(decodeString(1239791130 + 14565, 1239791130 + 5347, seed.toInt()) + reason)
  }

  /**
   * Unlike most of the other overrides, this one is silent and logs nothing.
   */
  override fun repaint() {
  }

  override fun setUndecorated(p0: Boolean) {
    logger.error(decodeString(-266989590 - -28141, 266989590 - 20072, 18343538332206L.toInt()))
  }

  override fun toFront() {
    logger.error(decodeString(1967229630 + (-21287 and 0xFFFF), -1967229630 + -(-30380 and 0xFFFF), 38721097455726L.toInt()))
  }

  override fun getOwner(): Window {
    val seed = 18532748555785L
    val reason = decodeString(-35388900 - -(-26668 and 0xFFFF), 35388900 - (-18341 and 0xFFFF), seed.toInt())
    throw NotImplementedError(decodeString(-35388900 - -(-26653 and 0xFFFF), -35388900 - -(-17439 and 0xFFFF), seed.toInt()) + reason)
  }

  override fun setModal(p0: Boolean) {
    logger.error(decodeString(1097711250 - 23223, -1097711250 - -32308, 36693003275298L.toInt()))
  }

  override fun getLocation(): Point {
    val seed = 54748426111968L
    val reason = decodeString(478012290 + 151, -478012290 - -7138, seed.toInt())
    throw NotImplementedError(decodeString(478012290 + 148, 478012290 - 9070, seed.toInt()) + reason)
  }

  override fun isShowing(): Boolean {
    val seed = 32571130249220L
    val reason = decodeString(-1901694630 - 349, 1901694630 + 9438, seed.toInt())
    throw NotImplementedError(decodeString(-1901694630 - 360, -1901694630 - 9578, seed.toInt()) + reason)
  }

  override fun setSize(p0: Int, p1: Int) {
    logger.error(decodeString(44039520 + (-16726 and 0xFFFF), -44039520 + -(-24019 and 0xFFFF), 74470482039795L.toInt()))
  }

  override fun addMouseListener(p0: MouseListener?) {
    logger.error(decodeString(-2011924500 - 7358, 2011924500 - 189, 40701393122519L.toInt()))
  }

  override fun addMouseListener(p0: MouseMotionListener?) {
    logger.error(decodeString(-657971400 - -32487, 657971400 - 24162, 114666378938854L.toInt()))
  }

  override fun getPreferredSize(): Dimension {
    val seed = 123911042592557L
    val reason = decodeString(1236121170 - (-19074 and 0xFFFF), -1236121170 - -(-27905 and 0xFFFF), seed.toInt())
    throw NotImplementedError(decodeString(1236121170 - (-19081 and 0xFFFF), 1236121170 - (-28295 and 0xFFFF), seed.toInt()) + reason)
  }

  override fun validate() {
    logger.error(decodeString(-1248703890 - -21356, 1248703890 - 29679, 56529110888995L.toInt()))
  }

  override fun toBack() {
    logger.error(decodeString(1096007340 - 2923, -1096007340 - -11748, 102414591188152L.toInt()))
  }

  override fun isVisible(): Boolean {
    val seed = 45558811109293L
    val reason = decodeString(2093056830 - (-17686 and 0xFFFF), -2093056830 - -(-26773 and 0xFFFF), seed.toInt())
    throw NotImplementedError(decodeString(2093056830 - (-17693 and 0xFFFF), 2093056830 - (-26907 and 0xFFFF), seed.toInt()) + reason)
  }

  /**
   * Empty; cleanup happens through the lifetime nested in dialogWrapper.disposable inside show().
   */
  override fun dispose() {
  }

  /**
   * Returns exactly what setContentPane stored, including null.
   */
  override fun getContentPane(): Container? {
    return content
  }

  companion object {
    private val logger: Logger
    private val encodedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    @JvmStatic
    var marker: String? = null

    /**
     * Order matters here: the call site in cell 0 runs first, the encoded table must be filled
     * before any decodeString call, and the second unpack pass continues at the slot where the
     * first one stopped.
     */
    init {
      runInitSite(null, -2023190949623798571L, 43345603979086L)
      val table = arrayOfNulls<String>(16)
      val count = unpackStrings("", 10, 74, table, 0)
      unpackStrings("", 16, 18, table, count)
      encodedStrings = table
      decodedStrings = arrayOfNulls(16)
      logger = Logger.getInstance(RdDialogWrapperPeer::class.java)
    }

    private fun passThrough(e: RuntimeException): RuntimeException = e

    /** Unmasks the length-prefixed chunks of [blob] into [table] from [start] on; returns the next free slot. */
    private fun unpackStrings(blob: String, firstLength: Int, key: Int, table: Array<String?>, start: Int): Int {
      // Chunk layout: the first chunk has length firstLength and begins at position 0. Each later
      // chunk is preceded by one char whose code is that chunk's length, which the index++ at the
      // top of the loop skips over.
      var count = start
      var chunkLength = firstLength
      var index = -1
      while (true) {
        index++
        table[count++] = unmask(blob.substring(index, index + chunkLength), key).intern()
        index += chunkLength
        if (index >= blob.length) return count
        chunkLength = blob[index].code
      }
    }

    /**
     * Each char is XORed with key XOR a mask that repeats every 7 positions; for example, position
     * 8 has 8 % 7 = 1 and uses mask 98.
     */
    private fun unmask(chunk: String, key: Int): String {
      val chars = chunk.toCharArray()
      var pos = 0
      do {
        val mask = when (pos % 7) {
          0 -> 109
          1 -> 98
          2 -> 44
          3 -> 26
          4 -> 45
          5 -> 110
          else -> 19
        }
        chars[pos] = (chars[pos].code xor (key xor mask)).toChar()
        pos++
      }
      while (pos < chars.size)
      return String(chars)
    }

    /** Decodes and caches the string whose slot is selected by [index] and [seed]. */
    private fun decodeString(index: Int, key: Int, seed: Int): String {
      // Only the low 16 bits of index XOR seed XOR 0x6fff are kept as the slot into both string
      // arrays.
      val slot = (index xor seed xor 0x6fff) and 0xffff
      // Each slot is decoded at most once per single-threaded run; after that the cached string is
      // returned.
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        // The low byte of the first encoded char is passed through substitute to give an offset,
        // which is subtracted from both starting keys.
        val offset = substitute(chars[0].code and 0xff)
        val mixed = key xor seed
        // The subtraction wraps into 0..255; for example, a low byte of 10 and an offset of 30
        // give -20, which is corrected to 236.
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) evenKey += 256
        // The odd-position key starts from the second byte of key XOR seed, and the even-position
        // key from the low byte.
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) oddKey += 256
        for (pos in chars.indices) {
          if (pos % 2 == 0) {
            chars[pos] = (chars[pos].code xor evenKey).toChar()
            // The key is rotated right by 3 within 8 bits and then mixed with the char just
            // decoded, so each output depends on the previous output of the same parity; for
            // example, a key of 1 rotates to 32.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[pos].code) and 0xff
          }
          else {
            chars[pos] = (chars[pos].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[pos].code) and 0xff
          }
        }
        // Interning makes repeated decodes of equal text share one String instance.
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }

    /**
     * Callers mask the input with 0xff, so the else branch is reached only for 255.
     */
    private fun substitute(value: Int): Int = when (value) {
      0 -> 160; 1 -> 219; 2 -> 244; 3 -> 95; 4 -> 179; 5 -> 188; 6 -> 182; 7 -> 151
      8 -> 207; 9 -> 3; 10 -> 99; 11 -> 6; 12 -> 213; 13 -> 221; 14 -> 20; 15 -> 78
      16 -> 184; 17 -> 155; 18 -> 57; 19 -> 100; 20 -> 103; 21 -> 34; 22 -> 90; 23 -> 80
      24 -> 33; 25 -> 242; 26 -> 181; 27 -> 65; 28 -> 11; 29 -> 189; 30 -> 211; 31 -> 223
      32 -> 32; 33 -> 178; 34 -> 252; 35 -> 145; 36 -> 130; 37 -> 116; 38 -> 9; 39 -> 210
      40 -> 24; 41 -> 75; 42 -> 107; 43 -> 157; 44 -> 172; 45 -> 92; 46 -> 176; 47 -> 199
      48 -> 19; 49 -> 233; 50 -> 30; 51 -> 28; 52 -> 104; 53 -> 83; 54 -> 216; 55 -> 63
      56 -> 4; 57 -> 165; 58 -> 26; 59 -> 134; 60 -> 119; 61 -> 43; 62 -> 230; 63 -> 114
      64 -> 8; 65 -> 59; 66 -> 56; 67 -> 149; 68 -> 173; 69 -> 121; 70 -> 148; 71 -> 254
      72 -> 76; 73 -> 2; 74 -> 101; 75 -> 240; 76 -> 39; 77 -> 204; 78 -> 12; 79 -> 243
      80 -> 123; 81 -> 209; 82 -> 120; 83 -> 235; 84 -> 192; 85 -> 139; 86 -> 171; 87 -> 36
      88 -> 35; 89 -> 51; 90 -> 177; 91 -> 232; 92 -> 81; 93 -> 67; 94 -> 62; 95 -> 22
      96 -> 60; 97 -> 27; 98 -> 49; 99 -> 77; 100 -> 110; 101 -> 250; 102 -> 150; 103 -> 87
      104 -> 175; 105 -> 197; 106 -> 55; 107 -> 218; 108 -> 141; 109 -> 126; 110 -> 133; 111 -> 140
      112 -> 238; 113 -> 97; 114 -> 88; 115 -> 222; 116 -> 143; 117 -> 50; 118 -> 166; 119 -> 98
      120 -> 146; 121 -> 31; 122 -> 170; 123 -> 231; 124 -> 29; 125 -> 42; 126 -> 246; 127 -> 237
      128 -> 147; 129 -> 190; 130 -> 183; 131 -> 74; 132 -> 198; 133 -> 94; 134 -> 220; 135 -> 53
      136 -> 111; 137 -> 23; 138 -> 45; 139 -> 136; 140 -> 191; 141 -> 234; 142 -> 225; 143 -> 93
      144 -> 200; 145 -> 72; 146 -> 102; 147 -> 208; 148 -> 124; 149 -> 214; 150 -> 239; 151 -> 131
      152 -> 217; 153 -> 180; 154 -> 132; 155 -> 227; 156 -> 85; 157 -> 46; 158 -> 91; 159 -> 128
      160 -> 1; 161 -> 159; 162 -> 106; 163 -> 187; 164 -> 108; 165 -> 248; 166 -> 142; 167 -> 138
      168 -> 163; 169 -> 249; 170 -> 253; 171 -> 115; 172 -> 13; 173 -> 203; 174 -> 54; 175 -> 48
      176 -> 16; 177 -> 44; 178 -> 202; 179 -> 137; 180 -> 47; 181 -> 125; 182 -> 70; 183 -> 215
      184 -> 109; 185 -> 14; 186 -> 82; 187 -> 228; 188 -> 89; 189 -> 117; 190 -> 168; 191 -> 169
      192 -> 7; 193 -> 247; 194 -> 58; 195 -> 79; 196 -> 154; 197 -> 185; 198 -> 105; 199 -> 84
      200 -> 212; 201 -> 5; 202 -> 167; 203 -> 113; 204 -> 161; 205 -> 112; 206 -> 186; 207 -> 153
      208 -> 194; 209 -> 73; 210 -> 205; 211 -> 37; 212 -> 229; 213 -> 226; 214 -> 68; 215 -> 41
      216 -> 17; 217 -> 69; 218 -> 196; 219 -> 122; 220 -> 241; 221 -> 193; 222 -> 64; 223 -> 174
      224 -> 10; 225 -> 129; 226 -> 71; 227 -> 156; 228 -> 224; 229 -> 236; 230 -> 18; 231 -> 158
      232 -> 21; 233 -> 164; 234 -> 195; 235 -> 135; 236 -> 0; 237 -> 40; 238 -> 52; 239 -> 38
      240 -> 255; 241 -> 118; 242 -> 206; 243 -> 61; 244 -> 127; 245 -> 245; 246 -> 162; 247 -> 15
      248 -> 251; 249 -> 152; 250 -> 25; 251 -> 86; 252 -> 66; 253 -> 144; 254 -> 201
      else -> 96
    }

    /**
     * Calls the site in cell 0 with a void(Object, long, long) signature; class initialization
     * makes this call.
     */
    private fun runInitSite(argument: Any?, key: Long, seed: Long) {
      linkSite(0, MethodType.methodType(Void.TYPE, Any::class.java, Long::class.java, Long::class.java))
        .target.invokeWithArguments(argument, key, seed)
    }

    /**
     * A non-null result makes show() return DONE without publishing a dialog.
     */
    private fun fetchToken(key: Long, seed: Long): String? =
      linkSite(2, MethodType.methodType(String::class.java, Long::class.java, Long::class.java))
        .target.invokeWithArguments(key, seed) as String?

    private fun wrapException(cell: Int, e: RuntimeException, seed: Long): RuntimeException =
      linkSite(cell, MethodType.methodType(RuntimeException::class.java, Any::class.java, Long::class.java, Long::class.java))
        .target.invokeWithArguments(e, 921849323487607352L, seed) as RuntimeException

    /** Passes [e] through two call sites; the second one also receives failures of the first. */
    private fun wrapTwice(first: Int, second: Int, e: RuntimeException, seed: Long): RuntimeException {
      // Throwing and catching at once makes inner either the exception the first site returned or
      // any RuntimeException that escaped from that call.
      val inner = try {
        throw wrapException(first, e, seed)
      }
      catch (thrown: RuntimeException) {
        thrown
      }
      return wrapException(second, inner, seed)
    }

    /**
     * The bootstrap handle is cached in cell 1; a failed lookup is cached too, as a LinkageError
     * that get() rethrows on every later call.
     */
    private fun bootstrapHandle(): MethodHandle {
      var linked = Linkage.cells.get(1)
      if (linked == null) {
        linked = try {
          // The static method is looked up on CallSiteBootstrap with the (Lookup, String,
          // MethodType) to CallSite shape that the call sites are created with.
          Linkage.keep(1, MethodHandles.lookup().findStatic(CallSiteBootstrap::class.java, "",
            MethodType.methodType(CallSite::class.java, MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)), null)
        }
        catch (error: ReflectiveOperationException) {
          Linkage.keep(1, null, Linkage.failure(error))
        }
        catch (error: LinkageError) {
          Linkage.keep(1, null, error)
        }
      }
      return linked.get() as MethodHandle
    }

    /** Links the call site kept in [cell] once; later calls reuse the result or rethrow the linkage error. */
    private fun linkSite(cell: Int, type: MethodType): CallSite {
      // Two threads may both reach the bootstrap, but keep stores only the first result, so every
      // caller ends up with the same site or the same error.
      var linked = Linkage.cells.get(cell)
      if (linked == null) {
        linked = try {
          // The call sites are linked on behalf of the outer class
          val lookup = MethodHandles.privateLookupIn(RdDialogWrapperPeer::class.java, MethodHandles.lookup())
          Linkage.keep(cell, Linkage.site(bootstrapHandle(), lookup, "", type), null)
        }
        catch (error: LinkageError) {
          // Failures are cached as well, so a broken link throws the same LinkageError on each use
          // and is never retried.
          Linkage.keep(cell, null, error)
        }
      }
      return linked.get() as CallSite
    }
  }

  /**
   * Holds either a linked value or the LinkageError met while linking; get() returns the first or
   * throws the second.
   */
  private class Linkage(private val value: Any?, private val error: LinkageError?) {

    fun get(): Any? {
      if (error != null) throw error
      return value
    }

    companion object {
      /**
       * One cell per linked item; the indices used here include 0 and 1 for initialization and the
       * bootstrap, 2 for the token, and the cells passed by show().
       */
      val cells = AtomicReferenceArray<Linkage?>(25)

      fun keep(cell: Int, value: Any?, error: LinkageError?): Linkage {
        // compareAndSet keeps the first stored entry, and reading the cell back returns the winner
        // even when this call lost the race.
        cells.compareAndSet(cell, null, Linkage(value, error))
        return cells.get(cell)!!
      }

      fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any {
        try {
          val made = bootstrap.invokeWithArguments(*arguments)
          if (made !is CallSite) throw ClassCastException()
          // arguments[2] is the MethodType requested by linkSite; a site with any other target
          // type is rejected.
          if (made.target.type() != arguments[2]) throw WrongMethodTypeException()
          return made
        }
        catch (error: Error) {
          throw error
        }
        catch (thrown: Throwable) {
          throw BootstrapMethodError(thrown)
        }
      }

      /**
       * A LinkageError that is already the cause is returned as-is. Otherwise the exception type
       * picks the error class (for example, NoSuchMethodException becomes NoSuchMethodError), and
       * any other type falls back to IncompatibleClassChangeError.
       */
      fun failure(thrown: ReflectiveOperationException): LinkageError {
        val cause = thrown.cause
        if (cause is LinkageError) return cause
        var error: LinkageError = IncompatibleClassChangeError(thrown.message)
        if (thrown is IllegalAccessException) error = IllegalAccessError(thrown.message)
        if (thrown is NoSuchMethodException) error = NoSuchMethodError(thrown.message)
        if (thrown is NoSuchFieldException) error = NoSuchFieldError(thrown.message)
        error.initCause(thrown.cause ?: thrown)
        return error
      }
    }
  }
}
