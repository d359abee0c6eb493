// A plain stand-in for an EnvisionWare JQE print-release server, for local runs and tests only.
// It has no rules of its own: it answers the packets the connector's client
// (src/main/java/com/velvenia/envisionwarejqe/) sends, from a JSON data file, stores uploaded
// documents and records submitted jobs. Node built-ins only; everything listens on 127.0.0.1.
//
//   node server.js --data example-data.json [--jobs DIR]      (DIR defaults to /tmp/jqe-jobs)
//
//   TCP  127.0.0.1:6987  packets "id|timestamp|arg|arg...\0" (UTF-8, no escaping), one reply each:
//        3 PasswordRequest          -> 4 [VELVENIA, 0.0.0.0, A<password>]
//        5 PrintersRequest          -> 6 [1, A<family>], then on each 80 Ok the next one, then 6 [0]
//        7 PrinterPriceInfoRequest  -> 8 [VELVENIA, family, 0]; on 80 Ok
//                                   -> 8 [VELVENIA, family, 0, A<maxUnits>, B<pricePerUnit>, C<freeUnits>, D<unit>]
//        9 PrinterFormatInfoRequest -> 10 [VELVENIA, A<family>, B<height>, C<width>, D<color>, E<duplex>]
//        15 SubmitPrintJobRequest [VELVENIA, A<file>, B<family>, C<name>, D<station>, E<user>, F, G<pages>,
//           H<price>, I<copies>, J, K, L, M] -> 16 [VELVENIA, S1, A<file>, B<jobId>]
//           or 16 [VELVENIA, S0, A<file>, B, C, D, E<message>], or 107 [VELVENIA, S^<jobId>] for a
//           family with "autoRelease": true. An unknown printer family closes the connection.
//   HTTP 127.0.0.1:7383  POST /Q with header "password": body stored under --jobs, answers the
//        stored file's name (what SubmitPrintJob then names in its A field).
//   UDP  "service://127.0.0.1:6987/jqe" sent to 127.0.0.1:17833 every announceIntervalMs, which
//        is what EnvisionwareJqeDiscoverer listens for (it sends no probe).
//
// Data file keys:
//   printerFamilies  [{name, width, height (tenths of a mm), color: "bw"|"color",
//                      duplex: "none"|"long-edge"|"short-edge", autoRelease?: bool,
//                      price: {pricePerUnit, unit: "page"|"sheet", freeUnits?, maximumUnits? (0 = no limit)}}]
//   password         upload password handed out (default: random per start)
//   users            [userId, ...]  user ids accepted by SubmitPrintJob (absent = any)
//   announceIntervalMs  default 2000
//
// stdout: one JSON line per packet, upload, announcement start and submitted job ("kind").

'use strict';

const net = require('net');
const http = require('http');
const dgram = require('dgram');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');

const HOST = '127.0.0.1';
const JQE_PORT = 6987;
const UPLOAD_PORT = 7383;
const ANNOUNCE_PORT = 17833;
const TIMESTAMP = '20230101101010';

function arg(name, fallback) {
  const i = process.argv.indexOf(name);
  return i >= 0 && i + 1 < process.argv.length ? process.argv[i + 1] : fallback;
}

const dataFile = arg('--data');
if (!dataFile) {
  console.error('usage: node server.js --data FILE [--jobs DIR]');
  process.exit(2);
}
const data = JSON.parse(fs.readFileSync(dataFile, 'utf8'));
const jobsDir = path.resolve(arg('--jobs', '/tmp/jqe-jobs'));
fs.mkdirSync(jobsDir, { recursive: true });

const families = data.printerFamilies || [];
const password = data.password || crypto.randomBytes(8).toString('hex');
const COLOR = { bw: 0, color: 1 };
const DUPLEX = { none: 1, 'short-edge': 2, 'long-edge': 3 };
const UNIT = { page: 0, sheet: 1 };

const uploads = new Map(); // stored file name -> full path
let uploadCount = 0;
let jobCount = 0;

function log(o) {
  process.stdout.write(JSON.stringify({ time: new Date().toISOString(), ...o }) + '\n');
}

function family(name) {
  return families.find((f) => f.name === name);
}

function encode(id, args) {
  return Buffer.concat([Buffer.from([String(id), TIMESTAMP, ...args.map(String)].join('|'), 'utf8'), Buffer.from([0])]);
}

// ---- TCP packets ----

function handlePacket(state, id, args) {
  switch (id) {
    case 3: // PasswordRequest
      return [4, [args[0], args[1], 'A' + password]];
    case 5: // PrintersRequest
      state.next = 'printers';
      state.index = 0;
      return nextFamily(state);
    case 7: { // PrinterPriceInfoRequest
      const f = family(args[1]);
      if (!f) return null;
      state.next = 'price';
      state.family = f;
      state.echo = args;
      return [8, args];
    }
    case 9: { // PrinterFormatInfoRequest
      const f = family(args[1]);
      if (!f) return null;
      return [10, [args[0], 'A' + f.name, 'B' + f.height, 'C' + f.width, 'D' + COLOR[f.color], 'E' + DUPLEX[f.duplex]]];
    }
    case 15: // SubmitPrintJobRequest
      return submit(args);
    case 80: // Ok: continues the exchange the connection is in
      if (state.next === 'printers') return nextFamily(state);
      if (state.next === 'price') {
        state.next = null;
        const p = state.family.price;
        return [8, [...state.echo, 'A' + (p.maximumUnits || 0), 'B' + p.pricePerUnit, 'C' + (p.freeUnits || 0), 'D' + UNIT[p.unit]]];
      }
      return null;
    default:
      return null;
  }
}

function nextFamily(state) {
  const f = families[state.index++];
  if (!f) {
    state.next = null;
    return [6, ['0']];
  }
  return [6, ['1', 'A' + f.name]];
}

function submit(args) {
  const letters = 'ABCDEFGHIJKLM';
  const fields = {};
  let malformed = args.length !== 1 + letters.length;
  for (let i = 0; !malformed && i < letters.length; i++) {
    if (args[i + 1].startsWith(letters[i])) fields[letters[i]] = args[i + 1].slice(1);
    else malformed = true;
  }
  const fail = (message) => {
    log({ kind: 'job_rejected', message, args });
    return [16, [args[0], 'S0', 'A' + (fields.A || ''), 'B', 'C', 'D', 'E' + message]];
  };
  if (malformed) return fail(`malformed request: ${args.length} fields`);
  const f = family(fields.B);
  if (!f) return fail(`unknown printer family: ${fields.B}`);
  const file = uploads.get(fields.A);
  if (!file) return fail(`unknown file: ${fields.A}`);
  if (data.users && !data.users.includes(fields.E)) return fail(`unknown user: ${fields.E}`);
  const jobId = String(++jobCount);
  log({
    kind: 'job', jobId, user: fields.E, family: f.name, documentName: fields.C, station: fields.D,
    pages: Number(fields.G), copies: Number(fields.I), price: Number(fields.H),
    priceUnit: f.price.unit, pricePerUnit: f.price.pricePerUnit, file,
  });
  if (f.autoRelease) return [107, [args[0], 'S^' + jobId]];
  return [16, [args[0], 'S1', 'A' + fields.A, 'B' + jobId]];
}

net.createServer((socket) => {
  const state = {};
  let buffered = Buffer.alloc(0);
  socket.on('data', (chunk) => {
    buffered = Buffer.concat([buffered, chunk]);
    let end;
    while ((end = buffered.indexOf(0)) >= 0) {
      const fieldsIn = buffered.subarray(0, end).toString('utf8').split('|');
      buffered = buffered.subarray(end + 1);
      const id = Number(fieldsIn[0]);
      const args = fieldsIn.slice(2);
      const reply = handlePacket(state, id, args);
      if (!reply) {
        log({ kind: 'packet', id, args, reply: null, note: 'no answer; connection closed' });
        socket.destroy();
        return;
      }
      const bytes = encode(reply[0], reply[1]);
      // The client reads a reply into a 1024-byte buffer.
      log({ kind: 'packet', id, args, reply: { id: reply[0], args: reply[1] }, ...(bytes.length > 1024 ? { warning: `reply is ${bytes.length} bytes` } : {}) });
      socket.write(bytes);
    }
  });
  socket.on('error', () => {});
}).listen(JQE_PORT, HOST, () => log({ kind: 'listening', protocol: 'jqe', host: HOST, port: JQE_PORT }));

// ---- HTTP upload ----

http.createServer((req, res) => {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    const body = Buffer.concat(chunks);
    const entry = { kind: 'http', method: req.method, url: req.url, bytes: body.length };
    if (req.method !== 'POST' || req.url !== '/Q') {
      log({ ...entry, status: 404 });
      res.writeHead(404).end('not found');
      return;
    }
    if (req.headers.password !== password) {
      log({ ...entry, status: 403 });
      res.writeHead(403).end('wrong password');
      return;
    }
    const head = body.subarray(0, 4).toString('latin1');
    const ext = head === '%PDF' ? '.pdf' : head.startsWith('%!') ? '.ps' : '.bin';
    const name = `upload-${++uploadCount}-${Date.now()}${ext}`;
    const file = path.join(jobsDir, name);
    fs.writeFileSync(file, body);
    uploads.set(name, file);
    log({ ...entry, status: 200, name, file });
    res.writeHead(200, { 'Content-Type': 'text/plain' }).end(name);
  });
}).listen(UPLOAD_PORT, HOST, () => log({ kind: 'listening', protocol: 'http', host: HOST, port: UPLOAD_PORT }));

// ---- UDP announcement (loopback only) ----

const announcement = Buffer.from(`service://${HOST}:${JQE_PORT}/jqe`);
const udp = dgram.createSocket('udp4');
udp.bind(0, HOST, () => {
  const send = () => udp.send(announcement, ANNOUNCE_PORT, HOST, () => {});
  send();
  setInterval(send, data.announceIntervalMs || 2000);
  log({ kind: 'announcing', to: `${HOST}:${ANNOUNCE_PORT}`, message: announcement.toString() });
});
