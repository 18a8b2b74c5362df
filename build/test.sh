#!/usr/bin/env bash
# Builds and runs the tests with the stand-in server running (README: "Build and test").
set -euo pipefail
cd "$(dirname "$0")/.."
OUT=target/server
bash stubs/server/start.sh "$OUT"
trap 'bash stubs/server/stop.sh "$OUT"' EXIT
mvn -B --no-transfer-progress verify "$@"
