#!/usr/bin/env bash
# Installs (if needed) and starts a local MariaDB on 127.0.0.1:3306 for the
# RFMiddlewareLibrary audit-event keywords (server log: /var/log/mysql/error.log), then makes sure database, user and
# table exist:  database rfmw, user rfmw / password rfmw, table rfmw.AUDIT_EVENTS.
# Idempotent; runs as root, non-interactively, without systemd.
set -euo pipefail

LOG=/var/log/mariadb-ci.log
SOCK=/run/mysqld/mysqld.sock

server_bin() { command -v mariadbd || command -v mysqld || ls /usr/sbin/mariadbd /usr/sbin/mysqld 2>/dev/null | head -n1 || true; }
client() { if command -v mariadb >/dev/null; then mariadb "$@"; else mysql "$@"; fi; }
admin() { if command -v mariadb-admin >/dev/null; then mariadb-admin "$@"; else mysqladmin "$@"; fi; }
# ping exits 0 whenever a server answers (even if it refuses the login)
answering() { admin --protocol=tcp -h 127.0.0.1 -P 3306 --connect-timeout=2 ping >/dev/null 2>&1; }

if [ -z "$(server_bin)" ]; then
    echo "mariadb.sh: installing mariadb-server"
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server </dev/null
fi

if ! answering; then
    mkdir -p /run/mysqld /var/log/mysql
    chown mysql:mysql /run/mysqld /var/log/mysql
    if [ ! -d /var/lib/mysql/mysql ]; then
        echo "mariadb.sh: initialising the data directory"
        if command -v mariadb-install-db >/dev/null; then
            mariadb-install-db --user=mysql --datadir=/var/lib/mysql >>"$LOG" 2>&1
        else
            mysql_install_db --user=mysql --datadir=/var/lib/mysql >>"$LOG" 2>&1
        fi
    fi
    echo "mariadb.sh: starting the server on 127.0.0.1:3306 (log: $LOG)"
    if command -v mysqld_safe >/dev/null; then
        setsid nohup mysqld_safe --user=mysql --bind-address=127.0.0.1 --port=3306 \
            --socket="$SOCK" --log-error=/var/log/mysql/error.log </dev/null >>"$LOG" 2>&1 &
    else
        setsid nohup "$(server_bin)" --user=mysql --bind-address=127.0.0.1 --port=3306 \
            --socket="$SOCK" --log-error=/var/log/mysql/error.log </dev/null >>"$LOG" 2>&1 &
    fi
    for _ in $(seq 1 60); do
        answering && break
        sleep 1
    done
    if ! answering; then
        echo "mariadb.sh: the server did not answer within 60 s" >&2
        tail -n 30 "$LOG" /var/log/mysql/error.log >&2 || true
        exit 1
    fi
fi

# root logs in through the socket (unix_socket authentication)
client -uroot --socket="$SOCK" <<'SQL'
CREATE DATABASE IF NOT EXISTS rfmw;
CREATE USER IF NOT EXISTS 'rfmw'@'%' IDENTIFIED BY 'rfmw';
CREATE USER IF NOT EXISTS 'rfmw'@'localhost' IDENTIFIED BY 'rfmw';
ALTER USER 'rfmw'@'%' IDENTIFIED BY 'rfmw';
ALTER USER 'rfmw'@'localhost' IDENTIFIED BY 'rfmw';
GRANT ALL PRIVILEGES ON rfmw.* TO 'rfmw'@'%';
GRANT ALL PRIVILEGES ON rfmw.* TO 'rfmw'@'localhost';
FLUSH PRIVILEGES;
CREATE TABLE IF NOT EXISTS rfmw.AUDIT_EVENTS (
    Category       VARCHAR(64),
    Entity         VARCHAR(64),
    EntityId       VARCHAR(64),
    TransactionId  VARCHAR(64),
    EventTimestamp DOUBLE,
    Description    VARCHAR(255)
);
SQL
echo "mariadb.sh: MariaDB ready on 127.0.0.1:3306, database rfmw, user rfmw"
