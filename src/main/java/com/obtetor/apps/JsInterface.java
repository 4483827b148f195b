package com.obtetor.apps;

class JsInterface {
	final MainActivity activity;

	JsInterface(MainActivity activity) {
		this.activity = activity;
	}
}
