#!/bin/sh
# Starts the app (README "Start the app"): the exchange-rate stand-in (stubs/rates-server) on a
# free loopback port, then StartApp under Robolectric with calckit.rates.url pointing at it, so
# the currency converter fetches its rates from this machine; the stand-in stops at the end.
# Extra arguments go to Maven (e.g. -o).
set -e
cd "$(dirname "$0")/.."
out=$(mktemp)
python3 stubs/rates-server/server.py --port 0 >"$out" 2>/dev/null &
pid=$!
trap 'kill $pid 2>/dev/null; wait $pid 2>/dev/null; rm -f "$out"' EXIT
i=0
while [ ! -s "$out" ] && [ $i -lt 100 ]; do sleep 0.1; i=$((i + 1)); done
url=$(head -n 1 "$out")
[ -n "$url" ] || { echo "the rates stand-in did not start" >&2; exit 1; }
echo "Rates stand-in: $url" >&2
mvn -B -q test -Dtest=StartApp -Dcalckit.rates.url="$url" "$@"
