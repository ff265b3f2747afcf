#!/bin/sh
# Builds the app, starts the gateway stand-in on a loopback port, then the app in MicroEmulator's
# window (an X display is needed), reaching the gateway through the JVM's proxy setting.
# PICTURE names the file the camera stand-in hands over as its snapshot; GATEWAY_PORT the port.
set -e
cd "$(dirname "$0")"
mvn -q -B -DskipTests package dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath
CLASSPATH="target/classes:$(cat target/classpath)"
PORT=${GATEWAY_PORT:-8089}
java -cp "$CLASSPATH" gateway.GatewayServer "$PORT" stubs/gateway &
GATEWAY=$!
trap 'kill $GATEWAY' EXIT
java -cp "$CLASSPATH" -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" \
    -Dsupports.video.capture=true -Dcamera.picture="${PICTURE:-stubs/gateway/pictures/book-sea.jpg}" $JAVA_OPTS \
    org.microemu.app.Main --appclassloader system com.dalmerel.ar.symbian.Index
