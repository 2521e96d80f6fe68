#!/usr/bin/env bash
# Android step of the Maven build (phase generate-sources), run by exec-maven-plugin.
#
#  1. Unpacks every AAR that Maven resolved (lists written by maven-dependency-plugin:
#     target/aar/main.txt and target/aar/test.txt) into target/aar/<name>/.
#  2. Puts each AAR's classes.jar (and libs/*.jar) on the class path by unpacking it into
#     target/classes (main AARs) or target/test-classes (test-only AARs, e.g. androidx.test:monitor).
#  3. Runs Debian's aapt over src/main/res plus every AAR's res/ folder and writes
#       target/resources.ap_                  compiled resources, read by Robolectric
#       target/generated-sources/r/.../R.java the app's R, and one R per library package holding
#                                             the names in that library's R.txt (as the Android
#                                             Gradle plugin does), with the app's final ids.
#  4. Writes target/test-classes/com/android/tools/test_config.properties, which tells Robolectric
#     where the manifest and resources.ap_ are (binary resources mode).
#
# Usage: android-resources.sh <project basedir> <build directory>
set -euo pipefail

basedir=$1
target=$2
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$basedir/src/main/AndroidManifest.xml
gen=$target/generated-sources/r
work=$target/aar

command -v aapt >/dev/null && [ -f "$framework" ] || {
  echo "aapt or $framework missing: run scripts/install-android-tools.sh" >&2
  exit 1
}

# Nothing to do when the AAR lists, the manifest, res/, assets/ and this script are unchanged.
stamp=$work/inputs.stamp
inputs=$(cat "$work/main.txt" "$work/test.txt" 2>/dev/null || true)
config=$target/test-classes/com/android/tools/test_config.properties
if [ -f "$target/resources.ap_" ] && [ -f "$config" ] && [ -f "$stamp" ] &&
   [ "$(cat "$stamp")" = "$inputs" ] &&
   [ -z "$(find "$manifest" "$basedir/src/main/res" "$basedir/src/main/assets" "$0" \
            -newer "$target/resources.ap_" 2>/dev/null | head -1)" ]; then
  echo "android-resources: up to date"
  exit 0
fi

# Start from scratch, so that no class of an AAR that left the dependencies stays behind.
rm -rf "$target/classes" "$target/test-classes" "$gen"
find "$work" -mindepth 1 -maxdepth 1 ! -name '*.txt' -exec rm -rf {} + 2>/dev/null || true

# AARs are built with aapt2, which accepts forms that aapt (v1) rejects. Rewrite them:
#   <id name="x"/>                          -> <item type="id" name="x"/>
#   <attr format="float" name="android:y"/> -> <attr name="android:y"/>  (in declare-styleable)
# and, as aapt2 lets a layout use @id/z with no @+id/z before it, declare every id in R.txt.
# Framework attributes newer than API 29 (framework-res.apk) are dropped: android:lStar (API 31,
# androidx.core 1.7+) from styleables, items and XML attributes. R then maps the styleable index
# X_android_lStar to X_lStar, so androidx.core reads app:lStar instead, as on API < 31.
newer_attrs=lStar
aapt2_to_aapt() {
  local dir=$1
  find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
    s{<id\s+name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<attr\s+format="[^"]*"\s+name="(android:[^"]*)"\s*/>}{<attr name="$1"/>}g;
    s{<attr\s+name="(android:[^"]*)"\s+format="[^"]*"\s*/>}{<attr name="$1"/>}g;
    s{<attr\s+name="android:(?:'"$newer_attrs"')"\s*/>}{}g;
    s{<item\s+name="android:(?:'"$newer_attrs"')">[^<]*</item>}{}g;'
  find "$dir/res" -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
    s{\s+android:(?:'"$newer_attrs"')="[^"]*"}{}g;'
  if [ -s "$dir/R.txt" ]; then
    mkdir -p "$dir/res/values"
    { echo '<resources>'
      awk '$2 == "id" { print "  <item type=\"id\" name=\"" $3 "\"/>" }' "$dir/R.txt"
      echo '</resources>'; } > "$dir/res/values/ids-from-r-txt.xml"
  fi
}

res_args=(-S "$basedir/src/main/res")
assets=()
[ -d "$basedir/src/main/assets" ] && assets+=("$basedir/src/main/assets")
declare -A symbols   # library package -> its R.txt files
count=0

# unpack_aars <list file> <classes dir> [main]
unpack_aars() {
  local list=$1 classes=$2 main=${3:-} aar dir pkg jar
  [ -s "$list" ] || return 0
  mkdir -p "$classes"
  while IFS= read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    count=$((count + 1))
    dir=$work/$(printf '%03d' $count)-$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    [ -n "$main" ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2_to_aapt "$dir"
      res_args+=(-S "$dir/res")
    fi
    [ -d "$dir/assets" ] && assets+=("$dir/assets")
    if [ -s "$dir/R.txt" ]; then
      pkg=$(grep -o -m1 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
      symbols[$pkg]="${symbols[$pkg]:-} $dir/R.txt"
    fi
  done < <(tr ':' '\n' < "$list")
}

unpack_aars "$work/main.txt" "$target/classes" main
unpack_aars "$work/test.txt" "$target/test-classes"

# aapt takes one assets folder: merge the app's and the libraries' assets.
asset_args=()
if [ ${#assets[@]} -gt 0 ]; then
  mkdir -p "$work/merged-assets"
  for a in "${assets[@]}"; do cp -r "$a/." "$work/merged-assets/"; done
  asset_args=(-A "$work/merged-assets")
fi

# App resources first: the first -S wins, later ones are overlays.
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M "$manifest" -I "$framework" \
  "${res_args[@]}" "${asset_args[@]}" \
  -J "$gen" --output-text-symbols "$work" \
  -F "$target/resources.ap_"

# One R class per library package: the names from its R.txt, the values from the app's R.txt.
for pkg in "${!symbols[@]}"; do
  mkdir -p "$gen/${pkg//.//}"
  # shellcheck disable=SC2086
  awk -v pkg="$pkg" '
    FNR == NR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); value[$2 " " $3] = v; next }
    seen[$2 " " $3]++ { next }
    {
      if (!($2 in body)) { types[++n] = $2; body[$2] = "" }
      k = $2 " " $3
      if (!(k in value) && $2 == "styleable") { alt = k; sub(/_android_/, "_", alt); if (alt in value) k = alt }
      if (k in value) v = value[k]
      else { v = ($1 == "int[]") ? "{ }" : "0"; missing++ }   # gone from newer versions of its deps
      body[$2] = body[$2] "    public static final " $1 " " $3 " = " v ";\n"
    }
    END {
      print "package " pkg ";\n\npublic final class R {"
      for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", types[i], body[types[i]]
      print "}"
      if (missing) printf "android-resources: %s.R: %d names of its R.txt are in no resource (set to 0)\n", pkg, missing > "/dev/stderr"
    }' "$work/R.txt" ${symbols[$pkg]} > "$gen/${pkg//.//}/R.java"
done

# The app's own packages that import an R of their own (the former libraries base, twgpub,
# play_module and the multi-view module): the app's R under their package names, same ids.
app_pkg=$(grep -o -m1 'package="[^"]*"' "$manifest" | cut -d'"' -f2)
for pkg in com.teldevia.base com.sky.twgpub teldevia.com.play_module com.drateza.mucore; do
  mkdir -p "$gen/${pkg//.//}"
  sed "s/^package $app_pkg;/package $pkg;/" "$gen/${app_pkg//.//}/R.java" > "$gen/${pkg//.//}/R.java"
done

mkdir -p "$(dirname "$config")"
cat > "$config" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=$(grep -o -m1 'package="[^"]*"' "$manifest" | cut -d'"' -f2)
EOF

printf '%s' "$inputs" > "$stamp"
echo "android-resources: $(( ${#res_args[@]} / 2 )) res folders, R for $(( ${#symbols[@]} + 1 )) packages"
