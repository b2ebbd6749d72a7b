#!/usr/bin/env bash
# Compiles the app's resources with Debian's aapt (1) against Debian's framework-res.apk,
# merged with the res/ folders of the unpacked AARs. Called by app/pom.xml (generate-sources).
#
# usage: aapt-resources.sh MANIFEST APP_RES AARS_DIR OUT_DIR APP_PACKAGE [ALIAS_PACKAGE ...]
#   MANIFEST     the app's AndroidManifest.xml (text; aapt compiles it into the apk)
#   APP_RES      the app's res/ folder
#   AARS_DIR     folder holding one unpacked AAR per sub-folder (android-libs/target/aars)
#   OUT_DIR      output: r/ (R.java for every package), resources.ap_ (the resources apk),
#                test-config/com/android/tools/test_config.properties (for Robolectric),
#                R.txt (the final ids), res-app/ and res-lib/ (the staged inputs)
#   APP_PACKAGE  package of the app's R (the manifest's package)
#   ALIAS_PACKAGE more packages that get an R with the same ids (code importing another R)
#
# needs: apt-get install -y aapt android-framework-res
set -euo pipefail

if [ $# -lt 5 ]; then
  echo "usage: $0 MANIFEST APP_RES AARS_DIR OUT_DIR APP_PACKAGE [ALIAS_PACKAGE ...]" >&2
  exit 2
fi
manifest=$(readlink -f "$1"); app_res=$(readlink -f "$2"); aars=$(readlink -f "$3")
out=$4; pkg=$5; shift 5
aliases=("$@")

FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
if ! command -v "$AAPT" >/dev/null 2>&1; then
  echo "aapt-resources.sh: '$AAPT' not found; install it: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
if [ ! -f "$FRAMEWORK_RES" ]; then
  echo "aapt-resources.sh: $FRAMEWORK_RES missing; install it: apt-get install -y android-framework-res" >&2
  exit 1
fi
[ -d "$aars" ] || { echo "aapt-resources.sh: no unpacked AARs in $aars (run the reactor from the root)" >&2; exit 1; }

rm -rf "$out"
mkdir -p "$out/r" "$out/res-app" "$out/res-lib" "$out/test-config/com/android/tools"
out=$(readlink -f "$out")

# 1. The app's res, staged. aapt 1 knows no res/navigation*: those files go to res/xml*
#    (NavInflater reads any XML resource), @navigation/ refs become @xml/, and R.navigation
#    is added to every R.java below, aliasing R.xml.
cp -R "$app_res/." "$out/res-app/"
nav_names=()
for d in "$out"/res-app/navigation*; do
  [ -d "$d" ] || continue
  qual=${d##*/navigation}
  mkdir -p "$out/res-app/xml$qual"
  for f in "$d"/*.xml; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .xml)
    [[ " ${nav_names[*]-} " == *" $n "* ]] || nav_names+=("$n")
    mv "$f" "$out/res-app/xml$qual/"
  done
  rmdir "$d"
done
grep -rlZ '@navigation/' "$out/res-app" 2>/dev/null | xargs -0 -r sed -i 's#@navigation/#@xml/#g' || true
grep -rlZ '@+navigation/' "$out/res-app" 2>/dev/null | xargs -0 -r sed -i 's#@+navigation/#@+xml/#g' || true

# 2. The AARs' res, staged (one -S each, app first: aapt 1 gives the first match precedence),
#    and the packages whose classes use their own R (those with a non-empty R.txt).
res_args=(-S "$out/res-app")
packages=()
for a in "$aars"/*/; do
  a=${a%/}
  name=$(basename "$a")
  if [ -d "$a/res" ] && [ -n "$(ls -A "$a/res")" ]; then
    cp -R "$a/res" "$out/res-lib/$name"
    res_args+=(-S "$out/res-lib/$name")
  fi
  if [ -s "$a/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/AndroidManifest.xml" | head -n 1)
    if [ -n "$p" ] && [ "$p" != "$pkg" ] && [[ " ${packages[*]-} " != *" $p "* ]]; then
      packages+=("$p")
    fi
  fi
done
# Library res is written for aapt2; make it acceptable to aapt 1:
#  a. attributes newer than the framework-res.apk that Debian ships (API 29).
#     core >= 1.7 has <attr name="android:lStar"/> (API 31) in declare-styleable
#     ColorStateListItem, and its ColorStateListInflaterCompat reads
#     R.styleable.ColorStateListItem_android_lStar: dropping the line would leave that field out
#     (NoSuchFieldError at run time). A local attr named android_lStar gives the field the same
#     name; it just never has a value. Uses as an XML attribute (android:lStar="...") are dropped.
grep -rlZ 'android:lStar' "$out/res-lib" 2>/dev/null \
  | xargs -0 -r sed -i -E 's#<attr name="android:lStar" */>#<attr format="float" name="android_lStar"/>#g; s# android:lStar="[^"]*"##g' || true
#  b. <id name="x"/> short form (activity, savedstate, lifecycle): aapt 1 wants <item type="id" .../>
grep -rlZ '<id ' "$out/res-lib" 2>/dev/null | xargs -0 -r sed -i -E 's#<id( +)name=#<item type="id"\1name=#g' || true
#  c. a format= on a reused android: attr inside declare-styleable (constraintlayout:
#     <attr format="dimension" name="android:translationX"/>): aapt 1 takes it as a redefinition
grep -rlZ -E '<attr [^>]*name="android:' "$out/res-lib" 2>/dev/null \
  | xargs -0 -r sed -i -E '/<attr [^>]*name="android:/ s# format="[^"]*"##' || true

#  d. forward references: aapt 1 resolves "@id/x" only if x was declared before (aapt2 takes
#     them in any order); "@+id/x" declares-or-references, so use it in every non-values XML
find "$out/res-app" "$out/res-lib" -name '*.xml' -not -path '*/values*' -print0 \
  | xargs -0 -r sed -i 's#"@id/#"@+id/#g'

for p in "${aliases[@]}"; do
  [[ " ${packages[*]-} " == *" $p "* ]] || packages+=("$p")
done
extra=$(IFS=:; echo "${packages[*]-}")
# assets/ beside the app's res/ (src/main/assets), packaged when it exists
assets=""
[ -d "$(dirname "$app_res")/assets" ] && assets="$(dirname "$app_res")/assets"

# 3. aapt: R.java for the app package and each extra package (same ids), plus the apk.
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  ${assets:+-A "$assets"} \
  -J "$out/r" \
  ${extra:+--extra-packages "$extra"} \
  --output-text-symbols "$out" \
  -F "$out/resources.ap_"

# 4. R.navigation (see 1.) in every generated R.java.
if [ ${#nav_names[@]} -gt 0 ]; then
  nav_class="  public static final class navigation {"
  for n in "${nav_names[@]}"; do nav_class+=" public static final int $n = xml.$n;"; done
  nav_class+=" }"
  find "$out/r" -name R.java -print0 | while IFS= read -r -d '' f; do
    # drop the closing brace of class R, append the nested class, close again
    sed -i '$ d' "$f"
    printf '%s\n}\n' "$nav_class" >> "$f"
  done
fi

# 5. Where Robolectric (binary resources mode) finds the apk, manifest and package: the file
#    that Android Gradle Plugin writes for unitTests.includeAndroidResources. Robolectric 4.18.1
#    reads these three keys (DefaultManifestFactory); absolute paths, made at build time.
{
  echo "android_merged_manifest=$manifest"
  echo "android_resource_apk=$out/resources.ap_"
  echo "android_custom_package=$pkg"
} > "$out/test-config/com/android/tools/test_config.properties"

echo "aapt-resources.sh: $(find "$out/r" -name R.java | wc -l) R.java files, apk $(wc -c < "$out/resources.ap_") bytes, ${#res_args[@]} -S args"
