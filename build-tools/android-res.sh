#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin) in generate-sources.
#   android-res.sh <basedir> <build-dir> <app-package>
# Expects the AARs copied by maven-dependency-plugin into
#   <build-dir>/aars/main  (compile/runtime scope) and <build-dir>/aars/test (test-only).
# 1. explodes every AAR into <build-dir>/aar-exploded/{main,test}/<name>/
# 2. unzips each classes.jar (+ libs/*.jar) into <build-dir>/classes (main: on every
#    compile/test class path) or <build-dir>/test-aar-classes (test-only: surefire adds it)
# 3. runs Debian's aapt once over app res + every AAR res: R.java for the app
#    package and every library package (--extra-packages), resources.ap_ for Robolectric
set -euo pipefail
BASE=$1; OUT=$2; PKG=$3
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

if command -v unzip >/dev/null; then
  xzip() { unzip -qo "$1" -d "$2"; }
else
  xzip() { mkdir -p "$2"; (cd "$2" && jar xf "$1"); }
fi

EXPL=$OUT/aar-exploded
rm -rf "$EXPL" "$OUT/aapt" "$OUT/generated-sources/r"
mkdir -p "$EXPL" "$OUT/aapt" "$OUT/generated-sources/r" "$OUT/classes" "$OUT/test-aar-classes"

explode() { # <scope> <classes-dest>
  local scope=$1 dest=$2 aar name d j
  [ -d "$OUT/aars/$scope" ] || return 0
  for aar in "$OUT/aars/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    # the test copy also holds the main AARs: keep only the test-only ones
    [ "$scope" = test ] && [ -f "$OUT/aars/main/$name.aar" ] && continue
    d=$EXPL/$scope/$name
    mkdir -p "$d"
    xzip "$aar" "$d"
    [ -f "$d/classes.jar" ] && xzip "$d/classes.jar" "$dest"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && xzip "$j" "$dest"; done
  done
  rm -f "$dest/META-INF/MANIFEST.MF"   # jar manifests of the unzipped libs are of no use
}
explode main "$OUT/classes"
explode test "$OUT/test-aar-classes"

# aapt (v1) does not know the aapt2 shorthand <id name="x"/> used by some AndroidX values.xml
find "$EXPL/main" -path '*/res/values*' -name '*.xml' -exec \
  sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +

res_args=(-S "$BASE/src/main/res")
pkgs=()
for d in "$EXPL"/main/*/; do
  d=${d%/}
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  # a library needs its own R class if its R.txt lists anything
  if [ -s "$d/R.txt" ]; then
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$p" ] && [ "$p" != "$PKG" ] && pkgs+=("$p")
  fi
done
pkgs+=(com.mobile.auth)   # PayActivity reads the one-key login SDK's R.id.checkbox
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

cp "$BASE/src/main/AndroidManifest.xml" "$OUT/aapt/AndroidManifest.xml"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" \
  -A "$BASE/src/main/assets" \
  --extra-packages "$extra" \
  -J "$OUT/generated-sources/r" \
  -F "$OUT/aapt/resources.ap_"
echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs, R for $PKG + ${#pkgs[@]} library packages"
