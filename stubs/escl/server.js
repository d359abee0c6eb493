#!/usr/bin/env node
// A plain stand-in for an eSCL network scanner; makes no rules of its own.
// It answers what the connector's eSCL client calls (escl/EsclApi.java) under /eSCL/ and
// "scans" by sending the bytes of one JPEG file once per page.
//
//   node stubs/escl/server.js --port N --image FILE.jpg [--pages K] [--adf-state ScannerAdfLoaded|ScannerAdfEmpty]
//                             [--tls-key KEY.pem --tls-cert CERT.pem]
//
// Scanner URI for the connector: escl:http://127.0.0.1:N/eSCL/, or escl:https://… with the TLS
// key and certificate (a scanner's own, self-signed one).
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
const adfState = arg('adf-state', 'ScannerAdfLoaded');
if (!port || !imageFile || !(pages >= 1)) {
  console.error('usage: node server.js --port N --image FILE.jpg [--pages K] [--adf-state ScannerAdfLoaded|ScannerAdfEmpty]');
  process.exit(2);
}
const image = fs.readFileSync(imageFile);
const tls = arg('tls-key') && { key: fs.readFileSync(arg('tls-key')), cert: fs.readFileSync(arg('tls-cert')) };

const NS = 'xmlns:scan="http://schemas.hp.com/imaging/escl/2011/05/03" xmlns:pwg="http://www.pwg.org/schemas/2010/12/sm"';
const UUID = '4509a320-00a0-008f-00b6-002507510eca';
const jobs = new Map(); // uuid -> {created, format, dpi, delivered, state}

const inputCaps = (tag) => `<scan:${tag}>
    <scan:MinWidth>16</scan:MinWidth><scan:MaxWidth>2550</scan:MaxWidth>
    <scan:MinHeight>16</scan:MinHeight><scan:MaxHeight>3508</scan:MaxHeight>
    <scan:MaxScanRegions>1</scan:MaxScanRegions>
    <scan:SettingProfiles><scan:SettingProfile>
      <scan:ColorModes><scan:ColorMode>RGB24</scan:ColorMode><scan:ColorMode>Grayscale8</scan:ColorMode></scan:ColorModes>
      <scan:DocumentFormats>
        <pwg:DocumentFormat>image/jpeg</pwg:DocumentFormat><pwg:DocumentFormat>application/pdf</pwg:DocumentFormat>
        <scan:DocumentFormatExt>image/jpeg</scan:DocumentFormatExt><scan:DocumentFormatExt>application/pdf</scan:DocumentFormatExt>
      </scan:DocumentFormats>
      <scan:SupportedResolutions><scan:DiscreteResolutions>
        <scan:DiscreteResolution><scan:XResolution>200</scan:XResolution><scan:YResolution>200</scan:YResolution></scan:DiscreteResolution>
        <scan:DiscreteResolution><scan:XResolution>300</scan:XResolution><scan:YResolution>300</scan:YResolution></scan:DiscreteResolution>
        <scan:DiscreteResolution><scan:XResolution>600</scan:XResolution><scan:YResolution>600</scan:YResolution></scan:DiscreteResolution>
      </scan:DiscreteResolutions></scan:SupportedResolutions>
    </scan:SettingProfile></scan:SettingProfiles>
    <scan:SupportedIntents><scan:Intent>Document</scan:Intent><scan:Intent>TextAndGraphic</scan:Intent><scan:Intent>Photo</scan:Intent></scan:SupportedIntents>
  </scan:${tag}>`;

function capabilities() {
  return `<?xml version="1.0" encoding="UTF-8"?>
<scan:ScannerCapabilities ${NS}>
  <pwg:Version>2.6</pwg:Version>
  <pwg:MakeAndModel>Stand-in eSCL Scanner</pwg:MakeAndModel>
  <pwg:SerialNumber>SN0001</pwg:SerialNumber>
  <scan:UUID>${UUID}</scan:UUID>
  <scan:AdminURI>http://127.0.0.1:${port}/</scan:AdminURI>
  <scan:Platen>${inputCaps('PlatenInputCaps')}</scan:Platen>
  <scan:Adf>${inputCaps('AdfSimplexInputCaps')}
    <scan:FeederCapacity>50</scan:FeederCapacity>
    <scan:AdfOptions><scan:AdfOption>DetectPaperLoaded</scan:AdfOption></scan:AdfOptions>
  </scan:Adf>
</scan:ScannerCapabilities>
`;
}

function status() {
  const busy = [...jobs.values()].some((j) => j.state === 'Processing');
  const reason = { Processing: 'JobScanning', Completed: 'JobCompletedSuccessfully', Canceled: 'JobCanceledByUser' };
  const infos = [...jobs.entries()].map(([id, j]) => `
    <scan:JobInfo>
      <pwg:JobUri>/eSCL/ScanJobs/${id}</pwg:JobUri>
      <pwg:JobUuid>${id}</pwg:JobUuid>
      <scan:Age>${Math.floor((Date.now() - j.created) / 1000)}</scan:Age>
      <pwg:ImagesCompleted>${j.delivered}</pwg:ImagesCompleted>
      <pwg:ImagesToTransfer>${pages - j.delivered}</pwg:ImagesToTransfer>
      <pwg:JobState>${j.state}</pwg:JobState>
      <pwg:JobStateReasons><pwg:JobStateReason>${reason[j.state]}</pwg:JobStateReason></pwg:JobStateReasons>
    </scan:JobInfo>`).join('');
  return `<?xml version="1.0" encoding="UTF-8"?>
<scan:ScannerStatus ${NS}>
  <pwg:Version>2.6</pwg:Version>
  <pwg:State>${busy ? 'Processing' : 'Idle'}</pwg:State>
  <scan:AdfState>${adfState}</scan:AdfState>
  <scan:Jobs>${infos}
  </scan:Jobs>
</scan:ScannerStatus>
`;
}

// Width, height and component count from the JPEG's SOF marker.
function jpegInfo(buf) {
  for (let i = 2; i + 9 < buf.length;) {
    if (buf[i] !== 0xff) { i++; continue; }
    const m = buf[i + 1];
    if (m >= 0xc0 && m <= 0xcf && m !== 0xc4 && m !== 0xc8 && m !== 0xcc) {
      return { h: buf.readUInt16BE(i + 5), w: buf.readUInt16BE(i + 7), comps: buf[i + 9] };
    }
    i += 2 + buf.readUInt16BE(i + 2);
  }
  throw new Error('no SOF marker in ' + imageFile);
}

// One PDF holding `count` pages, each the JPEG as a DCTDecode image filling the page.
function pdf(count, dpi) {
  const { w, h, comps } = jpegInfo(image);
  const pw = (w * 72 / dpi).toFixed(2), ph = (h * 72 / dpi).toFixed(2);
  const objs = []; // objs[n-1] = body of object n
  const kids = [];
  objs.push('<< /Type /Catalog /Pages 2 0 R >>', null);
  for (let p = 0; p < count; p++) {
    const n = objs.length + 1; // page n, content n+1, image n+2
    const content = `q ${pw} 0 0 ${ph} 0 0 cm /Im0 Do Q`;
    objs.push(`<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${pw} ${ph}] /Resources << /XObject << /Im0 ${n + 2} 0 R >> >> /Contents ${n + 1} 0 R >>`);
    objs.push(`<< /Length ${content.length} >>\nstream\n${content}\nendstream`);
    objs.push(Buffer.concat([Buffer.from(`<< /Type /XObject /Subtype /Image /Width ${w} /Height ${h} /ColorSpace /${comps === 1 ? 'DeviceGray' : 'DeviceRGB'} /BitsPerComponent 8 /Filter /DCTDecode /Length ${image.length} >>\nstream\n`), image, Buffer.from('\nendstream')]));
    kids.push(`${n} 0 R`);
  }
  objs[1] = `<< /Type /Pages /Kids [${kids.join(' ')}] /Count ${count} >>`;
  const parts = [Buffer.from('%PDF-1.4\n%\xe2\xe3\xcf\xd3\n', 'latin1')];
  let offset = parts[0].length;
  const offsets = objs.map((body, i) => {
    const b = Buffer.concat([Buffer.from(`${i + 1} 0 obj\n`), Buffer.from(body), Buffer.from('\nendobj\n')]);
    parts.push(b);
    const at = offset;
    offset += b.length;
    return at;
  });
  const xref = `xref\n0 ${objs.length + 1}\n0000000000 65535 f \n` +
    offsets.map((o) => String(o).padStart(10, '0') + ' 00000 n \n').join('') +
    `trailer\n<< /Size ${objs.length + 1} /Root 1 0 R >>\nstartxref\n${offset}\n%%EOF\n`;
  parts.push(Buffer.from(xref));
  return Buffer.concat(parts);
}

function field(xml, name) {
  const m = new RegExp(`<(?:[\\w.-]+:)?${name}>\\s*([^<]*?)\\s*</`).exec(xml);
  return m ? m[1] : undefined;
}

function send(res, code, type, body, headers = {}) {
  const h = { ...headers };
  if (type) h['Content-Type'] = type;
  h['Content-Length'] = body ? body.length : 0;
  res.writeHead(code, h);
  res.end(body);
}

const server = (tls ? require('https') : http).createServer(tls || {}, (req, res) => {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    const path = req.url.split('?')[0].replace(/\/+$/, '');
    const body = Buffer.concat(chunks).toString('utf8');
    console.log(`${req.method} ${req.url}`);
    let m;
    if (req.method === 'GET' && path === '/eSCL/ScannerCapabilities') {
      return send(res, 200, 'text/xml', Buffer.from(capabilities()));
    }
    if (req.method === 'GET' && path === '/eSCL/ScannerStatus') {
      return send(res, 200, 'text/xml', Buffer.from(status()));
    }
    if (req.method === 'POST' && path === '/eSCL/ScanJobs') {
      const format = field(body, 'DocumentFormatExt') || field(body, 'DocumentFormat') || 'image/jpeg';
      const source = field(body, 'InputSource') || 'Platen';
      if (!['image/jpeg', 'application/pdf'].includes(format)) return send(res, 409, null, null);
      if (source === 'Feeder' && adfState !== 'ScannerAdfLoaded') return send(res, 409, null, null);
      const id = crypto.randomUUID();
      const dpi = Number(field(body, 'XResolution')) || 300;
      jobs.set(id, { created: Date.now(), format, dpi, delivered: 0, state: 'Processing' });
      return send(res, 201, null, null, { Location: `/eSCL/ScanJobs/${id}` });
    }
    if ((m = /^\/eSCL\/ScanJobs\/([\w-]+)\/NextDocument$/.exec(path)) && req.method === 'GET') {
      const job = jobs.get(m[1]);
      if (!job || job.state !== 'Processing') return send(res, 404, null, null);
      if (job.format === 'application/pdf') {
        job.delivered = pages;
        job.state = 'Completed';
        return send(res, 200, 'application/pdf', pdf(pages, job.dpi));
      }
      job.delivered++;
      if (job.delivered >= pages) job.state = 'Completed';
      return send(res, 200, 'image/jpeg', image);
    }
    if ((m = /^\/eSCL\/ScanJobs\/([\w-]+)$/.exec(path)) && req.method === 'DELETE') {
      const job = jobs.get(m[1]);
      if (!job) return send(res, 404, null, null);
      if (job.state === 'Processing') job.state = 'Canceled';
      return send(res, 200, null, null);
    }
    return send(res, 404, null, null);
  });
});

server.listen(port, '127.0.0.1', () => {
  console.log(`eSCL stand-in on http${tls ? 's' : ''}://127.0.0.1:${port}/eSCL/ (${pages} page(s) of ${imageFile}, ${adfState})`);
});
