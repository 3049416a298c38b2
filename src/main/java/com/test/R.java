package com.test;

public final class R {
	public static final class drawable {
		public final static int ic_launcher = 0x7f0201c9;
	}
	
	public static final class layout {
		public final static int main = 0x7f0300aa;
	}
	
	public static final class string {
		
		public final static int app_name = 0x7f060001;
	}
}
