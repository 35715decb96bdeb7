#!/bin/bash
# Installs the feature with ./install.sh into a fresh Eclipse folder A, whose path has a space, and into a
# folder B that has A's plugins/ and rewritten config.ini and a JRE launcher without its libraries, then
# checks what the handler wrote in each.
cd "$(dirname "$0")/.."
A=$(mktemp -d -t "qms A.XXXX") B=$(mktemp -d)
echo -Xmx1g > "$A/qms.ini"
outA=$(./install.sh "$A" 2>&1)
mkdir -p "$B/configuration" "$B/jre/bin" && cp "$(command -v java)" "$B/jre/bin/java.exe" && cp -r "$A/plugins" "$B" && cp "$A/configuration/config.ini" "$B/configuration"
outB=$(./install.sh "$B" 2>&1)
echo "$outA" "$outB"
passed=0 failed=0

config_ini() {
	grep -qxF 'osgi.bundles=org.eclipse.equinox.common@2\:start, org.eclipse.update.configurator@3\:start, org.eclipse.core.runtime@start' "$A/configuration/config.ini" &&
		grep -qx eclipse.stateSaveDelayInterval=1000 "$A/configuration/config.ini" && [[ $outB == *"Command completed successfully."* ]]
}
qms_ini() {
	[ "$(cat "$A/qms.ini")" = "$(printf -- '-vmargs\n-Xms40m\n-Xmx256m')" ]
}
tzupdate_success() {
	[ "$(cat "$A/tzupdate.txt")" = "$(printf 'DayLight Savings Time Zone data updated Successfully.\nQMS version=2.0.0')" ]
}
tzupdate_failure() {
	[ -s "$B/qms.ini" ] && grep -q "install handler" "$B/configuration/config.ini" && grep -qx "QMS version=2.0.0" "$B/tzupdate.txt" &&
		grep -qF "Command=$B/jre/bin/java.exe -jar $B/features/org.brinorel.qms_2.0.0/tzupdater.jar -u" "$B/tzupdate.txt" &&
		grep -qx "jarFilePath=$B/features/org.brinorel.qms_2.0.0/tzupdater.jar" "$B/tzupdate.txt" && grep -q "libjli.so" "$B/tzupdate.txt"
}
for t in config_ini qms_ini tzupdate_success tzupdate_failure; do
	if $t; then passed=$((passed+1)); echo "ok   $t"; else failed=$((failed+1)); echo "FAIL $t"; fi
done
rm -rf "$A" "$B"
echo "$passed passed, $failed failed"
[ $failed = 0 ]
