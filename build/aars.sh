#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# wrote target/aars.txt (every resolved .aar, ':'-separated, resolution order).
#  1. unzip each AAR into target/aars/<name>/, and its classes.jar (+ libs/*.jar)
#     into target/classes, so javac and surefire see the library classes;
#  2. run Debian's aapt over src/main/res + every AAR's res/ (and src/main/assets) -> R.java for the app,
#     for every AAR package and for $EXTRA_PACKAGES, plus target/resources.ap_;
#  3. write target/test-config/com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
: "${BASEDIR:?}" "${TARGET:?}"
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=${MANIFEST:-$BASEDIR/src/main/AndroidManifest.xml}
APP_RES=${APP_RES:-$BASEDIR/src/main/res}   # e.g. src/main/res:lib3/res:ananas/res
ASSETS=${ASSETS:-$BASEDIR/src/main/assets}
# packages whose R class is NOT generated (e.g. a committed R.java exists)
SKIP_PACKAGES=${SKIP_PACKAGES:-}
MAX_API=${MAX_API:-29}   # API level of $FRAMEWORK_RES (Debian's android-framework-res 10 = 29)

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }

AARS_DIR=$TARGET/aars
CLASSES=$TARGET/classes
GEN=$TARGET/generated-sources/r
mkdir -p "$AARS_DIR" "$CLASSES" "$GEN"

res_args=() pkgs=()
IFS=':' read -r -a aars < "$TARGET/aars.txt" || true   # no trailing newline
# AARs fetched as plain files (EXTRA_AARS: a folder), e.g. one whose pom Maven can't read
if [ -n "${EXTRA_AARS:-}" ]; then for f in "$EXTRA_AARS"/*.aar; do [ -f "$f" ] && aars+=("$f"); done; fi
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$AARS_DIR/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$CLASSES" && jar xf "$j"); fi
    done
    rm -rf "$CLASSES/META-INF/MANIFEST.MF"
    # make aapt2-era values readable by aapt 1: <id name=".."/> -> <item type="id" .../>,
    # drop format="" from <attr name="android:..."> inside declare-styleable
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path "$dir/res/values*/*.xml" -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
      # aapt 1 does not resolve forward @id/ references: "@id/x" -> "@+id/x" (same id)
      find "$dir/res" -name '*.xml' ! -path "$dir/res/values*" -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      # framework-res is API $MAX_API: drop resource folders for newer APIs (-v30 ... -v99)
      find "$dir/res" -mindepth 1 -maxdepth 1 -type d | while read -r d; do
        v=$(basename "$d" | sed -n 's/.*-v\([0-9][0-9]*\)$/\1/p')
        if [ -n "$v" ] && [ "$v" -gt "$MAX_API" ]; then rm -rf "$d"; fi
      done
      # <macro> (aapt2 only): inline @macro/name references, then drop the definitions
      macro_files=$(grep -rlsE '<macro |@macro/' "$dir/res" || true)
      if [ -n "$macro_files" ]; then
        MACRO_DEFS=$(grep -rlsE '<macro ' "$dir/res" | tr '\n' ' ') perl -0777 -i -pe '
          BEGIN { for my $f (split " ", $ENV{MACRO_DEFS}) { open(my $h, "<", $f) or die "$f: $!"; my $t = do { local $/; <$h> };
                    %m = (%m, $t =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}sg) }
                  for (1..5) { for (values %m) { s{\@macro/(\w+)}{$m{$1} // "\@macro/$1"}ge } } }
          s{[ \t]*<macro\s+name="[^"]+"\s*>.*?</macro>[ \t]*\n?}{}sg;
          s{\@macro/(\w+)}{$m{$1} // "\@macro/$1"}ge;
        ' $macro_files
      fi
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # only packages that own resources need an R class
  if [ -n "$pkg" ] && { [ -s "$dir/R.txt" ] || [ -d "$dir/res" ]; }; then pkgs+=("$pkg"); fi
done

extra=()
for p in "${pkgs[@]}" ${EXTRA_PACKAGES//:/ }; do
  case ":$SKIP_PACKAGES:" in *":$p:"*) continue;; esac
  extra+=("$p")
done
extra_joined=$(IFS=:; echo "${extra[*]}")

app_res=()   # APP_RES may list several ':'-separated dirs (app first, then library modules)
for d in ${APP_RES//:/ }; do if [ -d "$d" ]; then app_res+=(-S "$d"); fi; done
if [ -d "$ASSETS" ]; then app_res+=(-A "$ASSETS"); fi
rm -rf "$GEN"; mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  "${app_res[@]}" "${res_args[@]}" \
  -J "$GEN" --extra-packages "$extra_joined" \
  -F "$TARGET/resources.ap_"

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
# a skipped package's committed R.java must hold the ids aapt assigned
# (src/main/res/values/public.xml pins them; see build/tools/r2public.pl)
for p in ${SKIP_PACKAGES//:/ }; do
  r=$BASEDIR/src/main/java/${p//.//}/R.java
  if [ -f "$r" ]; then perl "$BASEDIR/build/tools/check-r.pl" "$r" "$GEN/${app_pkg//.//}/R.java"; fi
done

cfg=$TARGET/test-config/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<EOF
android_resource_apk=$TARGET/resources.ap_
android_merged_manifest=$MANIFEST
android_custom_package=$app_pkg
android_merged_assets=$ASSETS
EOF
echo "aapt: $(find "$GEN" -name R.java | wc -l) R classes, ${#res_args[@]} res args"
