#!/usr/bin/env bash
# Starts Debian's prosody (the chat server) on 127.0.0.1:5222 from a temporary folder and registers
# one account per user of the stub server's seed data (user id, password). Usage: setup.sh [domain]
set -eu
cd "$(dirname "$0")/../.."
DOMAIN=${1:-localhost}
if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then exit 0; fi
DIR=$(mktemp -d /tmp/prosody.XXXXXX)
mkdir -p "$DIR/data"
sed "s|@DIR@|$DIR|g; s|@DOMAIN@|$DOMAIN|g" stubs/xmpp/prosody.cfg.lua > "$DIR/prosody.cfg.lua"
if [ "$(id -u)" = 0 ]; then chown -R prosody "$DIR"; fi
python3 -c 'import json,sys
for u in json.load(open("stubs/server/stubserver/seed.json"))["users"]: print(u["userId"], u["password"])' |
while read -r user password; do
  prosodyctl --config "$DIR/prosody.cfg.lua" register "$user" "$DOMAIN" "$password"
done
# prosody refuses to run as root: it runs as its own user, which owns the folder
AS=(); if [ "$(id -u)" = 0 ]; then AS=(runuser -u prosody --); fi
setsid "${AS[@]}" prosody --config "$DIR/prosody.cfg.lua" -D </dev/null >/dev/null 2>&1 &
for _ in $(seq 1 50); do
  if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then exit 0; fi
  sleep 0.2
done
echo "prosody did not start; see $DIR/prosody.log" >&2
exit 1
