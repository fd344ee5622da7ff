#!/usr/bin/env bash
# Builds the broker and runs every test, first installing and starting what the tests need.
set -euo pipefail
cd "$(dirname "$0")/.."
scripts/provision-postgres.sh
mvn -B test
