#!/usr/bin/env python3
"""Compiles src/main/res with Debian's aapt into target/ddlife.ap_.

The committed R.java is the R the code compiles against, so every resource present under res/
is pinned to its R.java id by a values/public.xml written here; values/ids.xml declares R.id's
names (aapt counts an id as defined only when values/ declares it). Also writes the
test_config.properties through which Robolectric finds the apk and the manifest.
"""
import os, re, shutil, subprocess, sys
import xml.etree.ElementTree as ET

root = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
src_res = os.path.join(root, "src/main/res")
manifest = os.path.join(root, "src/main/AndroidManifest.xml")
target = os.path.join(root, "target")
res = os.path.join(target, "res")
apk = os.path.join(target, "ddlife.ap_")
framework = "/usr/share/android-framework-res/framework-res.apk"

# R.java: type -> name -> id
r_ids, kind = {}, None
for line in open(os.path.join(root, "src/main/java/com/taldario/android/compatible/R.java"), encoding="utf-8"):
    m = re.search(r"static final class (\w+)", line)
    if m:
        kind = m.group(1)
        r_ids.setdefault(kind, {})
        continue
    m = re.search(r"int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)", line)
    if m and kind:
        r_ids[kind][m.group(1)] = int(m.group(2), 0)

shutil.rmtree(res, ignore_errors=True)
shutil.copytree(src_res, res) if os.path.isdir(src_res) else os.makedirs(res)
values = os.path.join(res, "values")
os.makedirs(values, exist_ok=True)

# resources present: (type, name as written)
present, declared_ids = set(), set()
value_types = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
               "array": "array", "string-array": "array", "integer-array": "array",
               "integer": "integer", "bool": "bool", "drawable": "drawable"}
for d in sorted(os.listdir(res)):
    path = os.path.join(res, d)
    kind = d.split("-")[0]
    for f in sorted(os.listdir(path)):
        if kind != "values":
            present.add((kind, f.split(".")[0]))
            continue
        for el in ET.parse(os.path.join(path, f)).getroot():
            t = el.get("type") if el.tag == "item" else value_types.get(el.tag)
            if t and el.get("name"):
                present.add((t, el.get("name")))
                if t == "id":
                    declared_ids.add(el.get("name"))

with open(os.path.join(values, "ids.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in sorted(set(r_ids.get("id", {})) - declared_ids):
        out.write('    <item type="id" name="%s"/>\n' % name)
        present.add(("id", name))
    out.write("</resources>\n")

with open(os.path.join(values, "public.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for t, name in sorted(present):
        rid = r_ids.get(t, {}).get(name.replace(".", "_"))
        if rid is not None:
            out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (t, name, rid))
    out.write("</resources>\n")

assets = os.path.join(root, "src/main/assets")
subprocess.run(["aapt", "package", "-f", "-M", manifest, "-S", res, "-I", framework, "-F", apk]
               + (["-A", assets] if os.path.isdir(assets) else []), check=True)

config = os.path.join(target, "res-config/com/android/tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as out:
    out.write("android_resource_apk=%s\nandroid_merged_manifest=%s\n"
              "android_custom_package=com.taldario.android.compatible\n" % (apk, manifest))
