package com.dravaza.hrquestions;

public interface GCMConfig {

	// Google project id
	static final String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";

	// APP Server Url
	static final String APP_SERVER_URL = "http://hrapp.example/gcm/gcm.php?shareRegId=1";

	// Message Key
	static final String MESSAGE_KEY = "m";

}
