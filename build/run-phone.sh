#!/usr/bin/env bash
# README "Run the phone app": starts the stand-in server (left running), launches EVFirstMapsActivity
# under Robolectric from the manifest's launcher intent (src/test/java/.../PhoneAppLauncher.java) in
# the first-run state given (fresh: a new install; loggedin: nick 101, terms agreed, help and notice
# seen) and prints what the screen shows. Env BUILD_DIR: the Maven build folder (default target).
exec bash "$(dirname "$0")/launch.sh" jp.co.cyvolor.evsupport_eu.PhoneAppLauncher "Phone app" "$@"
