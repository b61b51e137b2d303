// Stand-in for the IDE platform's HyperlinkLabel: a label with a clickable link text.
package com.intellij.ui;

import org.jetbrains.annotations.Nullable;

import javax.swing.JLabel;
import javax.swing.event.EventListenerList;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class HyperlinkLabel extends JLabel {
  private final EventListenerList myListeners = new EventListenerList();
  private String myBefore = "";
  private String myLink = "";
  private String myAfter = "";

  public HyperlinkLabel() {
    this("");
  }

  public HyperlinkLabel(@Nullable String text) {
    setHyperlinkText(text);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    // Any click on the label fires here, not only a click on the link text.
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        doClick();
      }
    });
  }

  public void setHyperlinkText(@Nullable String text) {
    setHyperlinkText("", text, "");
  }

  public void setHyperlinkText(@Nullable String beforeLinkText, @Nullable String linkText, @Nullable String afterLinkText) {
    myBefore = beforeLinkText == null ? "" : beforeLinkText;
    myLink = linkText == null ? "" : linkText;
    myAfter = afterLinkText == null ? "" : afterLinkText;
    super.setText(myBefore + myLink + myAfter);
  }

  public void setTextWithHyperlink(@Nullable String text) {
    String plain = text == null ? "" : text;
    int start = plain.indexOf("<hyperlink>");
    int end = plain.indexOf("</hyperlink>");
    if (start >= 0 && end > start) {
      setHyperlinkText(plain.substring(0, start), plain.substring(start + "<hyperlink>".length(), end),
                       plain.substring(end + "</hyperlink>".length()));
    }
    else {
      setHyperlinkText(plain);
    }
  }

  /**
   * Only stored here; the platform's label opens this address in a browser on click.
   */
  public void setHyperlinkTarget(@Nullable String url) {
    putClientProperty("hyperlink.target", url);
  }

  public String getHyperlinkText() {
    return myLink;
  }

  public void addHyperlinkListener(HyperlinkListener listener) {
    myListeners.add(HyperlinkListener.class, listener);
  }

  public void removeHyperlinkListener(HyperlinkListener listener) {
    myListeners.remove(HyperlinkListener.class, listener);
  }

  /** Tells the listeners that the link was activated, as a click on it does. */
  public void doClick() {
    HyperlinkEvent event = new HyperlinkEvent(this, HyperlinkEvent.EventType.ACTIVATED, null, myLink);
    for (HyperlinkListener listener : myListeners.getListeners(HyperlinkListener.class)) {
      listener.hyperlinkUpdate(event);
    }
  }

  /** Shows html text: the text inside its first a element is the link. */
  public void setHtmlText(@Nullable String text) {
    String plain = text == null ? "" : text.replaceAll("(?i)</?html>", "");
    java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("(?is)(.*?)<a[^>]*>(.*?)</a>(.*)").matcher(plain);
    if (matcher.matches()) setHyperlinkText(matcher.group(1), matcher.group(2), matcher.group(3));
    else setHyperlinkText(plain);
  }
}
