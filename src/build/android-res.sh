#!/usr/bin/env bash
# Android resource step for a Maven build without the Android SDK/Gradle.
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin:build-classpath wrote
# target/aar-main.txt (compile-scope AARs) and target/aar-test.txt (all AARs incl. test scope).
#  1. unzips each AAR to target/aar/<artifact-version>/
#  2. copies classes.jar (and libs/*.jar) contents of compile AARs into target/classes, of test-only AARs
#     into target/test-classes (so javac, kotlinc and surefire all see them; Maven itself never puts
#     an AAR on a class path)
#  3. rewrites three aapt2-only constructs in the AARs' res/ so Debian's aapt (v1, Android 10) accepts them
#  4. runs aapt: R.java for the app package and every AAR package (--extra-packages) into
#     target/generated-sources/r, and the binary resources apk target/resources.ap_ that Robolectric loads
#  5. gives the app's two R classes a type layout_2 (the code reads R.layout_2.x beside R.layout.x) holding
#     the same ids as layout
# The old support library's AARs (com.android.support, android.arch; classes for Glide 3 and rey5137 material)
# give classes only: their R classes are made from the AndroidX resources under their own package names.
# usage: android-res.sh <basedir> <build dir> <R package> <manifest package>
set -euo pipefail
base=$1; out=$2; pkg=$3; mpkg=$4
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || {
  echo "android-res.sh: needs Debian packages: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }

# up to date? (same AAR lists, same script, no res/manifest/assets file newer than the last apk)
sig=$( { cat "$out/aar-main.txt" "$out/aar-test.txt"; echo "$pkg"; cat "$0"; } | md5sum | cut -d' ' -f1)
if [ -f "$out/aar/.done" ] && [ "$(cat "$out/aar/.done")" = "$sig" ] && [ -f "$out/resources.ap_" ] &&
   [ -z "$(find "$base/src/main/AndroidManifest.xml" "$base/src/main/res" $( [ -d "$base/src/main/assets" ] && echo "$base/src/main/assets") -newer "$out/resources.ap_" -print -quit)" ]; then
  echo "android-res.sh: AARs and resources up to date"; exit 0
fi

split() { tr ':' '\n' < "$1" | grep -v '^$' || true; }
main_aars=$(split "$out/aar-main.txt")
test_only=$(comm -13 <(echo "$main_aars" | sort) <(split "$out/aar-test.txt" | sort))

rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/test-classes" "$out/generated-sources/r"
res_args=(); pkgs=()
unpack() {  # $1 = aar file, $2 = class output dir; sets $dir
  dir="$out/aar/$(basename "$1" .aar)"
  mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/MANIFEST.MF'
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/MANIFEST.MF'; done
  return 0
}
for f in $main_aars; do
  unpack "$f" "$out/classes"
  case "$f" in */com/android/support/*|*/android/arch/*) old=1 ;; *) old= ;; esac
  if [ -d "$dir/res" ] && [ -z "$old" ]; then
    # aapt v1 rejects: <id name=".."/> (wants <item type="id">), a format= on android: attrs inside a
    # declare-styleable ("already defined"), and @id/x forward references (wants @+id/x)
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$pkg" ] && pkgs+=("$p")
done
for f in $test_only; do unpack "$f" "$out/test-classes"; done

assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(printf '%s\n' "$mpkg" "${pkgs[@]}" | sort -u | paste -sd:)
set -x
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$FW" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  --custom-package "$pkg" --extra-packages "$extra" \
  -J "$out/generated-sources/r" \
  -F "$out/resources.ap_"
{ set +x; } 2>/dev/null
for p in "$pkg" "$mpkg"; do
  r="$out/generated-sources/r/${p//.//}/R.java"
  awk '/^    public static final class layout \{/ {on=1; buf=""}
       on {buf = buf $0 "\n"}
       {print}
       on && /^    \}/ {on=0; sub(/class layout \{/, "class layout_2 {", buf); printf "%s", buf}' "$r" > "$r.tmp"
  mv "$r.tmp" "$r"
done
echo "$sig" > "$out/aar/.done"
