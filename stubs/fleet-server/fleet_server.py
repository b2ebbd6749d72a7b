#!/usr/bin/env python3
"""Stand-in for the fleet's back-end HTTP APIs, for local runs and tests; not the real server.

It answers every endpoint the app calls (api/Phase3/*, api/Phase2/*, api/Bus/*,
api/Iot/connectstring/{id}, api/Upstream/*, api/upstream/UploadRawdataLog,
api/auth/GetVinToken/{user}, and the VPON camera's cgi-bin/event.cgi) in the JSON shapes the
app's parse classes read. Answers are computed from a seed file (drivers and category POIs per
fleet, bus services with their stops and bookings, an IoT connect string template, a token) and
from in-memory state that the posts change. GET /_state shows that state; POST /_reset reloads
the seed. Python 3 standard library only; listens on 127.0.0.1 only.

usage: python3 stubs/fleet-server/fleet_server.py --port 8765 [--seed path]
"""
import argparse
import base64
import copy
import hashlib
import json
import os
import re
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit


class HttpError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status, self.message = status, message


def now_ms():
    return int(time.time() * 1000)


def need(body, *keys):
    for k in keys:
        if body.get(k) not in (None, ""):
            return body[k]
    raise HttpError(400, "missing " + "/".join(keys))


class Fleet:
    def __init__(self, seed_path):
        self.seed_path = seed_path
        self.lock = threading.Lock()
        self.reset()

    def reset(self):
        with open(self.seed_path, encoding="utf-8") as f:
            self.seed = json.load(f)
        self.services = {s["busServiceId"]: s for s in self.seed["busServices"]}
        self.bookings = {sid: [dict(b, busServiceId=sid) for b in s.get("bookings", [])]
                         for sid, s in self.services.items()}
        self.onduty = {}          # plate -> last on/off-duty post (+ receivedAt)
        self.cancelled = []       # booking records removed by CancelBookPhase3 / CancelAllStopBookbyBus
        self.cancelled_stops = {}  # busServiceId -> [stopId]
        self.completed = []       # {licsno, busServiceId, epochtime}
        self.trips, self.charging = {}, {}  # plate -> epoch ms of startOnATrip / goToCharge
        self.arrived = {}         # busServiceId -> [stopId] from ArrivalNotice
        self.vin_tokens = {}      # TokenID -> MDVR_Id
        self.received = {k: [] for k in ("UpdateCanDataJson", "UploadRawDataBatch", "UpdateEventDataJson",
                                         "UploadRawdataLog", "ArrivalNotice", "PostTSMCExceptionReport",
                                         "BusOndutyNotify", "vponEvents")}

    # ---- helpers over state ----
    def drivers(self, fleet_id):
        return self.seed["fleets"].get(str(fleet_id), {}).get("drivers", [])

    def known_driver(self, driver_id):
        return any(d["id"] == driver_id for f in self.seed["fleets"].values() for d in f["drivers"])

    def is_completed(self, sid):
        return any(c["busServiceId"] == sid for c in self.completed)

    def current_service(self, plate):
        return next((s for s in self.services.values() if s["licsno"] == plate and not self.is_completed(s["busServiceId"])), None)

    def book_record(self, b):
        s = self.services[b["busServiceId"]]
        names = {st["stopId"]: st["stopName"] for st in s["stops"]}
        return dict(b, licsno=s["licsno"], depStopName=names.get(b["depStopId"]), destStopName=names.get(b["destStopId"]),
                    state=b.get("state", 0), taskType=b.get("taskType", 0), cancelTime=b.get("cancelTime"),
                    cancelReason=b.get("cancelReason"))

    def service_info(self, s):
        sid, now = s["busServiceId"], int(time.time())
        active = self.bookings[sid]
        stops = []
        for i, st in enumerate(s["stops"]):
            stops.append(dict(st, sort=i + 1, roadId=sid, estEpoch=now + 180 * (i + 1), distanceToStop=500 * (i + 1),
                              getOn=sum(b["passengers"] for b in active if b["depStopId"] == st["stopId"]),
                              getOff=sum(b["passengers"] for b in active if b["destStopId"] == st["stopId"]),
                              arrived=st["stopId"] in self.arrived.get(sid, []),
                              cancel=st["stopId"] in self.cancelled_stops.get(sid, [])))
        return {"id": "%s-%d" % (s["licsno"], sid), "busServiceId": sid, "goThrouth": stops, "epochtime": now}

    def cancel(self, sid, booking, reason):
        self.bookings[sid].remove(booking)
        rec = self.book_record(dict(booking, state=-1, cancelTime=now_ms(), cancelReason=reason))
        self.cancelled.append(rec)
        return rec

    def set_duty(self, body):
        plate = need(body, "licensePlate")
        onduty = bool(body.get("onduty"))
        if onduty and not self.known_driver(body.get("driverId")):
            return {"isSuccess": False, "data": None, "message": "unknown driver",
                    "error": {"code": -1, "message": "unknown driver %s" % body.get("driverId")}}
        if not onduty and self.current_service(plate) and not body.get("enforceOffDuty"):
            return {"isSuccess": False, "data": None, "message": "task running",
                    "error": {"code": -2, "message": "bus service %d not completed" % self.current_service(plate)["busServiceId"]}}
        self.onduty[plate] = dict(body, onduty=onduty, receivedAt=now_ms())
        return {"isSuccess": True, "data": {"message": "on duty" if onduty else "off duty"},
                "message": "ok", "error": None}

    def duty_of(self, plate):
        d = self.onduty.get(plate, {})
        return {"licensePlate": plate, "onduty": bool(d.get("onduty")), "epochtime": d.get("epochtime"),
                "driverId": d.get("driverId")}

    def state(self):
        return {"onDuty": self.onduty, "currentServices": {s["licsno"]: s["busServiceId"] for s in self.services.values()
                                                            if not self.is_completed(s["busServiceId"])},
                "bookings": {str(k): len(v) for k, v in self.bookings.items()},
                "cancelledBookings": self.cancelled, "cancelledStops": self.cancelled_stops,
                "completedTasks": self.completed, "trips": self.trips, "charging": self.charging,
                "arrivedStops": self.arrived, "vinTokens": len(self.vin_tokens),
                "counts": {k: len(v) for k, v in self.received.items()}, "received": self.received}

    # ---- endpoints: (method, path) -> fn(query, body, headers, match) -> (status, payload) ----
    def route(self, method, path, query, body, headers):
        q = lambda k: (query.get(k) or [""])[0]
        p3, p2 = "/api/Phase3/", "/api/Phase2/"
        if method == "GET" and path == "/_state":
            return 200, self.state()
        if method == "POST" and path == "/_reset":
            self.reset()
            return 200, {"reset": True}
        if path == "/cgi-bin/event.cgi" and method == "GET":
            return self.vpon(query)
        # Phase 3 (no auth header on this client)
        if method == "GET" and path == p3 + "CheckAutoVehicleOnduty":
            return 200, self.duty_of(q("licensePlate") or need({}, "licensePlate"))
        if method == "POST" and path == p3 + "AutoVehicleOnDuty":
            return 200, self.set_duty(body)
        if method == "GET" and path == p3 + "GetCategoryPoiList":
            fleet = int(q("fleet") or need({}, "fleet"))
            pois = self.seed["fleets"].get(str(fleet), {}).get("categoryPois", [])
            return 200, [dict(p, fleetId=fleet) for p in pois]
        if method == "GET" and path == p3 + "getDriverList":
            return 200, self.drivers(int(q("fleetId") or need({}, "fleetId")))
        if method == "GET" and path == p3 + "GetAllBusBookRecord":
            typ, key = q("type").lower(), q("key")
            field = {"busserviceid": "busServiceId", "licsno": "licsno", "bookphone": "bookPhone"}.get(typ)
            if not field or not key:
                raise HttpError(400, "type must be busserviceid, licsno or bookphone, with a key")
            recs = [self.book_record(b) for bs in self.bookings.values() for b in bs]
            return 200, [r for r in recs if str(r.get(field)) == key]
        if method == "POST" and path == p3 + "CancelBookPhase3":
            phone, book_time = need(body, "bookPhone"), int(need(body, "bookTime"))
            reason = body.get("cancelReason") or ""
            for sid, bs in self.bookings.items():
                b = next((b for b in bs if b["bookPhone"] == phone and b["bookTime"] == book_time), None)
                if b:
                    return 200, {"isSuccess": True, "error": None, "bookRecord": self.cancel(sid, b, reason)}
            return 200, {"isSuccess": False, "error": {"code": -1, "message": "no booking %s at %d" % (phone, book_time)},
                         "bookRecord": None}
        if method == "POST" and path == p3 + "CancelAllStopBookbyBus":
            sid, stop = int(need(body, "busServiceId")), int(need(body, "stop"))
            if sid not in self.services:
                raise HttpError(404, "no bus service %d" % sid)
            reason = body.get("cancelReason") or ""
            gone = [self.cancel(sid, b, reason) for b in list(self.bookings[sid]) if b["depStopId"] == stop]
            self.cancelled_stops.setdefault(sid, []).append(stop)
            return 200, {"isSuccess": True, "busServiceId": sid, "stop": stop, "cancelled": len(gone)}
        if method == "POST" and path == p3 + "TaskCompleted":
            plate, sid = need(body, "licsno"), int(need(body, "busServiceId"))
            s = self.services.get(sid)
            if s is None or s["licsno"] != plate:
                return 200, {"message": "bus service %d is not assigned to %s" % (sid, plate)}
            if not self.is_completed(sid):
                self.completed.append({"licsno": plate, "busServiceId": sid, "epochtime": now_ms()})
                self.trips.pop(plate, None)
            return 200, {"message": "ok"}
        if method == "GET" and path == p3 + "getCmServiceBus":
            s = self.current_service(q("licsno") or need({}, "licsno"))
            if s is None:
                raise HttpError(404, "no current bus service for %s" % q("licsno"))
            return 200, self.service_info(s)
        if method == "POST" and path in (p3 + "startOnATrip", p3 + "goToCharge"):
            plate = q("licsno") or need({}, "licsno")
            (self.trips if path.endswith("startOnATrip") else self.charging)[plate] = now_ms()
            if path.endswith("goToCharge"):
                self.trips.pop(plate, None)
            return 200, {"isSuccess": True, "licsno": plate, "message": "ok"}
        # Phase 2 and Bus: api.example clients send the raw Bus/Token answer as Authorization
        if method == "GET" and path == "/api/Bus/Token":
            return 200, self.seed["token"]
        if path.startswith(p2) or path == "/api/Bus/DriverList":
            if headers.get("Authorization") != self.seed["token"]:
                raise HttpError(401, "Authorization token missing or wrong")
        if method == "GET" and path == "/api/Bus/DriverList":
            return 200, self.drivers(int(q("fleetId") or need({}, "fleetId")))
        if method == "GET" and path == p2 + "CheckAutoVehicleOnduty":
            duty = self.duty_of(q("licensePlate") or need({}, "licensePlate"))
            return 200, {"isSuccess": True, "data": duty, "message": "ok"}
        if method == "POST" and path == p2 + "AutoVehicleOnDuty":
            return 200, self.set_duty(body)
        if method == "POST" and path == p2 + "ArrivalNotice":
            plate, stop = need(body, "licsno"), int(need(body, "stopId"))
            s = self.current_service(plate)
            if s is None or stop not in [st["stopId"] for st in s["stops"]]:
                return 200, {"isSuccess": False, "data": None, "message": "stop %d not on %s's service" % (stop, plate)}
            self.arrived.setdefault(s["busServiceId"], []).append(stop)
            self.received["ArrivalNotice"].append(body)
            return 200, {"isSuccess": True, "data": str(s["busServiceId"]), "message": "ok"}
        if method == "POST" and path == p2 + "PostTSMCExceptionReport":
            need(body, "licsno")
            self.received["PostTSMCExceptionReport"].append(body)
            return 200, {"isSuccess": True, "data": str(len(self.received["PostTSMCExceptionReport"])), "message": "ok"}
        if method == "POST" and path == "/api/Bus/BusOndutyNotify":
            plate, sid = need(body, "licsno"), int(need(body, "busServiceId"))
            s = self.services.get(sid)
            ok = s is not None and s["licsno"] == plate
            self.received["BusOndutyNotify"].append(body)
            return 200, {"busLicsno": plate, "busServiceId": sid, "epochtime": now_ms(), "sfrom": "fleet-server",
                         "goalList": [st["stopId"] for st in s["stops"]] if ok else [],
                         "sentResponse": {"isSuccess": ok, "data": str(sid) if ok else None,
                                          "message": "ok" if ok else "bus service %d is not assigned to %s" % (sid, plate)}}
        m = re.fullmatch(r"/api/Iot/connectstring/([^/]+)", path)
        if method == "GET" and m:
            dev = unquote(m.group(1))
            key = base64.b64encode(hashlib.sha256(("%s/%s" % (self.seed["token"], dev)).encode()).digest()).decode()
            return 200, self.seed["iotConnectString"].replace("{deviceId}", dev).replace("{key}", key)
        m = re.fullmatch(r"/api/auth/GetVinToken/([^/]+)", path)
        if method == "POST" and m:
            need(body, "Hotkey")
            mdvr, lic = need(body, "MDVR_Id"), need(body, "LICENSE")
            token = hashlib.sha256(("%s|%s|%s|%d" % (unquote(m.group(1)), mdvr, lic, len(self.vin_tokens))).encode()).hexdigest()[:32]
            self.vin_tokens[token] = mdvr
            return 200, {"epoch": int(time.time()), "TokenID": token, "TPMS_Setting": self.seed["tpmsSetting"]}
        if method == "POST" and path in ("/api/Upstream/UpdateCanDataJson", "/api/Upstream/UploadRawDataBatch",
                                         "/api/Upstream/UpdateEventDataJson", "/api/upstream/UploadRawdataLog"):
            # The upstream client takes a 400 as "token rejected": it fetches a VIN token and retries once.
            if headers.get("X-TokenID") not in self.vin_tokens:
                raise HttpError(400, "X-TokenID missing or unknown")
            kind = path.rsplit("/", 1)[1]
            dev = need(body, "deviceid") if kind in ("UpdateEventDataJson", "UploadRawdataLog") else need(body, "DEVICEID")
            self.received[kind].append(dict(body, _deviceHeader=headers.get("X-DeviceID")))
            if kind in ("UpdateEventDataJson", "UploadRawdataLog"):
                return 200, {"isSuccess": True, "message": "ok", "count": len(self.received[kind])}
            epoch = int(body.get("EPOCH") or time.time())
            return 200, {"ReqType": kind, "LICSNO": dev, "DEVICE_ID": headers.get("X-DeviceID"),
                         "EPOCH": epoch // 1000 if epoch > 2 ** 31 else epoch}  # the parse class holds an Integer
        raise HttpError(404, "no endpoint %s %s" % (method, path))

    def vpon(self, query):
        # VponRemoteDataSource(2) sends page=5/date_time=yyyyMMdd_HHmmss with '=' and '/' unescaped.
        page = (query.get("page") or [""])[0]
        m = re.fullmatch(r"(\d+)(?:/date_time=(\d{8}_\d{6}))?", page)
        if not m:
            return 400, "Error: bad page '%s'\n" % page
        self.received["vponEvents"].append({"page": int(m.group(1)), "date_time": m.group(2), "receivedAt": now_ms()})
        return 200, "OK\npage=%s\ndate_time=%s\n" % (m.group(1), m.group(2) or "")


class Handler(BaseHTTPRequestHandler):
    fleet = None

    def handle_any(self):
        url = urlsplit(self.path)
        query = parse_qs(url.query, keep_blank_values=True)
        try:
            body = {}
            raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
            if raw.strip():
                try:
                    body = json.loads(raw.decode("utf-8"))
                except ValueError:
                    raise HttpError(400, "body is not JSON")
            with self.fleet.lock:
                status, payload = self.fleet.route(self.command, url.path, query, body, self.headers)
        except HttpError as e:
            status, payload = e.status, {"isSuccess": False, "message": e.message,
                                         "error": {"code": e.status, "message": e.message}}
        except (ValueError, TypeError, AttributeError) as e:
            status, payload = 400, {"isSuccess": False, "message": "bad request: %s" % e,
                                    "error": {"code": 400, "message": str(e)}}
        if isinstance(payload, str):
            data, ctype = payload.encode("utf-8"), "text/plain; charset=utf-8"
        else:
            data, ctype = json.dumps(payload, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8"
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = handle_any


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--port", type=int, default=8765)
    ap.add_argument("--seed", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json"))
    args = ap.parse_args()
    Handler.fleet = Fleet(args.seed)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("fleet-server listening on 127.0.0.1:%d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    sys.exit(main())
