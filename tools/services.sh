#!/usr/bin/env bash
# Starts the local servers the app is pointed at here, each on 127.0.0.1, if not already up:
#   MQTT broker  Debian's mosquitto on 127.0.0.1:1883, and on 127.0.0.1:8883 over TLS as the stand-in for
#                Azure IoT Hub (the device SDK's MQTT transport) with a certificate made here for 127.0.0.1;
#                $run/hub-trust.p12 (password changeit) is the trust store that lets the tests accept it
#   fleet server stubs/fleet-server/fleet_server.py (stand-in for the back-end HTTP APIs) on 127.0.0.1:8765
#   Azure blob   azurite (tools/package.json), the storage emulator, in memory on 127.0.0.1:10000
# usage: tools/services.sh start|stop
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
run=/tmp/smartbus-services  # the tests' JVM finds the hub trust store here (app/pom.xml: java.io.tmpdir)
mkdir -p "$run"
listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_for() { for _ in $(seq 1 50); do listening "$1" && return 0; sleep 0.2; done; echo "services.sh: nothing on port $1" >&2; return 1; }
case "${1:-start}" in
  start)
    if ! listening 1883; then
      if [ ! -f "$run/hub-trust.p12" ]; then
        openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj /CN=127.0.0.1 -addext subjectAltName=IP:127.0.0.1 \
          -keyout "$run/hub-key.pem" -out "$run/hub-cert.pem" 2>/dev/null
        keytool -importcert -noprompt -alias hub -file "$run/hub-cert.pem" -keystore "$run/hub-trust.p12" \
          -storetype PKCS12 -storepass changeit >/dev/null
        chmod 644 "$run/hub-key.pem"  # a throwaway key; mosquitto reads it as its own user
      fi
      printf 'listener 1883 127.0.0.1\nallow_anonymous true\npersistence false\nlistener 8883 127.0.0.1\ncertfile %s\nkeyfile %s\n' \
        "$run/hub-cert.pem" "$run/hub-key.pem" > "$run/mosquitto.conf"
      mosquitto -c "$run/mosquitto.conf" > "$run/mosquitto.log" 2>&1 &
      echo $! > "$run/mosquitto.pid"
      wait_for 1883
    fi
    if ! listening 8765; then
      python3 "$root/stubs/fleet-server/fleet_server.py" --port 8765 > "$run/fleet-server.log" 2>&1 &
      echo $! > "$run/fleet-server.pid"
      wait_for 8765
    fi
    if ! listening 10000; then
      "$root/tools/node_modules/.bin/azurite-blob" --blobHost 127.0.0.1 --blobPort 10000 --inMemoryPersistence \
        --skipApiVersionCheck --silent > "$run/azurite.log" 2>&1 &
      echo $! > "$run/azurite.pid"
      wait_for 10000
    fi
    ;;
  stop)
    for p in mosquitto fleet-server azurite; do
      [ -f "$run/$p.pid" ] && kill "$(cat "$run/$p.pid")" 2>/dev/null || true
      rm -f "$run/$p.pid"
    done
    ;;
esac
