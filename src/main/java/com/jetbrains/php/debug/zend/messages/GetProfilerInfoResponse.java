/*
 * Profiler summary reply that can both be read from and written to a stream. deserialize fills the
 * request URI, the query parameters, the script file path, two summary-time ints and a list of
 * script strings, skipping one int between the times and the list. serialize writes the same
 * fields in the same order, with zero in the skipped slot. The setters let the fields be filled
 * without a stream, so an object built that way can be serialized too.
 */
package com.jetbrains.php.debug.zend.messages;

import com.jetbrains.php.debug.zend.ZendDebugUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GetProfilerInfoResponse extends ZendDebugResponse {
  @NotNull private String myRequestUri;
  @NotNull private String myQueryParameters;
  private int mySummaryTimeS;
  private int mySummaryTimeM;
  private String[] myScripts;
  @NotNull private String myScriptFilePath;

  public void setScriptFilePath(@NotNull String scriptFilePath) {
    myScriptFilePath = scriptFilePath;
  }

  @Override
  public short getMessageId() {
    return 11011;
  }

  @Override
  public ZendDebugResponse deserialize(DataInputStream in) throws IOException {
    myRequestId = in.readInt();
    myRequestUri = ZendDebugUtil.readString(in);
    myQueryParameters = ZendDebugUtil.readString(in);
    myScriptFilePath = ZendDebugUtil.readString(in);
    mySummaryTimeS = in.readInt();
    mySummaryTimeM = in.readInt();
    // The value is not kept; serialize writes 0 in its place, so a read-then-write round trip does
    // not reproduce it.
    in.readInt(); // not used summary time;

    int length = in.readInt();
    // A negative count is rejected; zero yields an empty scripts array.
    if (length < 0) {
      throw new IOException("Invalid number of scripts: " + length);
    }
    List<String> scripts = new ArrayList<>();
    for (int i = 0; i < length; i++) {
      scripts.add(ZendDebugUtil.readString(in));
    }
    myScripts = scripts.toArray(new String[0]);

    return this;
  }

  /**
   * Every field must be set first, through deserialize or the setters, because myScripts.length is
   * read directly and each string is handed to writeString.
   */
  public void serialize(DataOutputStream out) throws IOException {
    out.writeInt(myRequestId);
    ZendDebugUtil.writeString(out, myRequestUri);
    ZendDebugUtil.writeString(out, myQueryParameters);
    ZendDebugUtil.writeString(out, myScriptFilePath);
    out.writeInt(mySummaryTimeS);
    out.writeInt(mySummaryTimeM);
    out.writeInt(0);

    out.writeInt(myScripts.length);
    for (String scriptString : myScripts) {
      ZendDebugUtil.writeString(out, scriptString);
    }
  }

  @NotNull
  public String getRequestUri() {
    return myRequestUri;
  }

  @NotNull
  public String getQueryParameters() {
    return myQueryParameters;
  }

  @NotNull
  public String getScriptFilePath() {
    return myScriptFilePath;
  }

  public int getSummaryTimeS() {
    return mySummaryTimeS;
  }

  public int getSummaryTimeM() {
    return mySummaryTimeM;
  }

  public String[] getScripts() {
    return myScripts;
  }

  public void setRequestUri(@NotNull String requestUri) {
    myRequestUri = requestUri;
  }

  public void setQueryParameters(@NotNull String queryParameters) {
    myQueryParameters = queryParameters;
  }

  public void setSummaryTimeS(int summaryTimeS) {
    mySummaryTimeS = summaryTimeS;
  }

  public void setSummaryTimeM(int summaryTimeM) {
    mySummaryTimeM = summaryTimeM;
  }

  public void setScripts(String[] scripts) {
    myScripts = scripts;
  }
}
