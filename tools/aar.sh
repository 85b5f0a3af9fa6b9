#!/bin/sh
# Called by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin
# has copied every AAR dependency to target/aar/{main,test}/*.aar
#  1. puts each AAR's classes.jar content on the class path:
#       main-scope AARs -> target/classes, test-scope AARs -> target/test-classes
#  2. aapt: app res + all main AAR res -> target/resources.ap_ (binary resources for
#     Robolectric) and R.java for the app and for every AAR package (javac -> target/classes)
#  3. writes com/android/tools/test_config.properties for Robolectric.
# usage: aar.sh <project.basedir> <project.build.directory>
set -eu
B=$1 T=$2
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $FW ]; then
  echo "aar.sh: needs Debian's aapt: apt-get install -y aapt android-framework-res" >&2; exit 1
fi

# nothing to do when neither the dependencies nor the app's resources changed since the last run
STAMP=$T/aar/.done
if [ -f $STAMP ] && [ -f $T/resources.ap_ ] && [ -z "$(find $B/pom.xml $B/tools/aar.sh \
     $B/src/main/AndroidManifest.xml $B/src/main/res -newer $STAMP | head -n1)" ]; then
  echo "aar.sh: up to date"; exit 0
fi
unzip_to() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }

# 0. unzip each AAR into target/aar/{main,test}/<name>/
for aar in $T/aar/main/*.aar $T/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip_to "$aar" "$d"
done

# 1. classes.jar -> class directories (META-INF/services files are concatenated, not overwritten)
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  rm -rf $T/aar/services-$scope; mkdir -p $out $T/aar/services-$scope
  for jar in $T/aar/$scope/*/classes.jar; do
    [ -f "$jar" ] || continue
    unzip_to "$jar" $out
    if [ -d $out/META-INF/services ]; then
      for f in $out/META-INF/services/*; do cat "$f" >> $T/aar/services-$scope/$(basename "$f"); done
      rm -r $out/META-INF/services
    fi
  done
  if ls $T/aar/services-$scope/* >/dev/null 2>&1; then
    mkdir -p $out/META-INF/services && cp $T/aar/services-$scope/* $out/META-INF/services/
  fi
  rm -f $out/META-INF/MANIFEST.MF
done

# 2. resources + R classes (Debian's aapt is aapt1: it wants <item type="id"> instead of <id>)
RES="" PKGS=""
for aar in $T/aar/main/*.aar; do
  d=${aar%.aar}
  if [ -d $d/res ]; then
    RES="$RES -S $d/res"
    find $d/res -path '*/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -n1)
  [ -n "$p" ] && PKGS="$PKGS${PKGS:+:}$p"
done
rm -rf $T/r-src && mkdir -p $T/r-src
# framework-res.apk is API 29: drop uses of newer android: attributes (e.g. core's android:lStar)
for try in 1 2 3 4 5 6; do
  aapt package -f --auto-add-overlay --no-version-vectors \
    -M $B/src/main/AndroidManifest.xml -I $FW -S $B/src/main/res $RES \
    --extra-packages "$PKGS" -m -J $T/r-src -F $T/resources.ap_ 2> $T/aapt.err && break
  bad=$(sed -n "s/.*attribute android:\([A-Za-z]*\).*/\1/p; s/.*attr 'android:\([A-Za-z]*\)'.*/\1/p" $T/aapt.err | sort -u)
  [ -n "$bad" ] && [ $try -lt 6 ] || { cat $T/aapt.err >&2; exit 1; }
  for a in $bad; do
    echo "aar.sh: framework-res lacks android:$a, dropping it from AAR resources" >&2
    find $T/aar/main/*/res -path '*/values*' -name '*.xml' -exec sed -i "/<attr name=\"android:$a\"/d; /<item name=\"android:$a\"/d" {} +
  done
done
# the app's own R stays the first commit's src/main/java/com/cysatix/android/R.java (res/values/public.xml
# pins its ids in the table); only the AAR packages keep aapt's R classes
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $B/src/main/AndroidManifest.xml | head -n1)
rm -f $T/r-src/$(echo $PKG | tr . /)/R.java
javac -nowarn -d $T/classes $(find $T/r-src -name R.java)

# 3. Robolectric binary-resources configuration
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
EOF
touch $STAMP
