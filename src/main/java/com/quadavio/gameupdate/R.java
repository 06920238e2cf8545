package com.quadavio.gameupdate;

public final class R {

	private R() {
	}

	public static final class xml {

		public static int filepaths = 0x7f140002;

		private xml() {
		}
	}
}
