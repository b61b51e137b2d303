// Stand-in for the IDE platform's pair of saved and edited SSH entries.
package com.intellij.ssh.config.unified;

import com.intellij.ssh.ui.unified.SshUiData;

import java.util.List;

public final class SshConfigLastSavedAndCurrentData {
  private final List<SshUiData> myLastSavedData;
  private final List<SshUiData> myCurrentData;

  public SshConfigLastSavedAndCurrentData(List<SshUiData> lastSavedData, List<SshUiData> currentData) {
    myLastSavedData = lastSavedData;
    myCurrentData = currentData;
  }

  public List<SshUiData> getLastSavedData() { return myLastSavedData; }

  public List<SshUiData> getCurrentData() { return myCurrentData; }
}
