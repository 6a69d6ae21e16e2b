#!/usr/bin/env python3
"""Stand-in for the exchange-rate server of CalcKit's currency converter (finance_currency).

The app's own server (https://rates.example/api/exchangerates.php) can't be had, so this one
serves GET /api/exchangerates.php on a loopback port with the content of a rates file
(rates.json beside this script: {"rates": {"EUR": 0.9052, ...}} in units per US dollar, with
its date). The file is read on every request. Python 3 standard library only.

usage: server.py [--port N] [--rates FILE]
  --port 0 (the default) takes a free port. The first line printed is the address to give the
  app, e.g. http://127.0.0.1:43211/api/exchangerates.php (system property calckit.rates.url).
"""
import argparse
import os
import signal
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PATH = "/api/exchangerates.php"


def main():
    parser = argparse.ArgumentParser(description="CalcKit exchange-rate stand-in")
    parser.add_argument("--port", type=int, default=0)
    parser.add_argument("--rates", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "rates.json"))
    args = parser.parse_args()

    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            if self.path.split("?", 1)[0] != PATH:
                self.send_error(404)
                return
            with open(args.rates, "rb") as f:
                body = f.read()
            self.send_response(200)
            self.send_header("Content-Type", "application/json")
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

        def log_message(self, fmt, *a):
            sys.stderr.write("rates-server: " + fmt % a + "\n")

    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    signal.signal(signal.SIGTERM, lambda *a: sys.exit(0))
    print("http://127.0.0.1:%d%s" % (server.server_address[1], PATH), flush=True)
    try:
        server.serve_forever()
    except (KeyboardInterrupt, SystemExit):
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
