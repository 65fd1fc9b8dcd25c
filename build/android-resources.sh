#!/usr/bin/env bash
# Unpacks the AARs onto the class path and makes R and the resource package with Debian's aapt.
# Called by the pom (generate-sources): android-resources.sh <aar dir> <build dir> <framework-res.apk>
set -euo pipefail
aars=$1 build=$2 framework=$3
root=$(cd "$(dirname "$0")/.." && pwd)
classes=$build/classes tests=$build/test-classes
mkdir -p "$classes" "$tests/com/android/tools"
unzip -qo "$build/glide/glide-androidx.jar" -x 'META-INF/*' -d "$classes"
res_args=() packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    # aapt v1 does not know the aapt2 shorthand <id name="x"/>
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
  fi
  target=$classes
  case $(basename "$dir") in androidx.test*) target=$tests ;; esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$target"
  done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -I "$framework" \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -J "$build/generated-sources/r" -F "$build/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$tests/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=com.cyletra
PROPS
