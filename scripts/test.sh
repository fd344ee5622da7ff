#!/usr/bin/env bash
# Builds the broker and runs every test, first installing and starting what the tests need:
# the PostgreSQL database and, for the Swing tests, a virtual display.
set -euo pipefail
cd "$(dirname "$0")/.."
scripts/provision-postgres.sh
if ! command -v xvfb-run >/dev/null; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q xvfb xauth
fi
xvfb-run -a mvn -B test
