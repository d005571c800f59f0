#!/usr/bin/env bash
# Starts the admin server stand-in (admin-server.js) with the websites in $WEBSITES (default
# stubs/websites.json) on port 8787, runs the given command, then stops the server.
set -u
here=$(cd "$(dirname "$0")" && pwd)
node "$here/admin-server.js" "${WEBSITES:-$here/websites.json}" 8787 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 50); do
  (echo > /dev/tcp/127.0.0.1/8787) 2>/dev/null && break
  sleep 0.1
done
"$@"
