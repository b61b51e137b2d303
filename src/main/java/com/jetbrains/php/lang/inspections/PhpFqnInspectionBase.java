package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.util.Key;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the inspections on qualified names (fully qualified names that could be imported, qualifiers that are
 * not needed). Both share the two options below and offer, next to their own fix, a fix that switches off the
 * reports on names of the global namespace.
 */
public abstract class PhpFqnInspectionBase extends PhpInspection {
  /** Names of the global namespace ("\strlen", "\Exception") are not reported. */
  public boolean IGNORE_GLOBAL_NAMESPACE = false;
  /** Names are also reported in files without a namespace, where use statements go at file level. */
  public boolean ENABLE_IN_FILE_SCOPE = false;

  /** The key whose name is the inspection's short name in the profile, for the option fix. */
  protected abstract @NotNull Key<? extends PhpFqnInspectionBase> getShortNameKey();

  /** Whether the name is fully qualified and declared right in the global namespace ("\A", not "\A\B"). */
  public static boolean isGlobalNamespaceFqn(@Nullable String fqn) {
    // "\" alone and names without a leading backslash are excluded; "\A\B" has a second backslash,
    // so it is not global.
    return fqn != null && fqn.length() > 1 && fqn.startsWith("\\") && fqn.indexOf('\\', 1) < 0;
  }

  /** The inspection's fix, followed by the option fix when the reference names something of the global namespace. */
  protected LocalQuickFix @NotNull [] getQuickFixes(@NotNull PhpReference reference, @NotNull LocalQuickFix fix) {
    // The option fix is offered only while the option is off and the name is global; once the
    // option is on, such names are no longer reported.
    if (!IGNORE_GLOBAL_NAMESPACE && isGlobalNamespaceFqn(reference.getFQN())) {
      return new LocalQuickFix[]{fix, new PhpIgnoreGlobalNamespaceQuickFix(getShortNameKey())};
    }
    return new LocalQuickFix[]{fix};
  }

  private static final class PhpIgnoreGlobalNamespaceQuickFix extends PhpChangeSettingQuickFixBase<PhpFqnInspectionBase> {
    private PhpIgnoreGlobalNamespaceQuickFix(@NotNull Key<? extends PhpFqnInspectionBase> shortNameKey) {
      // Sets the field on the inspection instance held by the profile, so later runs with that
      // profile read the new value.
      super(shortNameKey, (inspection, value) -> inspection.IGNORE_GLOBAL_NAMESPACE = value);
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.ignore.global.namespace");
    }
  }
}
