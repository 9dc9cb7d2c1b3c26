#!/usr/bin/env bash
# Called by pom.xml (generate-sources): puts the classes of the libraries' .aar files where javac and
# the tests see them, and runs Debian's aapt once for R.java and the resource APK Robolectric reads.
set -euo pipefail
t=target/aar
rm -rf $t/x target/generated-sources/r
mkdir -p $t/x target/classes target/test-aar-classes target/generated-sources/r
res=()
for a in $t/all/*.aar; do
  n=$(basename "$a" .aar)
  unzip -qo "$a" -d $t/x/$n
  # aars that only the tests use go to the test classpath
  if [ -f $t/main/$n.aar ]; then out=target/classes; else out=target/test-aar-classes; fi
  for j in $t/x/$n/classes.jar $t/x/$n/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $out -x 'META-INF/*'; fi
  done
  if [ -f $t/main/$n.aar ] && [ -n "$(ls -A $t/x/$n/res 2>/dev/null)" ]; then res+=(-S $t/x/$n/res); fi
  if [ -f $t/main/$n.aar ] && [ -f $t/x/$n/classes.jar ]; then cp $t/x/$n/classes.jar $t/main/$n.jar; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$1" -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:android.support.v7.recyclerview:com.afollestad.materialdialogs:de.psdev.licensesdialog:me.zhanghai.android.materialprogressbar:com.karumi.dexter
