package com.jetbrains.plugins.remotesdk;

import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.VagrantBasedCredentialsHolder;
import com.intellij.remote.VagrantSupport;
import org.jetbrains.annotations.NotNull;

import java.util.concurrent.ExecutionException;

/**
 * The SSH credentials of a Vagrant machine, asked of Vagrant.
 */
public final class VagrantCredentialsUtil {
  private VagrantCredentialsUtil() { }

  /**
   * Waits for Vagrant's SSH settings of the machine; with checkRunning, a machine that is not up is refused first.
   * Throws IllegalStateException with Vagrant's reason when the settings cannot be had.
   */
  public static @NotNull RemoteCredentials getAndCheckVagrantRemoteCredentials(@NotNull VagrantBasedCredentialsHolder holder,
                                                                               boolean checkRunning) {
    VagrantSupport support = VagrantSupport.getInstance();
    String folder = holder.getVagrantFolder();
    String machine = holder.getMachineName();
    // Only with checkRunning; the message names the machine only when it has a name.
    if (checkRunning && !support.checkVagrantRunning(folder, machine, false)) {
      throw new IllegalStateException("The Vagrant machine " + (machine == null ? "" : machine + " ") + "in " + folder + " is not running");
    }
    try {
      // Blocks the calling thread until Vagrant answers; no timeout is set here.
      return support.computeVagrantSettings(null, folder, machine).get();
    }
    catch (ExecutionException e) {
      // Unwrapped so that the message is Vagrant's own reason, not the wrapper's.
      throw new IllegalStateException(e.getCause().getMessage(), e.getCause());
    }
    catch (InterruptedException e) {
      // Restores the interrupt flag so that callers further up still see it.
      Thread.currentThread().interrupt();
      throw new IllegalStateException(e);
    }
  }
}
