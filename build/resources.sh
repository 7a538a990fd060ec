#!/bin/sh
# Builds the resource table with Debian's aapt2, keeping every id at its value in the given R.java,
# fails when the code names a resource that res/ does not define, and unpacks the support
# library's AAR classes next to the app's classes.
set -e
AAPT2=/usr/lib/android-sdk/build-tools/debian/aapt2
R=src/main/java/cn/soltetro/pad/R.java
mkdir -p target/aapt/gen target/classes
sed -n 's/.*static final class \([a-z]*\) .*/\1/p; s/.*static final int \([A-Za-z0-9_]*\)=\(0x[0-9a-f]*\);.*/\1 \2/p' $R |
  awk 'NF==1{t=$1;next}{print "cn.soltetro.pad:" t "/" $1 " = " $2}' > target/aapt/stable-ids.txt
$AAPT2 compile --dir src/main/res -o target/aapt/res.zip
$AAPT2 link -o target/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --stable-ids target/aapt/stable-ids.txt -A src/main/assets --java target/aapt/gen target/aapt/res.zip
sed -n 's/.*static final class \([a-z]*\) .*/class \1/p; s/.*static final int \([A-Za-z0-9_]*\)=.*/\1/p' target/aapt/gen/cn/soltetro/pad/R.java |
  awk '$1=="class"{t=$2;next}{print "R." t "." $1}' | sort -u > target/aapt/defined.txt
grep -rhoE '(^|[^.A-Za-z0-9_])R\.[a-z]+\.[A-Za-z0-9_]+' --include=*.java src/main/java | sed -E 's/^[^R]//' | grep -v '^R\.styleable' | sort -u > target/aapt/used.txt
missing=$(comm -23 target/aapt/used.txt target/aapt/defined.txt)
[ -z "$missing" ] || { echo "resources used by the code but not defined in src/main/res:"; echo "$missing"; exit 1; }
cd target/classes
for f in ../aar/*.aar; do unzip -p "$f" classes.jar > ../aar/classes.jar; jar xf ../aar/classes.jar; done
