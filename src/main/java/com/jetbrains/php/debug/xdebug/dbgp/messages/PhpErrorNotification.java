/*
 * Parses a DBGp notify packet named "error" and formats it as one line of PHP error text.
 * deserialize rejects any other name, then reads the file, line, type and message from the xdebug
 * message tag. getPresentableMessage assembles them into "PHP type: text in path on line n".
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.util.text.StringUtilRt;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.io.URLUtil;
import com.jetbrains.php.debug.xdebug.dbgp.DbgpUtil;

import java.io.IOException;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings("UnusedDeclaration")
public class PhpErrorNotification extends DbgpInputMessage {
  private String myErrorType;
  private String myUrl;
  private int myLineNumber;
  private String myText;

  @Override
  public DbgpInputMessage deserialize(final Element packet) throws IOException {
    final String name = packet.getAttributeValue("name");
    if (!StringUtil.equals(name, "error")) {
      throw new IOException("Invalid type of notification");
    }

    final Element messageTag = DbgpUtil.getXdebugMessageTag(packet);
    if (messageTag != null) {
      final String filePath = messageTag.getAttributeValue("filename");
      // An empty or missing filename is replaced by the "<undefined>" marker, so myUrl is
      // non-empty whenever a tag was found.
      myUrl = StringUtil.isNotEmpty(filePath) ? URLUtil.decode(filePath) : "<undefined>";
      // A missing or non-numeric lineno gives 0.
      myLineNumber = StringUtilRt.parseInt(messageTag.getAttributeValue("lineno"), 0);
      myErrorType = StringUtil.notNullize(messageTag.getAttributeValue("type"));
      myText = StringUtil.notNullize(messageTag.getText());
    }
    return this;
  }

  public String getErrorType() {
    return myErrorType;
  }

  public String getUrl() {
    return myUrl;
  }

  public int getLineNumber() {
    return myLineNumber;
  }

  public String getText() {
    return myText;
  }

  @NotNull
  public String getPresentableMessage() {
    final StringBuilder out = new StringBuilder("PHP ");
    out.append(getErrorType()).append(": ").append(getText());

    final String url = getUrl();
    if (StringUtil.isNotEmpty(url)) {
      out.append(" in ").append(VirtualFileManager.extractPath(url));
    }

    out.append(" on line ").append(getLineNumber()).append("\n");
    return out.toString();
  }
}
