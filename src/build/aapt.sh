#!/usr/bin/env bash
# Called by exec-maven-plugin at generate-sources (after dependency:copy-dependencies put
# every AAR of the resolved tree into target/aar). For each AAR: unpack it, put its
# classes.jar (and libs/*.jar) into target/classes, collect its res dir and package name.
# Then run Debian's aapt (v1) once to build target/app.ap_ and R.java for the app package,
# the second R package (com.obvovik.smartdialer) and every AAR package that has resources.
# Usage: aapt.sh <basedir> <builddir> <framework-res.apk> <extra-packages>
set -euo pipefail
base=$1; build=$2; fw=$3; extra=$4
aars=$build/aar; unpacked=$build/aar-unpacked; classes=$build/classes; rdir=$build/generated-sources/r
rm -rf "$unpacked" "$rdir"; mkdir -p "$unpacked" "$classes" "$rdir"
sargs=(); pkgs=$extra
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  d=$unpacked/$name
  mkdir -p "$d"; (cd "$d" && unzip -q -o "$aar")
  [ -f "$d/classes.jar" ] && (cd "$classes" && unzip -q -o "$d/classes.jar" -x 'META-INF/*' 2>&1 | grep -v 'excluded filename not matched' || true)
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$classes" && unzip -q -o "$j" -x 'META-INF/*' 2>&1 | grep -v 'excluded filename not matched' || true); done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2 accepts the shorthand <id name="x"/> in values; aapt v1 wants <item type="id" name="x"/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    sargs+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
  fi
done
# AARs only reachable in test scope (Robolectric's androidx.test:monitor ...): classes only, into test-classes
tclasses=$build/test-classes; mkdir -p "$tclasses"
for aar in "$build"/aar-test/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  [ -f "$aars/$name.aar" ] && continue
  d=$unpacked/test-$name; mkdir -p "$d"; (cd "$d" && unzip -q -o "$aar")
  [ -f "$d/classes.jar" ] && (cd "$tclasses" && unzip -q -o "$d/classes.jar" -x 'META-INF/*' 2>&1 | grep -v 'excluded filename not matched' || true)
done
set -x
aapt package -f -m --auto-add-overlay \
  -J "$rdir" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${sargs[@]}" \
  -I "$fw" \
  -F "$build/app.ap_" \
  --extra-packages "$pkgs"
