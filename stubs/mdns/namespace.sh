#!/usr/bin/env bash
# Runs a command in a new network namespace whose loopback carries multicast, so that mDNS
# announcements and queries stay on this machine: unshare -n, lo up with multicast, and the
# multicast range routed to lo. Needs root.
#   usage: stubs/mdns/namespace.sh COMMAND [ARGS...]
exec unshare -n bash -c 'ip link set lo up && ip link set lo multicast on && ip route add 224.0.0.0/4 dev lo && exec "$@"' namespace "$@"
