/*
 * Forwards notifications raised on the backend to one guest session's client over the protocol,
 * and reports the host's modal state to that client. bindWithModel subscribes to the application
 * and project notification topics; each accepted notification goes through sendNotification, which
 * asks the filter extensions, converts it with its group and actions into a NewNotificationModel,
 * and stores it under a new id in the protocol map and in knownNotifications. A nested lifetime
 * per notification links backend expiry and client expiry and removes both entries when it ends. A
 * modality listener keeps a depth counter and publishes HostModality with a localized reason, and
 * the companion's string pools are decoded lazily into per-index caches.
 */
package com.jetbrains.rdserver.ui

import com.intellij.codeWithMe.ClientId
import com.intellij.notification.ActionCenter
import com.intellij.notification.Notification
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.ModalityStateListener
import com.intellij.openapi.application.impl.LaterInvocator
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.util.ProgressWindow
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.ui.BalloonImpl
import com.intellij.util.application
import com.intellij.util.ui.UIUtil
import com.jetbrains.codeWithMe.model.HostModality
import com.jetbrains.codeWithMe.model.NewNotificationModel
import com.jetbrains.codeWithMe.model.NewNotificationsModel
import com.jetbrains.codeWithMe.model.codeWithMeSolutionExtModel
import com.jetbrains.codeWithMe.model.newNotificationsModel
import com.jetbrains.ide.model.notifications.NotificationsModel
import com.jetbrains.ide.model.notifications.notificationsModel
import com.jetbrains.rd.actions.ActionProvider
import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.platform.codeWithMe.users.getHost
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.ui.bindable.BeActionManager
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.CodeWithMePluginBundle
import com.jetbrains.rdserver.actions.BackendDelegatingActionIdsProvider
import com.jetbrains.rdserver.core.GuestProjectSession
import com.jetbrains.rdserver.unattendedHost.UnattendedHostManager
import com.jetbrains.rdserver.unattendedHost.UnattendedHostProjectorSupport
import java.awt.Dialog
import javax.swing.JPanel
import com.intellij.notification.NotificationDisplayType
import com.intellij.notification.NotificationType
import com.jetbrains.codeWithMe.model.RdNotificationDisplayType
import com.jetbrains.ide.model.notifications.RdNotificationEntryType

class BackendNotificationsHost(private val session: GuestProjectSession) : LifetimedService() {
  /**
   * UIUtil.markAsShowing makes this panel report itself as showing even though the shown code
   * never places it in a window.
   */
  val fakeVisibleComponent: JPanel = JPanel().also { UIUtil.markAsShowing(it, true) }
  /**
   * Maps ids from notificationIdCounter to the backend notification; entries leave when that
   * notification's lifetime ends, so getNotification then returns null.
   */
  private val knownNotifications: HashMap<Int, Notification> = HashMap()
  /**
   * Ids are never reused within the service; the counter only grows.
   */
  private var notificationIdCounter = 0

  /**
   * Lazy, so the protocol model is read on first use rather than at construction.
   */
  val notificationsModel: NotificationsModel by lazy {
    session.protocol.notificationsModel
  }

  private val newNotificationsModel: NewNotificationsModel by lazy {
    session.protocol.newNotificationsModel
  }

  /**
   * Entered minus left modal entities as seen by the listener, clamped at zero.
   */
  private var modalityDepth = 0

  init {
    // The closure runs on the UI thread under serviceLifetime, so it is bound to the service's
    // life.
    serviceLifetime.launchOnUi(action = BackendNotificationsHostClosure(this))
  }

  private fun sendNotification(notification: Notification) {
    // findFirstSafe returns the first filter extension matched by the closure; any match stops the
    // send before an id is taken or a lifetime created.
    if (EP_NAME.findFirstSafe(BackendNotificationsHostSendNotificationClosure(notification)) != null) return

    val definition = serviceLifetime.createNested()

    // The id is taken before conversion, so a dropped notification still uses one: after ids 0 and
    // 1, a notification with an unknown group takes 2 and the next one gets 3.
    val id = notificationIdCounter++

    val suppressShowingAnyPopups = BackendNotificationsCommonHost.getInstance(session.project).wasShown(notification)
    val model = convertNotification(notification, definition, suppressShowingAnyPopups) ?: return
    newNotificationsModel.notifications[id] = model
    // Marking comes after the wasShown check, so the first send of a notification through the
    // project's common host may pop up, while later sends of the same notification carry
    // suppressShowingAnyPopups true.
    BackendNotificationsCommonHost.getInstance(session.project).markAsShown(notification)

    // Stored only after a successful conversion, so getNotification never returns a notification
    // the client did not receive.
    knownNotifications[id] = notification

    // The map subscription is scoped to this notification's lifetime and ends with it.
    newNotificationsModel.notifications.adviseAddRemove(definition, BackendNotificationsHostSendNotificationClosure2(id, definition))

    // Backend expiry is handed the client model and lifetime, linking the backend side to the
    // client side.
    notification.whenExpired(BackendNotificationsHostSendNotificationClosure3(model, definition))

    // Client-side expiry is watched for the same lifetime, linking back to the backend
    // notification.
    model.isExpired.advise(definition, BackendNotificationsHostSendNotificationClosure4(notification, definition))

    // Ending the lifetime, for example when the service is disposed, removes the notification from
    // both maps.
    definition.onTermination {
      knownNotifications.remove(id)
      newNotificationsModel.notifications.remove(id)
    }
  }

  /**
   * Both message bus connections and the modality listener are registered with this service as
   * parent, so they go away when it is disposed.
   */
  internal fun bindWithModel() {
    // True only when the host runs unattended and this session's client is its controller.
    val unattendedMode = UnattendedHostManager.getInstance().isUnattendedMode &&
                         UnattendedHostManager.getInstance().isControllerClientId(session.clientId)

    if (unattendedMode) {
      // Notifications already in the action center are replayed before subscribing, so the
      // controller also sees those raised earlier.
      ActionCenter.getNotifications(session.project, false).forEach {
        sendNotification(it)
      }
    }

    val notifications = object : Notifications {
      override fun notify(notification: Notification) {
        // notifications raised on behalf of another client are only forwarded to the controller of an unattended host
        if (ClientId.currentOrNull != session.clientId) {
          if (!UnattendedHostManager.getInstance().isUnattendedMode) return
          if (!UnattendedHostManager.getInstance().isControllerClientId(session.clientId)) return
        }

        sendNotification(notification)
      }
    }
    // The same listener object serves both the application-level and the project-level topic.
    application.messageBus.connect(this).subscribe(Notifications.TOPIC, notifications)
    session.project.messageBus.connect(this).subscribe(Notifications.TOPIC, notifications)

    // The listener below only sees changes made after it is added, so modalityDepth starts at zero
    // even if a modal entity is already open; that state is logged as an error.
    if (LaterInvocator.getCurrentModalEntities().isNotEmpty()) {
      LOG.error(hostString(-402604335, -402606828, 402596834) +
                LaterInvocator.getCurrentModalEntities().joinToString(transform = BackendNotificationsHostBindWithModelClosure2))
    }
    // publishes the host's modality depth and its reason to the client
    LaterInvocator.addModalityStateListener(object : ModalityStateListener {
      // Runs before every modal enter or leave on the host.
      override fun beforeModalityStateChanged(entering: Boolean, modalEntity: Any) {
        val unattendedHostManager = UnattendedHostManager.getInstance()
        // With the controller under projector support the change is ignored entirely: the depth is
        // not updated and nothing is published.
        if (unattendedHostManager.isUnattendedMode &&
            unattendedHostManager.isControllerClientId(session.clientId) &&
            UnattendedHostProjectorSupport.isRunningWithProjector) {
          return
        }

        // Opening a dialog and then a modal progress gives depth 2; closing both returns it to 0.
        modalityDepth += if (entering) 1 else -1
        // One leave too many would give -1; it is logged and reset so the published depth is never
        // negative.
        if (modalityDepth < 0) {
          LOG.error(ModalityListenerStrings.decode(-2109270653, -2109270489, -2109243941))
          modalityDepth = 0
        }

        val userManager = UserManager.getInstance(session.project)
        // Falls back to a bundle message when the user manager has no host user.
        val username = userManager.getHost()?.name
                       ?: CodeWithMePluginBundle.message(ModalityListenerStrings.decode(-2109270656, -2109251316, -2109243941))

        // The reason comes from the entity's title or text and is null for other entity types or
        // when that title or text is null; the ProgressWindow branch precedes the
        // ProgressIndicator branch, so such windows are described by their title.
        val reason = when (modalEntity) {
          is Dialog -> modalEntity.title?.let {
            CodeWithMePluginBundle.message(ModalityListenerStrings.decode(-2109270655, 2109254655, -2109243941), username, it)
          }
          is ProgressWindow -> modalEntity.title?.let {
            CodeWithMePluginBundle.message(ModalityListenerStrings.decode(-2109270650, 2109261295, -2109243941), username, it)
          }
          is ProgressIndicator -> modalEntity.text?.let {
            CodeWithMePluginBundle.message(ModalityListenerStrings.decode(-2109270649, -2109251866, -2109243941), username, it)
          }
          is BalloonImpl -> modalEntity.title?.let {
            CodeWithMePluginBundle.message(ModalityListenerStrings.decode(-2109270652, 2109252748, -2109243941), username, it)
          }
          else -> null
        }
        // On leaving, or when no reason was found, a generic message naming the user is used, so
        // leaving an inner dialog at depth 1 publishes the generic text.
        val modalityReason = if (entering && reason != null) reason
        else CodeWithMePluginBundle.message(ModalityListenerStrings.decode(-2109270651, 2109249131, -2109243941), username)
        val fullMessage = CodeWithMePluginBundle.message(ModalityListenerStrings.decode(-2109270646, -2109270426, -2109243941),
                                                         modalityReason)

        // Published on every change, including a return to depth 0.
        session.solution.codeWithMeSolutionExtModel.hostUnderModality.set(
          HostModality(modalityDepth, fullMessage)
        )
      }
    }, this)
  }

  /**
   * Returns null and logs a warning when the group id is not registered with
   * NotificationGroupManager, and the caller then sends nothing.
   */
  private fun convertNotification(notification: Notification, lifetime: Lifetime, suppressShowingAnyPopups: Boolean): NewNotificationModel? {
    val notificationGroup = NotificationGroupManager.getInstance().getNotificationGroup(notification.groupId)
    if (notificationGroup == null) {
      LOG.warn(hostString(-2062791894, -2062782646, 2062800408) + notification.groupId)
      return null
    }
    // The group model is sent before the notification that refers to it by displayId.
    ensureGroupModelIsSent(notificationGroup)

    // Actions for which no backend action can be built are dropped by mapNotNull rather than
    // failing the whole notification.
    val result = NewNotificationModel(
      notification.title,
      notification.content,
      notification.type.toProtocol(),
      notificationGroup.displayId,
      notification.isImportant,
      notification.isSuggestionType,
      notification.isImportantSuggestion,
      suppressShowingAnyPopups,
      notification.actions.mapNotNull { convertAction(it, lifetime) }
    )
    // Hyperlink clicks on the client are delivered to a closure holding the backend notification
    // while the lifetime lasts.
    result.messageHyperlinkActivated.advise(lifetime, BackendNotificationsHostConvertNotificationClosure(notification))
    return result
  }

  private fun ensureGroupModelIsSent(group: NotificationGroup) {
    val id = group.displayId

    // computeIfAbsent sends each group once per displayId; later notifications of that group reuse
    // the entry.
    newNotificationsModel.notificationsGroups.computeIfAbsent(id, BackendNotificationsHostEnsureGroupModelIsSentClosure(id, group))
  }

  private fun convertAction(action: AnAction, lifetime: Lifetime): ActionRegistrationModel? {
    // The backend action is registered for the given lifetime and is null when BeActionManager
    // cannot create one.
    val beAction = BeActionManager.getInstance(session.appSession)
                     .getBeAction(lifetime, session, action)
                   ?: return null

    return beAction.presentation
  }

  /**
   * Prefers the id known to ActionProvider and otherwise registers a backend action to read its
   * id; null when neither yields one.
   */
  private fun getActionId(action: AnAction, lifetime: Lifetime): String? {
    val id = ActionProvider.getId(action, session)
    if (id != null) return id

    return BeActionManager.getInstance(session.appSession)
      .getBeAction(lifetime, session, action)
      ?.actionId ?: return null
  }

  private fun isBlackListed(actionId: String): Boolean {
    return BackendDelegatingActionIdsProvider.isBlackListed(actionId, session)
  }

  /**
   * Public entry point that skips the client id check in bindWithModel but still passes through
   * the filter extensions.
   */
  fun notifyClient(notification: Notification) {
    sendNotification(notification)
  }

  /**
   * Null for ids never issued, dropped before storage, or whose lifetime has ended.
   */
  fun getNotification(notificationId: Int): Notification? {
    return knownNotifications[notificationId]
  }

  companion object {
    /**
     * 256 entries, indexed in decodeString by the low byte of a pooled string's first char.
     */
    private val HOST_KEY_TABLE = intArrayOf(
      8, 33, 123, 75, 161, 91, 186, 45, 110, 70, 7, 251, 53, 150, 164, 47,
      89, 1, 120, 76, 249, 98, 80, 205, 156, 13, 82, 39, 137, 54, 4, 63,
      100, 60, 20, 105, 194, 230, 52, 113, 43, 243, 18, 78, 149, 139, 116, 152,
      226, 228, 197, 206, 117, 108, 237, 101, 225, 219, 106, 9, 247, 185, 27, 143,
      254, 241, 169, 171, 83, 0, 21, 188, 31, 37, 195, 173, 40, 209, 22, 88,
      23, 84, 134, 199, 242, 189, 165, 250, 147, 32, 218, 129, 10, 28, 121, 168,
      126, 204, 86, 132, 182, 232, 234, 212, 115, 130, 5, 6, 42, 55, 229, 238,
      148, 122, 233, 81, 183, 131, 3, 153, 207, 14, 57, 97, 224, 202, 34, 65,
      41, 236, 190, 66, 114, 145, 211, 213, 163, 61, 15, 191, 208, 215, 64, 253,
      231, 103, 62, 119, 141, 178, 44, 246, 124, 157, 133, 240, 125, 198, 220, 93,
      138, 73, 36, 222, 167, 135, 112, 58, 127, 111, 25, 96, 17, 176, 192, 35,
      193, 104, 30, 48, 181, 85, 69, 99, 244, 19, 51, 166, 160, 177, 184, 158,
      154, 216, 29, 67, 201, 56, 217, 59, 155, 175, 146, 87, 102, 179, 162, 187,
      159, 95, 38, 180, 72, 71, 252, 239, 151, 107, 248, 50, 170, 196, 94, 200,
      142, 68, 26, 118, 79, 74, 2, 24, 136, 227, 12, 11, 174, 214, 140, 49,
      92, 245, 128, 172, 221, 210, 90, 223, 203, 255, 144, 16, 235, 77, 109, 46
    )

    // Encrypted string pool of the host, decoded on first use
    private val hostStrings: Array<String?> =
      unpackStrings(19, intArrayOf(32, 67, 50, 19, 60, 13, 120), "", 50, 95, "", 40, 4)
    /**
     * Sized to the pool count passed to unpackStrings, one slot per pooled string.
     */
    private val hostStringCache = arrayOfNulls<String>(19)

    private val LOG = Logger.getInstance(BackendNotificationsHost::class.java)

    /**
     * Resolved during companion initialization, so the key table, pool and cache must stay
     * declared above this line or they would still be null here.
     */
    val REMOTE_NOTIFICATIONS_GROUP: String = hostString(262309697, -262316060, -262333852)

    /**
     * Same ordering rule as the value above.
     */
    val EP_NAME: ExtensionPointName<BackendNotificationFilter> =
      ExtensionPointName.create(hostString(262309696, -262323215, -262333852))

    /**
     * Project-level lookup kept for older callers.
     */
    @Deprecated("Use an overload accepting session", ReplaceWith("BackendNotificationsHost.getInstance(session)"))
    fun getInstance(project: Project): BackendNotificationsHost = project.getService(BackendNotificationsHost::class.java)

    fun getInstance(session: GuestProjectSession): BackendNotificationsHost = session.getService(BackendNotificationsHost::class.java)

    /**
     * Binds this pool's table, cache and mask for decodeString.
     */
    private fun hostString(id: Int, seed: Int, key: Int): String =
      decodeString(hostStrings, hostStringCache, HOST_KEY_TABLE, 0xffff9d35.toInt(), id, seed, key)

    // Splits the length-prefixed encrypted blobs into single encrypted strings
    private fun unpackStrings(
      count: Int,
      mask: IntArray,
      first: String,
      firstLength: Int,
      firstKey: Int,
      second: String,
      secondLength: Int,
      secondKey: Int
    ): Array<String?> {
      // Each blob holds a first chunk of the given length, then chunks each prefixed by one char
      // holding their length; chunks from both blobs fill the result in order.
      val result = arrayOfNulls<String>(count)
      var next = 0
      // For data "ab" then a char of code 3 then "xyz" with initial length 2, the chunks are "ab"
      // and then "xyz".
      for ((data, initialLength, key) in listOf(Triple(first, firstLength, firstKey), Triple(second, secondLength, secondKey))) {
        var length = initialLength
        var position = 0
        while (true) {
          val chars = data.substring(position, position + length).toCharArray()
          for (j in chars.indices) {
            // Each char is xored with key xor mask[j % 7], so the mask repeats every seven chars
            // of a chunk.
            chars[j] = (chars[j].code xor (key xor mask[j % 7])).toChar()
          }
          result[next++] = String(chars).intern()
          position += length
          // The loop ends once position reaches the end of the blob, with no trailing length char.
          if (position >= data.length) break
          length = data[position].code
          position++
        }
      }
      return result
    }

    private fun decodeString(
      pool: Array<String?>,
      cache: Array<String?>,
      table: IntArray,
      mask: Int,
      id: Int,
      seed: Int,
      key: Int
    ): String {
      // The index is id xor key xor mask in the low 16 bits; for id 0x12, key 0x30 and mask 0x01
      // it is 0x23.
      val index = (id xor key xor mask) and 0xffff
      // Each index is decoded once; later calls return the cached interned string.
      if (cache[index] == null) {
        val chars = pool[index]!!.toCharArray()
        // The shift is looked up by the low byte of the first stored char.
        val shift = table[chars[0].code and 0xff]
        val mixed = seed xor key
        // The starting keys come from the low and the second byte of seed xor key minus the shift,
        // wrapped into 0..255: 0x10 minus 0x20 gives -16 and then 240.
        var even = (mixed and 0xff) - shift
        if (even < 0) {
          even += 256
        }
        var odd = ((mixed and 0xffff) ushr 8) - shift
        if (odd < 0) {
          odd += 256
        }
        for (j in chars.indices) {
          // Even and odd positions use separate keys; after each char its key is rotated right by
          // three bits within a byte and xored with the decoded char, so each key depends on the
          // output before it.
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor even).toChar()
            even = (((even ushr 3) or (even shl 5)) xor chars[j].code) and 0xff
          }
          else {
            chars[j] = (chars[j].code xor odd).toChar()
            odd = (((odd ushr 3) or (odd shl 5)) xor chars[j].code) and 0xff
          }
        }
        cache[index] = String(chars).intern()
      }
      // The cache entry is non-null here because it was filled above when missing.
      return cache[index]!!
    }

    // Encrypted string pool of the modality listener
    private object ModalityListenerStrings {
      /**
       * 256 entries indexed the same way as HOST_KEY_TABLE, for this pool only.
       */
      private val keyTable = intArrayOf(
        88, 21, 94, 63, 23, 193, 173, 247, 16, 61, 83, 164, 248, 82, 5, 224,
        19, 226, 64, 189, 234, 36, 136, 236, 102, 216, 241, 181, 149, 0, 48, 144,
        125, 53, 166, 156, 55, 179, 108, 60, 26, 98, 20, 9, 184, 160, 243, 196,
        7, 111, 143, 117, 245, 170, 180, 137, 172, 120, 206, 62, 174, 10, 45, 218,
        159, 213, 150, 162, 171, 92, 50, 41, 151, 168, 237, 131, 119, 68, 84, 190,
        72, 220, 239, 121, 219, 139, 77, 186, 51, 127, 153, 124, 132, 183, 240, 197,
        227, 141, 1, 109, 169, 254, 22, 187, 158, 231, 255, 232, 103, 205, 194, 3,
        207, 37, 76, 251, 75, 58, 215, 96, 106, 182, 65, 24, 71, 79, 43, 100,
        4, 244, 238, 222, 195, 6, 44, 192, 25, 116, 86, 208, 242, 167, 39, 198,
        112, 233, 29, 93, 56, 49, 135, 185, 104, 214, 161, 11, 81, 38, 217, 177,
        133, 59, 122, 67, 40, 18, 34, 223, 191, 201, 87, 66, 33, 95, 225, 35,
        249, 101, 129, 212, 42, 13, 130, 178, 157, 163, 31, 78, 85, 8, 70, 230,
        30, 113, 114, 46, 89, 107, 14, 17, 118, 90, 175, 229, 12, 210, 200, 15,
        47, 188, 54, 2, 32, 57, 155, 221, 105, 91, 204, 138, 146, 147, 176, 110,
        209, 145, 73, 154, 253, 134, 115, 123, 152, 202, 199, 203, 74, 252, 246, 140,
        235, 228, 27, 211, 52, 80, 128, 97, 250, 165, 69, 126, 148, 142, 99, 28
      )

      /**
       * Nine strings from two blobs, decoded with mask 0x6859 through decode.
       */
      private val pool: Array<String?> =
        unpackStrings(9, intArrayOf(75, 88, 74, 42, 38, 4, 75), "", 11, 116, "", 26, 46)
      private val cache = arrayOfNulls<String>(9)

      fun decode(id: Int, seed: Int, key: Int): String =
        decodeString(pool, cache, keyTable, 0x6859, id, seed, key)
    }
  }
}

/**
 * IDE_UPDATE reaches the client as INFO; the when has no else branch, so it must list every
 * NotificationType.
 */
private fun NotificationType.toProtocol(): RdNotificationEntryType = when (this) {
  NotificationType.INFORMATION, NotificationType.IDE_UPDATE -> RdNotificationEntryType.INFO
  NotificationType.WARNING -> RdNotificationEntryType.WARN
  NotificationType.ERROR -> RdNotificationEntryType.ERROR
}

/**
 * Maps each display type one to one onto the protocol enum of the same name.
 */
private fun NotificationDisplayType.toModel(): RdNotificationDisplayType = when (this) {
  NotificationDisplayType.NONE -> RdNotificationDisplayType.NONE
  NotificationDisplayType.BALLOON -> RdNotificationDisplayType.BALLOON
  NotificationDisplayType.STICKY_BALLOON -> RdNotificationDisplayType.STICKY_BALLOON
  NotificationDisplayType.TOOL_WINDOW -> RdNotificationDisplayType.TOOL_WINDOW
}
