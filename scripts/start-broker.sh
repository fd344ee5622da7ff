#!/usr/bin/env bash
# Starts the DMS broker on this machine from the repository root: provisions PostgreSQL, builds the
# classes and the runtime class path, then runs GlobalBrokerCore. Extra arguments go to the JVM
# (e.g. -Dcom.dratetro.dms.broker.db.CleanStart=Y).
set -euo pipefail
cd "$(dirname "$0")/.."
scripts/provision-postgres.sh
mvn -q -B compile org.apache.maven.plugins:maven-dependency-plugin:3.8.1:build-classpath \
	-Dmdep.includeScope=runtime -Dmdep.outputFile=target/runtime-classpath.txt
exec java -cp "target/classes:$(cat target/runtime-classpath.txt)" \
	-Dcom.dratetro.dms.broker.db.MachineName=localhost "$@" \
	com.dratetro.dms.broker.GlobalBrokerCore
