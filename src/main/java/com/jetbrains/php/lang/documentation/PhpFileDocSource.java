/*
 * Documents a PHP file, titled by its presentation's location string with backslashes turned into
 * forward slashes. It falls back to the default title when there is no presentation or location.
 */
package com.jetbrains.php.lang.documentation;

import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.util.NlsSafe;
import com.jetbrains.php.lang.psi.PhpFile;

import org.jetbrains.annotations.NotNull;

public class PhpFileDocSource extends PhpDefaultDocSource {
  private final PhpFile myFile;

  public PhpFileDocSource(final PhpFile element) {
    super(element);
    myFile = element;
  }

  @Override
  @NotNull
  @NlsSafe
  public String getTitle() {
    final ItemPresentation presentation = myFile.getPresentation();
    if (presentation == null) {
      return super.getTitle();
    }
    @NlsSafe var title = presentation.getLocationString();
    if (title != null) {
      // For example, a location of src\Foo becomes src/Foo.
      title = title.replace('\\', '/');
    }
    return title == null ? super.getTitle() : title;
  }
}
