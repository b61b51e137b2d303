<?php
// Runs Behat for the IDE's Behat run configurations: the Behat that IDE_BEHAT_PHAR (a phar) or IDE_BEHAT_DIR (its executable,
// or the folder holding bin/behat) names runs in this process with this script's arguments, which ask for the IDE's formatter.
$behat = getenv('IDE_BEHAT_PHAR') ?: getenv('IDE_BEHAT_DIR');
if (is_string($behat) && is_dir($behat)) {
    $behat .= '/bin/behat';
}
if (!is_string($behat) || !is_file($behat)) {
    fwrite(STDERR, "Behat is not found at '$behat'\n");
    exit(1);
}
$_SERVER['argv'][0] = $argv[0] = $behat;
require $behat;
