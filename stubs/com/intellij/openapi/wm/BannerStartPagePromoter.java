// Stand-in for the IDE platform's BannerStartPagePromoter: a banner on the welcome screen with a header, a description, an image and one action button.
package com.intellij.openapi.wm;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class BannerStartPagePromoter {
  public abstract @NotNull @Nls String getHeaderLabel();

  public abstract @NotNull @Nls String getActionLabel();

  public abstract @NotNull @Nls String getDescription();

  public abstract @NotNull Icon promoImage();

  public abstract void runAction();

  /** The banner: the image, the header, the description and a button that runs the action. */
  public @Nullable JPanel getPromotionForInitialState() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(new JLabel(promoImage()));
    panel.add(new JLabel(getHeaderLabel()));
    panel.add(new JLabel(getDescription()));
    JButton button = new JButton(getActionLabel());
    button.addActionListener(e -> runAction());
    panel.add(button);
    return panel;
  }
}
