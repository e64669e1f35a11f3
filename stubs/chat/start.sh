#!/usr/bin/env bash
# Starts the chat server (prosody, with prosody.cfg.lua beside this script) on 127.0.0.1:15222 in the background and
# waits until it listens; `start.sh stop` stops it. Its data folder (accounts, log, certificate): /tmp/obbera-chat.
set -euo pipefail
cfg="$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua"
dir=/tmp/obbera-chat
if [ "${1:-}" = stop ]; then
    [ -f "$dir/prosody.pid" ] && kill "$(cat "$dir/prosody.pid")" 2>/dev/null || true
    exit 0
fi
mkdir -p "$dir"
[ -f "$dir/chat.crt" ] || openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=chat.example \
    -addext "subjectAltName=DNS:chat.example,IP:127.0.0.1" -keyout "$dir/chat.key" -out "$dir/chat.crt" 2>/dev/null
prosody --config "$cfg" >>"$dir/prosody.out" 2>&1 &
for _ in $(seq 100); do
    (exec 3<>/dev/tcp/127.0.0.1/15222) 2>/dev/null && exit 0
    sleep 0.1
done
echo "prosody did not start; see $dir/prosody.log and $dir/prosody.out" >&2
exit 1
