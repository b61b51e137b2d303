/*
 * Immutable record of one DBGP stack frame, holding its depth level, remote file URL, line number
 * and function name. The values are exposed both as public final fields and through matching
 * getters.
 */
package com.jetbrains.php.debug.xdebug.dbgp.model;

public class DbgpStackFrame {

  public final int level;
  public final String remoteFileUrl;
  public final int line;
  public final String functionName;

  public DbgpStackFrame(int level, String remoteFileUrl, int line, String functionName) {
    this.level = level;
    this.remoteFileUrl = remoteFileUrl;
    this.line = line;
    this.functionName = functionName;
  }

  public int getLevel() {
    return level;
  }

  public String getRemoteFileUrl() {
    return remoteFileUrl;
  }

  public int getLine() {
    return line;
  }

  public String getFunctionName() {
    return functionName;
  }
}
