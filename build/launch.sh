#!/usr/bin/env bash
# Shared body of build/run-phone.sh and build/run-car.sh: launch.sh TEST_CLASS HEADING [fresh|loggedin]
# starts the stand-in server (left running), runs the launcher class TEST_CLASS under Robolectric in
# the state given and prints its report, the lines from "=== HEADING" to "=== end". Env BUILD_DIR:
# the Maven build folder (default target).
set -euo pipefail
cd "$(dirname "$0")/.."
CLASS=$1 HEADING=$2 STATE=${3:-loggedin}
case "$STATE" in fresh|loggedin) ;; *) echo "state: fresh or loggedin, not $STATE" >&2; exit 2;; esac
B=$(realpath -m "${BUILD_DIR:-target}")
bash stubs/server/start.sh target/server
OUT="$B/surefire-reports/$CLASS-output.txt"
rm -f "$OUT"
if ! mvn -q -B -Dstyle.color=never test -Dbuild.dir="$B" -Dtest="${CLASS##*.}" -Dlaunch.state="$STATE" 2>&1 | sed 's/\x1b\[[0-9;]*m//g'; then
  [ -f "$OUT" ] && tail -50 "$OUT"
  exit 1
fi
sed -n "/^=== $HEADING/,/^=== end/p" "$OUT"
