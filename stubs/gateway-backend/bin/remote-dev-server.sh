#!/bin/sh
# Stand-in for the remote-development backend's launcher, packed into the archive the connector deploys:
#   run PROJECT     serve the project: listen on a loopback port until stopped
#   status PROJECT  print the backend status as JSON (with the join link while it runs)
#   pid|alive|stop PROJECT, projects
cmd="$1"; project="$2"
ide=$(cd "$(dirname "$0")/.." && pwd)
info="$ide/product-info.json"
field() { sed -n "s/.*\"$1\" *: *\"\([^\"]*\)\".*/\1/p" "$info" | head -n 1; }
code=$(field productCode); build=$(field buildNumber)
runtime="17.0.9b1087"
root="$HOME/.cache/remote-dev-backend"
state="$root/$(printf '%s' "$project" | cksum | cut -d' ' -f1)"
esc() { printf '%s' "$1" | sed -e 's/\\/\\\\/g' -e 's/"/\\"/g'; }
alive() { [ -f "$state/pid" ] && kill -0 "$(cat "$state/pid")" 2>/dev/null; }

case "$cmd" in
  run)
    mkdir -p "$state"
    printf '%s' "$project" > "$state/project"
    rm -f "$state/port"
    od -An -N12 -tx1 /dev/urandom | tr -d ' \n' > "$state/token"
    echo $$ > "$state/pid"
    echo "backend $code-$build serving $project"
    exec perl -MIO::Socket::INET -e '
      my ($state, $project) = @ARGV;
      my $server = IO::Socket::INET->new(LocalAddr => "127.0.0.1", LocalPort => 0, Listen => 5, ReuseAddr => 1) or die "cannot listen: $!";
      open(my $f, ">", "$state/port.tmp") or die; print $f $server->sockport; close $f; rename("$state/port.tmp", "$state/port");
      while (my $client = $server->accept) { print $client "remote-dev backend for $project\n"; close $client; }
    ' "$state" "$project" ;;
  status)
    if alive && [ -f "$state/port" ]; then
      token=$(cat "$state/token")
      fp=$(printf '%s' "$token" | sha256sum | cut -c1-64)
      link="tcp://127.0.0.1:$(cat "$state/port")#jt=$token&p=$code&fp=$fp&cb=$build&jb=$runtime"
      printf '{"appPid":%s,"appVersion":"%s-%s","runtimeVersion":"%s","unattendedMode":true,"idePath":"%s","projects":[{"projectName":"%s","projectPath":"%s","joinLink":"%s"}]}\n' \
        "$(cat "$state/pid")" "$code" "$build" "$runtime" "$(esc "$ide")" "$(esc "$(basename "$project")")" "$(esc "$project")" "$link"
    else
      printf '{"appPid":0,"appVersion":"%s-%s","runtimeVersion":"%s","unattendedMode":false,"idePath":"%s","projects":[]}\n' \
        "$code" "$build" "$runtime" "$(esc "$ide")"
    fi ;;
  pid)
    if alive; then cat "$state/pid"; else echo 0; fi ;;
  alive)
    alive ;;
  stop)
    if alive; then kill "$(cat "$state/pid")"; fi
    rm -f "$state/pid" "$state/port" ;;
  projects)
    for d in "$root"/*; do
      [ -f "$d/pid" ] && kill -0 "$(cat "$d/pid")" 2>/dev/null && cat "$d/project" && echo
    done ;;
  *)
    echo "usage: $0 run|status|pid|alive|stop PROJECT | projects" >&2; exit 2 ;;
esac
