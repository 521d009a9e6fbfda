#!/usr/bin/env python3
"""Build step before compile: puts the classes of the AARs that Maven copied to target/aar on the class
path (target/classes), pins every resource that res/ defines to its number in the committed R.java
(a generated values/public.xml), and packs res/ and assets/ with Debian's aapt into target/resources.ap_,
the resource apk that Robolectric reads. The R.java that aapt writes for the app is dropped: the
committed one stays the app's R."""
import glob, io, os, re, shutil, subprocess, sys, zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(root, 'target')
classes = os.path.join(target, 'classes')
gen = os.path.join(target, 'generated-sources', 'aapt')
res = os.path.join(target, 'res')
overlays = []

for aar in sorted(glob.glob(os.path.join(target, 'aar', '*.aar'))):
    with zipfile.ZipFile(aar) as z:
        if 'classes.jar' in z.namelist():
            zipfile.ZipFile(io.BytesIO(z.read('classes.jar'))).extractall(classes)
        if 'recyclerview' in os.path.basename(aar):
            out = os.path.join(target, 'aar-res', 'recyclerview')
            shutil.rmtree(out, ignore_errors=True)
            z.extractall(out, [n for n in z.namelist() if n.startswith('res/')])
            overlays.append(os.path.join(out, 'res'))

# numbers of the committed R.java, by type and name
rjava = open(os.path.join(root, 'src/main/java/com/almevel/android/hscomm3/R.java'), encoding='utf-8').read()
ids = {}
for m in re.finditer(r'class (\w+) \{(.*?)\n\t\}', rjava, re.S):
    if m.group(1) != 'styleable':
        for n, v in re.findall(r'int (\w+) = (0x[0-9a-f]+);', m.group(2)):
            ids[(m.group(1), n)] = v

# what res/ defines
shutil.rmtree(res, ignore_errors=True)
shutil.copytree(os.path.join(root, 'res'), res)
defined = set()
tags = {'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'declare-styleable': None}
for path in glob.glob(os.path.join(res, '*', '*')):
    folder = os.path.basename(os.path.dirname(path)).split('-')[0]
    name = os.path.splitext(os.path.basename(path))[0].split('.')[0]
    if folder != 'values':
        defined.add(('drawable' if folder == 'mipmap' else folder, name))
        continue
    for tag, attrs in re.findall(r'<([\w-]+)\s([^>]*?)/?>', open(path, encoding='utf-8').read()):
        nm = re.search(r'\bname="([^"]+)"', attrs)
        if not nm or tag in ('public', 'declare-styleable', 'eat-comment'):
            continue
        typ = re.search(r'\btype="(\w+)"', attrs)
        kind = typ.group(1) if tag == 'item' and typ else tags.get(tag, tag)
        defined.add((kind, nm.group(1).replace('.', '_')))
# every id of R.java is declared, so that a layout's @+id keeps its number
lines = ['<resources>']
lines += ['<item type="id" name="%s"/>' % n for (t, n) in sorted(ids) if t == 'id' and ('id', n) not in defined]
names = {}
for (t, n) in ids:
    names[(t, n)] = n
for path in glob.glob(os.path.join(res, 'values*', '*.xml')):
    for n in re.findall(r'<style\s+name="([^"]+)"', open(path, encoding='utf-8').read()):
        names[('style', n.replace('.', '_'))] = n
lines += ['<public type="%s" name="%s" id="%s"/>' % (t, names[(t, n)], v) for (t, n), v in sorted(ids.items())
          if t == 'id' or (t, n) in defined]
lines.append('</resources>')
open(os.path.join(res, 'values', 'public.xml'), 'w', encoding='utf-8').write('\n'.join(lines) + '\n')

shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ['aapt', 'package', '-f', '-m', '-J', gen, '-M', os.path.join(root, 'AndroidManifest.xml'),
       '-A', os.path.join(root, 'assets'), '-S', res]
for o in overlays:
    cmd += ['-S', o]
cmd += ['--auto-add-overlay', '--extra-packages', 'android.support.v7.recyclerview',
        '-I', '/usr/share/android-framework-res/framework-res.apk', '-F', os.path.join(target, 'resources.ap_')]
subprocess.run(cmd, check=True)
os.remove(os.path.join(gen, 'com/almevel/android/hscomm3/R.java'))
