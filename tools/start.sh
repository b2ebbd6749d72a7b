#!/usr/bin/env bash
# Starts one program under Robolectric (the app's host here) by its launcher activity and prints
# what its screen shows. usage: tools/start.sh phase3.Phase3Activity | ui.SmartBusActivity | OnboardActivity
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"
activity=${1:-phase3.Phase3Activity}
bash tools/services.sh start
trap 'bash tools/services.sh stop' EXIT
mvn -B -q test -Dtest=ScreenHost -Dsurefire.failIfNoSpecifiedTests=false \
  -Dlauncher="com.tortafen.smartbus.$activity" -DtrimStackTrace=false \
  | sed -n '/=== /,$p'
