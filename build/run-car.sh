#!/usr/bin/env bash
# README "Run the car UI": starts the stand-in server (left running), plays the car host's part for
# EVAAService / EVAAActivityEuro under Robolectric (src/test/java/.../evsupportAA_eu/CarUiLauncher.java
# with CarHost.java) in the state given (fresh: nobody logged in on the phone; loggedin: nick 101,
# terms agreed) and prints the car screen's texts and list rows. Env BUILD_DIR: the Maven build
# folder (default target).
exec bash "$(dirname "$0")/launch.sh" jp.co.cyvolor.evsupportAA_eu.CarUiLauncher "Car UI" "$@"
