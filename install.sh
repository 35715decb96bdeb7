#!/bin/bash
# Builds the feature org.brinorel.qms 2.0.0 and installs it into FOLDER (default target/eclipse) with the
# Eclipse 3.3 update manager, laying out that host there first when FOLDER holds no plugins/.
set -e
F=${1:-$(dirname "$0")/target/eclipse}
mkdir -p "$F"
F=$(cd "$F" && pwd)
cd "$(dirname "$0")"
mvn -q package
mkdir -p target/tz target/site/features
javac -d target/tz stubs/TzUpdater.java
jar cfe target/tzupdater.jar TzUpdater -C target/tz .
jar cf target/site/features/org.brinorel.qms_2.0.0.jar feature.xml -C target installhandler.jar -C target tzupdater.jar
cp site.xml target/site/
if [ ! -d "$F/plugins" ]; then
	mvn -q dependency:copy-dependencies -DincludeScope=provided -Dmdep.prependGroupId=true -DoutputDirectory="$F/plugins"
	for j in "$F"/plugins/*.jar; do n=${j##*/}; n=${n/-/_}; mv "$j" "$F/plugins/${n//-/.}"; done
	mkdir -p "$F/configuration" "$F/features" "$F/jre/bin"
	ln -s "$(command -v java)" "$F/jre/bin/java.exe"
	printf '%s\n' osgi.bundles=org.eclipse.equinox.common@2:start,org.eclipse.update.configurator@3:start,org.eclipse.core.runtime@start \
		osgi.bundles.defaultStartLevel=4 osgi.java.profile=JavaSE-1.6.profile eclipse.stateSaveDelayInterval=1000 > "$F/configuration/config.ini"
fi
java -Dosgi.install.area="file:$F/" -jar "$F/plugins/org.eclipse.osgi_3.3.0.v20070530.jar" \
	-application org.eclipse.update.core.standaloneUpdate -command install -featureId org.brinorel.qms -version 2.0.0 -from "file:$PWD/target/site/"
