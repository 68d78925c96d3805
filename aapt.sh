#!/bin/bash
# Does the Android build's part that Maven has no plugin for here: unpacks the AARs that
# copy-dependencies put in target/aar/{main,test} into one class jar each, lets Debian's aapt make
# R for the app and every library package and the resources apk, compiles R, and tells Robolectric
# where the manifest and resources are.
set -e
cd target
for scope in main test; do
  rm -rf aar-$scope && mkdir -p aar-$scope/classes
  for a in aar/$scope/*.aar; do
    name=$(basename $a .aar)
    # test holds every scope; its jar keeps only what main lacks
    [ $scope = test ] && [ -f aar/main/$name.aar ] && continue
    unzip -qo $a -d aar-$scope/$name
    for j in aar-$scope/$name/classes.jar aar-$scope/$name/libs/*.jar; do
      [ -f $j ] && unzip -qo $j -x 'META-INF/*' -d aar-$scope/classes
    done
  done
  jar cf aar-$scope.jar -C aar-$scope/classes .
done
res=(-S ../src/main/res)
packages=()
for d in aar-main/*/; do
  [ -d $d/res ] && res+=(-S $d/res)
  packages+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2))
done
rm -rf generated-r && mkdir -p generated-r classes
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -J generated-r -F resources.ap_ \
  --extra-packages $(IFS=:; echo "${packages[*]}")
javac -nowarn -d classes $(find generated-r -name R.java)
mkdir -p test-classes/com/android/tools
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/resources.ap_
android_custom_package=com.rentelin.rashifolyearly
PROPS
