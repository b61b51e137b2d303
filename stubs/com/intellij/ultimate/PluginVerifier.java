// Stand-in for the IDE platform's PluginVerifier: the edition (licence) check of the commercial plug-ins. The stand-in platform has no licence to check against, so the check always refuses.
package com.intellij.ultimate;

public final class PluginVerifier {
  private PluginVerifier() {
  }

  /** Refuses: no licensed edition of the platform is present. */
  public static void verifyUltimatePlugin() {
    throw new IllegalStateException("This plug-in needs a licensed edition of the IDE platform; none is present");
  }
}
