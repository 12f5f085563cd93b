package zh.wang.android.yweathergetter4a;

public final class R {

	private R() {
		super();
	}

	public static final class string {

		public static final int app_name = 2131822956;

		private string() {
			super();
		}
	}
}
