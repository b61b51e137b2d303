<?php
// Runs phpspec for the IDE's phpspec run configurations: the phpspec executable that IDE_PHPSPEC_EXE names runs in this process
// with this script's arguments, which ask for the IDE's output form (--format=phpstorm).
$phpspec = getenv('IDE_PHPSPEC_EXE');
if (!is_string($phpspec) || !is_file($phpspec)) {
    fwrite(STDERR, "phpspec is not found at '$phpspec'\n");
    exit(1);
}
$_SERVER['argv'][0] = $argv[0] = $phpspec;
require $phpspec;
