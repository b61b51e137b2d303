<?php
// Reports what the IDE needs to know about this PHP interpreter as one XML document on stdout:
// version, path separator, php.ini files, debuggers, loaded extensions, ini settings (global values),
// the CLI and CGI binaries, and for remote interpreters the host they run on.
error_reporting(0);

function attr($value)
{
    return htmlspecialchars((string)$value, ENT_QUOTES | ENT_XML1, 'UTF-8');
}

function element($name, array $attributes)
{
    $text = '<' . $name;
    foreach ($attributes as $key => $value) {
        $text .= ' ' . $key . '="' . attr($value) . '"';
    }
    return $text . '/>';
}

$out = '<?xml version="1.0"?>';
$out .= '<php version="' . attr(PHP_VERSION) . '" path_separator="' . attr(PATH_SEPARATOR) . '">';

$ini = php_ini_loaded_file();
$out .= element('path_to_ini', array('path' => $ini === false ? '' : $ini));
$scanned = php_ini_scanned_files();
if ($scanned !== false && trim($scanned) !== '') {
    $files = array_filter(array_map('trim', explode(',', $scanned)));
    $out .= element('additional_php_ini', array('files' => implode(', ', $files)));
}

if (defined('HHVM_VERSION')) {
    $out .= element('hhvm', array('version' => HHVM_VERSION));
}

if (extension_loaded('xdebug')) {
    $out .= element('debugger', array('name' => 'Xdebug', 'version' => phpversion('xdebug'), 'debug_extension' => ''));
}
if (extension_loaded('Zend Debugger')) {
    $out .= element('debugger', array('name' => 'Zend Debugger', 'version' => phpversion('Zend Debugger'), 'debug_extension' => ''));
}

$binary = defined('PHP_BINARY') ? PHP_BINARY : '';
if ($binary !== '') {
    $out .= element('php-cli', array('path' => $binary));
    $cgi = dirname($binary) . DIRECTORY_SEPARATOR . (DIRECTORY_SEPARATOR === '\\' ? 'php-cgi.exe' : 'php-cgi');
    if (is_file($cgi)) {
        $out .= element('php-cgi', array('path' => $cgi));
    }
}

foreach (get_loaded_extensions(false) as $extension) {
    $out .= element('extension', array('name' => $extension));
}
foreach (get_loaded_extensions(true) as $extension) {
    $out .= element('extension', array('name' => $extension));
}

$options = ini_get_all(null, false);
if (is_array($options)) {
    foreach ($options as $name => $value) {
        $out .= element('configuration_option', array('name' => $name, 'global_value' => $value === null ? '' : $value));
    }
}

$type = getenv('IDE_INTERPRETER_TYPE');
if ($type !== false && $type !== 'LOCAL') {
    $connection = getenv('SSH_CONNECTION');
    if ($connection !== false && $connection !== '') {
        $parts = explode(' ', $connection);
        if (count($parts) >= 3) {
            $out .= element('ssh', array('host' => $parts[2]));
        }
    }
    elseif (getenv('WSL_DISTRO_NAME') !== false) {
        $out .= element('wsl2', array('host' => gethostname()));
    }
}

$out .= '</php>';
echo $out, "\n";
