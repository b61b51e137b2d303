// Stand-in for the IDE platform's AutoImportOptionsProvider: an extension adding a language's part to the auto-import settings page.
package com.intellij.application.options.editor;

import com.intellij.openapi.options.UnnamedConfigurable;

public interface AutoImportOptionsProvider extends UnnamedConfigurable {
}
