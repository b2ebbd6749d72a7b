#!/usr/bin/env bash
# What a CI machine (Debian 12, root, with a JDK 17 and Maven) needs before the tests:
#   aapt                   Debian's aapt 1 (/usr/bin/aapt)
#   android-framework-res  /usr/share/android-framework-res/framework-res.apk (API 29), aapt's -I
#   unzip                  used by the build to open the AARs (usually there already)
#   mosquitto              the local MQTT broker the tests and the start command use
#   python3                runs the fleet server stand-in
#   openssl                makes the local IoT hub stand-in's certificate (tools/services.sh)
#   npm                    installs azurite (tools/package.json), the Azure storage emulator
set -euo pipefail
tools=$(cd "$(dirname "$0")" && pwd)
if ! { command -v aapt >/dev/null 2>&1 && [ -f /usr/share/android-framework-res/framework-res.apk ] \
   && command -v unzip >/dev/null 2>&1 && command -v mosquitto >/dev/null 2>&1 \
   && command -v python3 >/dev/null 2>&1 && command -v npm >/dev/null 2>&1 && command -v openssl >/dev/null 2>&1; }; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -q
  apt-get install -y -q aapt android-framework-res unzip mosquitto python3 openssl
  command -v npm >/dev/null 2>&1 || apt-get install -y -q nodejs npm
fi
[ -x "$tools/node_modules/.bin/azurite-blob" ] || npm ci --prefix "$tools" --no-audit --no-fund
