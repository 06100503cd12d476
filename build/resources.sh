#!/bin/sh
# Packages src/main (manifest, res, assets) with Debian's aapt2 so that every resource carries the id
# that the committed R.java gives it; fails when one doesn't or when R.java doesn't name a resource.
# Usage: sh build/resources.sh OUT_DIR FRAMEWORK_RES_APK
set -e
out=$1
framework=$2
mkdir -p "$out"
rm -f "$out/compiled.zip" "$out/app.apk"
# one line per R.java field outside class styleable: com.raldedex.hotpicket:TYPE/NAME = 0x7f......
awk '/public static final class/ { type = $5 }
     type != "styleable" && /public static final int [A-Za-z0-9_]+ = [0-9]+;/ {
         name = $5; id = $7; sub(/;/, "", id)
         printf "com.raldedex.hotpicket:%s/%s = 0x%08x\n", type, name, id }' \
    src/main/java/com/raldedex/hotpicket/R.java > "$out/stable-ids.txt"
aapt2 compile --dir src/main/res -o "$out/compiled.zip"
assets=
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt2 link -o "$out/app.apk" -I "$framework" --manifest src/main/AndroidManifest.xml \
    --stable-ids "$out/stable-ids.txt" --emit-ids "$out/emitted-ids.txt" $assets "$out/compiled.zip"
# every packaged resource must be one that R.java names, at R.java's id
bad=$(grep -v ":styleable/" "$out/emitted-ids.txt" | sort | comm -23 - "$(sort "$out/stable-ids.txt" > "$out/stable-sorted.txt"; echo "$out/stable-sorted.txt")")
if [ -n "$bad" ]; then
    echo "Resources that R.java does not name, or at another id:" >&2
    echo "$bad" >&2
    exit 1
fi
