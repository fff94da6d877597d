#!/usr/bin/env bash
# Starts the app under Robolectric with the content server stand-in on 127.0.0.1.
# Each argument taps the view showing that text ("drawer" opens the drawer); see README.md.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
    com.mivatro.horoscope.AppLauncher "$@"
