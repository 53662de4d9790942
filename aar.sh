#!/bin/bash
# Called by the pom in generate-sources: aar.sh REPOSITORY "MAIN_AARS" "TEST_AARS".
# Unpacks each AAR into target/aar/<its repository path>, puts its classes beside the compiled
# classes (the test ones beside the test classes), and lets aapt make R for the app, the ad
# library and every AAR package from the one resource set, into target/app.ap_ for Robolectric.
set -e
repo=$1 out=target/aar gen=target/generated-sources/r
mkdir -p $out $gen target/classes target/test-classes
res= packages=
unpack() {
    dir=$out/${1#$repo/}
    mkdir -p $dir
    unzip -qo $1 -d $dir
    if [ -f $dir/classes.jar ]; then unzip -qo $dir/classes.jar -d $2 -x 'META-INF/*'; fi
    if [ -d $dir/res ]; then res="$res -S $dir/res"; fi
    packages="$packages$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -1):"
}
for aar in $2; do unpack $aar target/classes; done
for aar in $3; do unpack $aar target/test-classes; done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -F target/app.ap_ -J $gen -S src/main/res $res \
    --extra-packages ${packages}city.supply.admanager
