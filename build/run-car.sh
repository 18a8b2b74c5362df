#!/usr/bin/env bash
# README "Run the car UI": starts the stand-in server (left running), plays the car host's part for
# EVAAService / EVAAActivityEuro under Robolectric (src/test/java/.../evsupportAA_eu/CarUiLauncher.java
# with CarHost.java) in the state given (fresh: nobody logged in on the phone; loggedin: nick 101,
# terms agreed) and prints the car screen's texts and list rows. Env BUILD_DIR: the Maven build
# folder (default target).
set -euo pipefail
cd "$(dirname "$0")/.."
STATE=${1:-loggedin}
case "$STATE" in fresh|loggedin) ;; *) echo "usage: $0 [fresh|loggedin]" >&2; exit 2;; esac
B=$(realpath -m "${BUILD_DIR:-target}")
bash stubs/server/start.sh target/server
OUT="$B/surefire-reports/jp.co.cyvolor.evsupportAA_eu.CarUiLauncher-output.txt"
rm -f "$OUT"
if ! mvn -q -B -Dstyle.color=never test -Dbuild.dir="$B" -Dtest=CarUiLauncher -Dlaunch.state="$STATE" | sed 's/\x1b\[[0-9;]*m//g'; then
  [ -f "$OUT" ] && tail -50 "$OUT"
  exit 1
fi
sed -n '/^=== Car UI/,/^=== end/p' "$OUT"
