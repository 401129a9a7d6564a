# Stand-in for the app maker's config / policy / sound server, which cannot be had.
# Answers POST api/queryConfigByKey (config.json) and api/getPolicy (policy.json) and serves the
# placeholder effect sounds in sounds/ (short tones made with ffmpeg) named by entity.AudioModel.
# Start: python3 stubs/server/server.py [port]   (default 8765, the app's base_url http://localhost:8765/)
import os, sys
from http.server import ThreadingHTTPServer, SimpleHTTPRequestHandler

HERE = os.path.dirname(os.path.abspath(__file__))
ANSWERS = {"/api/queryConfigByKey": "config.json", "/api/getPolicy": "policy.json"}


class Handler(SimpleHTTPRequestHandler):
    def __init__(self, *args, **kwargs):
        super().__init__(*args, directory=HERE, **kwargs)

    def do_POST(self):
        self.rfile.read(int(self.headers.get("Content-Length") or 0))
        name = ANSWERS.get(self.path.split("?")[0])
        if name is None:
            self.send_error(404)
            return
        with open(os.path.join(HERE, name), "rb") as f:
            body = f.read()
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        if not self.path.startswith("/sounds/"):
            self.send_error(404)
            return
        super().do_GET()


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    print("stand-in server on http://localhost:%d/" % port)
    ThreadingHTTPServer(("localhost", port), Handler).serve_forever()
