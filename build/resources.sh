#!/usr/bin/env bash
# Build step (run by Maven at generate-sources): puts each AAR's classes on the class path,
# rewrites the AARs' resources into a form Debian's aapt reads, and runs aapt once for the
# app and all libraries to make every R class and the resource package (target/resources.ap_).
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r"
rm -rf "$T/aar-res" && mkdir -p "$T/aar-res"
args=()
# R packages the code imports, or uses without an import from its own package.
packages=(com.midelor com.midelor.freestyle com.midelor.notify.badge app.ui.theme com.umeng.umzid
          androidx.databinding.library com.lib.request com.lib.widgetbox.calendarwidget
          com.midelor.photoframe com.midelor.util com.midelor.util.wallpaper
          com.soltalor.launcher.theme com.soltalor.launcher.widget.custom)
for f in "$T"/aar-files/*.aar; do
  name=$(basename "$f" .aar)
  d="$T/aars/$name"
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$f" -d "$d"; }
  if [ -f "$d/classes.jar" ] && [ ! -f "$d/.unzipped" ]; then
    unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/MANIFEST.MF' >/dev/null 2>&1 || true
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/MANIFEST.MF' >/dev/null 2>&1 || true; done
    touch "$d/.unzipped"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$T/aar-res/$name"
    r="$T/aar-res/$name"
    # The five rewrites Debian's aapt (framework-res of API 29) needs.
    find "$r" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e '
      s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
      s/<macro\b[^>]*?(\/>|>.*?<\/macro>)//gs;
      s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g;
      s/<attr name="android:lStar"\s*\/>//g;'
    find "$r" -path '*/layout*/*.xml' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'
    args+=(-S "$r")
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com.soltalor.launcher$' | sort -u | paste -sd:)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" "${assets[@]}" \
  --auto-add-overlay --extra-packages "$extra" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# androidx.core reads ColorStateListItem_android_lStar (API 31), which aapt dropped above.
find "$T/generated-sources/r" -name R.java -print0 | xargs -0 perl -pi -e \
  's/^(\s*)public static (final )?int ColorStateListItem_lStar\s*=\s*(\w+);/$&\n$1public static $2int ColorStateListItem_android_lStar=$3;/'
