#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin copied the AARs
# to target/aar/main and target/aar/test. It
#  1. unzips each AAR, and its classes.jar (+ libs/*.jar) into target/classes or target/test-classes;
#  2. links src/main/res and the res/ of every AAR with Debian's aapt (v1) into target/resources.ap_,
#     which Robolectric loads (see src/test/resources/com/android/tools/test_config.properties);
#  3. compiles the R classes aapt generates for the libraries' packages.
set -euo pipefail
cd "$(dirname "$0")"
type aapt unzip >/dev/null 2>&1 || { echo "aar.sh: run apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
T=target
res=() pkgs=()
for kind in main test; do
  out=$T/classes
  if [ $kind = test ]; then out=$T/test-classes; fi
  mkdir -p $out
  for aar in $T/aar/$kind/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d $out; fi
    done
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(grep -o '[[:space:]]package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  done
done

# aapt v1 and its API 29 framework-res.apk don't know two things these AARs use:
# the <id name=".."/> tag (rewrite to <item type="id" ../>) and android:lStar (API 31), which
# androidx.core lists in styleable ColorStateListItem: an own attr android_lStar keeps the same
# R field name (ColorStateListItem_android_lStar) that androidx.core's compiled code reads.
grep -rlE '<id |"android:lStar"' $T/aar/*/*/res | xargs -r sed -i \
  -e 's/<id name=/<item type="id" name=/' \
  -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#'

gen=$T/generated-sources/aapt
rm -rf $gen && mkdir -p $gen
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F $T/resources.ap_ -J $gen \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
rm $gen/com/example/matgarmasr/R.java # the app's own R is the hand-written src/main/java/.../R.java
javac -nowarn --release 17 -d $T/classes $(find $gen -name R.java)
