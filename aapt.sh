#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar onto the class path (target/classes),
# then makes R and the resource apk with Debian's aapt. The androidx AARs' res is left out:
# it repeats the support library's attributes; their R classes come from --extra-packages.
set -e
cd target/aar
res= pk=
for a in *.aar; do
  d=${a%.aar}; mkdir -p $d; unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d ../classes -x 'META-INF/*'; done
  [ ! -f $d/R.txt ] || pk=$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  case $d in androidx.*) ;; *) [ ! -d $d/res ] || res="$res -S target/aar/$d/res";; esac
done
cd ../..
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages ${pk#:} -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_
