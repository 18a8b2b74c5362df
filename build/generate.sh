#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the support AARs (classes into the output
# folders, res into aapt), makes R and the resource table with Debian's aapt, builds the native
# treeLibrary with g++, writes Robolectric's test_config.properties and the stand-in server's
# run settings (certificate, trust store, hosts file) in the folder given second.
set -euo pipefail
B=$(realpath -m "$1")
ROOT=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r" "$B/aar-x"
res_args=(-S "$ROOT/src/main/res")
[ -d "$ROOT/stubs/res" ] && res_args+=(-S "$ROOT/stubs/res")
pkgs="android.support.car.ui:com.google.android.gms.car.support"
for aar in $(find "$B/aar" -name '*.aar' | sort); do
  name=$(basename "$aar" .aar)
  x="$B/aar-x/$(dirname "${aar#$B/aar/}" | tr / _)"
  if [ ! -d "$x" ]; then
    mkdir -p "$x" && unzip -q -o "$aar" -d "$x"
  fi
  out="$B/classes"
  case "$name" in monitor-*|espresso-*) out="$B/test-classes";; esac
  for jar in "$x/classes.jar" "$x"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    res_args+=(-S "$x/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
    pkgs="$pkgs:$pkg"
  fi
done
assets=()
[ -d "$ROOT/src/main/assets" ] && assets=(-A "$ROOT/src/main/assets")
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" \
  -M "$ROOT/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$B/generated-sources/r" -F "$B/resources.ap_"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$B/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_custom_package=jp.co.cyvolor.evsupport_eu
PROPS
[ -d "$ROOT/src/main/assets" ] && echo "android_merged_assets=$ROOT/src/main/assets" >> "$B/test-classes/com/android/tools/test_config.properties"
[ -f "$ROOT/src/main/cpp/build.sh" ] && bash "$ROOT/src/main/cpp/build.sh" "$B/native"
[ -f "$ROOT/stubs/server/setup.sh" ] && bash "$ROOT/stubs/server/setup.sh" "$2"
# Robolectric's android-all holds a few legacy org.apache.http classes that clash with httpclient 4.5
# (DefaultHttpClient fails with IncompatibleClassChangeError): the tests load a copy without them
# (pom: robolectric.offline, robolectric.dependency.dir).
aa=$(tr ':' '\n' < "$B/classpath.txt" | grep '/android-all-[^/]*\.jar$' | head -1)
if [ -n "$aa" ] && [ ! -f "$B/robolectric/$(basename "$aa")" ]; then
  mkdir -p "$B/robolectric"
  python3 - "$aa" "$B/robolectric/$(basename "$aa")" <<'PY'
import os, sys, zipfile
with zipfile.ZipFile(sys.argv[1]) as zi, zipfile.ZipFile(sys.argv[2] + ".tmp", "w") as zo:
    for i in zi.infolist():
        if not i.filename.startswith("org/apache/http/"):
            zo.writestr(i, zi.read(i), zipfile.ZIP_DEFLATED, 1)
os.replace(sys.argv[2] + ".tmp", sys.argv[2])
PY
fi
exit 0
