/*
 * Callback that receives the collection of repository strings that changed.
 */
package com.jetbrains.php.composer.json.cache

interface ComposerRepositoriesChangedListener {
  fun repositoriesChanged(repositories: Collection<String>)
}
