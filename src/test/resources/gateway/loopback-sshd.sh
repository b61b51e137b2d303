#!/bin/sh
# Loopback SSH host for the connector's runs and tests (OpenSSH server from the distribution).
#   loopback-sshd.sh start DIR PORT USER PASSWORD   creates the user (password and key), host key and config, starts sshd on 127.0.0.1:PORT
#   loopback-sshd.sh stop DIR                        stops that sshd
# The client key is DIR/id_rsa. Needs root (useradd, sshd).
set -e
action="$1"; dir="$2"
case "$action" in
  start)
    port="$3"; user="$4"; password="$5"
    mkdir -p "$dir" /run/sshd
    id "$user" >/dev/null 2>&1 || useradd -m -s /bin/sh "$user"
    echo "$user:$password" | chpasswd
    home=$(getent passwd "$user" | cut -d: -f6)
    # every start begins with a host where nothing was deployed yet
    rm -rf "$home/.cache" "$home/gateway-project"
    [ -f "$dir/host_rsa" ] || ssh-keygen -q -t rsa -b 2048 -N '' -f "$dir/host_rsa"
    [ -f "$dir/id_rsa" ] || ssh-keygen -q -t rsa -b 2048 -m PEM -N '' -f "$dir/id_rsa"
    mkdir -p "$home/.ssh"
    cp "$dir/id_rsa.pub" "$home/.ssh/authorized_keys"
    chown -R "$user" "$home/.ssh"
    chmod 700 "$home/.ssh"; chmod 600 "$home/.ssh/authorized_keys"
    cat > "$dir/sshd_config" <<CONF
Port $port
ListenAddress 127.0.0.1
HostKey $dir/host_rsa
PidFile $dir/sshd.pid
AllowUsers $user
PasswordAuthentication yes
PubkeyAuthentication yes
KbdInteractiveAuthentication no
UsePAM no
StrictModes no
PermitRootLogin no
AllowTcpForwarding yes
Subsystem sftp internal-sftp
CONF
    if [ -f "$dir/sshd.pid" ] && kill -0 "$(cat "$dir/sshd.pid")" 2>/dev/null; then kill "$(cat "$dir/sshd.pid")"; sleep 1; fi
    /usr/sbin/sshd -f "$dir/sshd_config" -E "$dir/sshd.log"
    i=0
    while [ ! -f "$dir/sshd.pid" ] && [ $i -lt 50 ]; do sleep 0.1; i=$((i + 1)); done
    echo "sshd on 127.0.0.1:$port for $user (key $dir/id_rsa)" ;;
  stop)
    if [ -f "$dir/sshd.pid" ]; then kill "$(cat "$dir/sshd.pid")" 2>/dev/null || true; rm -f "$dir/sshd.pid"; fi ;;
  *)
    echo "usage: $0 start DIR PORT USER PASSWORD | stop DIR" >&2; exit 2 ;;
esac
