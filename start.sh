#!/bin/sh
# Builds the app and starts it in MicroEmulator's window (an X display is needed).
# PICTURE names the file the camera stand-in hands over as its snapshot.
set -e
cd "$(dirname "$0")"
mvn -q -B -DskipTests package dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath
exec java -cp "target/classes:$(cat target/classpath)" \
    -Dsupports.video.capture=true -Dcamera.picture="${PICTURE:-src/main/resources/help_aboutus_bg.jpg}" $JAVA_OPTS \
    org.microemu.app.Main --appclassloader system com.dalmerel.ar.symbian.Index
