#!/usr/bin/env bash
# Starts the app under Robolectric (LaunchApp): bash scripts/start.sh [activity class] [seconds]
# Saves target/screenshots/launch.png where Robolectric's native graphics loads (x86_64 Linux).
set -euo pipefail
cd "$(dirname "$0")/.."
args=(-Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false -DredirectTestOutputToFile=false
      "-Dlaunch.activity=${1:-}" "-Dlaunch.seconds=${2:-15}")
[ "$(uname -m)" = x86_64 ] && args+=(-Drobolectric.graphicsMode=NATIVE)
exec mvn -B -q test "${args[@]}"
