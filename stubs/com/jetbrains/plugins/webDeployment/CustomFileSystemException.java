// Stand-in for the web deployment plug-in's CustomFileSystemException: a file system error with a message of its own.
package com.jetbrains.plugins.webDeployment;

import org.apache.commons.vfs2.FileSystemException;

public class CustomFileSystemException extends FileSystemException {
  public CustomFileSystemException(String message) { super(message); }

  public CustomFileSystemException(String message, Throwable cause) { super(message, cause); }

  @Override
  public String getMessage() { return getCode(); }
}
