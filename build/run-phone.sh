#!/usr/bin/env bash
# README "Run the phone app": starts the stand-in server (left running), launches EVFirstMapsActivity
# under Robolectric from the manifest's launcher intent (src/test/java/.../PhoneAppLauncher.java) in
# the first-run state given (fresh: a new install; loggedin: nick 101, terms agreed, help and notice
# seen) and prints what the screen shows. Env BUILD_DIR: the Maven build folder (default target).
set -euo pipefail
cd "$(dirname "$0")/.."
STATE=${1:-loggedin}
case "$STATE" in fresh|loggedin) ;; *) echo "usage: $0 [fresh|loggedin]" >&2; exit 2;; esac
B=$(realpath -m "${BUILD_DIR:-target}")
bash stubs/server/start.sh target/server
OUT="$B/surefire-reports/jp.co.cyvolor.evsupport_eu.PhoneAppLauncher-output.txt"
rm -f "$OUT"
if ! mvn -q -B -Dstyle.color=never test -Dbuild.dir="$B" -Dtest=PhoneAppLauncher -Dlaunch.state="$STATE" 2>&1 | sed 's/\x1b\[[0-9;]*m//g'; then
  [ -f "$OUT" ] && tail -50 "$OUT"
  exit 1
fi
sed -n '/^=== Phone app/,/^=== end/p' "$OUT"
