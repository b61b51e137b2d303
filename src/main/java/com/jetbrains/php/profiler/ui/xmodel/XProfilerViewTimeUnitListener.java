/*
 * Forwards each action event to the owning XModel profiler view's repaintViews so it redraws, as
 * needed after the time unit changes.
 */
package com.jetbrains.php.profiler.ui.xmodel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class XProfilerViewTimeUnitListener implements ActionListener {
  final XProfilerView xProfilerView;
  XProfilerViewTimeUnitListener(XProfilerView xProfilerView) {
    this.xProfilerView = xProfilerView;
  }
  @Override
  public void actionPerformed(ActionEvent e) {
    xProfilerView.repaintViews();
  }
}
