#!/bin/sh
# Builds the game, starts the stand-in score server (stubs/ScoreServer.java) on 127.0.0.1:8080,
# and opens the game in MicroEmulator's window on a device whose soft keys send 21 and 22.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
java -cp target/test-classes ScoreServer 8080 &
server=$!
trap 'kill $server' EXIT
java -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main \
    --device device/softkeys.xml --appclassloader system --propertiesjad CareBearsinPairs_M2.jad CareBearsinPairs_M2
