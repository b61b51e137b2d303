<?php
// Debugger validation script: reports the PHP configuration files, the server and each loaded debugger extension's settings as XML.
header('Content-Type: text/xml; charset=utf-8');

function _ij_attr($name, $value) {
  return ' ' . $name . '="' . htmlspecialchars((string)$value, ENT_QUOTES | ENT_XML1, 'UTF-8') . '"';
}

function _ij_flag($value) {
  return ($value === true || $value === '1' || $value === 1 || strtolower((string)$value) === 'on') ? '1' : '0';
}

echo '<?xml version="1.0" encoding="UTF-8"?>', "\n";
echo '<validation>';
echo '<path_to_ini', _ij_attr('path', (string)php_ini_loaded_file()), '/>';
echo '<additional_php_ini', _ij_attr('files', str_replace("\n", '', (string)php_ini_scanned_files())), '/>';
echo '<server', _ij_attr('server_name', isset($_SERVER['SERVER_NAME']) ? $_SERVER['SERVER_NAME'] : ''),
     _ij_attr('remote_addr', isset($_SERVER['REMOTE_ADDR']) ? $_SERVER['REMOTE_ADDR'] : ''), '/>';

if (extension_loaded('xdebug')) {
  $version = phpversion('xdebug');
  $zend = in_array('Xdebug', get_loaded_extensions(true), true) ? '1' : '0';
  echo '<debugger', _ij_attr('name', 'xdebug'), _ij_attr('version', $version), _ij_attr('zend_extension', $zend);
  if (version_compare($version, '3.0', '>=')) {
    $mode = getenv('XDEBUG_MODE');
    // Xdebug gives the setting as '' when the mode is off
    echo _ij_attr('protocol', 'dbgp'),
         _ij_attr('xdebug3_debug_mode', $mode !== false && $mode !== '' ? $mode : (ini_get('xdebug.mode') !== '' ? ini_get('xdebug.mode') : 'off')),
         _ij_attr('xdebug3_host', ini_get('xdebug.client_host')),
         _ij_attr('xdebug3_port', ini_get('xdebug.client_port')),
         _ij_attr('xdebug3_log', ini_get('xdebug.log')),
         _ij_attr('xdebug3_autostart', ini_get('xdebug.start_with_request')),
         _ij_attr('xdebug3_start_upon_error', ini_get('xdebug.start_upon_error')),
         _ij_attr('xdebug3_discover_client_host', _ij_flag(ini_get('xdebug.discover_client_host'))),
         _ij_attr('xdebug3_client_discovery_header', ini_get('xdebug.client_discovery_header')),
         _ij_attr('xdebug3_cloud_userid', ini_get('xdebug.cloud_id'));
  }
  else {
    echo _ij_attr('protocol', ini_get('xdebug.remote_handler')),
         _ij_attr('enable', _ij_flag(ini_get('xdebug.remote_enable'))),
         _ij_attr('mode', ini_get('xdebug.remote_mode')),
         _ij_attr('host', ini_get('xdebug.remote_host')),
         _ij_attr('port', ini_get('xdebug.remote_port')),
         _ij_attr('log', ini_get('xdebug.remote_log')),
         _ij_attr('autostart', _ij_flag(ini_get('xdebug.remote_autostart'))),
         _ij_attr('connect_back', _ij_flag(ini_get('xdebug.remote_connect_back')));
  }
  echo '/>';
}

if (extension_loaded('Zend Debugger')) {
  echo '<debugger', _ij_attr('name', 'Zend Debugger'), _ij_attr('version', phpversion('Zend Debugger')),
       _ij_attr('enable', ini_get('zend_debugger.expose_remotely')),
       _ij_attr('host', ini_get('zend_debugger.allow_hosts')),
       _ij_attr('deny_hosts', ini_get('zend_debugger.deny_hosts')), '/>';
}
echo '</validation>';
