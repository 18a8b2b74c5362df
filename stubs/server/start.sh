#!/bin/sh
# Starts the stand-in server (server.py) in the background: OUTDIR/server.pid, OUTDIR/server.log.
# Env: STANDIN_HTTPS (default 127.0.0.1:443), STANDIN_HTTP (default 127.0.0.1:8080, empty = off), PYTHON.
set -eu
OUT=${1:?usage: start.sh OUTDIR}
DIR=$(cd "$(dirname "$0")" && pwd)
sh "$DIR/setup.sh" "$OUT"
OUT=$(cd "$OUT" && pwd)
if [ -s "$OUT/server.pid" ] && kill -0 "$(cat "$OUT/server.pid")" 2>/dev/null; then
  echo "stand-in server already running (pid $(cat "$OUT/server.pid"))"; exit 0
fi
export STANDIN_HTTPS="${STANDIN_HTTPS-127.0.0.1:443}" STANDIN_HTTP="${STANDIN_HTTP-127.0.0.1:8080}"
nohup "${PYTHON:-python3}" "$DIR/server.py" --cert "$OUT/cert.pem" --key "$OUT/key.pem" >>"$OUT/server.log" 2>&1 &
echo $! > "$OUT/server.pid"
"${PYTHON:-python3}" - "$OUT" <<'PY'
import ssl, sys, time, os, urllib.request
out, hs, hp = sys.argv[1], os.environ["STANDIN_HTTPS"], os.environ["STANDIN_HTTP"]
url = "https://localhost:%s" % hs.rpartition(":")[2] if hs else "http://%s" % hp
ctx = ssl.create_default_context(cafile=out + "/cert.pem")
for _ in range(100):
    try:
        urllib.request.urlopen(url + "/api/resource/langs", context=ctx, timeout=2).read()
        sys.exit(0)
    except Exception as e:
        err = e; time.sleep(0.1)
sys.exit("stand-in server did not answer: %r (see %s/server.log)" % (err, out))
PY
echo "stand-in server running (pid $(cat "$OUT/server.pid")), log $OUT/server.log"
