/*
 * Forwards each action event to the owning profiler view's repaintViews so the view redraws, as
 * needed after the time unit changes.
 */
package com.jetbrains.php.profiler.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProfilerViewTimeUnitListener implements ActionListener {
  final ProfilerView profilerView;
  ProfilerViewTimeUnitListener(ProfilerView profilerView) {
    this.profilerView = profilerView;
  }
  @Override
  public void actionPerformed(ActionEvent e) {
    profilerView.repaintViews();
  }
}
