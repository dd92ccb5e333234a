#!/bin/bash
# Generates R.java (app + every AAR package that has resources) and a resource APK
# with Debian's aapt (v1) against framework-res.apk (API 29).
# usage: aapt.sh <basedir> <buildDir>
set -euo pipefail
BASE="$1"; OUT="$2"
AAR_ROOT="$OUT/aar"
GEN="$OUT/generated-sources/r"
APK="$OUT/escope-resources.ap_"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
AAPT=${AAPT:-aapt}

rm -rf "$GEN"; mkdir -p "$GEN"

# explode every AAR copied by maven-dependency-plugin (copy-dependencies, prependGroupId, stripVersion)
# into <buildDir>/aar/<groupId>.<artifactId>/ (plexus-archiver has no 'aar' unarchiver, so unpack-dependencies fails)
explode() {
  local from="$1" to="$2"
  rm -rf "$to"; mkdir -p "$to"
  [ -d "$from" ] || return 0
  for f in "$from"/*.aar; do
    [ -e "$f" ] || continue
    local d="$to/$(basename "$f" .aar)"
    mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
  done
}
explode "$OUT/aar-files" "$AAR_ROOT"
explode "$OUT/aar-test-files" "$OUT/aar-test"

# -S order: app first, then libraries that depend on others before the ones they depend on
# (aapt v1: the first -S that defines a resource wins, others are overlays).
prio() {
  case "$1" in
    com.android.support.design) echo 20 ;;
    com.android.support.appcompat-v7) echo 30 ;;
    com.android.support.recyclerview-v7|com.android.support.cardview-v7) echo 40 ;;
    com.android.support.*) echo 50 ;;
    android.arch.*|androidx.*) echo 60 ;;
    *) echo 10 ;;   # third-party AARs (they sit on top of support)
  esac
}

RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for d in $(for x in "$AAR_ROOT"/*/; do n=$(basename "$x"); echo "$(prio "$n") $n"; done | sort -k1,1n -k2 | awk '{print $2}'); do
  dir="$AAR_ROOT/$d"
  [ -f "$dir/AndroidManifest.xml" ] || continue
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    RES_ARGS+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    PKGS+=("$pkg")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")

CMD=("$AAPT" package -f -m --auto-add-overlay
     -M "$BASE/src/main/AndroidManifest.xml"
     "${RES_ARGS[@]}"
     -I "$FRAMEWORK"
     -J "$GEN"
     -F "$APK"
     --extra-packages "$EXTRA")
[ -d "$BASE/src/main/assets" ] && CMD+=(-A "$BASE/src/main/assets")
echo "${CMD[*]}" > "$OUT/aapt-command.txt"
"${CMD[@]}"
echo "aapt: R.java for $(find "$GEN" -name R.java | wc -l) packages, resource apk $APK"
