// A plain stand-in for the connector's cloud, for local runs and tests only: the token endpoint,
// the socket.io events, the encrypted file server and the page/preview upload server, all on one
// port of 127.0.0.1. It has no rules of its own beyond what the connector needs: it answers each
// request the connector waits for from a JSON data file, and it lets a test push events to the
// connector (POST /emit) and read back everything the connector sent (GET /received).
//
//   node server.js [--port 8080] [--data example-data.json] [--uploads DIR]
//
// The connector is pointed at it with
//   WEBSOCKET_URL=http://localhost:PORT FILES_URL=http://localhost:PORT
//   AUTH_URL=http://localhost:PORT/auth/v2/oauth/token PREVIEWS_URL=http://localhost:PORT/previews
//
// Data file keys (all optional; file paths are relative to the data file):
//   apiKeys          [key, ...]  keys accepted by the api_key grant; absent = any key
//   connectorConfig  {devices: [{deviceId, printerUri, scannerUri?}]}  body of CONNECTOR.CONFIG
//   devices          {deviceId: body of DEVICE ({printer: {defaults: {mimeType}}, scanner: ...})}
//   documents        {documentId: body of DOCUMENT}  (a missing createdAt is answered as "now")
//   scans            {scanId: body of SCAN}
//   scanStates       {scanId: {scanJobs: [{state, pageStates: {"1": "DONE"}}]}}  starting states
//   sensitiveData    {sensitiveDataId: value}
//   files            {pdfFileId: "path/to/file.pdf"}  served encrypted at GET /files/pdf/<id>
//   migration        {machineId?, connectorId?, apiKeyId?, apiKey?}  for CONNECTOR.MIGRATED
// Uploads (PUT /previews/<id>/pages/<n>, PUT /files/<id>/pages/<n>) are stored under --uploads,
// default <tmpdir>/velvenia-cloud-uploads, as <uploads>/previews/<id>/pages/<n> and
// <uploads>/files/<id>/pages/<n>.
//
// stdout: one JSON line per thing that happened, with a "kind" of connection, received, sent,
// timesync, authentication_refresh, token or http.

'use strict';

const crypto = require('crypto');
const fs = require('fs');
const http = require('http');
const os = require('os');
const path = require('path');
const { Server } = require('socket.io');
const sodium = require('libsodium-wrappers');

// ---- arguments and data ----

function arg(name, fallback) {
  const i = process.argv.indexOf(name);
  return i >= 0 && i + 1 < process.argv.length ? process.argv[i + 1] : fallback;
}

const PORT = Number(arg('--port', '8080'));
const DATA_FILE = path.resolve(arg('--data', path.join(__dirname, 'example-data.json')));
const UPLOADS = path.resolve(arg('--uploads', path.join(os.tmpdir(), 'velvenia-cloud-uploads')));
const DATA = JSON.parse(fs.readFileSync(DATA_FILE, 'utf8'));
const DATA_DIR = path.dirname(DATA_FILE);

const TOKEN_TTL_SECONDS = 3600;
const JWT_SECRET = 'velvenia-cloud-stand-in-local-secret';
const EVENT_TTL_MS = 30000;
const CHUNK_SIZE = 64 * 1024;

const received = [];             // every message from the connector, parsed, in order
const scanStates = Object.assign({}, DATA.scanStates);
// The key of the last ADD.KEY (raw bytes), kept in the uploads folder like the cloud keeps it, so
// a restarted stand-in still serves files to a connector that keeps its key.
const KEY_FILE = path.join(UPLOADS, 'public-key');
let currentPublicKey = fs.existsSync(KEY_FILE) ? fs.readFileSync(KEY_FILE) : null;

function print(kind, fields) {
  process.stdout.write(JSON.stringify(Object.assign({ kind, at: Date.now() }, fields)) + '\n');
}

function parse(value) {
  return typeof value === 'string' ? JSON.parse(value) : value;
}

// ---- token ----

function base64url(value) {
  return Buffer.from(value).toString('base64url');
}

function makeJwt(sub, expiresInSeconds) {
  const header = base64url(JSON.stringify({ alg: 'HS256', typ: 'JWT' }));
  const payload = base64url(JSON.stringify({
    sub, exp: Math.floor(Date.now() / 1000) + expiresInSeconds,
  }));
  const signature = crypto.createHmac('sha256', JWT_SECRET)
    .update(header + '.' + payload).digest('base64url');
  return header + '.' + payload + '.' + signature;
}

function token(request) {
  if (request.grant_type === 'api_key') {
    if (typeof request.api_key !== 'string' || !request.api_key) return [400, { error: 'invalid_request' }];
    if (Array.isArray(DATA.apiKeys) && !DATA.apiKeys.includes(request.api_key)) {
      return [401, { error: 'invalid_grant' }];
    }
  } else if (request.grant_type === 'refresh_token') {
    if (typeof request.refresh_token !== 'string' || !request.refresh_token) {
      return [400, { error: 'invalid_request' }];
    }
  } else {
    return [400, { error: 'unsupported_grant_type' }];
  }
  return [200, {
    access_token: makeJwt('velvenia-cloud-connector', TOKEN_TTL_SECONDS),
    refresh_token: crypto.randomBytes(24).toString('hex'),
    expires_in: TOKEN_TTL_SECONDS,
  }];
}

// ---- encrypted files (the layout of encryption/TimestampedKeyPair) ----

function encrypt(plain, publicKey) {
  const key = sodium.crypto_secretstream_xchacha20poly1305_keygen();
  const sealedKey = sodium.crypto_box_seal(key, publicKey);                    // 32 + 48 bytes
  const { state, header } = sodium.crypto_secretstream_xchacha20poly1305_init_push(key); // 24 bytes
  const push = (message, tag) =>
    Buffer.from(sodium.crypto_secretstream_xchacha20poly1305_push(state, message, null, tag));
  const version = Buffer.alloc(8);
  version.writeBigUInt64LE(1n);
  const size = Buffer.alloc(8);
  size.writeBigUInt64LE(BigInt(CHUNK_SIZE));
  const parts = [version, Buffer.from(sealedKey), Buffer.from(header),
    push(size, sodium.crypto_secretstream_xchacha20poly1305_TAG_MESSAGE)];
  let offset = 0;
  do {
    const chunk = plain.subarray(offset, offset + CHUNK_SIZE);
    offset += chunk.length;
    const last = offset >= plain.length;
    parts.push(push(chunk, last
      ? sodium.crypto_secretstream_xchacha20poly1305_TAG_FINAL
      : sodium.crypto_secretstream_xchacha20poly1305_TAG_MESSAGE));
  } while (offset < plain.length);
  return Buffer.concat(parts);
}

// ---- socket events ----

function meta(name, correlationId, replyTo) {
  const now = Date.now();
  return {
    name, correlationId, replyTo: replyTo || 'cloud-stand-in', credentials: {},
    ttl: EVENT_TTL_MS, expirationTime: now + EVENT_TTL_MS,
  };
}

function send(target, message) {
  target.emit('message', message);
  print('sent', { message });
}

function lookup(table, id) {
  return table && Object.prototype.hasOwnProperty.call(table, id) ? table[id] : undefined;
}

function scanState(scanId) {
  if (!scanStates[scanId]) scanStates[scanId] = { scanJobs: [] };
  return scanStates[scanId];
}

function lastScanJob(scanId) {
  const jobs = scanState(scanId).scanJobs;
  if (jobs.length === 0) jobs.push({ state: 'IN_PROGRESS', pageStates: {} });
  return jobs[jobs.length - 1];
}

// Returns [replyName, replyBody] for a request the connector waits on, or null.
function answer(name, body) {
  const notFound = (what) => ['RESOURCE.NOT.FOUND', { [what]: body[what] }];
  switch (name) {
    case 'CLAIM.CONNECTOR':
      return ['CONNECTOR.CLAIMED', { connectorId: body.connectorId, machineId: body.machineId }];
    case 'MIGRATE.CONNECTOR': {
      const m = DATA.migration || {};
      const reply = {
        machineId: m.machineId || body.machineId,
        connectorId: m.connectorId || body.connectorId,
        apiKeyId: m.apiKeyId || crypto.randomUUID(),
        apiKey: m.apiKey || crypto.randomBytes(24).toString('hex'),
      };
      if (Array.isArray(DATA.apiKeys) && !DATA.apiKeys.includes(reply.apiKey)) DATA.apiKeys.push(reply.apiKey);
      return ['CONNECTOR.MIGRATED', reply];
    }
    case 'GET.CONNECTOR.CONFIG':
      return ['CONNECTOR.CONFIG', Object.assign({ connectorId: body.connectorId, devices: [] }, DATA.connectorConfig)];
    case 'GET.DEVICE': {
      const settings = lookup(DATA.devices, body.deviceId);
      return settings ? ['DEVICE', Object.assign({ deviceId: body.deviceId }, settings)] : notFound('deviceId');
    }
    case 'ADD.KEY': {
      const key = Buffer.from(String(body.key), 'base64');
      if (key.length !== sodium.crypto_box_PUBLICKEYBYTES) return ['EVENT.MALFORMED', { key: body.key }];
      currentPublicKey = key;
      fs.mkdirSync(UPLOADS, { recursive: true });
      fs.writeFileSync(KEY_FILE, key);
      return ['KEY', { keyId: crypto.randomUUID() }];
    }
    case 'UPDATE.CONNECTOR':
      return ['CONNECTOR', body];
    case 'GET.DOCUMENT': {
      const document = lookup(DATA.documents, body.documentId);
      if (!document) return notFound('documentId');
      return ['DOCUMENT', Object.assign({ documentId: body.documentId, createdAt: Date.now() }, document)];
    }
    case 'CHANGE.DOCUMENT.STATE':
      return ['DOCUMENT.STATE.CHANGED', body];
    case 'GET.SENSITIVE.DATA': {
      const value = lookup(DATA.sensitiveData, body.sensitiveDataId);
      return value === undefined ? notFound('sensitiveDataId')
        : ['SENSITIVE.DATA', { sensitiveDataId: body.sensitiveDataId, type: body.type, value }];
    }
    case 'GET.SCAN': {
      const scan = lookup(DATA.scans, body.scanId);
      return scan ? ['SCAN', Object.assign({ scanId: body.scanId }, scan)] : notFound('scanId');
    }
    case 'GET.SCAN.STATE':
      return ['SCAN.STATE', Object.assign({ scanId: body.scanId }, scanState(body.scanId))];
    case 'ADD.SCAN.JOB':
      scanState(body.scanId).scanJobs.push({ state: 'IN_PROGRESS', pageStates: {} });
      return ['SCAN.STATE.CHANGED', Object.assign({ scanId: body.scanId }, scanState(body.scanId))];
    case 'UPDATE.SCAN.JOB.STATE':
      lastScanJob(body.scanId).state = body.state;
      return ['SCAN.STATE.CHANGED', Object.assign({ scanId: body.scanId }, scanState(body.scanId))];
    case 'SET.SCAN.PAGE.STATE':
      lastScanJob(body.scanId).pageStates[String(body.pageNumber)] = body.state;
      return ['SCAN.STATE.CHANGED', Object.assign({ scanId: body.scanId }, scanState(body.scanId))];
    default:
      return null;  // heartbeat, logs, status, replies to server events: only recorded
  }
}

function onMessage(socket, raw) {
  let message;
  try {
    message = parse(raw);
  } catch (e) {
    print('received', { unparsable: String(raw) });
    return;
  }
  received.push(message);
  print('received', { message });
  const m = message.meta || {};
  const reply = answer(m.name, message.body || {});
  if (!reply) return;
  send(socket, { meta: meta(reply[0], m.correlationId, m.replyTo), body: reply[1] });
}

// ---- HTTP ----

function readBody(req) {
  return new Promise((resolve, reject) => {
    const chunks = [];
    req.on('data', (c) => chunks.push(c));
    req.on('end', () => resolve(Buffer.concat(chunks)));
    req.on('error', reject);
  });
}

function reply(res, status, body, type) {
  const data = Buffer.isBuffer(body) ? body : Buffer.from(JSON.stringify(body));
  res.writeHead(status, { 'content-type': type || 'application/json', 'content-length': data.length });
  res.end(data);
}

async function handle(req, res) {
  const url = new URL(req.url, 'http://127.0.0.1');
  const p = url.pathname;
  let match;
  const input = await readBody(req);
  const json = () => JSON.parse(input.toString('utf8') || '{}');

  if (req.method === 'POST' && p === '/auth/v2/oauth/token') {
    let request;
    try { request = json(); } catch (e) { return [400, { error: 'invalid_request' }]; }
    const [status, body] = token(request);
    print('token', { grant_type: request.grant_type, status });
    return [status, body];
  }
  if (req.method === 'GET' && (match = p.match(/^\/files\/pdf\/([A-Za-z0-9-]+)$/))) {
    const file = lookup(DATA.files, match[1]);
    if (!file) return [404, { error: 'unknown pdfFileId' }];
    if (!currentPublicKey) return [409, { error: 'no public key added yet (ADD.KEY)' }];
    return [200, encrypt(fs.readFileSync(path.resolve(DATA_DIR, file)), currentPublicKey), 'application/octet-stream'];
  }
  if (req.method === 'PUT' && (match = p.match(/^\/(previews|files)\/([A-Za-z0-9-]+)\/pages\/(\d+)$/))) {
    const dir = path.join(UPLOADS, match[1], match[2], 'pages');
    fs.mkdirSync(dir, { recursive: true });
    fs.writeFileSync(path.join(dir, match[3]), input);
    return [200, { stored: path.join(dir, match[3]), bytes: input.length }];
  }
  if (req.method === 'POST' && p === '/emit') {
    let request;
    try { request = json(); } catch (e) { return [400, { error: 'body must be JSON {name, body}' }]; }
    if (typeof request.name !== 'string') return [400, { error: 'body must be JSON {name, body}' }];
    if (io.of('/').sockets.size === 0) return [503, { error: 'no connector connected' }];
    const m = meta(request.name, crypto.randomUUID());
    send(io, { meta: m, body: request.body || {} });
    return [200, m];
  }
  if (req.method === 'GET' && p === '/received') return [200, received];
  return [404, { error: 'not found' }];
}

const server = http.createServer((req, res) => {
  handle(req, res).then(([status, body, type]) => {
    print('http', { method: req.method, path: req.url, status });
    reply(res, status, body, type);
  }, (e) => {
    print('http', { method: req.method, path: req.url, status: 500, error: String(e) });
    reply(res, 500, { error: String(e) });
  });
});

const io = new Server(server);

io.on('connection', (socket) => {
  const { token: jwt, profile } = socket.handshake.query;
  print('connection', { id: socket.id, profile, token: jwt ? 'present' : 'missing' });
  socket.on('message', (raw) => onMessage(socket, raw));
  socket.on('timesync', (raw) => {
    let request;
    try { request = parse(raw); } catch (e) { return; }
    const response = { id: request.id, sentAt: request.sentAt, mT: Date.now() };
    print('timesync', { request, response });
    socket.emit('timesync', response);
  });
  socket.on('authentication_refresh', () => print('authentication_refresh', { id: socket.id }));
  socket.on('disconnect', (reason) => print('connection', { id: socket.id, closed: reason }));
});

sodium.ready.then(() => {
  server.listen(PORT, '127.0.0.1', () => {
    print('listening', { port: PORT, data: DATA_FILE, uploads: UPLOADS });
  });
});
