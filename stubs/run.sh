#!/usr/bin/env bash
# Runs the mod in the stand-in game (see README): builds it, starts the licence API and FFmpeg
# download stand-ins on 127.0.0.1, points OBTEVAN_API_URL and OBTEVAN_FFMPEG_URL at them, then
# starts the loader stand-in, which reads the player's actions from stdin (typed, or a file piped
# in). The working directory is the game directory. --without-ffmpeg hides the machine's ffmpeg
# from the game (a mount namespace, as root), as on a machine without it.
# Usage: stubs/run.sh [--without-ffmpeg] [--server-without-mod] [--size WxH] [< actions.txt]
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
(cd "$root" && mvn -B -q -Dstyle.color=never -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2)
cp="$root/target/classes:$(cat "$root/target/classpath.txt")"

log=$(mktemp)
ffmpeg=$(command -v ffmpeg || echo /usr/bin/ffmpeg)
java -cp "$cp" standin.LicenseApiStandIn 0 >> "$log" 2>&1 &
api=$!
java -cp "$cp" standin.FFmpegDownloadStandIn "$ffmpeg" 0 >> "$log" 2>&1 &
download=$!
trap 'kill $api $download ${tail:-} 2>/dev/null; wait; rm -f "$log"' EXIT
until [ "$(grep -c listening "$log")" = 2 ]; do sleep 0.1; done
tail -n +1 -f "$log" >&2 &
tail=$!
export OBTEVAN_API_URL=$(grep -o 'licence-api\] listening on http://127.0.0.1:[0-9]*' "$log" | grep -o 'http.*')
export OBTEVAN_FFMPEG_URL=$(grep -o 'download\] listening on http://127.0.0.1:[0-9]*' "$log" | grep -o 'http.*')/ffmpeg.zip

if [ "${1:-}" = --without-ffmpeg ]; then
    shift
    unshare -m sh -c 'mount --bind /dev/null "$0" && exec "$@"' "$ffmpeg" java -cp "$cp" standin.loader.Launcher "$@"
else
    java -cp "$cp" standin.loader.Launcher "$@"
fi
