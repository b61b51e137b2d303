package com.jetbrains.php.debug.ui;

import com.intellij.util.PathMappingSettings;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The mapping that makes a remote script the chosen local file. */
class PhpMappingAdvancedResolveDialogTest {
  @Test
  void foldersAboveTheCommonEndAreMapped() {
    // The shared tail app/public/index.php is cut from both paths. What remains becomes the local
    // and remote roots.
    PathMappingSettings.PathMapping mapping = PhpMappingAdvancedResolveDialog.createMapping("/home/me/app/public/index.php",
                                                                                             "/var/www/app/public/index.php");
    assertNotNull(mapping);
    assertEquals("/home/me", mapping.getLocalRoot());
    assertEquals("/var/www", mapping.getRemoteRoot());
  }

  @Test
  void differentFileNamesGiveNoMapping() {
    // If the file names differ, there is no common tail and no mapping.
    assertNull(PhpMappingAdvancedResolveDialog.createMapping("/home/me/a.php", "/var/www/b.php"));
  }
}
