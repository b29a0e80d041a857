#!/usr/bin/env bash
# Links src/main/res into target/aapt/resources.ap_ with the ids of activity/R.java.
set -euo pipefail
cd "$(dirname "$0")/.."
O=target/aapt
rm -rf $O; mkdir -p $O
awk '/ class [a-z]+ \{/ {t = $5} t != "styleable" && / int [A-Za-z_0-9]+ = [0-9]+;/ {
    sub(";", "", $7); printf "com.zalranex.numjiandang.activity:%s/%s = 0x%08x\n", t, $5, $7 }' \
    src/main/java/com/zalranex/numjiandang/activity/R.java > $O/ids.txt
aapt2 compile --dir src/main/res -o $O/res.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
    --stable-ids $O/ids.txt -o $O/resources.ap_ $O/res.zip
