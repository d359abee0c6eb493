// A plain stand-in for Microsoft's sign-in (OAuth device-code flow) and the Graph print API
// (Universal Print), for local runs and tests only, on one port of 127.0.0.1. It has no rules of
// its own beyond what the connector calls (microsoft/MicrosoftAuthentication.java,
// PendingAuthentication.java and print/microsoftup/api/Api.kt): it answers those requests from a
// JSON data file and keeps everything in memory.
//
//   node server.js --port N [--data example-data.json] [--jobs DIR] [--token-seconds 3600]
//                  [--print-seconds 2]
//
// The connector is pointed at it with
//   MICROSOFT_LOGIN_URL=http://127.0.0.1:N MICROSOFT_GRAPH_URL=http://127.0.0.1:N/v1.0
//
// Sign-in:
//   POST /<tenant>/oauth2/v2.0/devicecode  -> {device_code, user_code, verification_uri, interval}
//   POST /<tenant>/oauth2/v2.0/token       grant_type device_code: 400 authorization_pending until
//        the user approves, then a token; 400 authorization_declined once denied; 400
//        expired_token for an unknown or used code. grant_type refresh_token: a new token pair
//        (the old refresh token stops working); 400 invalid_grant otherwise.
//   The stand-in's "user" approves or denies with
//        POST /approve?code=<user_code>     POST /deny?code=<user_code>
//   (GET /device?code=<user_code>, the verification_uri, says the same).
//   Access tokens last --token-seconds; give less than 60 to make the connector refresh on every use.
//
// Graph (under /v1.0; every call needs "authorization: Bearer <access token>", else 401):
//   GET  /print/shares                                   {value: [{id, displayName}]}
//   GET  /print/shares/<id>?$select=a,b                  the share from the data file, those fields
//   POST /print/shares/<id>/jobs                         {configuration} -> job with one document
//   POST /print/shares/<id>/jobs/<job>/documents/<doc>/createUploadSession  -> {uploadUrl, ...}
//   PUT  /upload/<session>  (no token; content-range: bytes a-b/total) 202 until all bytes are in,
//        then 201; the file is written to <jobs>/<job>-<documentName>
//   POST /print/shares/<id>/jobs/<job>/start             job "processing"; "completed" after
//        --print-seconds
//   GET  /print/shares/<id>/jobs/<job>?$expand=documents {id, configuration, status, documents}
//
// Data file: {"shares": [{id, displayName, manufacturer, model, capabilities: {contentTypes,
// colorModes, duplexModes, mediaSizes, scalings, ...}, status: {state, details}}]}.
// --jobs defaults to <tmpdir>/microsoft-print-jobs.
//
// stdout: one JSON line per request ({"kind":"http",...}) and per finished job ({"kind":"job",...}).

'use strict';

const crypto = require('crypto');
const fs = require('fs');
const http = require('http');
const os = require('os');
const path = require('path');

// ---- arguments and data ----

function arg(name, fallback) {
  const i = process.argv.indexOf(name);
  return i >= 0 && i + 1 < process.argv.length ? process.argv[i + 1] : fallback;
}

const PORT = Number(arg('--port', '8090'));
const DATA_FILE = arg('--data', path.join(__dirname, 'example-data.json'));
const JOBS_DIR = arg('--jobs', path.join(os.tmpdir(), 'microsoft-print-jobs'));
const TOKEN_SECONDS = Number(arg('--token-seconds', '3600'));
const PRINT_SECONDS = Number(arg('--print-seconds', '2'));
const BASE = `http://127.0.0.1:${PORT}`;

const data = JSON.parse(fs.readFileSync(DATA_FILE, 'utf8'));
const shares = new Map((data.shares || []).map((s) => [s.id, s]));
fs.mkdirSync(JOBS_DIR, { recursive: true });

const deviceCodes = new Map(); // device_code -> {userCode, state: pending|approved|denied}
const accessTokens = new Map(); // access token -> expiry (ms)
const refreshTokens = new Set();
const jobs = new Map(); // job id -> {shareId, configuration, state, documents: [{id, ...}]}
const uploads = new Map(); // session id -> {job, document, size, buffer, received: Set of ranges}

function log(obj) {
  process.stdout.write(JSON.stringify({ time: new Date().toISOString(), ...obj }) + '\n');
}

const id = () => crypto.randomUUID();
const token = () => crypto.randomBytes(24).toString('base64url');

// ---- helpers ----

function send(res, status, body) {
  res.statusCode = status;
  if (body !== undefined) {
    res.setHeader('content-type', 'application/json');
    res.end(JSON.stringify(body));
  } else {
    res.end();
  }
}

const oauthError = (res, error, description) =>
  send(res, 400, { error, error_description: description || error });

const graphError = (res, status, code, message) =>
  send(res, status, { error: { code, message } });

function issueTokens() {
  const access = token();
  const refresh = token();
  accessTokens.set(access, Date.now() + TOKEN_SECONDS * 1000);
  refreshTokens.add(refresh);
  return {
    token_type: 'Bearer',
    scope: 'PrinterShare.ReadBasic.All PrintJob.Create PrintJob.ReadWriteBasic',
    expires_in: TOKEN_SECONDS,
    access_token: access,
    refresh_token: refresh,
  };
}

function findUserCode(userCode) {
  for (const [deviceCode, entry] of deviceCodes) {
    if (entry.userCode === String(userCode || '').toUpperCase()) return [deviceCode, entry];
  }
  return [null, null];
}

function select(obj, query) {
  const fields = query.get('$select');
  if (!fields) return obj;
  const out = { id: obj.id };
  for (const f of fields.split(',')) if (f in obj) out[f] = obj[f];
  return out;
}

function jobView(job) {
  return {
    id: job.id,
    createdDateTime: job.createdDateTime,
    configuration: job.configuration,
    status: { state: job.state, description: '', details: [] },
    documents: job.documents.map((d) => ({
      id: d.id,
      displayName: d.displayName,
      contentType: d.contentType,
      size: d.size,
      uploadedDateTime: d.uploadedDateTime,
    })),
  };
}

function documentFile(job, doc) {
  const name = String(doc.displayName || 'document').replace(/[^A-Za-z0-9._-]/g, '_');
  return path.join(JOBS_DIR, `${job.id}-${name}`);
}

// ---- sign-in ----

function login(req, res, url, form) {
  const m = url.pathname.match(/^\/[^/]+\/oauth2\/v2\.0\/(devicecode|token)$/);
  if (!m) return graphError(res, 404, 'notFound', 'no such path');
  if (m[1] === 'devicecode') {
    if (!form.get('client_id')) return oauthError(res, 'invalid_request', 'client_id missing');
    const deviceCode = token();
    const userCode = crypto.randomBytes(4).toString('hex').toUpperCase();
    deviceCodes.set(deviceCode, { userCode, state: 'pending', scope: form.get('scope') });
    const verification = `${BASE}/device?code=${userCode}`;
    return send(res, 200, {
      device_code: deviceCode,
      user_code: userCode,
      verification_uri: verification,
      expires_in: 900,
      interval: 1,
      message: `Open ${verification}, or approve with: curl -X POST '${BASE}/approve?code=${userCode}'`,
    });
  }
  const grant = form.get('grant_type');
  if (grant === 'urn:ietf:params:oauth:grant-type:device_code') {
    const entry = deviceCodes.get(form.get('device_code'));
    if (!entry) return oauthError(res, 'expired_token', 'unknown or already used device_code');
    if (entry.state === 'pending') return oauthError(res, 'authorization_pending');
    deviceCodes.delete(form.get('device_code'));
    if (entry.state === 'denied') return oauthError(res, 'authorization_declined', 'the user denied the sign-in');
    return send(res, 200, issueTokens());
  }
  if (grant === 'refresh_token') {
    const refresh = form.get('refresh_token');
    if (!refreshTokens.delete(refresh)) return oauthError(res, 'invalid_grant', 'unknown refresh_token');
    return send(res, 200, issueTokens());
  }
  return oauthError(res, 'unsupported_grant_type', `grant_type ${grant}`);
}

function userDecision(req, res, url) {
  const [, entry] = findUserCode(url.searchParams.get('code'));
  if (!entry) return send(res, 404, { error: 'unknown code' });
  if (url.pathname === '/device') {
    res.setHeader('content-type', 'text/plain');
    return res.end(`Code ${entry.userCode} is ${entry.state}.\n` +
      `Approve: curl -X POST '${BASE}/approve?code=${entry.userCode}'\n` +
      `Deny:    curl -X POST '${BASE}/deny?code=${entry.userCode}'\n`);
  }
  if (req.method !== 'POST') return send(res, 405, { error: 'use POST' });
  if (entry.state !== 'pending') return send(res, 409, { error: `code is ${entry.state}` });
  entry.state = url.pathname === '/approve' ? 'approved' : 'denied';
  return send(res, 200, { code: entry.userCode, state: entry.state });
}

// ---- upload ----

function upload(req, res, url, body) {
  const session = uploads.get(url.pathname.slice('/upload/'.length));
  if (!session) return graphError(res, 404, 'itemNotFound', 'no such upload session');
  const m = String(req.headers['content-range'] || '').match(/^bytes (\d+)-(\d+)\/(\d+)$/);
  if (!m) return graphError(res, 400, 'invalidRange', 'content-range missing or malformed');
  const [from, to, total] = m.slice(1).map(Number);
  if (total !== session.size || to < from || to >= total || body.length !== to - from + 1) {
    return graphError(res, 400, 'invalidRange', `range ${from}-${to}/${total} does not fit ` +
      `${body.length} bytes of a ${session.size}-byte document`);
  }
  body.copy(session.buffer, from);
  for (let i = from; i <= to; i++) session.received[i] = 1;
  const missing = session.received.indexOf(0);
  if (missing >= 0) {
    return send(res, 202, { nextExpectedRanges: [`${missing}-`] });
  }
  const { job, document } = session;
  document.file = documentFile(job, document);
  fs.writeFileSync(document.file, session.buffer);
  document.uploadedDateTime = new Date().toISOString();
  uploads.delete(url.pathname.slice('/upload/'.length));
  return send(res, 201, { id: document.id, name: document.displayName, size: session.size });
}

// ---- graph ----

function graph(req, res, url, body) {
  const auth = String(req.headers.authorization || '').match(/^Bearer (.+)$/i);
  const expiry = auth && accessTokens.get(auth[1]);
  if (!expiry || expiry < Date.now()) {
    return graphError(res, 401, 'InvalidAuthenticationToken', 'access token missing, unknown or expired');
  }
  const p = url.pathname.replace(/^\/v1\.0/, '').split('/').filter(Boolean);
  if (p[0] !== 'print' || p[1] !== 'shares') return graphError(res, 404, 'notFound', 'no such path');
  if (p.length === 2 && req.method === 'GET') {
    return send(res, 200, {
      value: [...shares.values()].map((s) => ({ id: s.id, displayName: s.displayName })),
    });
  }
  const share = shares.get(p[2]);
  if (!share) return graphError(res, 404, 'itemNotFound', `no share ${p[2]}`);
  if (p.length === 3 && req.method === 'GET') return send(res, 200, select(share, url.searchParams));
  if (p[3] !== 'jobs') return graphError(res, 404, 'notFound', 'no such path');

  let json = {};
  if (body.length) {
    try { json = JSON.parse(body.toString('utf8')); } catch (e) {
      return graphError(res, 400, 'invalidRequest', 'body is not JSON');
    }
  }
  if (p.length === 4 && req.method === 'POST') {
    if (!json.configuration) return graphError(res, 400, 'invalidRequest', 'configuration missing');
    const job = {
      id: id(), shareId: share.id, configuration: json.configuration, state: 'pending',
      createdDateTime: new Date().toISOString(), documents: [{ id: id() }],
    };
    jobs.set(job.id, job);
    return send(res, 201, jobView(job));
  }
  const job = jobs.get(p[4]);
  if (!job || job.shareId !== share.id) return graphError(res, 404, 'itemNotFound', `no job ${p[4]}`);
  if (p.length === 5 && req.method === 'GET') return send(res, 200, jobView(job));
  if (p.length === 6 && p[5] === 'start' && req.method === 'POST') {
    const doc = job.documents[0];
    if (!doc.file) return graphError(res, 400, 'invalidRequest', 'document not uploaded');
    if (job.state !== 'pending') return graphError(res, 409, 'conflict', `job is ${job.state}`);
    job.state = 'processing';
    setTimeout(() => {
      job.state = 'completed';
      log({ kind: 'job', share: share.id, job: job.id, configuration: job.configuration,
        file: doc.file, bytes: doc.size, contentType: doc.contentType });
    }, PRINT_SECONDS * 1000);
    return send(res, 200, { state: job.state, description: '', details: [] });
  }
  if (p.length === 8 && p[5] === 'documents' && p[7] === 'createUploadSession' && req.method === 'POST') {
    const doc = job.documents.find((d) => d.id === p[6]);
    if (!doc) return graphError(res, 404, 'itemNotFound', `no document ${p[6]}`);
    const props = json.properties || {};
    if (!Number.isInteger(props.size) || props.size <= 0) {
      return graphError(res, 400, 'invalidRequest', 'properties.size must be a positive integer');
    }
    Object.assign(doc, { displayName: props.documentName, contentType: props.contentType, size: props.size });
    const session = id();
    uploads.set(session, {
      job, document: doc, size: props.size,
      buffer: Buffer.alloc(props.size), received: new Uint8Array(props.size),
    });
    return send(res, 200, {
      uploadUrl: `${BASE}/upload/${session}`,
      expirationDateTime: new Date(Date.now() + 3600e3).toISOString(),
      nextExpectedRanges: ['0-'],
    });
  }
  return graphError(res, 404, 'notFound', 'no such path');
}

// ---- server ----

const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    const body = Buffer.concat(chunks);
    const url = new URL(req.url, BASE);
    const entry = { kind: 'http', method: req.method, path: req.url };
    res.on('finish', () => log({ ...entry, status: res.statusCode }));
    try {
      if (/\/oauth2\/v2\.0\//.test(url.pathname) && req.method === 'POST') {
        const form = new URLSearchParams(body.toString('utf8'));
        entry.grant_type = form.get('grant_type') || undefined;
        return login(req, res, url, form);
      }
      if (['/approve', '/deny', '/device'].includes(url.pathname)) return userDecision(req, res, url);
      if (url.pathname.startsWith('/upload/') && req.method === 'PUT') {
        entry.range = req.headers['content-range'];
        return upload(req, res, url, body);
      }
      return graph(req, res, url, body);
    } catch (e) {
      entry.error = String(e && e.stack || e);
      return graphError(res, 500, 'internalError', String(e));
    }
  });
});

server.listen(PORT, '127.0.0.1', () => {
  log({ kind: 'listening', url: BASE, jobs: JOBS_DIR, shares: [...shares.keys()] });
});
