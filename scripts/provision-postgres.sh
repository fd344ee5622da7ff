#!/usr/bin/env bash
# Provisions the broker's PostgreSQL database on this Debian machine, and may be run again at any time:
# installs PostgreSQL when it is missing, starts its cluster, and creates role dms (with the password that
# Broker.initBrokerStore passes) and database dmsdb owned by it. The broker then finds it with
# -Dcom.dratetro.dms.broker.db.MachineName=localhost.
set -euo pipefail
[ "$(id -u)" = 0 ] || exec sudo "$0" "$@"

PASSWORD=DB_PASSWORD_PLACEHOLDER

if ! command -v pg_lsclusters >/dev/null || ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi

# The cluster of the newest installed version, created when the install did not make one.
VERSION=$(ls /usr/lib/postgresql | sort -n | tail -1)
if ! pg_lsclusters -h | awk '{print $1, $2}' | grep -qx "$VERSION main"; then
	pg_createcluster "$VERSION" main
fi
if ! pg_lsclusters -h | awk -v v="$VERSION" '$1 == v && $2 == "main" {print $4}' | grep -q online; then
	pg_ctlcluster "$VERSION" main start
fi
for i in $(seq 30); do
	pg_isready -q -h localhost && break
	sleep 1
done

psql_admin() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qtA "$@"; }
if [ -z "$(psql_admin -c "SELECT 1 FROM pg_roles WHERE rolname = 'dms'")" ]; then
	psql_admin -c "CREATE ROLE dms LOGIN PASSWORD '$PASSWORD'"
else
	psql_admin -c "ALTER ROLE dms LOGIN PASSWORD '$PASSWORD'"
fi
if [ -z "$(psql_admin -c "SELECT 1 FROM pg_database WHERE datname = 'dmsdb'")" ]; then
	psql_admin -c "CREATE DATABASE dmsdb OWNER dms"
fi
