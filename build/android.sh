#!/usr/bin/env bash
# Android part of the build, run by Maven in generate-sources: unzips the AARs, makes R and the
# resource package with Debian's aapt, writes Robolectric's test_config, then compiles the Kotlin
# sources (with the kotlin-android-extensions plugin) into target/classes ahead of javac.
set -euo pipefail
out=$1; java=$2
base=$(cd "$(dirname "$0")/.." && pwd)
pkg=com.zaldenex.music.kthree

# 1. AARs: classes.jar and libs/*.jar into one directory kept apart from kotlinc's output; res
#    copied with the rewrites aapt v1 needs.
if [ ! -f "$out/aar-classes/.done" ] || [ -n "$(find "$out/aars" -newer "$out/aar-classes/.done")" ]; then
  rm -rf "$out/aar" "$out/aar-classes"; mkdir -p "$out/aar" "$out/aar-classes"
  for a in "$out"/aars/*.aar; do
    d="$out/aar/$(basename "$a" .aar)"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$out/aar-classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
    done
  done
  python3 "$base/build/fix_res.py" "$out/aar"
  touch "$out/aar-classes/.done"
fi

# 2. R for the app and for every library with resources, and the resource package.
res=(-S "$base/src/main/res"); extra=()
for d in "$out"/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
mkdir -p "$out/generated-sources/r" "$out/android-res/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" "${res[@]}" "${assets[@]}" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/android-res/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
PROPS

# 3. Kotlin, compiled against the Java sources, the stubs and R; javac follows with these classes.
mkdir -p "$out/classes"
"$java" -Xmx2g -cp "$out/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
  -d "$out/classes" -classpath "$(cat "$out/compile.cp"):$out/aar-classes" \
  -no-stdlib -no-reflect -jvm-target 11 -Xskip-metadata-version-check -nowarn -Xnullability-annotations=@android.annotation:warn \
  -Xplugin="$(ls "$out"/kotlinc-plugin/kotlin-android-extensions-*.jar)" \
  -P "plugin:org.jetbrains.kotlin.android:package=$pkg" \
  -P "plugin:org.jetbrains.kotlin.android:variant=main;$base/src/main/res" \
  "$base/src/main/java" "$base/stubs" "$out/generated-sources/r"
