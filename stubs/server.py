"""Stand-in for the app's sync server (written for this project from the app's callers, not the real one).

Serves, on 127.0.0.1, what data/HttpSyncTransport.kt and data/BackupClient.kt call:
  POST /auth/register, /auth/login  {"username","password"} -> {"token","username"}
  POST /auth/logout                 revokes the Bearer token
  GET  /pull[?since=ms]             items changed after `since` (server clock) -> {"items","now","more"}
  POST /push {"items":[...]}        keeps, per kind+id, the copy with the larger updatedAt -> {"accepted","serverTime"}
  GET/POST /backups, GET/DELETE /backups/<ts>   whole-data snapshots per user
  POST .../chat/completions         handed to stubs/ai_stub.py's handle(body, headers) when that file exists
Errors are {"ok": false, "error": "..."}. State lives in memory; --data FILE keeps it in a JSON file.
Run: python3 stubs/server.py --port 8787   (then set the app's sync address to http://127.0.0.1:8787)
"""
import argparse
import hashlib
import json
import os
import secrets
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
try:
    import ai_stub
except ImportError:
    ai_stub = None

LOCK = threading.Lock()
STATE = {"users": {}, "tokens": {}, "items": {}, "backups": {}, "clock": 0}
DATA_FILE = None


class Fail(Exception):
    def __init__(self, code, message):
        super().__init__(message)
        self.code = code


def tick():
    """Server clock in ms, strictly increasing."""
    STATE["clock"] = max(int(time.time() * 1000), STATE["clock"] + 1)
    return STATE["clock"]


def hashed(password, salt):
    return hashlib.pbkdf2_hmac("sha256", password.encode(), bytes.fromhex(salt), 50000).hex()


def save():
    if DATA_FILE:
        with open(DATA_FILE + ".tmp", "w") as f:
            json.dump(STATE, f)
        os.replace(DATA_FILE + ".tmp", DATA_FILE)


def auth(body, register):
    name = str(body.get("username", "")).strip()
    password = str(body.get("password", ""))
    if not name or not password:
        raise Fail(400, "用户名和密码都要填")
    user = STATE["users"].get(name)
    if register:
        if user:
            raise Fail(409, "用户名已被占用")
        salt = secrets.token_hex(8)
        STATE["users"][name] = {"salt": salt, "hash": hashed(password, salt)}
    elif not user or hashed(password, user["salt"]) != user["hash"]:
        raise Fail(401, "用户名或密码不对")
    token = secrets.token_hex(16)
    STATE["tokens"][token] = name
    return {"ok": True, "token": token, "username": name}


def push(user, body):
    items = STATE["items"].setdefault(user, {})
    accepted = 0
    for it in body.get("items") or []:
        kind, iid = str(it.get("kind", "")), str(it.get("id", ""))
        if not kind or not iid:
            continue
        key = kind + "/" + iid
        old = items.get(key)
        if old is None or int(it.get("updatedAt") or 0) > old["updatedAt"]:
            items[key] = {"kind": kind, "id": iid, "updatedAt": int(it.get("updatedAt") or 0),
                          "deletedAt": it.get("deletedAt"), "body": it.get("body"), "changedAt": tick()}
            accepted += 1
    return {"ok": True, "accepted": accepted, "serverTime": tick()}


def pull(user, query):
    since = int((query.get("since") or ["0"])[0] or 0)
    rows = sorted((r for r in STATE["items"].get(user, {}).values() if r["changedAt"] > since),
                  key=lambda r: r["changedAt"])
    items = [{k: r[k] for k in ("kind", "id", "updatedAt", "deletedAt", "body")} for r in rows]
    return {"ok": True, "items": items, "now": tick(), "more": False}


def backups(user, method, path, body):
    mine = STATE["backups"].setdefault(user, {})
    if path == "/backups" and method == "GET":
        return {"ok": True, "items": sorted(({"ts": int(ts), "size": len(b.encode())} for ts, b in mine.items()),
                                            key=lambda r: -r["ts"])}
    if path == "/backups" and method == "POST":
        if not isinstance(body.get("json"), str):
            raise Fail(400, "缺少快照内容")
        ts = str(tick())
        mine[ts] = body["json"]
        return {"ok": True, "ts": int(ts)}
    ts = path[len("/backups/"):]
    if ts not in mine:
        raise Fail(404, "没有这份备份")
    if method == "GET":
        return {"ok": True, "ts": int(ts), "json": mine[ts]}
    del mine[ts]
    return {"ok": True}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        pass

    def reply(self, code, obj):
        raw = json.dumps(obj, ensure_ascii=False).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def route(self, method):
        url = urlparse(self.path)
        path = url.path.rstrip("/") or "/"
        length = int(self.headers.get("Content-Length") or 0)
        try:
            body = json.loads(self.rfile.read(length) or b"{}") if length else {}
        except ValueError:
            return self.reply(400, {"ok": False, "error": "请求不是 JSON"})
        if method == "POST" and path.endswith("/chat/completions"):
            if ai_stub is None:
                return self.reply(404, {"ok": False, "error": "没有 AI 接口"})
            result = ai_stub.handle(body, dict(self.headers))
            return self.reply(*(result if isinstance(result, tuple) else (200, result)))
        try:
            with LOCK:
                if method == "POST" and path in ("/auth/register", "/auth/login"):
                    out = auth(body, path == "/auth/register")
                else:
                    token = (self.headers.get("Authorization") or "")[len("Bearer "):].strip()
                    user = STATE["tokens"].get(token)
                    if user is None:
                        raise Fail(401, "登录已过期")
                    if method == "POST" and path == "/auth/logout":
                        STATE["tokens"].pop(token, None)
                        out = {"ok": True}
                    elif method == "GET" and path == "/pull":
                        out = pull(user, parse_qs(url.query))
                    elif method == "POST" and path == "/push":
                        out = push(user, body)
                    elif path == "/backups" and method in ("GET", "POST") or \
                            path.startswith("/backups/") and method in ("GET", "DELETE"):
                        out = backups(user, method, path, body)
                    else:
                        raise Fail(404, "没有这个接口")
                save()
            self.reply(200, out)
        except Fail as e:
            self.reply(e.code, {"ok": False, "error": str(e)})

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def do_DELETE(self):
        self.route("DELETE")


def main():
    global DATA_FILE
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--port", type=int, default=8787)
    ap.add_argument("--data", help="JSON file that keeps the state between runs")
    args = ap.parse_args()
    DATA_FILE = args.data
    if DATA_FILE and os.path.exists(DATA_FILE):
        with open(DATA_FILE) as f:
            STATE.update(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("sync stand-in on http://127.0.0.1:%d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
