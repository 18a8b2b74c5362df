#!/bin/sh
# Stops the stand-in server started by start.sh OUTDIR.
OUT=${1:?usage: stop.sh OUTDIR}
[ -s "$OUT/server.pid" ] || exit 0
PID=$(cat "$OUT/server.pid")
if kill "$PID" 2>/dev/null; then
  for _ in 1 2 3 4 5 6 7 8 9 10; do kill -0 "$PID" 2>/dev/null || break; sleep 0.2; done
fi
rm -f "$OUT/server.pid"
