#!/usr/bin/env node
// A plain stand-in for a Kyocera network scanner; makes no rules of its own.
// It answers the SOAP 1.2 scan_operation actions the connector's client sends (kyocera/Api.kt)
// at POST /ws/km-wsdl/job/scan_operation and "scans" by sending one JPEG file once per page.
//
//   node stubs/kyocera/server.js --port N --image FILE.jpg [--pages K]
//
// Scanner URI for the connector: kyocera-kmscn:http://127.0.0.1:N
'use strict';
const http = require('http');
const fs = require('fs');
const crypto = require('crypto');

function arg(name, dflt) {
  const i = process.argv.indexOf('--' + name);
  return i >= 0 && i + 1 < process.argv.length ? process.argv[i + 1] : dflt;
}
const port = Number(arg('port', '0'));
const imageFile = arg('image');
const pages = Number(arg('pages', '1'));
if (!port || !imageFile || !(pages >= 1)) {
  console.error('usage: node server.js --port N --image FILE.jpg [--pages K]');
  process.exit(2);
}
const image = fs.readFileSync(imageFile);

const ACTION_BASE = 'http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation/';
const sessions = new Map(); // operation id -> {started, delivered}

function envelope(action, inner) {
  return `<?xml version="1.0" encoding="UTF-8"?>
<SOAP-ENV:Envelope xmlns:SOAP-ENV="http://www.w3.org/2003/05/soap-envelope" xmlns:wsa="http://www.w3.org/2005/08/addressing" xmlns:kmscn="http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation">
<SOAP-ENV:Header><wsa:Action>${ACTION_BASE}${action}Response</wsa:Action></SOAP-ENV:Header>
<SOAP-ENV:Body><kmscn:${action}Response>${inner}</kmscn:${action}Response></SOAP-ENV:Body>
</SOAP-ENV:Envelope>
`;
}
const el = (name, value) => `<kmscn:${name}>${value}</kmscn:${name}>`;

function field(xml, name) {
  const m = new RegExp(`<(?:[\\w.-]+:)?${name}(?:\\s[^>]*)?>\\s*([^<]*?)\\s*</`).exec(xml);
  return m ? m[1] : undefined;
}

function soap(res, xml, code = 200) {
  const body = Buffer.from(xml);
  res.writeHead(code, { 'Content-Type': 'application/soap+xml; charset=utf-8', 'Content-Length': body.length });
  res.end(body);
}

// retrieve_image answers as MTOM: the envelope in an application/xop+xml part, then the page.
function multipart(res, xml, jpeg) {
  const boundary = 'uuid:' + crypto.randomUUID();
  const parts = [Buffer.from(`--${boundary}\r\nContent-Type: application/xop+xml; charset=utf-8; type="application/soap+xml"\r\n` +
    `Content-Transfer-Encoding: binary\r\nContent-ID: <root.message@km>\r\n\r\n${xml}\r\n`)];
  if (jpeg) {
    parts.push(Buffer.from(`--${boundary}\r\nContent-Type: image/jpeg\r\nContent-Transfer-Encoding: binary\r\nContent-ID: <image@km>\r\n\r\n`), jpeg, Buffer.from('\r\n'));
  }
  parts.push(Buffer.from(`--${boundary}--\r\n`));
  const body = Buffer.concat(parts);
  res.writeHead(200, {
    'Content-Type': `multipart/related; type="application/xop+xml"; start="<root.message@km>"; start-info="application/soap+xml"; boundary="${boundary}"`,
    'Content-Length': body.length,
  });
  res.end(body);
}

function handle(action, xml, res) {
  const id = field(xml, 'operation_id');
  const session = id && sessions.get(id);
  switch (action) {
    case 'get_service_information':
      return soap(res, envelope(action, el('result', 'SUCCESS') + el('model_name', 'Stand-in Kyocera Scanner')));
    case 'open_session': {
      const newId = String(crypto.randomInt(1, 1e9));
      sessions.set(newId, { started: false, delivered: 0 });
      return soap(res, envelope(action, el('result', 'SUCCESS') + el('operation_id', newId)));
    }
    case 'start_scan':
      if (!session) return soap(res, envelope(action, el('result', 'INTERNAL_ERROR')));
      session.started = true;
      return soap(res, envelope(action, el('result', 'SUCCESS')));
    case 'retrieve_image':
      if (!session || !session.started) return multipart(res, envelope(action, el('result', 'INTERNAL_ERROR')));
      if (session.delivered >= pages) return multipart(res, envelope(action, el('result', 'ALL_GET_COMPLETE')));
      session.delivered++;
      return multipart(res, envelope(action, el('result', 'SUCCESS')), image);
    case 'close_session':
      if (!session) return soap(res, envelope(action, el('result', 'INTERNAL_ERROR')));
      sessions.delete(id);
      return soap(res, envelope(action, el('result', 'SUCCESS')));
    default:
      return soap(res, `<?xml version="1.0" encoding="UTF-8"?>
<SOAP-ENV:Envelope xmlns:SOAP-ENV="http://www.w3.org/2003/05/soap-envelope"><SOAP-ENV:Body><SOAP-ENV:Fault>
<SOAP-ENV:Code><SOAP-ENV:Value>SOAP-ENV:Sender</SOAP-ENV:Value></SOAP-ENV:Code>
<SOAP-ENV:Reason><SOAP-ENV:Text xml:lang="en">unknown action</SOAP-ENV:Text></SOAP-ENV:Reason>
</SOAP-ENV:Fault></SOAP-ENV:Body></SOAP-ENV:Envelope>
`, 400);
  }
}

const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    const path = req.url.split('?')[0].replace(/\/\/+/g, '/');
    if (req.method !== 'POST' || path !== '/ws/km-wsdl/job/scan_operation') {
      res.writeHead(404, { 'Content-Length': 0 });
      return res.end();
    }
    const xml = Buffer.concat(chunks).toString('utf8');
    const action = (field(xml, 'Action') || '').replace(ACTION_BASE, '');
    console.log(`POST ${req.url} ${action}`);
    handle(action, xml, res);
  });
});

server.listen(port, '127.0.0.1', () => {
  console.log(`Kyocera stand-in on http://127.0.0.1:${port} (${pages} page(s) of ${imageFile})`);
});
