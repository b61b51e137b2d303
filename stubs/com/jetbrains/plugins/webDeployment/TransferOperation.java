// Stand-in for the web deployment plug-in's TransferOperation: one step of a transfer (copy, create, delete) on files of a connection.
package com.jetbrains.plugins.webDeployment;

import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.Selectors;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public abstract class TransferOperation {
  public abstract String getProgressText(ExecutionContext ctx);

  public abstract String getDetailedText(ExecutionContext ctx);

  public abstract void onLocalMove(FileObject sourceFrom, FileObject sourceTo);

  public abstract void execute(ExecutionContext ctx) throws FileSystemException;

  public abstract @NotNull String getErrorMessage(ExecutionContext ctx, @NotNull String mainErrorMessage);

  /** Whether the target is at least as new as the source and of the same size. */
  public static boolean isUpToDate(@Nullable FileObject source, @NotNull FileObject target, @Nullable Deployable server) throws IOException {
    if (source == null || !target.exists()) return false;
    return target.getContent().getSize() == source.getContent().getSize() &&
           target.getContent().getLastModifiedTime() >= source.getContent().getLastModifiedTime();
  }

  /** Copies a file (or a folder tree) to the target, making the folders it needs. */
  public static class Copy extends TransferOperation {
    private final FileObject mySource;
    private final FileObject myTarget;

    public Copy(@NotNull FileObject source, @NotNull FileObject target) {
      mySource = source;
      myTarget = target;
    }

    @Override public String getProgressText(ExecutionContext ctx) { return "Copying " + mySource.getName().getBaseName(); }

    @Override public String getDetailedText(ExecutionContext ctx) { return mySource.getName().getPath() + " -> " + myTarget.getName().getPath(); }

    @Override public void onLocalMove(FileObject sourceFrom, FileObject sourceTo) { }

    @Override
    public void execute(ExecutionContext ctx) throws FileSystemException {
      try {
        if (!ctx.promptForOverwrite(mySource, myTarget) && myTarget.exists()) return;
      }
      catch (FileSystemException e) {
        throw e;
      }
      catch (IOException e) {
        throw new FileSystemException(e);
      }
      myTarget.copyFrom(mySource, Selectors.SELECT_ALL);
      ctx.incCounter("copied");
    }

    @Override
    public @NotNull String getErrorMessage(ExecutionContext ctx, @NotNull String mainErrorMessage) {
      return "Cannot copy " + mySource.getName().getPath() + ": " + mainErrorMessage;
    }
  }

  /** Writes the text to the target file, making its folder. */
  public static class CreateRemoteFile extends TransferOperation {
    private final String myContent;
    private final FileObject myTarget;

    public CreateRemoteFile(@NotNull String content, @NotNull FileObject target) {
      myContent = content;
      myTarget = target;
    }

    @Override public String getProgressText(ExecutionContext ctx) { return "Creating " + myTarget.getName().getBaseName(); }

    @Override public String getDetailedText(ExecutionContext ctx) { return myTarget.getName().getPath(); }

    @Override public void onLocalMove(FileObject sourceFrom, FileObject sourceTo) { }

    @Override
    public void execute(ExecutionContext ctx) throws FileSystemException {
      myTarget.getParent().createFolder();
      try (OutputStream out = myTarget.getContent().getOutputStream()) {
        out.write(myContent.getBytes(StandardCharsets.UTF_8));
      }
      catch (FileSystemException e) {
        throw e;
      }
      catch (IOException e) {
        throw new FileSystemException(e);
      }
    }

    @Override
    public @NotNull String getErrorMessage(ExecutionContext ctx, @NotNull String mainErrorMessage) {
      return "Cannot create " + myTarget.getName().getPath() + ": " + mainErrorMessage;
    }
  }

  /** Deletes the server file (or folder with what it holds). */
  public static class Delete extends TransferOperation {
    private final WebServerConfig.RemotePath myPath;
    private final boolean myDirectory;

    public Delete(@NotNull WebServerConfig.RemotePath path, boolean directory, boolean refresh) {
      myPath = path;
      myDirectory = directory;
    }

    @Override public String getProgressText(ExecutionContext ctx) { return "Deleting " + myPath.path; }

    @Override public String getDetailedText(ExecutionContext ctx) { return myPath.path; }

    @Override public void onLocalMove(FileObject sourceFrom, FileObject sourceTo) { }

    @Override
    public void execute(ExecutionContext ctx) throws FileSystemException {
      FileObject file = ctx.findRemoteFile(myPath, false);
      if (!file.exists()) return;
      if (myDirectory) file.deleteAll(); else file.delete();
    }

    @Override
    public @NotNull String getErrorMessage(ExecutionContext ctx, @NotNull String mainErrorMessage) {
      return "Cannot delete " + myPath.path + ": " + mainErrorMessage;
    }
  }
}
