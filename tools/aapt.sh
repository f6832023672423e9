#!/usr/bin/env bash
# Run by Maven (generate-sources) after the dependency plugin has copied every AAR into target/aars.
# Unzips each AAR and puts its classes.jar contents into target/classes, where javac and the tests see them, then
# links src/main/res with every AAR's res/ through Debian's aapt: R.java for the app and for each AAR's
# manifest package (library classes read their own R) into target/generated-sources/r, and
# target/resources.apk, which Robolectric loads.
set -euo pipefail
target=${1:-target}
res=(-S src/main/res)
packages=()
for file in "$target"/aars/*.aar; do
	aar=${file%.aar}
	unzip -qo "$file" -d "$aar"
	if [ -f "$aar/classes.jar" ]; then unzip -qo "$aar/classes.jar" -d "$target/classes"; fi
	if [ -d "$aar/res" ]; then res+=(-S "$aar/res"); fi
	packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages "$(IFS=:; echo "${packages[*]}")" \
	-J "$target/generated-sources/r" -F "$target/resources.apk"
