package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;

/**
 * An element that can be marked deprecated with the Deprecated attribute, which tells since which
 * version, why, and what to use instead.
 */
public interface PhpDeprecationAttributeOwner extends PhpAttributesOwner {
  /**
   * The deprecation given by the element's attribute, or null when it has none.
   */
  @Nullable PhpDeprecationInfo getDeprecationInfo();

  /**
   * The arguments of a Deprecated attribute; each is null when not given.
   */
  final class PhpDeprecationInfo {
    private final @Nullable String myVersion;
    private final @Nullable String myReason;
    private final @Nullable String myReplaceWith;

    public PhpDeprecationInfo(@Nullable String version, @Nullable String reason, @Nullable String replaceWith) {
      myVersion = version;
      myReason = reason;
      myReplaceWith = replaceWith;
    }

    public @Nullable String getVersion() {
      return myVersion;
    }

    public @Nullable String getReason() {
      return myReason;
    }

    public @Nullable String getReplaceWith() {
      return myReplaceWith;
    }

    /**
     * Writes the info, or its absence, into a stub; read gives it back.
     */
    public static void write(@Nullable PhpDeprecationInfo info, @NotNull StubOutputStream out) throws IOException {
      // The flag comes first so that read can tell a missing info from one whose three arguments
      // are all null.
      out.writeBoolean(info != null);
      if (info != null) {
        // Version, reason, then replacement: read takes the names back in this order, so the two
        // methods must change together.
        out.writeName(info.myVersion);
        out.writeName(info.myReason);
        out.writeName(info.myReplaceWith);
      }
    }

    public static @Nullable PhpDeprecationInfo read(@NotNull StubInputStream in) throws IOException {
      // A false flag means write stored no names, so nothing more is read.
      if (!in.readBoolean()) return null;
      String version = in.readNameString();
      String reason = in.readNameString();
      String replaceWith = in.readNameString();
      return new PhpDeprecationInfo(version, reason, replaceWith);
    }
  }
}
