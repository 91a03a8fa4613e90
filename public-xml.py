"""Writes src/main/res/values/public.xml: every resource that src/main/res defines and the committed R.java names,
pinned to R.java's id, so that aapt2 gives the app's resources the ids the Java code was compiled with."""
import os, re, sys

RES = 'src/main/res'
R_JAVA = 'src/main/java/com/obvetor/application/R.java'
OUT = os.path.join(RES, 'values', 'public.xml')

ids, kind = {}, None
for line in open(R_JAVA, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.match(r'\s*public static int (\w+) = (0x[0-9a-fA-F]+);', line)
    if m and kind:
        ids[(kind, m.group(1))] = m.group(2)

defined = {}  # (type, R name) -> name as written in res
for d in sorted(os.listdir(RES)):
    folder, kind = os.path.join(RES, d), d.split('-')[0]
    for f in sorted(os.listdir(folder)):
        path = os.path.join(folder, f)
        if path == OUT:
            continue
        text = open(path, encoding='utf-8', errors='ignore').read() if f.endswith('.xml') else ''
        for name in re.findall(r'@\+id/(\w+)', text):
            defined[('id', name)] = name
        if kind != 'values':
            defined[(kind, f.split('.')[0])] = f.split('.')[0]
            continue
        for tag, name in re.findall(r'<(string|color|dimen|style|item type="id"|integer|bool)\s[^>]*?name="([^"]+)"', text):
            tag = 'id' if tag.startswith('item') else tag
            defined[(tag, name.replace('.', '_'))] = name

lines = ['<?xml version="1.0" encoding="utf-8"?>',
         '<!-- Written by public-xml.py from R.java at each build: do not edit. -->', '<resources>']
for key in sorted(defined, key=lambda k: ids.get(k, '')):
    if key in ids:
        lines.append('    <public type="%s" name="%s" id="%s"/>' % (key[0], defined[key], ids[key]))
lines.append('</resources>')
text = '\n'.join(lines) + '\n'
if not os.path.exists(OUT) or open(OUT, encoding='utf-8').read() != text:
    open(OUT, 'w', encoding='utf-8').write(text)
