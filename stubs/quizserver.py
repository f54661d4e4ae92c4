#!/usr/bin/env python3
"""Stand-in for the app's quiz server (www.quizserver.example), which can't be reached here.

It answers GET /cinemaquiz/generalquiz.php?id=N&artist=KEY from questions.tsv beside it (category,
id, question, four options, answer): the questions of category KEY whose id is at least N, in id
order, as {"status": "true", "data": [{"id", "question", "optionone", ..., "answer"}, ...]}; a
category with none answers status "false". The app reaches it as its HTTP proxy (the JVM's
http.proxyHost and http.proxyPort), so the request line holds the absolute URL. It is the https
proxy too, and refuses every CONNECT, so that no library's call leaves this machine.

    python3 stubs/quizserver.py PORT [COMMAND ...]

serves on 127.0.0.1:PORT; with a COMMAND it runs that, then stops and exits with its status.
"""
import json
import os
import subprocess
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

FIELDS = ["id", "question", "optionone", "optiontwo", "optionthree", "optionfour", "answer"]
DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "questions.tsv")


def questions(artist, first):
    with open(DATA, encoding="utf-8") as f:
        rows = [line.rstrip("\n").split("\t") for line in f if line.strip()]
    rows = [row for row in rows if row[0] == artist and int(row[1]) >= first]
    return [dict(zip(FIELDS, row[1:])) for row in sorted(rows, key=lambda row: int(row[1]))]


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        query = parse_qs(url.query)
        if url.path != "/cinemaquiz/generalquiz.php":
            return self.send_error(404)
        try:
            first = int(query.get("id", [""])[0])
        except ValueError:
            return self.send_error(400, "id is not a number")
        data = questions(query.get("artist", [""])[0], first)
        body = json.dumps({"status": "true", "data": data} if data else {"status": "false"}).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    if len(sys.argv) == 2:
        server.serve_forever()
    threading.Thread(target=server.serve_forever, daemon=True).start()
    status = subprocess.call(sys.argv[2:])
    server.shutdown()
    sys.exit(status)
