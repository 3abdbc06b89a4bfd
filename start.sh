#!/bin/sh
# Builds the game and opens it in MicroEmulator's window on a device whose soft keys send 21 and 22.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
java -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main \
    --device device/softkeys.xml --appclassloader system CareBearsinPairs_M2
