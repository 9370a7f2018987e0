"""Stand-in for the AI model host (not a model): an OpenAI-style chat-completions endpoint.

The app's timetable import (ai/ScheduleAiRecognizeClosure.kt) asks twice:
  hop 1 sends a screenshot and wants its cells transcribed as lines "第N节 | 周一 | 原文字";
  hop 3 sends such lines as text and wants {"courses":[...]} back.
This stand-in does both without a model:
  - an image that is a PNG with a tEXt chunk named "transcript" is answered with that text;
  - otherwise the "第N节 | 周X | 文字" lines in the user text become {"courses":[...]}
    (none, e.g. an image without a transcript, gives {"courses":[]}).
stubs/server.py hands POST .../chat/completions to handle().
"""
import base64
import json
import re
import struct

DAYS = {c: i + 1 for i, c in enumerate("一二三四五六日")}
DAYS["天"] = 7


def png_text(data: bytes, key: str) -> str:
    """Value of the PNG tEXt chunk named key ("" when there is none)."""
    if data[:8] != b"\x89PNG\r\n\x1a\n":
        return ""
    pos = 8
    while pos + 8 <= len(data):
        length, kind = struct.unpack(">I4s", data[pos:pos + 8])
        chunk = data[pos + 8:pos + 8 + length]
        if kind == b"tEXt" and b"\0" in chunk:
            k, v = chunk.split(b"\0", 1)
            if k.decode("latin-1") == key:
                return v.decode("utf-8", "replace")
        pos += 12 + length
    return ""


def course_lines(text: str) -> list:
    """Lines "第1-2节 | 周一 | 高等数学 教三301 张老师 1-16周" → course dicts; a course in several
    consecutive period lines of one day becomes one course."""
    out = []
    for line in text.splitlines():
        parts = [p.strip() for p in re.split(r"[|｜\t]", line)]
        if len(parts) < 3:
            continue
        p = re.search(r"(\d{1,2})(?:\s*[-~]\s*(\d{1,2}))?", parts[0])
        d = re.fullmatch(r"(?:周|星期|礼拜)([一二三四五六日天1-7])", parts[1])
        words = parts[2].split()
        if not p or not d or not words or words[0] == "看不清":
            continue
        day = int(d.group(1)) if d.group(1).isdigit() else DAYS[d.group(1)]
        start = int(p.group(1))
        end = int(p.group(2) or start)
        weeks = next((m.group(1) for w in words[1:] for m in [re.fullmatch(r"(\d[\d,\-~单双()]*)周", w)] if m), "")
        rest = [w for w in words[1:] if not w.endswith("周")]
        location = next((w for w in rest if re.search(r"\d", w)), "")
        teacher = next((w for w in rest if w != location), "")
        last = out[-1] if out else None
        if last and last["name"] == words[0] and last["dayOfWeek"] == day and last["endPeriod"] + 1 == start:
            last["endPeriod"] = end
            continue
        out.append({"name": words[0], "teacher": teacher, "location": location, "dayOfWeek": day,
                    "startPeriod": start, "endPeriod": end, "weeksRaw": weeks})
    return out


def handle(body: dict, headers: dict) -> tuple:
    auth = next((v for k, v in headers.items() if k.lower() == "authorization"), "")
    if not auth.startswith("Bearer ") or not auth[7:].strip():
        return 401, {"error": {"message": "missing api key"}}
    texts, images = [], []
    for msg in body.get("messages", []):
        if msg.get("role") != "user":
            continue
        content = msg.get("content")
        for part in content if isinstance(content, list) else [{"type": "text", "text": content or ""}]:
            if part.get("type") == "text":
                texts.append(part.get("text", ""))
            elif part.get("type") == "image_url":
                url = part.get("image_url", {}).get("url", "")
                images.append(base64.b64decode(url.split(",", 1)[1]) if "," in url else b"")
    transcript = "\n".join(t for t in (png_text(i, "transcript") for i in images) if t)
    reply = transcript or json.dumps({"courses": course_lines("\n".join(texts))}, ensure_ascii=False)
    return 200, {"object": "chat.completion", "model": body.get("model", ""),
                 "choices": [{"index": 0, "finish_reason": "stop",
                              "message": {"role": "assistant", "content": reply}}]}

