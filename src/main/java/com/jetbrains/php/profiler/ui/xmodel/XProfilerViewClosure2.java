package com.jetbrains.php.profiler.ui.xmodel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener that redraws the views of an XProfilerView when it fires.
 */
class XProfilerViewClosure2 implements ActionListener {
  final XProfilerView xProfilerView;
  XProfilerViewClosure2(XProfilerView xProfilerView) {
    this.xProfilerView = xProfilerView;
  }
  @Override
  public void actionPerformed(ActionEvent e) {
    xProfilerView.repaintViews();
  }
}
