/*
 * Request for profiler details of one file, chosen by a number, that expects a
 * GetScriptProfilerInfoResponse.
 */
package com.jetbrains.php.debug.zend.messages;

import java.io.DataOutputStream;
import java.io.IOException;

public class GetScriptProfilerInfoRequest extends ZendDebugRequest<GetScriptProfilerInfoResponse> {
  private final int myFileNumber;

  public GetScriptProfilerInfoRequest(int fileNumber) {
    myFileNumber = fileNumber;
  }

  @Override
  public short getMessageId() {
    return 10012;
  }

  @Override
  public void serialize(DataOutputStream out) throws IOException {
    // The parent's fields must be written first; the file number follows them as one int.
    super.serialize(out);
    out.writeInt(myFileNumber);
  }
}
