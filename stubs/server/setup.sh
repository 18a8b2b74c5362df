#!/bin/sh
# Stand-in server setup (see server.py): makes, if missing, in OUTDIR a self-signed key+cert for the
# stand-in's hosts, a Java trust store holding it (truststore.p12, password changeit) and a hosts file for
# the JVM (-Djdk.net.hosts.file) that points those hosts at 127.0.0.1.
set -eu
OUT=${1:?usage: setup.sh OUTDIR}
mkdir -p "$OUT"
if [ ! -s "$OUT/cert.pem" ] || [ ! -s "$OUT/key.pem" ]; then
  rm -f "$OUT/truststore.p12"
  openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days 3650 -subj "/CN=stand-in server" \
    -keyout "$OUT/key.pem" -out "$OUT/cert.pem" \
    -addext "subjectAltName=DNS:api.production.example,DNS:maps.googleapis.com,DNS:pushhub.example,DNS:localhost,IP:127.0.0.1" \
    2>/dev/null
fi
if [ ! -s "$OUT/truststore.p12" ]; then
  keytool -importcert -noprompt -alias stand-in -file "$OUT/cert.pem" -keystore "$OUT/truststore.p12" \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1 || { echo "keytool failed" >&2; exit 1; }
fi
H=$(hostname 2>/dev/null || true)
printf '127.0.0.1 localhost api.production.example maps.googleapis.com pushhub.example %s\n' "$H" > "$OUT/hosts"
