// Stand-in for the IDE platform's LoadingState: the start-up phases of the application, in order.
package com.intellij.diagnostic;

public enum LoadingState {
  BOOTSTRAP, LAF_INITIALIZED, COMPONENTS_REGISTERED, CONFIGURATION_STORE_INITIALIZED, APP_STARTED, COMPONENTS_LOADED, PROJECT_OPENED, INDEXING_FINISHED;

  public boolean isOccurred() { return StartUpMeasurer.getCurrentState().compareTo(this) >= 0; }
}
