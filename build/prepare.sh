#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (see pom.xml):
#  1. copies src/main/java to target/src-main, less the files listed in build/excluded.txt
#     (first-commit files not yet in the build; both compilers read only the copy);
#  2. unpacks each AAR that Maven copied to target/aars: classes.jar onto the class path
#     (target/classes), res/ before aapt;
#  3. runs Debian's aapt: R for the app and each library, and the resource APK that
#     Robolectric reads (com/android/tools/test_config.properties);
#  4. runs Glide's annotation processor over the app's @GlideModule (GlideApp & co.).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf $T/src-main $T/generated-sources/r $T/generated-sources/glide $T/aar-unpacked
mkdir -p $T/src-main $T/generated-sources/r $T/generated-sources/glide $T/classes $T/aar-unpacked
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) > $T/all-sources.txt
grep -v '^\s*#' build/excluded.txt | sed '/^\s*$/d' | sort > $T/excluded-sorted.txt
comm -23 $T/all-sources.txt $T/excluded-sorted.txt > $T/included.txt
(cd src/main/java && tar cf - -T ../../../$T/included.txt) | (cd $T/src-main && tar xf -)

packages=()
resargs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-unpacked/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    (cd $T/classes && unzip -q -o "../aar-unpacked/$name/classes.jar" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true)
  fi
  for j in "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd $T/classes && unzip -q -o "$(realpath "$j")" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true)
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resargs+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" -A src/main/assets \
  -I "$FRAMEWORK" --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.apk

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_resource_apk=$(realpath $T/resources.apk)
android_merged_assets=$(realpath src/main/assets)
android_custom_package=com.lanbelor.acropolis.mobile
PROPS

# Glide's generated API, from the @GlideModule (and @GlideExtension) classes of the app package.
glide_sources=$(grep -rl -e '@GlideModule' -e '@GlideExtension' $T/src-main --include=*.java || true)
if [ -n "$glide_sources" ]; then
  javac -nowarn -source 8 -target 8 -proc:only \
    -processorpath "$(ls $T/tools/compiler-*.jar):$(ls $T/tools/annotations-*.jar)" \
    -cp "$(cat $T/classpath.txt):$T/classes" \
    -s $T/generated-sources/glide -d $T/generated-sources/glide \
    $glide_sources $T/generated-sources/r/com/lanbelor/acropolis/mobile/R.java 2>&1 | grep -v '^warning\|^Note' || true
fi
