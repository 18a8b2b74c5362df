#!/usr/bin/env python3
# STAND-IN, not the real service: answers for the app's backend (https://api.production.example: /api,
# /app, /static, /image2) and for Google's Places and Directions web APIs (maps.googleapis.com/maps/api)
# in local runs and tests, computed from the request and stations.json; /api/Resource/Langs serves the app's own language table. Stdlib only.
# Usage: server.py --cert C --key K [--https 127.0.0.1:443] [--http 127.0.0.1:8080]   (or env STANDIN_*)
import argparse, colorsys, datetime, html, json, math, os, re, ssl, struct, sys, threading, zlib, zoneinfo
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler
from urllib.parse import urlsplit, parse_qs, urlencode

QUICK = {"Chademo", "TeslaSC"}  # EVPlugType names the app counts as rapid
KM, LOCK = 6371.0088, threading.RLock()
ST, D, STATE, ROUTES, IMAGES = {}, {}, {}, {}, {}
DAYS, COUNTS = ("Wk", "Sa", "Su", "Ho"), ("available", "use", "reserved", "outofservices")
PIN = re.compile(r"pin_(mmc|unknown)_(h|x)_(n|x)_(24|x)$")


def when(t):  # "2020-9-24 15:0:0" (as the app sends it), "2020-09-24 15:00:00", ...
    return datetime.datetime(*([int(p) for p in re.split(r"[-: T/]+", t.strip()) if p] + [0] * 6)[:6])


def prepare(s):  # adds derived fields; checks eurommcpinsetter against the plugs and hours
    for p in s["Plugs"]:
        p.setdefault("manku", {"usemanku": False, "count": dict.fromkeys(COUNTS, 0)})
    kinds = {"highspeed": [p for p in s["Plugs"] if p["Type"] in QUICK], "normal": [p for p in s["Plugs"] if p["Type"] not in QUICK]}
    ps, h24 = s["eurommcpinsetter"], s["IsAvailable24hEveryday"]
    want = {"plughigh": "hx"[not kinds["highspeed"]], "plugnormal": "nx"[not kinds["normal"]], "plug24hour": "24" if h24 else "x"}
    want["pinname"] = "_".join(("pin", ps["mmc"], want["plughigh"], want["plugnormal"], want["plug24hour"]))
    if any(ps.get(k) != v for k, v in want.items()):
        raise ValueError("station %s: eurommcpinsetter should be %s" % (s["ID"], want))
    hours = [0, 1440] * 4 if h24 else s.pop("Hours", [0, 0] * 4)  # open/close minutes for Wk, Sa, Su, Ho
    for i, d in enumerate(DAYS):
        o, c = s["Open" + d], s["Close" + d] = hours[2 * i:2 * i + 2]
        s["OpeningType" + d] = {(0, 0): 0, (0, 1): 1, (0, 1440): 3}.get((o, c), 2)  # Unknown Disabled Ranged Available24h
    s["Location"], s["stationmanku"] = [s["Latitude"], s["Longitude"]], {}
    for kind, group in kinds.items():
        live = [p for p in group if p["manku"]["usemanku"]]
        n, total = {k: sum(p["manku"]["count"][k] for p in live) for k in COUNTS}, sum(p["Count"] for p in group)
        s["stationmanku"][kind] = {"usemanku": bool(live), "totalcount": total, "count": n,
                                   "callouttext": "%d/%d" % (n["available"], total) if live else "-" if group else "0",
                                   "callouttext_color": ("#009966" if n["available"] else "#FF0000") if live else "#999999"}
    return s


def dist_km(a, b):  # haversine between (lat, lon) pairs
    p1, p2 = math.radians(a[0]), math.radians(b[0])
    h = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(math.radians(b[1] - a[1]) / 2) ** 2
    return 2 * KM * math.asin(min(1.0, math.sqrt(h)))


def by_distance(c, r_deg):  # stations within r, a great-circle angle in degrees (0.10 is ~11 km), nearest first
    return [s for d, i, s in sorted((dist_km(c, s["Location"]), i, s) for i, s in ST.items()) if math.degrees(d / KM) <= r_deg]


def encode_polyline(points):
    out, prev = [], (0, 0)
    for lat, lon in points:
        cur = (round(lat * 1e5), round(lon * 1e5))
        for v in (cur[0] - prev[0], cur[1] - prev[1]):
            v = ~(v << 1) if v < 0 else v << 1
            while v >= 0x20:
                out.append(chr((0x20 | (v & 0x1F)) + 63))
                v >>= 5
            out.append(chr(v + 63))
        prev = cur
    return "".join(out)


def along_off(o, d, p):  # (km along the line o-d from o, km off it), flat projection around o
    k, c = math.pi / 180 * KM, math.cos(math.radians(o[0]))
    dx, dy, px, py = (d[1] - o[1]) * c * k, (d[0] - o[0]) * k, (p[1] - o[1]) * c * k, (p[0] - o[0]) * k
    n = dx * dx + dy * dy
    t = max(0.0, min(1.0, (px * dx + py * dy) / n)) if n else 0.0
    return t * math.sqrt(n), math.hypot(px - t * dx, py - t * dy)


def trip(o, d):  # straight line at 50 km/h -> metres, text, seconds, text
    m = int(round(1000 * dist_km(o, d)))
    sec = int(round(m / (50 / 3.6)))
    h, mi = divmod(max(1, int(round(sec / 60))), 60)
    t = ("%d hour%s " % (h, "s" * (h > 1)) if h else "") + ("%d min%s" % (mi, "s" * (mi != 1)) if mi or not h else "")
    return m, "%.1f km" % (m / 1000) if m >= 1000 else "%d m" % m, sec, t.strip()


def open_state(s):  # a language key for the car list, from the hours and the local time in Berlin and Paris
    if s["IsAvailable24hEveryday"]:
        return "Open 24 hours"
    try:
        now = datetime.datetime.now(zoneinfo.ZoneInfo("Europe/Berlin"))
    except zoneinfo.ZoneInfoNotFoundError:
        now = datetime.datetime.utcnow()
    d = DAYS[{5: 1, 6: 2}.get(now.weekday(), 0)]
    o, c, m = s["Open" + d], s["Close" + d], now.hour * 60 + now.minute
    return "Opening hours unknown" if (o, c) == (0, 0) else "Open now" if o <= m < c else "Closed now"


def view(s, q, aa=False):  # ver=2019... (the Kotlin cache's API version) reads creditcard.type as a JSON string
    v = dict(s)
    if q.get("ver", "").startswith("2019"):
        v["creditcard"] = dict(s["creditcard"], type=json.dumps(s["creditcard"]["type"]))
    if aa:
        v["stationnowopenclose"] = open_state(s)
    return v


def num(q, name, default=None, cast=float):  # a missing or bad value raises: the answer is 400
    return cast(q.get(name) or default)


def latlng(t):
    lat, lng = map(float, t.split(","))
    return lat, lng


def page(h, q, seq):  # getcount per page, page=N (from 1); NextPageLink = full URL of the next page or null
    n, p = num(q, "getcount", 0, int), max(1, num(q, "page", 1, int))
    if n <= 0:
        return seq, None
    url = "%s://%s%s?%s" % (h.server.scheme, h.headers.get("Host", "localhost"), urlsplit(h.path).path, urlencode(dict(q, page=p + 1)))
    return seq[(p - 1) * n:p * n], url if p * n < len(seq) else None


def nick_entry(nick, salt):
    return STATE["nicks"].setdefault(str(nick), {"salt": salt, "favorite": [], "activitylog": [], "usernavito": [], "messages": []})


def route(method, *paths):
    return lambda f: ROUTES.update(((method, p), f) for p in paths) or f


# ---------------------------------------------------------------- the app's backend
@route("GET", "/api/point/near")
def near(h, q):  # lat, lon, r (degrees), getcount, page; switch_sapaonly=1: motorway service areas only
    pts = [s for s in by_distance((num(q, "lat"), num(q, "lon")), num(q, "r")) if q.get("switch_sapaonly") != "1" or s["SpotType"] == 5]
    items, nxt = page(h, q, pts)
    return {"Count": len(pts), "NextPageLink": nxt, "Items": [view(s, q) for s in items]}


@route("GET", "/api/point/allsplit")
def allsplit(h, q):  # date (UTC): created since -> NewPoints, else updated since -> UpdatedPoints; deleted ids
    t = when(q["date"])
    items, nxt = page(h, q, sorted((when(s["Created"]) <= t, i) for i, s in ST.items() if when(s["Updated"]) > t))
    out = {"NewPoints": [], "UpdatedPoints": [], "NextPageLink": nxt,
           "DeletedPoints": [d["ID"] for d in D["deleted"] if when(d["Deleted"]) > t] if num(q, "page", 1, int) <= 1 else []}
    for upd, i in items:
        out["UpdatedPoints" if upd else "NewPoints"].append(view(ST[i], q))
    return out


@route("GET", "/api/point/get")
def point_get(h, q):
    s = ST.get(num(q, "id", 0, int))
    return (200, view(s, q)) if s else (404, None)


@route("GET", "/api/point/getlist")
def point_getlist(h, q):  # ids=1,2,3
    return [view(ST[int(i)], q) for i in (q.get("ids") or "").split(",") if i.isdigit() and int(i) in ST]


@route("GET", "/api/point/nearaaeuro")
def nearaaeuro(h, q):  # lat, lon, r (default 0.1); or mode=favorite|usernavito|activitylog with Nick_id
    mode = q.get("mode")
    if mode:
        if mode not in ("favorite", "usernavito", "activitylog"):
            raise ValueError("unknown mode %r" % mode)
        with LOCK:
            spots = [ST[i] for i in STATE["nicks"].get(str(num(q, "Nick_id", 0, int)), {}).get(mode, []) if i in ST]
    else:
        spots = by_distance((num(q, "lat"), num(q, "lon")), num(q, "r", 0.1))
    spots = [view(s, q, True) for s in spots[:50]]
    quick = [s for s in spots if any(p["Type"] in QUICK for p in s["Plugs"])]
    card = lambda ss: [s for s in ss if s["creditcard"]["accept"]]
    return {"result_ALL_ALL": spots, "result_HighSpeed_ALL": quick, "result_HighSpeed_Card": card(quick), "result_All_Card": card(spots)}


@route("POST", "/api/point/setnavitospoint")
def setnavitospoint(h, q):  # form Nick_id (0: a new nick is made), salt, MMCUserID, Point_id
    f = {k: v[-1] for k, v in parse_qs(h.body.decode("utf-8", "replace")).items()}
    pid = num(f, "Point_id", -1, int)
    if pid not in ST:
        return 404, {"Message": "no point %s" % pid}
    with LOCK:
        nick = num(f, "Nick_id", 0, int)
        if nick <= 0:
            nick, STATE["next_nick"] = STATE["next_nick"], STATE["next_nick"] + 1
        e = nick_entry(nick, num(f, "salt", 0, int) or 100000 + nick * 7919 % 900000)
        e.update(mmc_user_id=f.get("MMCUserID", ""), usernavito=[pid] + [i for i in e.get("usernavito", []) if i != pid])
        return {"nick": nick, "salt": e["salt"]}


@route("GET", "/api/point/getdistance")
def getdistance(h, q):  # now_lat, now_lon, target_lat, target_lon
    m, mt, sec, st = trip((num(q, "now_lat"), num(q, "now_lon")), (num(q, "target_lat"), num(q, "target_lon")))
    return {"distance_value": m, "distance_text": mt, "duration_value": sec, "duration_text": st}


@route("GET", "/api/direction/polyline")
def polyline(h, q):  # origin=lat,lon&destination=lat,lon: one straight polyline; stations within 5 km of it
    o, d = latlng(q["origin"]), latlng(q["destination"])
    pt = lambda p, km, typ, name, ev=None: {"Location": {"Latitude": p[0], "Longitude": p[1]}, "SectionDistance": round(km, 1),
                                             "Type": typ, "Name": name, "polylines_id": 1, "Evpoint": ev}
    pts = [pt(o, 0.0, "FreeWay", "Start")]
    for (along, off), i, s in sorted((along_off(o, d, s["Location"]), i, s) for i, s in ST.items()):
        if off <= 5:
            pts.append(pt(s["Location"], along, "ChargeSpot", s["Name"], {
                "ID": i, "MaxKiloWatts": max(p["KiloWatts"] for p in s["Plugs"]), "MaxPlugCount": sum(p["Count"] for p in s["Plugs"]),
                "SpotIconName": s["eurommcpinsetter"]["pinname"], "Postal": s["Postal"]}))
    pts.append(pt(d, dist_km(o, d), "FreeWay", "Goal"))
    return {"polylines": [{"id": 1, "polyline": encode_polyline([o, d]), "onhighwayname": "", "onicjctname": "", "onhighway": False}],
            "Points": pts, "ResultCode": "Success"}


@route("GET", "/api/appactivate/post")
def appactivate(h, q):  # no activateid: hands out a new one; with activateid[&nickid]: records the ping
    with LOCK:
        aid = num(q, "activateid", 0, int)
        if aid <= 0:
            aid, STATE["next_activate"] = STATE["next_activate"], STATE["next_activate"] + 1
        a = STATE["activations"].setdefault(str(aid), {"pings": 0})
        a.update({k: q[k] for k in ("brand", "lang", "nickid") if q.get(k)}, pings=a["pings"] + 1)
        return {"activateid": aid}


@route("GET", "/api/info/getcount")
def info_getcount(h, q):  # id=<nick>: counts of the nick's messages and its first unread important one
    nick = num(q, "id", 0, int)
    with LOCK:
        msgs = STATE["nicks"].get(str(nick), {}).get("messages", [])
        unread = [i for i, m in enumerate(msgs) if not m.get("read")]
        imp = next((i for i in unread if msgs[i].get("important")), None)
        return {"result": nick > 0, "info_count": len(msgs), "unread_count": len(unread), "error_message": "" if nick > 0 else "invalid id",
                "unread_important_message": None if imp is None else
                {"title": msgs[imp]["title"], "url": "/app/mmc/infolist?mmc_user_id=%d&info=%d" % (nick, imp)}}


@route("POST", "/api/nick/setlang")
def setlang(h, q):  # JSON {"nick", "salt", "lang"}
    a = json.loads(h.body)
    nick, lang = int(a["nick"]), str(a["lang"])
    if nick <= 0 or lang not in D["langs"] or lang == "information":
        return 400, {"result": False, "error_message": "bad nick or lang"}
    with LOCK:
        nick_entry(nick, int(a["salt"]))["lang"] = lang
    return {"result": True}


@route("GET", "/api/resource/langs")
def langs(h, q):
    return 200, D["langs_text"].encode("utf-8"), "application/json; charset=utf-8"


@route("GET", "/_state")
def state(h, q):  # debug dump of what was recorded: activations, per-nick lists, languages, read flags
    with LOCK:
        return json.loads(json.dumps(STATE))


# ---------------------------------------------------------------- pages for the web views
def page_html(title, body, script=""):
    return 200, ("<!DOCTYPE html><html><head><meta charset='utf-8'><title>%s</title><script>%s</script></head><body><h1>%s</h1>%s"
                 "</body></html>" % (title, script, title, body)).encode(), "text/html; charset=utf-8"


@route("GET", "/app/embed")
def embed(h, q):
    s = ST.get(num(q, "id", 0, int)) if (q.get("id") or "").isdigit() else None
    return page_html("Stations", "<p>%s</p>" % html.escape(s["Name"] + ", " + s["Postal"] if s else "Station web app (stand-in)"),
                     "var app={};var langs={information:{version:%s}};" % json.dumps(D["langs"]["information"]["version"]))


@route("GET", "/app/mmc/infolist")
def infolist(h, q):  # mmc_user_id=<nick>[&info=i]: shows the nick's messages (or message i), marks them read
    with LOCK:
        msgs, i = STATE["nicks"].get(str(num(q, "mmc_user_id", 0, int)), {}).get("messages", []), num(q, "info", -1, int)
        shown = [msgs[i]] if 0 <= i < len(msgs) else msgs
        for m in shown:
            m["read"] = True
        body = "<ul>%s</ul>" % ("".join("<li>%s</li>" % html.escape(m["title"]) for m in shown) or "<li>No messages</li>")
        return page_html("Information", body, "alert('evsmart://unread_count/%d');" % sum(not m["read"] for m in msgs))


@route("GET", "/app/mmc/pushnotice")
def pushnotice(h, q):
    return page_html("Notice", "<button onclick=\"alert('evsmart://click/push_notice_ok')\">OK</button>", "alert('evsmart://view_size/320x340');")


@route("GET", "/static/html/help/help.php")
def help_page(h, q):
    return page_html("Help", "<a href='evsmart://help/get-start/1'>Start</a>")


# ---------------------------------------------------------------- Google Places and Directions
def places():
    for i, s in ST.items():
        yield "station-%d" % i, s["Name"], s["Name"] + ", " + s["Postal"], s["Location"], ["establishment", "point_of_interest"]
    for i, p in enumerate(D["places"]):
        yield "place-%d" % i, p["name"], p["description"], (p["lat"], p["lng"]), p["types"]


def denied(q):
    return None if q.get("key") else {"status": "REQUEST_DENIED", "error_message": "The request needs a key."}


@route("GET", "/maps/api/place/autocomplete/json")
def autocomplete(h, q):  # input matched in station and place names; location+radius apply with strictbounds
    text, preds = q["input"].strip().casefold(), []
    c = latlng(q["location"]) if "strictbounds" in q and q.get("location") else None
    for pid, name, desc, ll, types in places():
        if text and text in desc.casefold() and not (c and dist_km(c, ll) * 1000 > num(q, "radius", 5e7)):
            parts = desc.split(", ")
            preds.append({"place_id": pid, "reference": pid, "description": desc, "types": types,
                          "terms": [{"value": v, "offset": sum(len(x) + 2 for x in parts[:k])} for k, v in enumerate(parts)]})
    return denied(q) or {"status": "OK" if preds else "ZERO_RESULTS", "predictions": preds}


@route("GET", "/maps/api/place/details/json")
def details(h, q):  # reference= | placeid= | place_id=
    ref = q.get("reference") or q.get("placeid") or q.get("place_id")
    for pid, name, desc, ll, types in places():
        if pid == ref:
            return denied(q) or {"status": "OK", "result": {"place_id": pid, "name": name, "formatted_address": desc,
                                                            "types": types, "geometry": {"location": {"lat": ll[0], "lng": ll[1]}}}}
    return denied(q) or {"status": "NOT_FOUND" if ref else "INVALID_REQUEST"}


@route("GET", "/maps/api/directions/json")
def directions(h, q):  # origin=lat,lng&destination=lat,lng: one straight route
    try:
        o, d = latlng(q["origin"]), latlng(q["destination"])
    except (KeyError, ValueError):
        return dict(denied(q) or {"status": "NOT_FOUND"}, routes=[])
    m, mt, sec, st = trip(o, d)
    ll = lambda p: {"lat": p[0], "lng": p[1]}
    return dict(denied(q), routes=[]) if denied(q) else {"status": "OK", "routes": [{
        "summary": "straight line", "overview_polyline": {"points": encode_polyline([o, d])},
        "legs": [{"distance": {"value": m, "text": mt}, "duration": {"value": sec, "text": st}, "steps": [],
                  "start_location": ll(o), "end_location": ll(d), "start_address": "%s,%s" % o, "end_address": "%s,%s" % d}]}]}


# ---------------------------------------------------------------- placeholder images
def png(w, h, px):
    raw = b"".join(b"\0" + bytes(c for x in range(w) for c in px(x, y)) for y in range(h))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def image(name):  # {pin}_{n}.png: a circle; box/{pin}_{n}_box.png: a square; ic_aacharger_{n}.png: a diamond
    m = re.fullmatch(r"(box/)?(pin_\w+?)_(\d)(_box)?\.png|ic_aacharger_(\d+)\.png", name)
    if not m or bool(m.group(1)) != bool(m.group(4)) or m.group(2) and not PIN.match(m.group(2)):
        return None
    if name not in IMAGES:
        if m.group(5):
            hue, size, inside = int(m.group(5)) * 0.137, 64, lambda x, y, r: abs(x) + abs(y) <= r
        else:  # hue from the pin code 0..15, counted as pinImageCacheClass.pinNameToCode does
            hue = sum((v != ("mmc", "h", "n", "24")[i]) << i for i, v in enumerate(PIN.match(m.group(2)).groups())) / 16
            size = 72 if m.group(1) else 24 * max(1, min(4, int(m.group(3))))
            inside = (lambda x, y, r: max(abs(x), abs(y)) <= r) if m.group(1) else (lambda x, y, r: x * x + y * y <= r * r)
        col, r, c = tuple(int(255 * v) for v in colorsys.hsv_to_rgb(hue % 1, 0.85, 0.9)) + (255,), size / 2 - 1, size / 2 - 0.5
        IMAGES[name] = png(size, size, lambda x, y: col if inside(x - c, y - c, r) else (0, 0, 0, 0))
    return IMAGES[name]


# ---------------------------------------------------------------- HTTP
class Handler(BaseHTTPRequestHandler):
    protocol_version, server_version, timeout = "HTTP/1.1", "StandIn/1.0", 60

    def setup(self):
        super().setup()
        if isinstance(self.connection, ssl.SSLSocket):
            self.connection.do_handshake()

    def log_message(self, fmt, *args):
        sys.stderr.write("%s [%s] %s\n" % (self.address_string(), self.log_date_time_string(), fmt % args))
        sys.stderr.flush()

    def do_GET(self, method="GET"):
        self.body = self.rfile.read(int(self.headers.get("Content-Length") or 0)) if method == "POST" else b""
        u = urlsplit(self.path)
        q = {k: v[-1] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        try:
            if method == "GET" and u.path.startswith("/image2/mmceuro/"):
                data = image(u.path[16:])
                return self.send(200, data, "image/png") if data else self.send(404, {"Message": "no image"})
            f = ROUTES.get((method, u.path.lower().rstrip("/")))
            r = f(self, q) if f else (404, {"Message": "No route for %s %s" % (method, u.path)})
            self.send(*(r if isinstance(r, tuple) else (200, r)))
        except (KeyError, ValueError, TypeError) as e:  # a missing or bad parameter
            self.send(400, {"Message": "bad request: %r" % e})

    def do_POST(self):
        self.do_GET("POST")

    def send(self, code, payload, ctype="application/json; charset=utf-8"):
        data = payload if isinstance(payload, bytes) else json.dumps(payload, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def __init__(self, spec, tls=None):
        host, _, port = spec.rpartition(":")
        super().__init__((host or "127.0.0.1", int(port)), Handler)
        self.scheme = "https" if tls else "http"
        if tls:
            self.socket = tls.wrap_socket(self.socket, server_side=True, do_handshake_on_connect=False)

    def handle_error(self, request, client_address):
        sys.stderr.write("%s error: %r\n" % (client_address[0], sys.exc_info()[1]))


def main():
    env = os.environ.get
    ap = argparse.ArgumentParser(description="stand-in for the app's backend and Google's web APIs")
    ap.add_argument("--cert", default=env("STANDIN_CERT"))
    ap.add_argument("--key", default=env("STANDIN_KEY"))
    ap.add_argument("--https", default=env("STANDIN_HTTPS", "127.0.0.1:443"), help="HOST:PORT, empty: off")
    ap.add_argument("--http", default=env("STANDIN_HTTP", ""), help="HOST:PORT of plain HTTP, empty: off")
    ap.add_argument("--data", default=env("STANDIN_DATA", os.path.dirname(os.path.abspath(__file__))))
    ap.add_argument("--langs", default=env("STANDIN_LANGS", os.path.join(os.path.dirname(os.path.abspath(__file__)),
                    "..", "..", "src", "main", "res", "raw", "langs.json")), help="the language table served (the app's own)")
    a = ap.parse_args()
    read = lambda name: open(os.path.join(a.data, name), encoding="utf-8").read()
    data, D["langs_text"] = json.loads(read("stations.json")), open(a.langs, encoding="utf-8").read()
    D.update(langs=json.loads(D["langs_text"]), deleted=data.get("deleted", []), places=data.get("places", []))
    ST.update((s["ID"], prepare(s)) for s in data["stations"])
    STATE.update(nicks=data.get("nicks", {}), activations={}, next_nick=2001, next_activate=5001)
    servers = []
    if a.https:
        ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        ctx.load_cert_chain(a.cert, a.key)
        servers.append(Server(a.https, ctx))
    if a.http:
        servers.append(Server(a.http))
    for s in servers:
        sys.stderr.write("stand-in listening on %s://%s:%d\n" % ((s.scheme,) + s.server_address[:2]))
        threading.Thread(target=s.serve_forever, daemon=True).start()
    sys.stderr.flush()
    threading.Event().wait()


if __name__ == "__main__":
    main()
