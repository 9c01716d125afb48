#!/bin/bash
# Starts the program: MariaDB, GreenMail as the SMTP server on port 3025, then Jetty on port 8080.
set -euo pipefail
cd "$(dirname "$0")/.."

bash scripts/start-db.sh

GREENMAIL=target/greenmail/greenmail-standalone-1.6.15.jar
if [ ! -f "$GREENMAIL" ]; then
    mvn -B -q dependency:copy -Dartifact=com.icegreen:greenmail-standalone:1.6.15 -DoutputDirectory=target/greenmail
fi
if ! (echo > /dev/tcp/127.0.0.1/3025) 2>/dev/null; then
    java -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.pop3 -Dgreenmail.hostname=127.0.0.1 -Dgreenmail.api.hostname=127.0.0.1 -Dgreenmail.api.port=8025 -jar "$GREENMAIL" > target/greenmail.log 2>&1 &
fi

exec mvn -B jetty:run
