#!/bin/bash
# Unpacks the AndroidX AARs, links every resource with Debian's aapt 1 (making R), unpacks the AARs'
# classes into target/classes and writes Robolectric's test_config.properties. Run by Maven.
set -e
T=${1:-$PWD/target}
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aars $T/generated-sources/r $T/test-config/com/android/tools
pkgs=(); res=()
for aar in $T/aar/*.aar; do
  d=$T/aars/$(basename $aar .aar)
  if [ ! -d $d ]; then
    mkdir -p $d && (cd $d && unzip -q -o $aar)
    if [ -d $d/res ]; then
      find $d/res -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      find $d/res -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  fi
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    res+=(-S $d/res)
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I $FW --extra-packages $extra -J $T/generated-sources/r -F $T/resources.ap_
# The AARs' classes go into target/classes, which Maven puts on every class path.
if [ ! -d $T/classes/androidx/appcompat ]; then
  mkdir -p $T/classes
  for j in $T/aars/*/classes.jar $T/aars/*/libs/*.jar; do
    [ -f $j ] && (cd $T/classes && unzip -q -o $j -x 'META-INF/*')
  done
fi
cat > $T/test-config/com/android/tools/test_config.properties <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.zenlator.RamadanTimes
P
