#!/usr/bin/env bash
# Starts the app as a phone would, under Robolectric, with the backend replacement; reads one
# command a line from standard input (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test >&2 </dev/null
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" com.bridetro.convoy.android.phone.Phone
