#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied
# every AAR to $TARGET/aar/main (compile+runtime) and $TARGET/aar/test (all scopes). It
#   1. copies src/main/java to $TARGET/src-main, less the files that pom.xml's
#      <fotoo.excludes> leaves out of the build (kotlin-maven-plugin has no excludes, so both
#      kotlinc and javac compile that copy); a pattern ending in "/" names the files directly
#      in that folder, any other pattern is a glob over the path below src/main/java;
#   2. unpacks each AAR and its classes.jar into target/classes (test-only AARs into
#      target/test-classes);
#   3. runs Debian's aapt over src/main/res plus every AAR's res/, writing R.java for the app and
#      each AAR package to target/generated-sources/r and the binary resources to
#      target/resources.ap_ (read by Robolectric through com/android/tools/test_config.properties).
set -euo pipefail
: "${BASEDIR:?}" "${TARGET:?}"
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
JAR=${JAR:-jar}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
RES=$BASEDIR/src/main/res

command -v "$AAPT" >/dev/null || { echo "build-android.sh: '$AAPT' not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "build-android.sh: $FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

# 1. the sources in the build
src="$TARGET/src-main"
rm -rf "$src"; mkdir -p "$src"
read -r -a patterns <<< "$(echo ${EXCLUDES:-})"
(cd "$BASEDIR/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||') |
while IFS= read -r f; do
  dir="${f%/*}/"
  for p in "${patterns[@]}"; do
    if [[ $p == */ ]]; then [[ $dir == "$p" ]] && continue 2
    else [[ $f == $p ]] && continue 2; fi
  done
  mkdir -p "$src/$dir"
  cp -p "$BASEDIR/src/main/java/$f" "$src/$f"
done

fix_res() { # rewrite aapt2-only syntax that aapt v1 rejects
  [ -d "$1" ] || return 0
  find "$1" -path '*/values*' -name '*.xml' -exec \
    sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
  find "$1" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
}
unpack() { # unpack <aar file> -> prints the unpacked dir
  local aar=$1 dir="$TARGET/aar/x/$(basename "$1" .aar)"
  if [ ! -f "$dir/.stamp" ] || [ "$aar" -nt "$dir/.stamp" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && "$JAR" xf "$aar")
    fix_res "$dir/res"
    touch "$dir/.stamp"
  fi
  echo "$dir"
}
classes_into() { # classes_into <unpacked aar dir> <dest classes dir>
  local d=$1 dest=$2 j stamp="$2/.aar/$(basename "$1")"
  [ -f "$stamp" ] && [ "$stamp" -nt "$d/.stamp" ] && return 0
  mkdir -p "$dest/.aar"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    (cd "$dest" && "$JAR" xf "$j")
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
  touch "$stamp"
}

# 2. AARs
res_args=() pkgs=()
shopt -s nullglob
for aar in "$TARGET"/aar/main/*.aar; do
  d=$(unpack "$aar")
  classes_into "$d" "$TARGET/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$TARGET"/aar/test/*.aar; do
  [ -f "$TARGET/aar/main/$(basename "$aar")" ] && continue
  d=$(unpack "$aar")
  classes_into "$d" "$TARGET/test-classes"
done

# 3. resources
gen="$TARGET/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen"
extra=()
if [ ${#pkgs[@]} -gt 0 ]; then
  extra=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | LC_ALL=C sort -u | paste -sd: -)")
fi
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S "$RES" "${res_args[@]}" \
  -I "$FRAMEWORK_RES" -J "$gen" "${extra[@]}" \
  -F "$TARGET/resources.ap_"
