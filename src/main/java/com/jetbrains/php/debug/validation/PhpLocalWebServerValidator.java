/*
 * Checks a local web server setup that uses a web path to the validation directory fixed at
 * construction. validateWebServerConfiguration fails only when that path is null or empty, and
 * getWebPathToValidationDir returns it whatever base directory is passed. When the script location
 * is not a file, getMessageForNotAFileException builds an HTML explanation naming the directory
 * and the request URL the files must answer.
 */
package com.jetbrains.php.debug.validation;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpInfoValidationMessage;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Validates web local server path mapping
 */
public class PhpLocalWebServerValidator extends PhpWebServerValidator {
  @NlsSafe
  private final static String FILE_NAME = "file_name";
  private final String myWebPathToValidationDir;

  public PhpLocalWebServerValidator(@NotNull Project project, @Nullable String webPathToValidationDir) {
    super(project);
    myWebPathToValidationDir = webPathToValidationDir;
  }

  @Override
  protected @NotNull PhpInfoValidationMessage getMessageForNotAFileException(@NlsSafe @NotNull String path, @NlsSafe @NotNull String webPath,
                                                                             @Nullable String originalException) {
    // Ensures one slash before the file name: "/app" becomes "/app/", so the message shows
    // "/app/file_name", while "/app/" is kept as is.
    String presentableWebPath = StringUtil.endsWith(webPath, "/") ? webPath : webPath  +  '/';
    HtmlBuilder builder = new HtmlBuilder();
    builder.append(PhpBundle.message("validation.script.will.be.created.in.0.directory", HtmlChunk.text("'" + path + "'").bold().toString())).br();
    builder.append(PhpBundle.message("files.in.the.directory.should.be.accessible.by.0.request",
                                     HtmlChunk.text("'" + presentableWebPath + FILE_NAME + "'").bold().toString()))
      .br().br();
    // The original exception text may be null and is passed to the message as it is.
    builder.append(PhpBundle.message("caused.by.0", originalException));
    String message = PhpBundle.message("php.web.server.validation.script.local.result.path.mapping.check", path);
    return PhpInfoValidationMessage.failed(message, builder.toString());
  }

  @Override
  protected @Nullable @NlsContexts.Label String validateWebServerConfiguration(@NotNull VirtualFile baseDir,
                                                                 @NotNull JComponent parentComponent) {
    // Null return means the configuration is accepted; a null or empty web path yields the error
    // text instead.
    if (StringUtil.isEmpty(myWebPathToValidationDir)) {
      return PhpBundle.message("php.web.server.validation.failed.to.find.web.path");
    }
    return null;
  }

  @Override
  protected String getWebPathToValidationDir(@NotNull VirtualFile baseDir) {
    return myWebPathToValidationDir;
  }
}
