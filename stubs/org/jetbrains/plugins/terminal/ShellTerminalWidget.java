// Stand-in for the terminal plug-in's ShellTerminalWidget: a plain text area that shows what the connector reads and sends what is typed.
package org.jetbrains.plugins.terminal;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.jediterm.terminal.ProcessTtyConnector;
import com.jediterm.terminal.TtyConnector;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class ShellTerminalWidget implements Disposable {
  private final JTextArea myText = new JTextArea(24, 80);
  private final JScrollPane myComponent = new JScrollPane(myText);
  private final List<Consumer<TtyConnector>> myWaiting = new ArrayList<>();
  private TtyConnector myConnector;

  public ShellTerminalWidget(@NotNull Disposable parent) {
    Disposer.register(parent, this);
    myText.setEditable(false);
    myText.addKeyListener(new KeyAdapter() {
      @Override
      public void keyTyped(KeyEvent e) {
        TtyConnector connector = myConnector;
        if (connector == null) return;
        try {
          connector.write(String.valueOf(e.getKeyChar()));
        }
        catch (IOException ignored) {
          // the shell is gone; nothing reads the input any more
        }
      }
    });
  }

  public @NotNull JComponent getComponent() { return myComponent; }

  public @NotNull ShellTerminalWidget getTerminal() { return this; }

  /** What the terminal shows so far. */
  public @NotNull String getText() { return myText.getText(); }

  /** Puts the caret after the last output. */
  public void restoreCursor() { myText.setCaretPosition(myText.getDocument().getLength()); }

  /** Connects the widget to the connector and copies its output into the text area on a pooled thread. */
  public void start(@NotNull TtyConnector connector) {
    List<Consumer<TtyConnector>> waiting;
    synchronized (this) {
      myConnector = connector;
      waiting = new ArrayList<>(myWaiting);
      myWaiting.clear();
    }
    waiting.forEach(consumer -> consumer.accept(connector));
    Thread reader = new Thread(() -> {
      char[] buf = new char[4096];
      try {
        int n;
        while ((n = connector.read(buf, 0, buf.length)) > 0) {
          String chunk = new String(buf, 0, n);
          SwingUtilities.invokeLater(() -> {
            myText.append(chunk);
            restoreCursor();
          });
        }
      }
      catch (IOException ignored) {
        // the connector closed
      }
    }, "Terminal output of " + connector.getName());
    reader.setDaemon(true);
    reader.start();
  }

  /** Runs the consumer with the connector now, or once the widget is connected. */
  public void executeWithTtyConnector(@NotNull Consumer<TtyConnector> consumer) {
    TtyConnector connector;
    synchronized (this) {
      connector = myConnector;
      if (connector == null) {
        myWaiting.add(consumer);
        return;
      }
    }
    consumer.accept(connector);
  }

  public @Nullable TtyConnector getTtyConnector() { return myConnector; }

  public static @Nullable ProcessTtyConnector getProcessTtyConnector(@Nullable TtyConnector connector) {
    return connector instanceof ProcessTtyConnector processConnector ? processConnector : null;
  }

  @Override
  public void dispose() {
    TtyConnector connector = myConnector;
    if (connector != null) connector.close();
  }
}
