#!/usr/bin/env bash
# Starts an IPP printer on 127.0.0.1 for the connector to print to: Debian's ippeveprinter
# (package cups-ipp-utils), keeping every printed file in the spool folder. ippeveprinter needs a
# running avahi-daemon; this starts one (with the system D-Bus) on the loopback interface only, so
# nothing is announced on the network.
#   usage: stubs/ipp-printer/run.sh [PORT] [SPOOL_DIR]   (defaults 8631, /tmp/ipp-spool)
#   the printer is then ipp://127.0.0.1:PORT/ipp/print, and ipps://… with the self-signed certificate
#   it makes in ipp-keys beside the spool folder, as printers do; it runs in the foreground.
set -euo pipefail
port=${1:-8631}
spool=${2:-/tmp/ipp-spool}
keys=$(dirname "$spool")/ipp-keys
mkdir -p "$spool" "$keys" /run/dbus
if ! pgrep -x dbus-daemon > /dev/null; then
  rm -f /run/dbus/pid
  dbus-daemon --system --fork
fi
if ! avahi-daemon --check 2> /dev/null; then
  conf=$(mktemp)
  printf '[server]\nuse-ipv6=no\nallow-interfaces=lo\n' > "$conf"
  rm -f /run/avahi-daemon/pid
  avahi-daemon -f "$conf" --no-drop-root --no-rlimits -D
fi
for _ in $(seq 50); do avahi-daemon --check 2> /dev/null && break; sleep 0.2; done
sleep 1
exec ippeveprinter -n localhost -p "$port" -2 -k -d "$spool" -K "$keys" \
  -f application/pdf,application/postscript -M Velvenia -m "Test Printer" "Velvenia Test Printer"
