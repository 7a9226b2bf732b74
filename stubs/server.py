#!/usr/bin/env python3
"""Stand-in for the shop's PHP server (http://HOST/ArEll/ and http://HOST/Info/), which this repo does not hold.

Usage: python3 stubs/server.py PORT [OUT_DIR]

It answers the app's endpoints from the articles in cikkek.csv and the shop parameters in raktar.csv,
loaded into an SQLite database. nyomtat.php stands in for the label printer (a device): it appends the
code it was asked to print to OUT_DIR/printed.txt. update_register.php appends the device to
OUT_DIR/register.txt. select_register.php stands in for the licence server and always refuses.
OUT_DIR defaults to the folder of this file.
"""
import csv
import json
import os
import sqlite3
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
OUT_DIR = sys.argv[2] if len(sys.argv) > 2 else HERE
ARTICLE = 'CIKK_KOD, CIKK_NEV, BR_ELAD_AR, BR_BESZ_AR, AKT_ME, KEP'

db = sqlite3.connect(':memory:')
for table in ('cikkek', 'raktar'):
    with open(os.path.join(HERE, table + '.csv'), encoding='utf-8', newline='') as f:
        rows = list(csv.reader(f, delimiter=';'))
    db.execute('CREATE TABLE %s (%s)' % (table, ', '.join(rows[0])))
    db.executemany('INSERT INTO %s VALUES (%s)' % (table, ', '.join('?' * len(rows[0]))), rows[1:])


def record(name, line):
    with open(os.path.join(OUT_DIR, name), 'a', encoding='utf-8') as f:
        f.write(line + '\n')


def articles(sql, args=()):
    cur = db.execute('SELECT %s FROM cikkek WHERE %s' % (ARTICLE, sql), args)
    names = [c[0] for c in cur.description]
    return [dict(zip(names, row)) for row in cur.fetchall()]


def index(p):
    kod = p.get('kod', '')
    rows = db.execute('SELECT CIKK_NEV, BR_ELAD_AR, AKT_ME, BESZ_AR, BR_BESZ_AR, KEP FROM cikkek '
                      'WHERE CIKK_KOD = ? OR VONALKOD = ?', (kod, kod)).fetchall()
    if not rows:
        return {'success': 0, 'message': 'Nincs ilyen cikk: ' + kod}
    if len(rows) > 1:
        return {'success': 1, 'rec_count': len(rows)}
    return dict(zip(('cikknev', 'cikkar', 'cikkkesz', 'beszar', 'bbeszar', 'kep'), rows[0]),
                success=1, rec_count=1)


def keres_cikk(p):
    keres = p.get('StrKeresNev', '')
    try:
        if p.get('tip') == 'Trafik':
            found = articles('VONALKOD = ?', (keres,))
        else:
            # the app sends its own SQL condition (CIKK_NEV LIKE '%...%' [AND ...])
            found = articles(keres)
    except sqlite3.Error as e:
        return {'success': 0, 'message': 'Hibás keresés: %s' % e}
    if not found:
        return {'success': 0, 'message': 'Nincs találat!'}
    return {'success': 1, 'cikktor': found}


def select_params(p):
    cols = 'RAKTAR, FELHNEV, CEGNEV, CEGCIM, FELHCIM'
    row = (db.execute('SELECT %s FROM raktar WHERE RAKTAR = ?' % cols, (p.get('RAKTAR', ''),)).fetchone()
           or db.execute('SELECT %s FROM raktar ORDER BY rowid LIMIT 1' % cols).fetchone())
    return dict(zip(('ALAPRAKTAR', 'FELHNEV', 'CEGNEV', 'CEGCIM', 'FELHCIM'), row), success=1)


def nyomtat(p):
    record('printed.txt', p.get('kod', ''))
    return {'success': 1, 'message': 'Nyomtatva'}


def update_register(p):
    record('register.txt', '%s|%s' % (p.get('AZONOSITO', ''), p.get('FELHNEV', '')))
    return {'success': 1, 'message': 'Regisztrálva'}


def select_register(p):
    return {'success': 0, 'message': 'Nincs érvényes licenc.'}


ROUTES = {
    '/ArEll/index.php': index,
    '/ArEll/keres_cikk.php': keres_cikk,
    '/ArEll/select_params.php': select_params,
    '/Info/select_params.php': select_params,
    '/ArEll/nyomtat.php': nyomtat,
    '/ArEll/update_register.php': update_register,
    '/ArEll/select_register.php': select_register,
}


class Handler(BaseHTTPRequestHandler):
    def answer(self, query):
        url = urlsplit(self.path)
        route = ROUTES.get(url.path)
        if route is None:
            self.send_error(404)
            return
        params = {k: v[0] for k, v in parse_qs(query or url.query, keep_blank_values=True).items()}
        body = json.dumps(route(params), ensure_ascii=False).encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        self.answer(None)

    def do_POST(self):
        length = int(self.headers.get('Content-Length') or 0)
        self.answer(self.rfile.read(length).decode('utf-8'))


if __name__ == '__main__':
    HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
