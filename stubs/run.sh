#!/usr/bin/env bash
# Runs the mod in the stand-in game (see README): builds it, starts the licence API stand-in on
# 127.0.0.1, points OBTEVAN_API_URL at it, then starts the loader stand-in, which reads the
# player's actions from stdin (typed, or a file piped in). The working directory is the game
# directory. Usage: stubs/run.sh [--server-without-mod] [< actions.txt]
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
(cd "$root" && mvn -B -q -Dstyle.color=never -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2)
cp="$root/target/classes:$(cat "$root/target/classpath.txt")"

log=$(mktemp)
java -cp "$cp" standin.LicenseApiStandIn 0 > "$log" 2>&1 &
api=$!
trap 'kill $api 2>/dev/null; kill $tail 2>/dev/null; rm -f "$log"' EXIT
until grep -q listening "$log"; do sleep 0.1; done
tail -n +1 -f "$log" >&2 &
tail=$!
export OBTEVAN_API_URL=$(grep -o 'http://127.0.0.1:[0-9]*' "$log" | head -1)

java -cp "$cp" standin.loader.Launcher "$@"
