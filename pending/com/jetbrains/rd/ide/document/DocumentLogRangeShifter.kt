/*
 * Maps a text range or a single offset, taken at an earlier document version, onto the current
 * text by replaying each later change held in the synchronizer's document log. Both shifters first
 * check that the starting version is in the log. They then skip entries whose version is not
 * newer, give up on a reset, and move or grow the positions for every text change. A result of
 * Range.invalidRange or -1 means the position could not be carried forward.
 */
package com.jetbrains.rd.ide.document

import com.jetbrains.rd.ide.model.AbstractDocumentVersion
import com.jetbrains.rd.ide.model.RdDocumentChange
import com.jetbrains.rd.ide.model.RdDocumentChangeBase
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.ide.model.RdResetDocumentChange
import com.jetbrains.rd.ide.model.RdTextModificationKind
import com.jetbrains.rd.platform.Range
import com.jetbrains.rd.platform.util.IDocumentRangeShifter

class DocumentLogRangeShifter(override val documentSynchronizer: ProtocolDocumentSynchronizer) : IDocumentRangeShifter {
  /**
   * Read through the synchronizer on each access, so every call walks the log as it is now.
   */
  private val documentLog : DocumentLog get () = documentSynchronizer.documentLog

  override fun shrinkHistory() {
    // So far no actions here
  }

  /**
   * Returns the range in current offsets. If the range fully covers a changed region, isVerifiable
   * makes it invalid; otherwise the range grows or shrinks by the length change. Any partial
   * overlap makes it invalid.
   */
  override fun shiftRange(v: AbstractDocumentVersion, range: Range, isVerifiable: Boolean, isGreedyToLeft: Boolean, isGreedyToRight: Boolean): Range {
    assert(range.isNormalized) { "\u236AthiBxQH\u00B1*\u0008\u0091\u226C\u22EB\u221A\u0181\u2542\u0708\u2EB3\u27B7\u0269\u2BD4\u239E\u2A09\u084A\u271D\u0781\u08FF\u2090\u20B3\uFDF3\u2465" + range + "\u238A\u20AD\u08D6\u2648\u1CB6\u1D43\u1E29\u155A" }
    val version = v as RdDocumentVersion

    //if the document log doesn't contain the version, return invalid range
    if (!checkVersions(version)) return Range.invalidRange

    var start = range.start
    var end = range.end
    for ((changeVersion, change) in documentLog) {
      val rdChangeVersion = changeVersion as RdDocumentVersion
      val rdChange = change as RdDocumentChangeBase
      if (rdChangeVersion.value <= version.value) continue
      if (rdChange is RdResetDocumentChange) return Range.invalidRange
      check(rdChange is RdDocumentChange) { "\u8FB0\u5029\u822E\u4B6A\uA19A\uEBA7\u9578\uAB7E\u735C" + rdChange }

      val oldTextLength = rdChange.oldText.length
      val newTextLength = rdChange.newText.length
      val regionStart = rdChange.offset
      val regionEnd = regionStart + oldTextLength
      val lengthDelta = newTextLength - oldTextLength

      // A pure insertion whose moveOffset differs from its offset is treated as moved text. A
      // range lying inside the moved block follows it. For example, moveOffset 20, offset 5 and 4
      // inserted characters give moveTo 16, so [16,18] becomes [5,7].
      if (oldTextLength == 0) {
        val moveFrom = rdChange.moveOffset
        if (moveFrom != regionStart) {
          var mf = moveFrom
          if (moveFrom > regionStart) mf -= newTextLength
          val moveTo = mf
          if (moveTo <= start && end <= moveTo + newTextLength) {
            val diffAfterMove = regionStart - moveTo
            start += diffAfterMove
            end += diffAfterMove
            continue
          }
        }
      }

      // Text added exactly at the range's end is absorbed when the change is right-sided or the
      // caller is greedy to the right.
      if (end == regionStart && (rdChange.modificationKind == RdTextModificationKind.RightSide || isGreedyToRight)) {
        end += lengthDelta
        continue
      }

      if (end <= regionStart) continue

      // Start stays put and only end moves, so a pure insertion just before the range becomes part
      // of it.
      if (start == regionEnd && (rdChange.modificationKind == RdTextModificationKind.LeftSide || isGreedyToLeft)) {
        end += lengthDelta
        continue
      }

      if (start >= regionEnd) {
        start += lengthDelta
        end += lengthDelta
        continue
      }

      if (start <= regionStart && regionEnd <= end) {
        if (isVerifiable) return Range.invalidRange
        end += lengthDelta
        continue
      }

      return Range.invalidRange
    }

    return Range(start, end)
  }

  /**
   * Inserting 3 characters at offset 10 leaves 10 unchanged unless isStickingToRight is set, which
   * gives 13. A point strictly inside replaced text yields -1.
   */
  override fun shiftOnePoint(v: AbstractDocumentVersion, offset: Int, isStickingToRight: Boolean): Int {
    val version = v as RdDocumentVersion

    //if the document log doesn't contain the version, return -1
    if (!checkVersions(version)) return -1

    var x = offset
    for ((changeVersion, change) in documentLog) {
      val rdChangeVersion = changeVersion as RdDocumentVersion
      val rdChange = change as RdDocumentChangeBase
      if (rdChangeVersion.value <= version.value) continue
      if (rdChange is RdResetDocumentChange) return -1
      check(rdChange is RdDocumentChange) { "\uE31C\u55B3\u0AEF\u5660\u92BE\u7AEF" + rdChange }

      val length = rdChange.oldText.length
      val start = rdChange.offset
      val insertLength = rdChange.newText.length
      val end = start + length

      when {
        x < start -> continue
        x == start && (!isStickingToRight || length > 0) -> continue
        x < end -> return -1
        else -> x += (insertLength - length)
      }
    }
    return x
  }

  /**
   * An unknown version has no later changes to replay, so callers treat it as a failure.
   */
  private fun checkVersions(initialRangeVersion: RdDocumentVersion) : Boolean {
    return documentLog.contains(initialRangeVersion)
  }
}
