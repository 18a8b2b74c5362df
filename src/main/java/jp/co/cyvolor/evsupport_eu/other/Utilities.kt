package jp.co.cyvolor.evsupport_eu.other
