"""Rewrites the AAR resources that Debian's aapt v1 rejects (build/android.sh calls it):
<id name="x"/> in values, a declare-styleable naming one attr twice or giving format= on an
android: attr, and @id/x references to ids that a layout defines later."""
import glob, re, sys

for path in glob.glob(sys.argv[1] + "/*/res/**/*.xml", recursive=True):
    text = open(path, encoding="utf-8").read()
    new = text
    if "/values" in path:
        new = re.sub(r"<id\s+name=", '<item type="id" name=', new)
        def styleable(m):
            seen, out = set(), []
            body = re.sub(r"<!--.*?-->", "", m.group(2), flags=re.S)
            for attr in re.finditer(r"<attr\b[^>]*?(?:/>|>.*?</attr>)", body, re.S):
                a = attr.group(0)
                name = re.search(r'name="([^"]+)"', a).group(1)
                if name in seen:
                    continue
                seen.add(name)
                if name.startswith("android:"):
                    a = re.sub(r'\s+format="[^"]*"', "", a)
                out.append(a)
            return m.group(1) + "\n".join(out) + m.group(3)
        new = re.sub(r"(<declare-styleable\b[^>]*>)(.*?)(</declare-styleable>)", styleable, new, flags=re.S)
    elif "/layout" in path:
        new = new.replace('"@id/', '"@+id/')
    if new != text:
        open(path, "w", encoding="utf-8").write(new)
