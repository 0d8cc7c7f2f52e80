#!/usr/bin/env bash
# The start command: builds, starts the stand-in server from stubs/ on loopback, then the app under
# Robolectric through the manifest's launcher, and prints what its first screen shows.
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${PORT:-18080}
mvn -B -q -Dstyle.color=never -DskipTests test-compile
GSON=$(find ~/.m2/repository/com/google/code/gson/gson/2.10.1 -name 'gson-2.10.1.jar' | head -1)
java -cp "target/test-classes:$GSON" stubserver.StubServer "$PORT" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
sleep 1
mvn -B -q surefire:test -Dtest=StartApp -Dapp.baseUrl="http://127.0.0.1:$PORT/" -Dai.host="http://127.0.0.1:$PORT" \
  -Dstyle.color=never 2>&1 | grep -v -e '^\[' -e '^Invalid ID' || true
