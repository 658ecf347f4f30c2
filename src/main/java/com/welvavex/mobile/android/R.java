package com.welvavex.mobile.android;

public final class R {
    public static final class drawable {
    	public static final int icon = 0x7f0200e0;
    }
    
    public static final class raw {
        public static final int gdata = 0x7f060000;
        public static final int gdata_geo = 0x7f060001;
        public static final int gpsin = 0x7f060002;
        public static final int gpsout = 0x7f060003;
        public static final int lap = 0x7f060004;
    }
	public static final class string {
		public static final int android_location_manager;
		public static final int app_name=2131492908;
		public static final int cancel=2131492909;
		public static final int cannot_write_to_sdcard=2131492910;
		public static final int error=2131492911;
		public static final int error_generating_signature=2131492912;
		public static final int error_getting_response=2131492913;
		public static final int error_msg_sdcard=2131492914;
		public static final int error_msg_sdcard_write=2131492915;
		public static final int error_opening_input_stream=2131492916;
		public static final int error_title_sdcard=2131492917;
		public static final int facebook=2131492918;
		public static final int facebook_application_id_error=2131492919;
		public static final int facebook_token_failed=2131492920;
		public static final int internet_permission_required=2131492921;
		public static final int invalid_private_key=2131492922;
		public static final int invalid_request_url=2131492923;
		public static final int loading=2131492924;
		public static final int networkError=2131492925;
		public static final int no_network_available=2131492926;
		public static final int ok=2131492927;
		public static final int please_enter=2131492928;
		public static final int please_wait=2131492929;
		public static final int private_key_cannot_be_empty=2131492930;
		public static final int private_key_cannot_be_null=2131492931;
		public static final int processing=2131492932;
		public static final int sdcard_not_available=2131492933;
		public static final int youtube_upload_failed=2131492934;

		static {
			android_location_manager=2131492907;
		}
	}
}
