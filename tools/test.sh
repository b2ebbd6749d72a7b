#!/usr/bin/env bash
# Builds the app and runs every test, with the local servers the tests talk to (tools/services.sh).
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"
bash tools/services.sh start
trap 'bash tools/services.sh stop' EXIT
mvn -B test "$@"
