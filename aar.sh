#!/bin/bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# copied every AAR into target/aar/ (main) and target/test-aar/ (test only). $1: a class path
# holding com.android.tools.build:manifest-merger.
#  1. puts each AAR's classes.jar (and libs/*.jar) on the class path: unzipped into target/classes
#     (test-only AARs into target/test-classes);
#  2. merges src/main/AndroidManifest.xml with every AAR's manifest into target/AndroidManifest.xml;
#  3. runs Debian's aapt over src/main/res + every AAR's res/: R.java of the app package and the
#     binary resource APK target/resources.ap_ (manifest and assets inside), then writes each
#     AAR's R.java (its R.txt symbols, the app's ids) into target/generated-sources/r; the player
#     component's and the ad SDK's R classes are made by aapt itself (--extra-packages: every
#     symbol, the app's ids), since their code and the app's share the one res folder;
#  4. writes com/android/tools/test_config.properties so Robolectric runs in binary-resources mode.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FRAMEWORK ] || { echo "aar.sh: needs Debian packages aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2; exit 1; }
mkdir -p $T/classes $T/test-classes/com/android/tools
for f in $T/aar/*.aar $T/test-aar/*.aar; do
  [ -f "$f" ] && rm -rf "${f%.aar}" && unzip -qo "$f" -d "${f%.aar}"
done

for j in $T/aar/*/classes.jar $T/aar/*/libs/*.jar; do
  [ -f "$j" ] && unzip -qqo "$j" -d $T/classes
done
for j in $T/test-aar/*/classes.jar $T/test-aar/*/libs/*.jar; do
  [ -f "$j" ] && unzip -qqo "$j" -d $T/test-classes
done

rm -f $T/classes/META-INF/MANIFEST.MF $T/test-classes/META-INF/MANIFEST.MF

# AAR res written for aapt2 uses forms that the old aapt rejects: <id name=".."/>, a format=""
# on android: attributes inside <declare-styleable>, and @id/x used before the @+id/x that
# defines it. Rewrite them in the unpacked copies.
find $T/aar/*/res -path '*/values*/*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
find $T/aar/*/res -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +

# Merged manifest (app + every AAR's), by AGP's own merger.
java -cp "$1" com.android.manifmerger.Merger --main src/main/AndroidManifest.xml \
  --libs "$(ls $T/aar/*/AndroidManifest.xml | paste -sd:)" --out $T/AndroidManifest.xml

RES=(-S src/main/res)
for d in $T/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
done
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
rm -rf $T/resources.ap_ $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M $T/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r --output-text-symbols $T \
  --extra-packages ru.welsavia.channelone.tv1player:ru.valvoro.ctc_android_adsdk \
  -F $T/resources.ap_

# Each library's own R class, holding just the symbols of its R.txt with the app's final ids
# (like AGP does; aapt's --extra-packages would write every symbol into each, ~2 MB apiece).
for d in $T/aar/*/; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  mkdir -p "$T/generated-sources/r/${pkg//.//}"
  awk -v pkg="$pkg" '
    NR == FNR { want[$2 " " $3] = 1; next }
    ($2 " " $3) in want {
      decl = $1; type = $2; name = $3; $1 = $2 = $3 = ""; sub(/^ +/, "")
      if (!(type in body)) order[++n] = type
      body[type] = body[type] "    public static " decl " " name " = " $0 ";\n"
    }
    END {
      printf "package %s;\n\npublic final class R {\n", pkg
      for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
      print "}"
    }' "$d/R.txt" $T/R.txt > "$T/generated-sources/r/${pkg//.//}/R.java"
done

B=$(pwd)/$T
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$B/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
PROPS
