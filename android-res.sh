#!/usr/bin/env bash
# android-res.sh ANDROID_ALL_JAR -- run by Maven (generate-sources) after dependency:copy-dependencies put the AARs in target/aars.
#  1. every AAR's classes.jar + libs/*.jar  -> unzipped into target/classes (so compile AND test classpaths see them)
#  2. every AAR's res/ + src/main/res       -> aapt2 compile/link -> target/aapt/resources.ap_ (binary resources for Robolectric)
#  3. library R classes                      -> target/aapt/gen: one full table aapt.R + tiny R stubs per AAR package
# Needs Debian packages: aapt (ships aapt and aapt2), android-framework-res (API 29), unzip.
set -euo pipefail
ANDROID_ALL=$1; JAVAP=${JAVAP:-javap}
FW=/usr/share/android-framework-res/framework-res.apk
T=target; A=$T/aapt
command -v aapt2 >/dev/null && [ -f $FW ] || { echo "android-res.sh: run: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
rm -rf $T/aar $A; mkdir -p $T/aar $A/flat $A/gen $A/ext/res/values $T/classes

pkgs=""
for aar in $T/aars/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar/$n; mkdir -p $d
  unzip -qo "$aar" -d $d || true
  for j in $d/classes.jar $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  if [ -d $d/res ]; then aapt2 compile --dir $d/res -o $A/flat/$n.zip; fi
  pkgs="$pkgs $(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done

# framework-res.apk is API 29; newer libraries use android:lStar, android:color/system_* ... (API 31+).
# Build a tiny extra "android" package (id 0x01) holding the public ids that android-all's android.R has and API 29 lacks.
aapt2 dump resources $FW | awk '$1=="resource"{print $3}' | sort -u > $A/ext/have.txt
unzip -qo "$ANDROID_ALL" 'android/R$*.class' -d $A/ext/cls
{ echo '<resources>'
  for t in attr color dimen bool integer string; do
    $JAVAP -constants -cp $A/ext/cls "android.R\$$t" | sed -n "s/.* int \([A-Za-z0-9_]*\) = \([0-9]*\);/$t \1 \2/p"
  done | awk 'NR==FNR{have[$1]=1;next} !(($1"/"$2) in have){
      v["attr"]=""; v["color"]="#00000000"; v["dimen"]="0dp"; v["bool"]="false"; v["integer"]="0"; v["string"]=""
      if ($1=="attr") printf "  <attr name=\"%s\"/>\n", $2; else printf "  <%s name=\"%s\">%s</%s>\n", $1, $2, v[$1], $1
      printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", $1, $2, $3 }' $A/ext/have.txt -
  echo '</resources>'; } > $A/ext/res/values/values.xml
echo '<manifest package="android"/>' > $A/ext/AndroidManifest.xml
aapt package -f -x -M $A/ext/AndroidManifest.xml -S $A/ext/res -F $A/ext/android-ext.apk   # aapt1 -x = framework package id 0x01

# link: libraries as overlays, the app's own res last (highest priority); its res/values/public.xml pins the app's ids
python3 public-xml.py   # pins the app's resources to the ids of the committed R.java
aapt2 compile --dir src/main/res -o $A/app.zip
R=""; for z in $A/flat/*.zip; do R="$R -R $z"; done
aapt2 link -o $A/resources.ap_ -I $FW -I $A/ext/android-ext.apk --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay $R -R $A/app.zip --java $A/gen --custom-package aapt --no-version-vectors

# aapt.R holds every symbol; each AAR package gets R whose nested classes just extend aapt.R's (JVM field lookup walks up)
sed -i 's/public static final class/public static class/' $A/gen/aapt/R.java
types=$(sed -n 's/^  public static class \([a-z_]*\) {.*/\1/p' $A/gen/aapt/R.java)
for p in $(echo $pkgs | tr ' ' '\n' | sort -u); do
  f=$A/gen/${p//.//}/R.java; mkdir -p $(dirname $f)
  { echo "package $p;"; echo "public final class R {"
    for t in $types; do echo "  public static final class $t extends aapt.R.$t {}"; done; echo "}"; } > $f
done
echo "android-res.sh: $(ls $T/aars | wc -l) AARs -> $A/resources.ap_"
rm -rf $T/aars   # so a later run without clean does not keep AARs of old versions
