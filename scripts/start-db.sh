#!/bin/bash
# Installs MariaDB from Debian's packages when it is missing, starts it without systemd and
# creates database kacang with user kacang (password kacang) on localhost. Safe to run again.
set -euo pipefail

if ! command -v mariadbd >/dev/null 2>&1 && ! [ -x /usr/sbin/mariadbd ]; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get update
    apt-get install -y --no-install-recommends mariadb-server mariadb-client
fi

if ! mariadb-admin ping --silent >/dev/null 2>&1; then
    mkdir -p /run/mysqld
    chown mysql:mysql /run/mysqld
    if [ ! -d /var/lib/mysql/mysql ]; then
        mariadb-install-db --user=mysql --datadir=/var/lib/mysql >/dev/null
    fi
    (cd / && nohup mariadbd-safe --user=mysql >/dev/null 2>&1 &)
    for i in $(seq 1 60); do
        mariadb-admin ping --silent >/dev/null 2>&1 && break
        sleep 1
    done
    mariadb-admin ping --silent
fi

mariadb -u root <<'SQL'
CREATE DATABASE IF NOT EXISTS kacang CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'kacang'@'localhost' IDENTIFIED BY 'kacang';
CREATE USER IF NOT EXISTS 'kacang'@'127.0.0.1' IDENTIFIED BY 'kacang';
GRANT ALL PRIVILEGES ON kacang.* TO 'kacang'@'localhost';
GRANT ALL PRIVILEGES ON kacang.* TO 'kacang'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
echo "MariaDB is running with database kacang"
