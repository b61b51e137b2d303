// Stand-in for the IDE platform's StatusPanel: one line telling what a form is doing (loading, failed, done).
package com.intellij.ui;

import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class StatusPanel extends JPanel {
  private final JLabel myLabel = new JLabel();

  public StatusPanel() {
    super(new BorderLayout());
    add(myLabel, BorderLayout.CENTER);
  }

  /** Shows the text while something runs; the returned action tells how it ended. */
  public Action progress(String text) {
    myLabel.setText(text);
    myLabel.setForeground(null);
    return new Action();
  }

  public String getText() { return myLabel.getText(); }

  /** How a shown task ended. */
  public final class Action {
    public void done() { myLabel.setText(""); }

    public void done(String message) { myLabel.setText(message); }

    public void failed(String message) {
      myLabel.setText(message);
      myLabel.setForeground(com.intellij.util.ui.UIUtil.getErrorForeground());
    }
  }
}
