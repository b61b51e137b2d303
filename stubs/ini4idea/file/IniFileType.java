// Stand-in for the INI plug-in's IniFileType: the file type of .ini files.
package ini4idea.file;

import com.intellij.openapi.fileTypes.FileType;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public final class IniFileType implements FileType {
  public static final IniFileType INSTANCE = new IniFileType();

  private IniFileType() { }

  @Override public @NotNull String getName() { return "Ini"; }
  @Override public @NotNull String getDescription() { return "INI file"; }
  @Override public @NotNull String getDefaultExtension() { return "ini"; }
  @Override public Icon getIcon() { return null; }
  @Override public boolean isBinary() { return false; }
}
