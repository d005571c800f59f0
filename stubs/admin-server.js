// Stand-in for the One Space admin server, which can't be had here: a small working replacement
// with only the endpoints that the app's OneSpaceApiService calls. It keeps registered devices and
// each device's layout in memory and serves the managed websites list from the admin's JSON file,
// read again on every request.
// Usage: node stubs/admin-server.js <websites.json> [port]   (listens on 127.0.0.1, port 8787)
const http = require('http');
const fs = require('fs');

const websitesFile = process.argv[2];
const port = Number(process.argv[3] || 8787);
const devices = new Map();
const layouts = new Map();

function send(res, status, body) {
  res.writeHead(status, { 'Content-Type': 'application/json' });
  res.end(JSON.stringify(body));
}

function readBody(req) {
  return new Promise((resolve, reject) => {
    let data = '';
    req.on('data', (chunk) => { data += chunk; });
    req.on('end', () => {
      try { resolve(JSON.parse(data || '{}')); } catch (e) { reject(e); }
    });
  });
}

async function handle(req, res) {
  const url = new URL(req.url, 'http://localhost');
  if (req.method === 'POST' && url.pathname === '/api/devices/register') {
    const body = await readBody(req);
    if (!body.deviceId) return send(res, 400, { success: false, message: 'deviceId is required' });
    devices.set(body.deviceId, { ...body, registeredAt: new Date().toISOString() });
    return send(res, 200, { success: true, message: `Device ${body.deviceId} registered` });
  }
  if (req.method === 'GET' && url.pathname === '/api/websites') {
    const websites = JSON.parse(fs.readFileSync(websitesFile, 'utf8'));
    return send(res, 200, { success: true, websites, count: websites.length, syncedAt: new Date().toISOString() });
  }
  if (req.method === 'POST' && url.pathname === '/api/layout') {
    const body = await readBody(req);
    if (!body.deviceId || !body.layoutData) return send(res, 400, { success: false, message: 'deviceId and layoutData are required' });
    layouts.set(body.deviceId, { layout: body.layoutData, updatedAt: new Date().toISOString() });
    return send(res, 200, { success: true, message: 'Layout saved' });
  }
  const layoutMatch = url.pathname.match(/^\/api\/layout\/([^/]+)$/);
  if (req.method === 'GET' && layoutMatch) {
    const saved = layouts.get(decodeURIComponent(layoutMatch[1]));
    if (!saved) return send(res, 404, { success: false });
    return send(res, 200, { success: true, layout: saved.layout, updatedAt: saved.updatedAt });
  }
  send(res, 404, { success: false, message: 'Not found' });
}

http.createServer((req, res) => {
  handle(req, res).catch((e) => send(res, 400, { success: false, message: String(e.message) }));
}).listen(port, '127.0.0.1', () => console.log(`admin server stand-in on http://127.0.0.1:${port}/`));
